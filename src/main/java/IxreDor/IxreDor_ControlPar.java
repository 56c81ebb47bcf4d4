package IxreDor;

import General.ApplicationProperties;
import General.CommonConst;
import General.ControlPar;
import General.GeneralStation;

import IxreDor.Control.CommControl;
import IxreDor.Control.CommOptions;
import IxreDor.Control.CommandProcessor;
import IxreDor.Control.SSTBuildOptions;
import IxreDor.Control.SysProgschedListener;
import IxreDor.Data.HkData.ESCConfigConst;

import java.io.File;

/**
 * Control parameters of a sounder framework application, read from the command line and the
 * ini file. Creating them makes them the ones Const.getCP() gives.
 */
public abstract class IxreDor_ControlPar extends ControlPar {
  /** Modes: the program runs with the instrument (online), as its client, or alone (offline). */
  public static final int MODE_ONLINE = 0;
  public static final int MODE_CLIENT = 1;
  public static final int MODE_OFFLINE = 2;

  private final int mode;
  private ClnIxreDor_ControlPar clnCP = null;

  private final boolean saveRawDataEnabled;
  private final boolean saveRawDataPerProgramEnabled;
  private final boolean smartCompareOfStartTimesEnabled;
  private final boolean snapToTimeGridEnabled;
  private final boolean snapCampaignsToTimeGridEnabled;
  private final int snapOffsetFromHour_ms;
  private final String sensorsDescFile;
  private final String activeProgschedFile;
  /** The command processor: the active PROGSCHED and the command queue. */
  public CommandProcessor proc;
  /** Utilities: sending to the DESC, standard file names. */
  public IxreDor_Util util = new IxreDor_Util();
  private final CommOptions commOptions;
  private final CommControl commControl;
  /** the sensors descriptions ("sensor=description" lines of the sensors description file) */
  protected ApplicationProperties sensorsDesc = null;
  /** the station of the instrument */
  protected GeneralStation station = null;

  /**
   * @param args command line; "-i:file" names the ini file, else defaultIniName
   * @param mode MODE_ONLINE, MODE_CLIENT or MODE_OFFLINE
   */
  protected IxreDor_ControlPar(String[] args, int mode, String defaultIniName) {
    super(args, defaultIniName);
    this.mode = mode;
    saveRawDataEnabled = properties.getBoolean("SaveRawData", false);
    saveRawDataPerProgramEnabled = properties.getBoolean("SaveRawDataPerProgram", false);
    smartCompareOfStartTimesEnabled = properties.getBoolean("SmartCompareOfStartTimes", true);
    snapToTimeGridEnabled = properties.getBoolean("SnapToTimeGrid", false);
    snapCampaignsToTimeGridEnabled = properties.getBoolean("SnapCampaignsToTimeGrid", false);
    snapOffsetFromHour_ms = properties.getInt("SnapOffsetFromHour_ms", 0);
    sensorsDescFile = properties.getString("SensorsDescFile", null);
    if (sensorsDescFile != null)
      readSensorsDesc();
    activeProgschedFile = properties.getString("ActiveProgschedFile",
        new File(CommonConst.getUserDir(), "progsched.act").getPath());
    commOptions = new CommOptions(properties.getString("DescHost", "localhost"), properties.getInt("DescPort", 7001),
        properties.getBoolean("UnattendedMode", false));
    commControl = new CommControl(commOptions);
    proc = new CommandProcessor(this);
    Const.setCP(this);
  }

  public boolean isInstrumentOnlineMode() {
    return mode == MODE_ONLINE;
  }

  public ClnIxreDor_ControlPar getClnCP() {
    return clnCP;
  }

  void setClnCP(ClnIxreDor_ControlPar value) {
    clnCP = value;
  }

  /** The receiver card of the instrument; never null. */
  public abstract ESCConfigConst.Card getReceiverCard();

  public boolean getSaveRawDataEnabled() {
    return saveRawDataEnabled;
  }

  public boolean getSaveRawDataPerProgramEnabled() {
    return saveRawDataPerProgramEnabled;
  }

  /** Order start conditions by their unadjusted start first (see ConditionTimeRange). */
  public boolean getSmartCompareOfStartTimesEnabled() {
    return smartCompareOfStartTimesEnabled;
  }

  public boolean getUnattendedModeEnabled() {
    return commOptions.getUnattendedModeEnabled();
  }

  /** The DESC address (ini DescHost, DescPort) and the unattended mode (ini UnattendedMode). */
  public CommOptions getCommOptions() {
    return commOptions;
  }

  /** The connection to the DESC; connect() it first. */
  public CommControl getCommControl() {
    return commControl;
  }

  /** The sensors description file (ini key SensorsDescFile); null if there is none. */
  public String getSensorsDescFile() {
    return sensorsDescFile;
  }

  /** (Re)reads the sensors description file. */
  public synchronized void readSensorsDesc() {
    ApplicationProperties desc = new ApplicationProperties(sensorsDescFile, "sensors");
    desc.loadFromFile(sensorsDescFile, true);
    sensorsDesc = desc;
  }

  /** The station of the instrument. */
  public GeneralStation getStation() {
    return station;
  }

  /** The option of the progsched's SST build options; the ini setting when they are null. */
  public boolean getSnapToTimeGridEnabled(SSTBuildOptions options) {
    return options != null ? options.getSnapToTimeGrid() : snapToTimeGridEnabled;
  }

  public boolean getSnapCampaignsToTimeGridEnabled(SSTBuildOptions options) {
    return options != null ? options.getSnapCampaignsToTimeGrid() : snapCampaignsToTimeGridEnabled;
  }

  public int getSnapOffsetFromHour_ms(SSTBuildOptions options) {
    return options != null ? options.getSnapOffsetFromHour_ms() : snapOffsetFromHour_ms;
  }

  /** The file of the active PROGSCHED (ini key ActiveProgschedFile). */
  public String getActiveProgschedFile() {
    return activeProgschedFile;
  }

  /** Listens for replacements of the active PROGSCHED. */
  public void addActiveProgschedListener(SysProgschedListener listener) {
    proc.addActiveProgschedListener(listener);
  }
}
