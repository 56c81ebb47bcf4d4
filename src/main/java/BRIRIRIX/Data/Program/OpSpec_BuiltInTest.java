/*
 * Defines a built-in test operation with two fields: the shared DPS option and a 4-byte test
 * duration in milliseconds, limited to one hour.
 */
package BRIRIRIX.Data.Program;

import General.Quantities.U_ms;
import General.Quantities.Units;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.FD_Int;
import IxreDor.Data.IntegerField;
import IxreDor.Data.Program.DataProcessing;
import IxreDor.Data.Program.OpSpec_AbstractProgram;

/** Operation part of a built-in test program: an option and the test's duration. */
public class OpSpec_BuiltInTest extends OpSpec_AbstractProgram {
  public static final String MNEMONIC = "BIT";
  public static final String NAME = "Built-In Test";
  public static final int OPERATION_CODE = 4;

  public OpSpec_BuiltInTest() {
    super(MNEMONIC, NAME);
  }

  protected void setFields() {
    add(new IntegerField(FD_OpOption.get(OPERATION_CODE)));
    add(FD_Int.field("Test Duration", U_ms.get(), 4, "BIT_DUR", 0, 3600000));
  }

  public int getOperationCode() {
    return OPERATION_CODE;
  }

  public int getOperationOption() {
    return (int)longValue("OP_OPTION");
  }

  /**
   * Uses the minimal data processing of the built-in test code.
   */
  public DataProcessing getAllDataProcessing() {
    return DataProcessing.getOneOfTheSmallestDataProcessing(OPERATION_CODE);
  }

  public double getDuration(Units<?> units) {
    // Converts the stored milliseconds: a BIT_DUR of 90000 gives 90 when seconds are requested.
    return U_ms.get().qy(longValue("BIT_DUR")).get(units);
  }

  public AbstractProgram getOperation() {
    // The operation record is its own operation part.
    return this;
  }

  public void putOperation(AbstractProgram operation) {
    put(operation);
  }

  public void putOperationCode(int operationCode) {
    // The code is fixed, so nothing is stored. Code 4 is accepted silently and every other code
    // throws.
    if (operationCode != OPERATION_CODE)
      throw new IllegalArgumentException(getName() + ": operation code is " + OPERATION_CODE + ", not " + operationCode);
  }
}
