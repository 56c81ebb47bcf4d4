package IxreDor;

import General.GeneralStation;
import General.TimeScale;

import IxreDor.Comm.Payload;

/**
 * Utilities of a sounder application: sending to the instrument controller and the standard
 * names of the measurement files.
 */
public class IxreDor_Util {

  /** Sends the payload to the DESC (see CommControl.send); false when not connected or refused. */
  public boolean send(Payload payload, boolean waitForAnswer) {
    return Const.getCP().getCommControl().send(payload, waitForAnswer);
  }

  /**
   * The standard name of a measurement file: the station's URSI code and the UT start time,
   * "URSI_yyyyDDDHHmmss", with ".ext" when ext is not null.
   */
  public String standardIndividualDataFileName(TimeScale time, String ext) {
    GeneralStation station = Const.getCP().getStation();
    String ursi = station == null ? "" : station.getUrsi().trim();
    return ursi + "_" + time.toFormatUT("yyyyDDDHHmmss") + (ext == null ? "" : "." + ext);
  }
}
