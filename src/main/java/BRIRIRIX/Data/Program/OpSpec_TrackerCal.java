/*
 * Defines tracker calibration, operation code 3, as an operation that has only the option field
 * and the shared reception fields, in the same order as a sounding.
 */
package BRIRIRIX.Data.Program;

import IxreDor.Data.Program.OpSpec_AbstractGeneralReception;

/** Operation part of a tracker calibration program. */
public class OpSpec_TrackerCal extends OpSpec_AbstractGeneralReception {
  public static final String MNEMONIC = "TRACKER_CAL";
  public static final String NAME = "Tracker Calibration";
  public static final int OPERATION_CODE = 3;

  public OpSpec_TrackerCal() {
    super(MNEMONIC, NAME);
  }

  protected void setFields() {
    addOptionField();
    addReceptionFields();
  }

  public int getOperationCode() {
    return OPERATION_CODE;
  }
}
