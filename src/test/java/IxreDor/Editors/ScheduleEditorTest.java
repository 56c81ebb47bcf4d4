/*
 * Drives the schedule editor through its Swing tables. Selecting a row of the slot list table
 * loads that slot into the editor. The tests then either write cells through the entries table's
 * model or call the main table's commands, and read back the Schedule that the main table holds.
 * Before each test, find() fetches the panels and takes the JTable from the main table's viewport.
 */
package IxreDor.Editors;

import static org.junit.jupiter.api.Assertions.*;

import IxreDor.Data.Schedule.Schedule;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The schedule slot list and the entries editor: entries with automatic offsets and durations,
 * the entry commands, undo/redo and revert of slots.
 */
public class ScheduleEditorTest extends EditorFixture {
  SchedulesPanel sp;
  ScheduleEditorMainTable table;
  /**
   * The tests write cells through this table's model and read them back with getValueAt. Column 1
   * takes the program, 2 the ASAP flag, 3 the gap, 5 the offset in seconds and 6 its millisecond
   * part.
   */
  JTable cells;

  @BeforeEach
  void find() {
    sp = pp.getSchedulesPanel();
    table = sp.getEditorPanel().getMainTable();
    cells = (JTable)table.getViewport().getView();
  }

  /**
   * The tests count on this selection to load the slot into the editor, which edited() then
   * returns.
   */
  void select(int slot) {
    sp.getListPanel().getTable().setRowSelectionInterval(slot, slot);
  }

  void selectEntry(int row) {
    cells.setRowSelectionInterval(row, row);
  }

  Schedule edited() {
    return table.getSchedule();
  }

  @Test
  void programsEnteredGetAutomaticOffsetsLengthsAndDuration() throws Exception {
    onEDT(new Runnable() { public void run() {
      select(2);
      sp.getEditorPanel().txtBetweenGap.setText("1000");
      sp.getEditorPanel().txtLastGap.setText("2000");
      cells.getModel().setValueAt("P001 A", 0, 1);
      assertEquals(1, edited().getProgNumber(0));
      assertEquals(0, edited().getEntry(0).getOffset_ms());
      assertEquals("u1", cells.getValueAt(0, 10));
      // P001 lasts 10 s here, so the duration is 0 + 10000 + the last gap of 2000 = 12000.
      assertEquals(12000, edited().getDuration());
      cells.getModel().setValueAt("P002 B", 1, 1);
      // The second entry starts after the first's 10000 ms plus the 1000 ms gap, at 11000. P002
      // lasts 5 s, so the duration becomes 11000 + 5000 + 2000 = 18000.
      assertEquals(11000, edited().getEntry(1).getOffset_ms());
      assertEquals(18000, edited().getDuration());
      // A 1005 ms gap is rounded up to 1010, which moves the second entry to 10000 + 1010 = 11010.
      cells.getModel().setValueAt("1005", 1, 3);
      assertEquals("1010", cells.getValueAt(1, 3));
      assertEquals(11010, edited().getEntry(1).getOffset_ms());
      assertFalse(sp.getEditorPanel().ckbASAP.isSelected());
    }});
  }

  @Test
  void asapEntriesAndManualOffsets() throws Exception {
    onEDT(new Runnable() { public void run() {
      select(1);                                   // S2 = [P2 @0, P1 ASAP], ASAP
      // Clearing ASAP places the entry right after P2, whose 5 s give an offset of 5000.
      cells.getModel().setValueAt(Boolean.FALSE, 1, 2);
      assertEquals(5000, edited().getEntry(1).getOffset_ms());
      cells.getModel().setValueAt(Boolean.TRUE, 1, 2);
      assertTrue(edited().isASAP(1));
      // With automatic offsets off, the offset columns become editable and the gap column does
      // not.
      sp.getEditorPanel().ckbAuto.setSelected(false);
      cells.getModel().setValueAt(Boolean.FALSE, 1, 2);
      assertTrue(cells.isCellEditable(1, 5));
      assertFalse(cells.isCellEditable(1, 3));
      cells.getModel().setValueAt("7", 1, 5);
      assertEquals(7000, edited().getEntry(1).getOffset_ms());
      cells.getModel().setValueAt("5", 1, 6);      // rounded up to the shortest interpulse period
      // The 5 ms part becomes 10, so the offset is 7000 + 10 = 7010, and the gap shown is 7010 −
      // 5000 = 2010.
      assertEquals(7010, edited().getEntry(1).getOffset_ms());
      assertEquals("10", cells.getValueAt(1, 6));
      assertEquals("2010", cells.getValueAt(1, 3));   // the gap after P2 (5 s)
    }});
  }

  @Test
  void entryCommandsEditTheSchedule() throws Exception {
    onEDT(new Runnable() { public void run() {
      select(1);                                   // S2 = [P2 @0, P1 ASAP], ASAP
      selectEntry(1);
      table.copy();                                // the last entry
      selectEntry(2);
      table.paste();
      assertEquals(3, edited().getNumberOfEntries());
      assertEquals(1, edited().getProgNumber(2));
      selectEntry(1);
      // The inserted empty row holds program 0, and clean drops it again, leaving three entries.
      table.addEmptyRowBefore();
      assertEquals(0, edited().getProgNumber(1));
      table.clean();
      assertEquals(3, edited().getNumberOfEntries());
      selectEntry(0);
      // Only row 0 is selected, yet the test expects entry 2 to change from program 1 to 2.
      table.changeProgramNumber(1, 2);
      assertEquals(2, edited().getProgNumber(2));
      table.cloneEntries(1);
      assertEquals(6, edited().getNumberOfEntries());
      selectEntry(5);
      table.paste();                               // still the copied P1
      assertEquals(1, edited().getProgNumber(5));
      selectEntry(0);
      table.delete();
      assertEquals(5, edited().getNumberOfEntries());
      assertFalse(edited().isASAP(0));             // the new first entry starts at the initial gap
      assertEquals(0, edited().getEntry(0).getOffset_ms());
    }});
  }

  @Test
  void gapsComeFromTheLoadedSchedule() throws Exception {
    onEDT(new Runnable() { public void run() {
      // Slot 0 is loaded anew even if it was selected before, because Swing fires no selection
      // event when the selection does not change.
      select(1);
      select(0);                                   // S1 = [P1 (10 s) @0] over 60 s
      // The last gap is taken from the loaded schedule: 60000 − 10000 = 50000.
      assertEquals("50000", sp.getEditorPanel().txtLastGap.getText());
      cells.getModel().setValueAt("P001 A", 0, 1);
      assertEquals(60000, edited().getDuration());
      cells.getModel().setValueAt("P002 B", 0, 1); // 5 s: the last gap stays
      // 0 + 5000 + 50000 = 55000.
      assertEquals(55000, edited().getDuration());
    }});
  }

  @Test
  void shiftMovesEntriesAndDuration() throws Exception {
    onEDT(new Runnable() { public void run() {
      select(0);                                   // S1 = [P1 @0] over 60 s
      selectEntry(0);
      table.shiftEntries(100);
      assertEquals(100, edited().getEntry(0).getOffset_ms());
      assertEquals(60100, edited().getDuration());
      assertEquals("100", cells.getValueAt(0, 6));
    }});
  }

  @Test
  void undoRedoAndRevertOfScheduleSlots() throws Exception {
    onEDT(new Runnable() { public void run() {
      ScheduleListPanel list = sp.getListPanel();
      select(0);
      cells.getModel().setValueAt("P002 B", 1, 1);
      // The test relies on switching to slot 1 to store the edit in the program schedule.
      select(1);
      assertTrue(list.isDiffWithPrev(0));
      select(0);
      list.undo();
      assertEquals(1, pp.getProgsched().getSchedules().getSchedule(0).getNumberOfEntries());
      list.redo();
      assertEquals(2, pp.getProgsched().getSchedules().getSchedule(0).getNumberOfEntries());
      assertEquals(2, edited().getNumberOfEntries());
      assertTrue(list.isDiffWithPrev(0));
      // Revert clears the changed flag and returns both the stored and the edited schedule to one
      // entry.
      list.revert();
      assertFalse(list.isChanged());
      assertEquals(1, pp.getProgsched().getSchedules().getSchedule(0).getNumberOfEntries());
      assertEquals(1, edited().getNumberOfEntries());
    }});
  }
}
