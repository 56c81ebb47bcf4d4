/*
 * Describes the operation block of a sounding program as named integer fields added in setFields,
 * and reads them back through typed getters that scale stored kHz and meter values to MHz and km.
 * The transmitter checks take a TxStations snapshot, so the state and the model code both come
 * from one reading of the station's UDD file.
 */
package BRIRIRIX.Data.Program;

import BRIRIRIX.Data.TxStations;

import General.Quantities.U_km;
import General.Quantities.U_number;
import General.Quantities.Units;

import IxreDor.Const;
import IxreDor.Data.FD_Int;
import IxreDor.Data.IntegerField;
import IxreDor.Data.Program.OpSpec_AbstractGeneralReception;

/**
 * Operation part of a sounding program: start range, automatic gain control, vertical or oblique
 * mode with the transmitter station and its model, plus the reception fields.
 */
public class OpSpec_Sounding extends OpSpec_AbstractGeneralReception {
  public static final String MNEMONIC = "SOUNDING";
  public static final String NAME = "Sounding";
  /**
   * Returned by getOperationCode; SounderExample passes it to VProgram.putOperationCode before
   * filling this operation's fields.
   */
  public static final int OPERATION_CODE = 1;

  /** AGC: 0 off, 1 creates the gain table, 2 uses an existing one. */
  public static final int AGC_CREATE = 1;
  public static final int AGC_USE_EXISTING = 2;
  public static final int MODE_VERTICAL = 0;
  public static final int MODE_OBLIQUE = 1;

  public OpSpec_Sounding() {
    super(MNEMONIC, NAME);
  }

  protected void setFields() {
    addOptionField();
    add(FD_Int.field("Start Range", U_km.get(), 2, "START_RANGE", 0, 1000));
    add(FD_Int.field("Auto Gain Control", U_number.get(), 1, "AGC", 0, 2));
    add(FD_Int.field("Sounding Mode", U_number.get(), 1, "SND_MODE", MODE_VERTICAL, MODE_OBLIQUE));
    // Station 0 means none: a snapshot reports any number up to 0 as STATE_NOT_SPECIFIED.
    add(FD_Int.field("Transmitter Station", U_number.get(), 2, "TX_ST", 0, 65535));
    add(new IntegerField(FD_TxStationModel.desc));
    add(FD_Int.field("Start Frequency", U_number.get(), 2, "START_FREQ_KHZ", 500, 30000));
    add(FD_Int.field("Frequency Step", U_number.get(), 2, "FREQ_STEP_KHZ", 1, 10000));
    add(FD_Int.field("Number of Heights", U_number.get(), 2, "NHEIGHTS", 1, 1024));
    add(FD_Int.field("Height Step", U_number.get(), 2, "HEIGHT_STEP_M", 1, 65535));
    // The upper bound follows the format names in Const at the time setFields runs, so with
    // SetConst's four names the range is 0..3.
    add(FD_Int.field("Output Format", U_number.get(), 1, "OUT_FORMAT", 0, Const.getFileFormatNames().length - 1));
    add(FD_Int.field("Ionogram Reduction", U_number.get(), 1, "IONO_RED", 0, 1));
    addReceptionFields();
  }

  public int getOperationCode() {
    return OPERATION_CODE;
  }

  /** Index into Const.getFileFormatNames() of the ionogram files written. */
  public int getOutputFormat() {
    return (int)longValue("OUT_FORMAT");
  }

  public boolean getIonoReductionEnabled() {
    return longValue("IONO_RED") != 0;
  }

  public double getStartFrequency_MHz() {
    // Stored in kHz, so 1500 gives 1.5 MHz.
    return longValue("START_FREQ_KHZ") / 1000.;
  }

  public double getFrequencyStep_MHz() {
    return longValue("FREQ_STEP_KHZ") / 1000.;
  }

  public int getNumberOfFrequencies() {
    return (int)longValue("NFREQ");
  }

  public int getNumberOfHeights() {
    return (int)longValue("NHEIGHTS");
  }

  public double getHeightStep_km() {
    // Stored in meters, so 2500 gives 2.5 km.
    return longValue("HEIGHT_STEP_M") / 1000.;
  }

  public int getPulsesPerFrequency() {
    return (int)longValue("PULSES");
  }

  public int getAutoGainControl() {
    return (int)longValue("AGC");
  }

  public double getStartRange(Units<?> units) {
    // START_RANGE is taken as km and converted to the requested units.
    return U_km.get().qy(longValue("START_RANGE")).get(units);
  }

  public boolean isObliqueSoundingMode() {
    // SND_MODE is limited to 0..1, so false means vertical.
    return longValue("SND_MODE") == MODE_OBLIQUE;
  }

  /** 0 when the transmitter station is known, else an index into TxStations.UDD_STATES. */
  public int getTransmitterState(TxStations.Snapshot snapshot) {
    return snapshot.getState((int)longValue("TX_ST"));
  }

  public boolean isTxModelConsistentWithTxStation(TxStations.Snapshot snapshot) {
    // Compares the station's model code with TX_ST_MODEL; when the station is unset or its UDD is
    // missing or bad, the code is -1, which matches only a stored -1.
    return snapshot.getModelCode((int)longValue("TX_ST")) == longValue("TX_ST_MODEL");
  }
}
