package IxreDor.Data.Program;

import General.Quantities.U_ms;
import General.Quantities.U_number;
import General.Quantities.Units;

import IxreDor.Const;
import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.FD_Int;
import IxreDor.Data.IntegerField;

/**
 * Operation part of a program that receives echoes: it steps through NFREQ frequencies with
 * PULSES pulses each, one pulse every IPP_US microseconds, and may keep its raw data.
 */
public abstract class OpSpec_AbstractGeneralReception extends OpSpec_AbstractProgram {

  public OpSpec_AbstractGeneralReception(String mnemonic, String name) {
    super(mnemonic, name);
  }

  /** The option field, first in every operation part. */
  protected void addOptionField() {
    add(new IntegerField(AppSpecificForge.getOperationOptionDesc(getOperationCode())));
  }

  protected void addReceptionFields() {
    add(FD_Int.field("Number of Frequencies", U_number.get(), 2, "NFREQ", 1, 65535));
    add(FD_Int.field("Pulses per Frequency", U_number.get(), 1, "PULSES", 1, 255));
    add(FD_Int.field("Interpulse Period", U_number.get(), 4, "IPP_US", Const.getShortestInterpulsePeriod_us(), 10000000));
    add(FD_Int.field("Save Raw Data", U_number.get(), 1, "SAVE_RAW", 0, 1));
    add(FD_Int.field("Data Processing", U_number.get(), 1, "PROC", 0, 255));
  }

  public int getOperationOption() {
    return (int)longValue("OP_OPTION");
  }

  public boolean getSaveRawDataEnabled() {
    return longValue("SAVE_RAW") != 0;
  }

  public DataProcessing getAllDataProcessing() {
    return DataProcessing.fromMask((int)longValue("PROC"));
  }

  /** Frequencies x pulses x interpulse period. */
  public double getDuration(Units<?> units) {
    double ms = longValue("NFREQ") * longValue("PULSES") * longValue("IPP_US") / 1000.;
    return U_ms.get().qy(ms).get(units);
  }

  public AbstractProgram getOperation() {
    return this;
  }

  public void putOperation(AbstractProgram operation) {
    put(operation);
  }

  public void putOperationCode(int operationCode) {
    if (operationCode != getOperationCode())
      throw new IllegalArgumentException(getName() + ": operation code is " + getOperationCode() + ", not " + operationCode);
  }
}
