package BRIRIRIX.Data.HkData;

import General.Quantities.U_number;

import IxreDor.Data.ArrayOfProFields;
import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.HkData.AbstractHKData;
import IxreDor.Data.IntegerField;
import IxreDor.Data.Upgradeable;

/**
 * Tracker calibration data, version 1: version, HK header, the program run, then a fixed number of
 * voltages as one-byte codes of CODE_MV mV. The HK data of the first UMS header version has the
 * same layout.
 */
public class TrkCalDataV1 extends TrkCalData {

	public static final int VERSION = 1;
	public static final int NUMBER_OF_VOLTAGES = 4;

	private static final ByteFieldDesc CODE_DESC =
		new ByteFieldDesc("Voltage Code", U_number.get(), 0, 1, "VOLT_CODE", "Voltage in units of 20 mV");

	protected int getOwnVersion() {
		return VERSION;
	}

	protected void addVoltages() {
		add(new ArrayOfProFields<IntegerField>("VOLTAGES", "Voltage Codes", new IntegerField(CODE_DESC), NUMBER_OF_VOLTAGES));
	}

	/**
	 * Builds version 1 data from the not versioned HK data, which has the same layout.
	 */
	public Upgradeable upgradeFromPreviousVersion(Upgradeable previousData) {
		if (!(previousData instanceof TrkCalDataV1))
			throw new RuntimeException("previousData must be of type " + TrkCalDataV1.class.getName());
		TrkCalDataV1 present = new TrkCalDataV1();
		present.put((AbstractHKData) previousData);
		present.calcOffset();
		return present;
	}

	public int[] getVoltages(int format) {
		int[] volts = intValues("VOLTAGES");
		if (format == FORMAT_MV) {
			for (int i = 0; i < volts.length; i++) volts[i] *= CODE_MV;
		}
		return volts;
	}
}
