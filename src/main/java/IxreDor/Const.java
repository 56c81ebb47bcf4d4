package IxreDor;

import General.CommonConst;

import java.awt.Color;

/**
 * Constants of the sounder framework. The application specific values are set once at start
 * (BRIRIRIX.SetConst.set()), before the classes that read them in static initializers load.
 * Names and directories are those of CommonConst.
 */
public class Const extends CommonConst {

  /** A project (family of instruments) the applications belong to. */
  public static final class Project {
    private final String name;

    public Project(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  public static final Project PROJECT_DIGISONDE = new Project("Digisonde");

  /** Colours of operations that need attention (e.g. the active PROGSCHED), and of hazardous ones. */
  public static final Color ATTENTION_OP_FGCOLOR = Color.black;
  public static final Color ATTENTION_OP_BGCOLOR = new Color(255, 255, 160);
  public static final Color HAZARDOUS_OP_FGCOLOR = Color.white;
  public static final Color HAZARDOUS_OP_BGCOLOR = new Color(200, 0, 0);

  /** Names of the edited PROGSCHED by its type: 0 - new, 1 - external file, 2 - the active one. */
  public static final String[] EDITED_PROGSCHED_NAMES = {"New PROGSCHED", "External PROGSCHED", "Active PROGSCHED"};

  private static IxreDor_ControlPar cp = null;

  private static String embeddedApplicationName = "";
  private static boolean unattendedModePossible = false;
  private static String[] fileFormatExtensions = new String[0];
  private static String[] fileFormatNames = new String[0];
  private static int shortestInterpulsePeriod_us = 10000;
  private static int maxEntriesInSchedule = 64;
  private static int maxNumberOfSchedulingRules = 64;
  private static boolean builtinFreqsEnabled = false;
  private static int numberOfReceiverGainCodes = 8;
  private static int zeroCodeReceiverGain_dB = 0;
  private static int incrementReceiverGain_dB = 3;
  private static boolean maintainProcParamsInPreface = false;
  private static boolean maintainChannelEqualizing = false;
  private static boolean appendCEQDataToPreface = false;
  private static boolean dataProcessingDrivenByProgram = false;
  private static boolean energyAwarenessSupported = false;
  private static double idlePower_W = 0.0;
  private static double overEstimatedIdlePower_W = 0.0;
  private static int[] umshVersions = {1};

  protected Const() {}

  /** The control parameters of the running application (set by their constructor). */
  public static IxreDor_ControlPar getCP() { return cp; }
  static void setCP(IxreDor_ControlPar value) { cp = value; }

  public static String getEmbeddedApplicationName() { return embeddedApplicationName; }
  public static void setEmbeddedApplicationName(String v) { embeddedApplicationName = v; }
  public static boolean getUnattendedModePossible() { return unattendedModePossible; }
  public static void setUnattendedModePossible(boolean v) { unattendedModePossible = v; }
  /** Extensions of the measurement file formats, indexed by the output format code. */
  public static String[] getFileFormatExtensions() { return fileFormatExtensions.clone(); }
  public static void setFileFormatExtensions(String[] v) { fileFormatExtensions = v.clone(); }
  /** Names (types) of the measurement file formats, indexed by the output format code. */
  public static String[] getFileFormatNames() { return fileFormatNames.clone(); }
  public static void setFileFormatNames(String[] v) { fileFormatNames = v.clone(); }
  public static int getShortestInterpulsePeriod_us() { return shortestInterpulsePeriod_us; }
  public static void setShortestInterpulsePeriod_us(int v) { shortestInterpulsePeriod_us = v; }
  public static int getMaxEntriesInSchedule() { return maxEntriesInSchedule; }
  public static void setMaxEntriesInSchedule(int v) { maxEntriesInSchedule = v; }
  public static int getMaxNumberOfSchedulingRules() { return maxNumberOfSchedulingRules; }
  public static void setMaxNumberOfSchedulingRules(int v) { maxNumberOfSchedulingRules = v; }
  public static boolean getBuiltinFreqsEnabled() { return builtinFreqsEnabled; }
  public static void setBuiltinFreqsEnabled(boolean v) { builtinFreqsEnabled = v; }
  public static int getNumberOfReceiverGainCodes() { return numberOfReceiverGainCodes; }
  public static void setNumberOfReceiverGainCodes(int v) { numberOfReceiverGainCodes = v; }
  public static int getZeroCodeReceiverGain_dB() { return zeroCodeReceiverGain_dB; }
  public static void setZeroCodeReceiverGain_dB(int v) { zeroCodeReceiverGain_dB = v; }
  public static int getIncrementReceiverGain_dB() { return incrementReceiverGain_dB; }
  public static void setIncrementReceiverGain_dB(int v) { incrementReceiverGain_dB = v; }
  public static boolean getMaintainProcParamsInPreface() { return maintainProcParamsInPreface; }
  public static void setMaintainProcParamsInPreface(boolean v) { maintainProcParamsInPreface = v; }
  public static boolean getMaintainChannelEqualizing() { return maintainChannelEqualizing; }
  public static void setMaintainChannelEqualizing(boolean v) { maintainChannelEqualizing = v; }
  public static boolean getAppendCEQDataToPreface() { return appendCEQDataToPreface; }
  public static void setAppendCEQDataToPreface(boolean v) { appendCEQDataToPreface = v; }
  public static boolean getDataProcessingDrivenByProgram() { return dataProcessingDrivenByProgram; }
  public static void setDataProcessingDrivenByProgram(boolean v) { dataProcessingDrivenByProgram = v; }
  public static boolean getEnergyAwarenessSupported() { return energyAwarenessSupported; }
  public static void setEnergyAwarenessSupported(boolean v) { energyAwarenessSupported = v; }
  public static double getIdlePower_W() { return idlePower_W; }
  public static void setIdlePower_W(double v) { idlePower_W = v; }
  public static double getOverEstimatedIdlePower_W() { return overEstimatedIdlePower_W; }
  public static void setOverEstimatedIdlePower_W(double v) { overEstimatedIdlePower_W = v; }
  /** Versions of the UMS header, ascending; the last is the newest. */
  public static int[] getUMSHVersions() { return umshVersions.clone(); }
  public static void setUMSHVersions(int[] v) { umshVersions = v.clone(); }
}
