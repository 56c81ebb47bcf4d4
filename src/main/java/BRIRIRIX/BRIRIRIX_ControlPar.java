package BRIRIRIX;

import BRIRIRIX.Data.AutodriftMessage;
import BRIRIRIX.Data.HkData.FD_RxCardVersion;

import CyvaVo.BadUddException;
import CyvaVo.Station;

import General.GeneralStation;
import General.Util;

import IxreDor.IxreDor_ControlPar;
import IxreDor.Data.HkData.ESCConfigConst;

/**
 * Control parameters of the DPS sounder applications (ini file BRIRIRIX.ini unless "-i:file").
 */
public class BRIRIRIX_ControlPar extends IxreDor_ControlPar {
  public static final String INI_NAME = "BRIRIRIX.ini";

  private final int receiverCardVersion;
  private ESCConfigConst.Card receiverCard = null;
  private final boolean createIonPicWithoutScaling;
  private final String ionSecurePicDir;
  private AutodriftMessage autodriftMessage = null;

  /** @param mode IxreDor_ControlPar.MODE_ONLINE, MODE_CLIENT or MODE_OFFLINE */
  public BRIRIRIX_ControlPar(String[] args, int mode) {
    super(args, mode, INI_NAME);
    receiverCardVersion = properties.getInt("ReceiverCardVersion", FD_RxCardVersion.DEFAULT_VER);
    createIonPicWithoutScaling = properties.getBoolean("CreateIonPicWithoutScaling", false);
    ionSecurePicDir = properties.getString("IonSecurePicDir", null);
  }

  public synchronized ESCConfigConst.Card getReceiverCard() {
    if (receiverCard == null)
      receiverCard = new ESCConfigConst.Card(receiverCardVersion, FD_RxCardVersion.CODES,
          FD_RxCardVersion.NON_PROGRAMMABLE_PART_GAIN_DB);
    return receiverCard;
  }

  /**
   * The station of the instrument: from the UDD file when the ini gives StationID, else from
   * StationURSI, StationName, StationLatitude and StationLongitude (degrees).
   */
  public synchronized GeneralStation getStation() {
    if (station == null) {
      int sid = properties.getInt("StationID", Station.SID_NOT_SET);
      if (sid != Station.SID_NOT_SET) {
        try {
          station = Station.getStationFromUDD(sid);
        }
        catch (BadUddException ex) {
          Util.showError("BRIRIRIX_ControlPar.getStation(): " + ex.getMessage());
        }
      }
      if (station == null)
        station = new Station(sid, properties.getString("StationURSI", "NONE"),
            properties.getString("StationName", null), properties.getDouble("StationLatitude", 0.0),
            properties.getDouble("StationLongitude", 0.0));
    }
    return station;
  }

  /** The autodrift message last set (e.g. through the file channel); null if none. */
  public synchronized AutodriftMessage getAutodriftMessage() {
    return autodriftMessage;
  }

  public synchronized void setAutodriftMessage(AutodriftMessage value) {
    autodriftMessage = value;
  }

  /** Draw an ionogram picture also when the ionogram has no scaling. */
  public boolean getCreateIonPicWithoutScaling() {
    return createIonPicWithoutScaling;
  }

  /** Directory for the ionogram pictures; null if none are made. */
  public String getIonSecurePicDir() {
    return ionSecurePicDir;
  }
}
