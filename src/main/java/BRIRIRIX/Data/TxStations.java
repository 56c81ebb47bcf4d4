package BRIRIRIX.Data;

import java.util.Hashtable;

/**
 * The transmitter stations that oblique soundings listen to, by station number, each with its
 * transmitter model code. Stations are registered by the application (e.g. from its UDD station
 * descriptions); with none registered every oblique sounding reports an undescribed station.
 */
public class TxStations {

  /** Message per transmitter state; 0 = OK. */
  public static final String[] UDD_STATES = {
    "",
    "Transmitter station is not specified",
    "Transmitter station is not described"
  };
  public static final int STATE_OK = 0;
  public static final int STATE_NOT_SPECIFIED = 1;
  public static final int STATE_NOT_DESCRIBED = 2;

  private static final TxStations transmitterStations = new TxStations();

  private final Hashtable<Integer, Integer> modelCodes = new Hashtable<Integer, Integer>();

  private TxStations() {
  }

  public static TxStations getTransmitterStations() {
    return transmitterStations;
  }

  public synchronized void putStation(int stationNumber, int modelCode) {
    modelCodes.put(Integer.valueOf(stationNumber), Integer.valueOf(modelCode));
  }

  public synchronized void removeStation(int stationNumber) {
    modelCodes.remove(Integer.valueOf(stationNumber));
  }

  /** A copy of the stations, unaffected by later changes. */
  public synchronized Snapshot getSnapshot() {
    return new Snapshot(new Hashtable<Integer, Integer>(modelCodes));
  }

  public static class Snapshot {
    private final Hashtable<Integer, Integer> modelCodes;

    private Snapshot(Hashtable<Integer, Integer> modelCodes) {
      this.modelCodes = modelCodes;
    }

    /** 0 for a described station, else an index into UDD_STATES. Station 0 = none. */
    public int getState(int stationNumber) {
      if (stationNumber == 0) return STATE_NOT_SPECIFIED;
      if (!modelCodes.containsKey(Integer.valueOf(stationNumber))) return STATE_NOT_DESCRIBED;
      return STATE_OK;
    }

    /** The station's transmitter model code, -1 if unknown. */
    public int getModelCode(int stationNumber) {
      Integer code = modelCodes.get(Integer.valueOf(stationNumber));
      return code == null ? -1 : code.intValue();
    }
  }
}
