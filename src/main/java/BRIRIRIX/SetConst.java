package BRIRIRIX;

import IxreDor.Const;

/**
 * Sets the framework constants (IxreDor.Const) for the DPS sounder. Applications call set()
 * first, before classes that read the constants load.
 */
public final class SetConst {
  /** Output formats of ionograms: index = format code of the sounding program. */
  public static final String[] FILE_FORMAT_NAMES = {"MMM", "GRM", "RSF", "SBF"};

  private SetConst() {}

  public static void set() {
    Const.setEmbeddedApplicationName("DPS");
    Const.setUnattendedModePossible(true);
    Const.setFileFormatNames(FILE_FORMAT_NAMES);
    Const.setFileFormatExtensions(FILE_FORMAT_NAMES);
    Const.setShortestInterpulsePeriod_us(10000);
    Const.setMaxEntriesInSchedule(64);
    Const.setMaxNumberOfSchedulingRules(64);
    Const.setBuiltinFreqsEnabled(true);
    Const.setNumberOfReceiverGainCodes(8);
    Const.setZeroCodeReceiverGain_dB(0);
    Const.setIncrementReceiverGain_dB(3);
    Const.setMaintainProcParamsInPreface(true);
    Const.setMaintainChannelEqualizing(true);
    Const.setAppendCEQDataToPreface(true);
    Const.setDataProcessingDrivenByProgram(true);
    Const.setEnergyAwarenessSupported(false);
    Const.setIdlePower_W(0.0);
    Const.setOverEstimatedIdlePower_W(0.0);
    Const.setUMSHVersions(new int[] {1, 2});
  }
}
