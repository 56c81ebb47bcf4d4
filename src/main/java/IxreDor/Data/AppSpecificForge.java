package IxreDor.Data;

import IxreDor.Data.Schedule.Schedule;
import IxreDor.Data.SST.AbstractCampaign;
import IxreDor.Data.SST.AbstractSST;
import IxreDor.Data.SST.AbstractSSTCondition;

/**
 * Makes the application-specific records (SSTs, campaigns, programs, prefaces, HK data). The
 * application installs its forge once at start, before any record class that asks it is loaded;
 * the static methods delegate to that forge.
 */
public abstract class AppSpecificForge {

	private static AppSpecificForge forge = null;

	public static void setApplicationSpecificForge(AppSpecificForge applicationForge) {
		forge = applicationForge;
	}

	private static AppSpecificForge getForge() {
		if (forge == null) throw new RuntimeException("Application specific forge is not installed");
		return forge;
	}

	public static AbstractSST getEmptySST() {
		return getForge().newEmptySST();
	}

	public static AbstractCampaign getEmptyCampaign() {
		return getForge().newEmptyCampaign();
	}

	public static AbstractSSTCondition getEmptySSTCondition() {
		return getForge().newEmptySSTCondition();
	}

	public static Schedule getEmptySchedule() {
		return getForge().newEmptySchedule();
	}

	public static FD_AbstractOpOption getOperationOptionDesc(int operationCode) {
		return getForge().operationOptionDesc(operationCode);
	}

	public static AbstractProgram getNullProgram() {
		return getForge().newNullProgram();
	}

	/**
	 * @return the operation-specific part of a program for the code, or null for code 0
	 */
	public static AbstractProgram getEmptyOperation(int operationCode) {
		return getForge().newEmptyOperation(operationCode);
	}

	/**
	 * @return the descriptor of a program's operation code ("OP_CODE"), its codes including 0
	 */
	public static FieldDesc getOperationCodeDesc() {
		return getForge().operationCodeDesc();
	}

	public static AbstractScPreface getFakedPreface(AbstractProgram program, int[] operatorIdents) {
		return getForge().fakedPreface(program, operatorIdents);
	}

	/**
	 * @return branch prototypes of SEVHKData, one versioned HK record per HK code, in the order of
	 *         the HK codes
	 */
	public static ProField[] getVHKData() {
		return getForge().newVHKData();
	}

	/**
	 * @return branch prototypes of VSEHKData (the HK data of the newest UMS header version)
	 */
	public static ProField[] createVSEHKData() {
		return getForge().newVSEHKData();
	}

	/**
	 * @return empty HK data of the newest UMS header version
	 */
	public static Upgradeable getNotVersionedSEHKData() {
		return getForge().newNotVersionedSEHKData();
	}

	public static Upgradeable getNotVersionedSEHKData(int version) {
		return getForge().newNotVersionedSEHKData(version);
	}

	protected abstract AbstractSST newEmptySST();

	protected abstract AbstractCampaign newEmptyCampaign();

	protected abstract AbstractSSTCondition newEmptySSTCondition();

	protected abstract Schedule newEmptySchedule();

	protected abstract FD_AbstractOpOption operationOptionDesc(int operationCode);

	protected abstract AbstractProgram newNullProgram();

	protected abstract AbstractProgram newEmptyOperation(int operationCode);

	protected abstract FieldDesc operationCodeDesc();

	protected abstract AbstractScPreface fakedPreface(AbstractProgram program, int[] operatorIdents);

	protected abstract ProField[] newVHKData();

	protected abstract ProField[] newVSEHKData();

	protected abstract Upgradeable newNotVersionedSEHKData();

	protected abstract Upgradeable newNotVersionedSEHKData(int version);
}
