package IxreDor.Data;

import General.Quantities.Units;

import IxreDor.Data.Program.DataProcessing;

/**
 * A program, or the operation-specific part of one (OpSpec_*): an operation with its option,
 * data processing and duration.
 */
public interface AbstractProgram {

  /** The operation-specific part; for an OpSpec_ part itself. Null when there is no operation. */
  public AbstractProgram getOperation();

  public int getOperationCode();

  public int getOperationOption();

  public DataProcessing getAllDataProcessing();

  public double getDuration(Units<?> units);

  public void putOperationCode(int operationCode);

  public void putOperation(AbstractProgram operation);
}
