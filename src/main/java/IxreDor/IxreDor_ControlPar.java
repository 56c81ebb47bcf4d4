package IxreDor;

import General.ApplicationProperties;
import General.ControlPar;
import General.GeneralStation;

import IxreDor.Control.SSTBuildOptions;
import IxreDor.Data.HkData.ESCConfigConst;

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
  private final boolean unattendedModeEnabled;
  private final boolean snapToTimeGridEnabled;
  private final boolean snapCampaignsToTimeGridEnabled;
  private final int snapOffsetFromHour_ms;
  private final String sensorsDescFile;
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
    unattendedModeEnabled = properties.getBoolean("UnattendedMode", false);
    snapToTimeGridEnabled = properties.getBoolean("SnapToTimeGrid", false);
    snapCampaignsToTimeGridEnabled = properties.getBoolean("SnapCampaignsToTimeGrid", false);
    snapOffsetFromHour_ms = properties.getInt("SnapOffsetFromHour_ms", 0);
    sensorsDescFile = properties.getString("SensorsDescFile", null);
    if (sensorsDescFile != null)
      readSensorsDesc();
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
    return unattendedModeEnabled;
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
}
