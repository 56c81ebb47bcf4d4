package BRIRIRIX.Data.HkData;

import IxreDor.Data.HkData.AbstractHKData;

/**
 * Tracker calibration HK data: the voltages measured by the tracker calibration.
 */
public interface AbstractTrkCalData extends AbstractHKData {

	/** Voltages in mV */
	int FORMAT_MV = 0;
	/** Voltages as one-byte codes of CODE_MV mV */
	int FORMAT_CODES = 1;

	int CODE_MV = 20;

	int[] getVoltages(int format);
}
