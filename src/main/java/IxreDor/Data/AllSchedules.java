package IxreDor.Data;

import IxreDor.Data.Schedule.Schedule;

/**
 * The schedule slots of a progsched, numbered 1..MAX_ITEMS (index = number - 1), and the slot
 * being edited (hotIndex).
 */
public class AllSchedules extends AllSlots {
  public static final String MNEMONIC = "SCHEDS";
  public static final String NAME = "Schedules";
  public static final int MAX_ITEMS = 32;

  public int hotIndex = 0;

  public AllSchedules() {
    super(MNEMONIC, NAME,
          new ArrayOfProFields<Schedule>("SCHS", NAME, AppSpecificForge.getEmptySchedule(), MAX_ITEMS), MAX_ITEMS);
    for (int i = 0; i < MAX_ITEMS; i++) {
      getSchedule(i).put("DUR", 0);
      getSchedule(i).put("NENT", 0);
    }
    getProField("SCHS").setValueSet();
    calcOffset();
  }

  /** The schedule in slot index; index -1 (schedule number 0, none) gives an empty schedule. */
  @SuppressWarnings("unchecked")
  public Schedule getSchedule(int index) {
    if (index == -1) return AppSpecificForge.getEmptySchedule();
    return ((ArrayOfProFields<Schedule>)getProField("SCHS")).getProField(index);
  }

  public Schedule getHotSchedule() {
    return getSchedule(hotIndex);
  }

  public AuthorTag getHotAuthorTag() {
    return getAuthorTag(hotIndex);
  }

  /** Copies the schedule into slot index. */
  public void setSchedule(Schedule schedule, int index) {
    getSchedule(index).put(schedule);
    calcOffset();
  }

  /** Copies slot index of another list, schedule and tag, into this one. */
  public void fill(AllSchedules from, int index) {
    setSchedule(from.getSchedule(index), index);
    setAuthorTag(from.getAuthorTag(index), index);
  }

  public AllSchedules clone() {
    return (AllSchedules)super.clone();
  }
}
