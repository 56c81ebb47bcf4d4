package IxreDor.Data.Schedule;

import General.C;
import General.IllegalDataFieldException;
import General.Quantities.U_ms;
import General.Quantities.U_number;
import General.Quantities.Units;

import IxreDor.Const;
import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.ArrayOfProFields;
import IxreDor.Data.FD_Int;
import IxreDor.Data.FieldStruct;

/**
 * A numbered list of program entries run cyclically while the schedule is active.
 * "DUR" is the cycle length in ms; 0 = ASAP schedule, whose cycle ends with its last entry.
 * A slot with no programs and no duration is empty; no programs but a duration is idle (a pause).
 */
public class Schedule extends FieldStruct {
  public static final String MNEMONIC = "SCHED";
  public static final String NAME = "Schedule";

  public Schedule() {
    super(MNEMONIC, NAME);
    setFields();
    put("DUR", 0);
    put("NENT", 0);
    calcOffset();
  }

  public Schedule(byte[] data, int offset) throws IllegalDataFieldException {
    super(MNEMONIC, NAME);
    setFields();
    extract(data, offset);
    calcOffset();
  }

  public Schedule(int durationInMillisec, ScheduleEntry[] entries) throws IllegalDataFieldException {
    super(MNEMONIC, NAME);
    setFields();
    put("DUR", durationInMillisec);
    put("NENT", entries.length);
    put("ENTS", entries);
    String errMsg = check();
    if (errMsg != null) throw new IllegalDataFieldException(errMsg);
    calcOffset();
  }

  private void setFields() {
    add(FD_Int.field("Duration", U_ms.get(), 4, "DUR", 0, Integer.MAX_VALUE));
    add(FD_Int.field("Number of Entries", U_number.get(), 1, "NENT", 0, Const.getMaxEntriesInSchedule()));
    add(new ArrayOfProFields<ScheduleEntry>("ENTS", "Schedule Entries", new ScheduleEntry()));
    setArrayType("ENTS", "NENT");
  }

  public Schedule clone() {
    return (Schedule)super.clone();
  }

  public int getNumberOfEntries() {
    return (int)longValue("NENT");
  }

  @SuppressWarnings("unchecked")
  public ScheduleEntry getEntry(int index) {
    return ((ArrayOfProFields<ScheduleEntry>)getProField("ENTS")).getProField(index);
  }

  public int getProgNumber(int entryIndex) {
    return getEntry(entryIndex).getProgNumber();
  }

  private boolean hasPrograms() {
    for (int i = 0; i < getNumberOfEntries(); i++)
      if (getProgNumber(i) != 0) return true;
    return false;
  }

  /** An unused slot: no programs and no duration. */
  public boolean isEmpty() {
    return !hasPrograms() && getDuration() == 0;
  }

  /** A pause: no programs, only a duration. */
  public boolean isIdle() {
    return !hasPrograms() && getDuration() > 0;
  }

  public boolean isASAP() {
    return getDuration() == 0;
  }

  public boolean isASAP(int entryIndex) {
    return getEntry(entryIndex).isASAP();
  }

  /** The stored duration in ms, 0 = ASAP. */
  public int getDuration() {
    return (int)longValue("DUR");
  }

  public void putDuration_ms(int duration_ms) {
    put("DUR", duration_ms);
  }

  /** The effective cycle length: the stored duration, or for an ASAP schedule the end of its last entry. */
  public double getDuration_ms(AllPrograms allPrograms) {
    if (!isASAP()) return getDuration();
    return getActualDuration_ms(allPrograms);
  }

  public double getDuration(AllPrograms allPrograms, Units<?> units) {
    return U_ms.get().qy(getDuration_ms(allPrograms)).get(units);
  }

  private int getLength_ms(AllPrograms allPrograms, int entryIndex) {
    int progNumber = getProgNumber(entryIndex);
    if (progNumber == 0) return 0;
    int index = AllPrograms.numberToIndex(progNumber);
    if (allPrograms.isEmpty(index)) return 0;
    AbstractProgram program = allPrograms.getProgram(index);
    return (int)Math.round(program.getDuration(U_ms.get()));
  }

  /** Start of entry i given the start of entry i-1: ASAP entries follow the previous one's end. */
  public int getActualOffset_ms(AllPrograms allPrograms, int entryIndex, int prevActualOffset_ms) {
    if (!isASAP(entryIndex)) return getEntry(entryIndex).getOffset_ms();
    if (entryIndex == 0) return 0;
    return prevActualOffset_ms + getLength_ms(allPrograms, entryIndex - 1);
  }

  public int getActualOffset_ms(AllPrograms allPrograms, int entryIndex) {
    int offset = 0;
    for (int i = 0; i <= entryIndex; i++)
      offset = getActualOffset_ms(allPrograms, i, offset);
    return offset;
  }

  /** out[i] = {actual offset, length} in ms for every entry; the rows are allocated here. */
  public void fillActualOffsetsDurations_ms(int[][] out, AllPrograms allPrograms) {
    int offset = 0;
    int n = Math.min(out.length, getNumberOfEntries());
    for (int i = 0; i < n; i++) {
      offset = getActualOffset_ms(allPrograms, i, offset);
      out[i] = new int[] {offset, getLength_ms(allPrograms, i)};
    }
  }

  public int[][] getActualOffsetsDurations_ms(AllPrograms allPrograms) {
    int[][] out = new int[getNumberOfEntries()][];
    fillActualOffsetsDurations_ms(out, allPrograms);
    return out;
  }

  /** End of the latest entry in ms. */
  public double getActualDuration_ms(AllPrograms allPrograms) {
    int[][] od = getActualOffsetsDurations_ms(allPrograms);
    int end = 0;
    for (int i = 0; i < od.length; i++)
      end = Math.max(end, od[i][0] + od[i][1]);
    return end;
  }

  public void addEntry(ScheduleEntry entry) {
    addEntry(entry, getNumberOfEntries() - 1);
  }

  /** Inserts after afterIndex; -1 = at the front. */
  public void addEntry(ScheduleEntry entry, int afterIndex) {
    addElementToArray("ENTS", entry, afterIndex);
  }

  public void deleteEntry(int index) {
    deleteElementFromArray("ENTS", index);
  }

  /** Recomputes the layout after entries were edited. */
  public void recalculateChars() {
    calcOffset();
  }

  /** Null when every program the entries name exists. */
  public String checkNullReferences(AllPrograms allPrograms) {
    String errMsg = super.check();
    if (errMsg != null) return errMsg;
    for (int i = 0; i < getNumberOfEntries(); i++) {
      int progNumber = getProgNumber(i);
      if (progNumber != 0 && allPrograms.isEmpty(AllPrograms.numberToIndex(progNumber)))
        return "Reference to Empty Program# " + progNumber + C.EOL + getName();
    }
    return null;
  }

  /**
   * Warnings that do not stop the schedule from running: entries that start before the previous
   * one ends, and a cycle shorter than its entries. Null if none.
   */
  public String checkWarning(AllPrograms allPrograms) {
    int[][] od = getActualOffsetsDurations_ms(allPrograms);
    for (int i = 1; i < od.length; i++)
      if (od[i][0] < od[i-1][0] + od[i-1][1])
        return "Entry " + (i + 1) + " starts before entry " + i + " ends" + C.EOL + getName();
    if (!isASAP() && getDuration() < getActualDuration_ms(allPrograms))
      return "Schedule duration is shorter than its programs" + C.EOL + getName();
    return null;
  }

  /** What keeps the schedule from running unattended; the application's schedules know. */
  public String[] checkForUnattendedMode(AllPrograms allPrograms) {
    return null;
  }

  /** Oblique soundings that do not fit their transmitter stations; the application's schedules know. */
  public String checkForObliqueInconsistensies(AllPrograms allPrograms) {
    return null;
  }
}
