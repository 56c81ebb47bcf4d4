package BRIRIRIX.Data.Program;

import IxreDor.Data.FD_AbstractOpOption;

/**
 * DPS operation option ("OP_OPTION"), the same codes for every operation: a measurement, or an
 * engineering run through the internal loopback or with a test pattern.
 */
public final class FD_OpOption extends FD_AbstractOpOption {
  public static final String NAME = "Operation Option";
  public static final String MNEMONIC = "OP_OPTION";

  public static final int MEASUREMENT = 0;
  public static final int INTERNAL_LOOPBACK = 1;
  public static final int TEST_PATTERN = 2;

  public static final FD_OpOption desc = new FD_OpOption();

  private FD_OpOption() {
    super(NAME, MNEMONIC,
          new int[] {MEASUREMENT, INTERNAL_LOOPBACK, TEST_PATTERN},
          new String[] {"Measurement", "Internal Loopback", "Test Pattern"},
          new boolean[] {true, false, false},
          new boolean[] {false, true, false},
          new boolean[] {false, false, true});
  }

  /** The option descriptor of a DPS operation code. */
  public static FD_OpOption get(int operationCode) {
    return desc;
  }
}
