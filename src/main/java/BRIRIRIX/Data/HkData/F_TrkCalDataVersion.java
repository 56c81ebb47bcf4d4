package BRIRIRIX.Data.HkData;

import BRIRIRIX.BRIRIRIX_Constants;

import General.Quantities.U_code;

import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.IntegerField;

/**
 * Version of the tracker calibration data, one byte; it is also the first byte of that data.
 */
public class F_TrkCalDataVersion extends IntegerField {

	public static final ByteFieldDesc desc =
		new ByteFieldDesc("TrkCal Data Version", U_code.get(), 0, 1, "TRKCAL_VER", "Version of the tracker calibration data");

	static {
		desc.setVersions(BRIRIRIX_Constants.TRK_CAL_DATA_VERSIONS);
	}

	public F_TrkCalDataVersion() {
		super(desc);
	}
}
