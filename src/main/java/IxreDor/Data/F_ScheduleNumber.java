/*
 * An integer field on the shared schedule-number descriptor, ranged 0 to MAX_ITEMS.
 */
package IxreDor.Data;

public class F_ScheduleNumber extends IntegerField {
  public F_ScheduleNumber() {
    super(FD_ScheduleNumber.desc);
  }
}
