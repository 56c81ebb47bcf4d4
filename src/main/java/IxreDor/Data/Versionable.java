package IxreDor.Data;

/**
 * A BranchedStruct whose switch is a version. getVersions() is ascending, the last is the newest.
 */
public interface Versionable {

	int getVersion();

	void setVersion(int version);

	int[] getVersions();

	Upgradeable getNotVersionedData(int version);

	ProField getBranch();

	void putBranch(Object value);
}
