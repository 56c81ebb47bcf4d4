package IxreDor.Data;

/**
 * Data of one version that can be built from the data of the previous version.
 */
public interface Upgradeable {

	/**
	 * @return a new object of this version holding previousData's values; this is not changed
	 */
	Upgradeable upgradeFromPreviousVersion(Upgradeable previousData);
}
