package BRIRIRIX.Data;

import CyvaVo.BadUddException;
import CyvaVo.Station;
import CyvaVo.UDDFile;

import General.TimeScale;

import java.util.Hashtable;

/**
 * The transmitter stations that oblique soundings listen to, described by their UDD files
 * (share dir UDD/NNN.UDD, NNN = station number). A snapshot reads each station once, at the
 * snapshot's time, so one check sees one consistent state.
 */
public class TxStations {

  /** Message per transmitter state; 0 = OK. */
  public static final String[] UDD_STATES = {
    "",
    "Transmitter station is not specified",
    "No UDD file of transmitter station",
    "Bad UDD file of transmitter station"
  };
  public static final int STATE_OK = 0;
  public static final int STATE_NOT_SPECIFIED = 1;
  public static final int STATE_NO_UDD = 2;
  public static final int STATE_BAD_UDD = 3;

  private static final TxStations transmitterStations = new TxStations();

  private TxStations() {
  }

  public static TxStations getTransmitterStations() {
    return transmitterStations;
  }

  public Snapshot getSnapshot() {
    return new Snapshot(new TimeScale());
  }

  public static class Snapshot {
    private final TimeScale time;
    private final Hashtable<Integer, Integer> states = new Hashtable<Integer, Integer>();
    private final Hashtable<Integer, Integer> modelCodes = new Hashtable<Integer, Integer>();

    private Snapshot(TimeScale time) {
      this.time = time;
    }

    private void read(int stationNumber) {
      Integer key = Integer.valueOf(stationNumber);
      if (states.containsKey(key)) return;
      int state = STATE_OK;
      if (stationNumber <= 0) {
        state = STATE_NOT_SPECIFIED;
      } else if (!UDDFile.getFile(stationNumber).isFile()) {
        state = STATE_NO_UDD;
      } else {
        try {
          Station station = new Station();
          station.readFromUDD(stationNumber);
          modelCodes.put(key, Integer.valueOf(station.getModelCode(time)));
        } catch (BadUddException e) {
          state = STATE_BAD_UDD;
        }
      }
      states.put(key, Integer.valueOf(state));
    }

    /** 0 for a described station, else an index into UDD_STATES. Station 0 = none. */
    public int getState(int stationNumber) {
      read(stationNumber);
      return states.get(Integer.valueOf(stationNumber)).intValue();
    }

    /** The station's transmitter model code (a SystemSpecs model), -1 if unknown. */
    public int getModelCode(int stationNumber) {
      read(stationNumber);
      Integer code = modelCodes.get(Integer.valueOf(stationNumber));
      return code == null ? -1 : code.intValue();
    }
  }
}
