/*
 * Plain serializable holder of a schedule entry's program number and offset, copied to and from
 * ScheduleEntry by getPar and put(par).
 */
package IxreDor.Data.Schedule;

import java.io.Serializable;

/** Serial form of a schedule entry; offset_ms -1 = ASAP. */
public class ScheduleEntryPar implements Cloneable, Serializable {

  private static final long serialVersionUID = -3689835222513466605L;

  public int progNumber;
  public int offset_ms = ScheduleEntry.ASAP;

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e.toString());
    }
  }
}
