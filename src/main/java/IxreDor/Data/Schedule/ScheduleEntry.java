package IxreDor.Data.Schedule;

import General.Quantities.U_ms;
import General.Quantities.U_number;
import General.Quantities.Units;

import IxreDor.Data.AllPrograms;
import IxreDor.Data.FD_Int;
import IxreDor.Data.FieldStruct;

/**
 * One entry of a schedule: program number "PN" (0 = empty entry) and its offset "OFFS" in ms
 * from the schedule start; offset -1 = ASAP, right after the previous entry ends.
 */
public class ScheduleEntry extends FieldStruct {
  public static final String MNEMONIC = "SE";
  public static final String NAME = "Schedule Entry";
  public static final int ASAP = -1;

  public ScheduleEntry() {
    super(MNEMONIC, NAME);
    setFields();
    calcOffset();
  }

  public ScheduleEntry(int progNumber, int offset_ms) {
    super(MNEMONIC, NAME);
    setFields();
    put("PN", progNumber);
    put("OFFS", offset_ms);
    String errMsg = check();
    if (errMsg != null) throw new IllegalArgumentException(errMsg);
    calcOffset();
  }

  private void setFields() {
    add(FD_Int.field("Program Number", U_number.get(), 1, "PN", 0, AllPrograms.MAX_ITEMS));
    add(FD_Int.field("Offset", U_ms.get(), 4, "OFFS", ASAP, Integer.MAX_VALUE));
  }

  public ScheduleEntry clone() {
    return (ScheduleEntry)super.clone();
  }

  public int getProgNumber() {
    return (int)longValue("PN");
  }

  public int getOffset_ms() {
    return (int)longValue("OFFS");
  }

  /** The offset in the given units; for an ASAP entry -1 ms converted. */
  public double getOffset(Units<?> units) {
    return U_ms.get().qy(getOffset_ms()).get(units);
  }

  public boolean isASAP() {
    return getOffset_ms() == ASAP;
  }

  public void putProgNumber(int progNumber) {
    put("PN", progNumber);
  }

  public void putOffset(int offset_ms) {
    put("OFFS", offset_ms);
  }

  public ScheduleEntryPar getPar() {
    ScheduleEntryPar par = new ScheduleEntryPar();
    par.progNumber = getProgNumber();
    par.offset_ms = getOffset_ms();
    return par;
  }

  public void put(ScheduleEntryPar par) {
    putProgNumber(par.progNumber);
    putOffset(par.offset_ms);
  }
}
