package IxreDor.Data.HkData;

import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.ProField;
import IxreDor.Data.SEBranchedStruct;
import IxreDor.Data.Upgradeable;
import IxreDor.Data.Versionable;

/**
 * HK data of the first UMS header version: the HK code, then the HK data, which is not versioned.
 * For each HK code the data has the layout of the first version of that code's versioned data.
 */
public class SEHKData extends SEBranchedStruct implements Upgradeable {

	public static final String NAME = "HK Data (not versioned)";
	public static final String MNEMONIC = "SE_HK_DATA";

	public SEHKData() {
		super(MNEMONIC, NAME, new F_HKCode(), getFirstVersions());
	}

	private static ProField[] getFirstVersions() {
		ProField[] versioned = AppSpecificForge.getVHKData();
		ProField[] first = new ProField[versioned.length];
		for (int i = 0; i < versioned.length; i++) {
			Versionable v = (Versionable) versioned[i];
			first[i] = (ProField) v.getNotVersionedData(v.getVersions()[0]);
		}
		return first;
	}

	/**
	 * This is the first version: nothing comes before it.
	 */
	public Upgradeable upgradeFromPreviousVersion(Upgradeable previousData) {
		throw new RuntimeException("illegal call");
	}
}
