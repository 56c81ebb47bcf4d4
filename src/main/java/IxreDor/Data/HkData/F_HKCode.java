/*
 * An integer field on one shared one-byte descriptor whose only legal code is the tracker
 * calibration code.
 */
package IxreDor.Data.HkData;

import General.C;
import General.Quantities.U_code;

import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.IntegerField;

/**
 * Kind of house-keeping data, one byte.
 */
public class F_HKCode extends IntegerField {

	public static final int TRK_CAL = 1;

	public static final long[] CODES = {TRK_CAL};
	public static final String[] NAMES = {"Tracker Calibration"};

	public static final ByteFieldDesc desc =
		new ByteFieldDesc("HK Code", U_code.get(), 0, 1, "HK_CODE", "Kind of HK data:" + C.EOL + "  1 = Tracker Calibration");

	static {
		// After this, check on any field of this kind accepts only the values in CODES, so any
		// value other than 1 is rejected.
		desc.setCodesNames(CODES, NAMES);
		desc.checkInit();
	}

	public F_HKCode() {
		super(desc);
	}
}
