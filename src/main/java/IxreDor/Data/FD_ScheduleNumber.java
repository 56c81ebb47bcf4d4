/*
 * Supplies one shared descriptor for one-byte schedule numbers, ranged 0 to
 * AllSchedules.MAX_ITEMS, with 0 meaning no schedule.
 */
package IxreDor.Data;

import General.Quantities.U_number;

/**
 * Schedule number: 0 = none, 1..AllSchedules.MAX_ITEMS.
 */
public final class FD_ScheduleNumber extends ByteFieldDesc {
  public static final String NAME = "Schedule Number";
  public static final String MNEMONIC = "SN";
  public static final int LENGTH = 1;
  public static final String DESCRIPTION = "Schedule Number, 0 = no schedule";

  public static final FD_ScheduleNumber desc = new FD_ScheduleNumber();

  private FD_ScheduleNumber() {
    super(NAME, U_number.get(), 0, LENGTH, MNEMONIC, DESCRIPTION);
    // Values above MAX_ITEMS fail check even though one byte could hold values up to 255.
    setMinMax(0, AllSchedules.MAX_ITEMS);
    checkInit();
  }
}
