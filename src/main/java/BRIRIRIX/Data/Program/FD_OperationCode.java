/*
 * Describes the one-byte operation code of a DPS program and the display name of each allowed
 * code.
 */
package BRIRIRIX.Data.Program;

import General.Quantities.U_code;

import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.Program.VProgram;

/** DPS operation code ("OP_CODE") of a program; 0 = no operation (empty program slot). */
public final class FD_OperationCode extends ByteFieldDesc {
  public static final String NAME = "Operation Code";
  public static final String MNEMONIC = "OP_CODE";
  public static final int LENGTH = 1;

  /**
   * CODES and NAMES are parallel arrays: NAMES[i] names CODES[i], so both must be reordered or
   * extended together.
   */
  public static final int[] CODES = {VProgram.NO_OPERATION, OpSpec_Sounding.OPERATION_CODE, OpSpec_ChannelEq.OPERATION_CODE,
                                     OpSpec_TrackerCal.OPERATION_CODE, OpSpec_BuiltInTest.OPERATION_CODE};
  public static final String[] NAMES = {"No Operation", OpSpec_Sounding.NAME, OpSpec_ChannelEq.NAME,
                                        OpSpec_TrackerCal.NAME, OpSpec_BuiltInTest.NAME};

  public static final FD_OperationCode desc = new FD_OperationCode();

  private FD_OperationCode() {
    super(NAME, U_code.get(), 0, LENGTH, MNEMONIC, NAME);
    setCodesNames(CODES, NAMES);
    // Runs after the codes and names are set, so the check sees the complete descriptor.
    checkInit();
  }
}
