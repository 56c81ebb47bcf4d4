package IxreDor.Data;

/**
 * Brings data of an older version up to the newest one, step by step, and installs the result in
 * the Versionable.
 */
public class Upgrader {

	private Versionable versionable;

	public Upgrader(Versionable versionable) {
		this.versionable = versionable;
	}

	public void upgrade(int fromVersion, Upgradeable dataOfFromVersion) {
		int[] versions = versionable.getVersions();
		int index = -1;
		for (int i = 0; i < versions.length; i++) {
			if (versions[i] == fromVersion) index = i;
		}
		if (index < 0) throw new IllegalArgumentException("Unknown version " + fromVersion);
		Upgradeable data = dataOfFromVersion;
		for (int k = index + 1; k < versions.length; k++) {
			data = versionable.getNotVersionedData(versions[k]).upgradeFromPreviousVersion(data);
		}
		versionable.setVersion(versions[versions.length - 1]);
		versionable.putBranch(data);
	}
}
