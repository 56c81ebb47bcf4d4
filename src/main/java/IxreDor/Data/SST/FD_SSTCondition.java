package IxreDor.Data.SST;

import General.Quantities.U_code;

import IxreDor.Data.ByteFieldDesc;

/**
 * Text of a scheduling rule condition, kept in its normalized form (e.g. "StartUT 07:30:00.000").
 */
public final class FD_SSTCondition extends ByteFieldDesc {
  public static final String NAME = "SST Condition";
  public static final String MNEMONIC = "SST_COND";
  /** Room for the longest normalized rule, a RangePeriodic with a full date-time. */
  public static final int LENGTH = 96;
  public static final String DESCRIPTION = "Scheduling rule condition, e.g. StartUT 07:30, RangeUT (22:00,02:00), Offset 2i, Day at 300km, Default";

  public static final FD_SSTCondition desc = new FD_SSTCondition();

  private FD_SSTCondition() {
    super(NAME, U_code.get(), 0, LENGTH, MNEMONIC, DESCRIPTION);
    checkInit();
  }
}
