/*
 * Drives the offline editor that EditorFixture opens on its PROGSCHED file, through its Swing
 * components: the tabbed pane, the list and editor panels of programs, schedules and rules, and
 * the frame's open and save. A listener counts ProgschedModifiedEvents. The counts show one event
 * when the PROGSCHED becomes changed and another when it is back to unchanged. Edits are stored
 * when the edited slot or tab is left. Edits that fail their checks raise modal dialogs, which
 * clickWhenShown answers from a background thread started before the onEDT call that opens them,
 * since that call blocks until the dialog closes.
 */
package IxreDor.Editors;

import static org.junit.jupiter.api.Assertions.*;

import IxreDor.Control.ProgSchedManager;
import IxreDor.Control.ProgschedModifiedEvent;
import IxreDor.Control.ProgschedModifiedListener;
import IxreDor.Data.ErrorsInProgSched;
import IxreDor.Data.ProgSched;
import IxreDor.Data.SST.SchedFixture;
import IxreDor.Data.SST.SchedulingRule;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The editor host (offline) on a PROGSCHED file: tabs, change tracking, tab switching, verify, save. */
public class ProgschedPanelsTest extends EditorFixture {
  /**
   * Counted by the listener added in listen(); JUnit makes a new instance for each test method, so
   * every test starts at 0.
   */
  int modifiedEvents = 0;

  @BeforeEach
  void listen() {
    pp.addProgschedModifiedListener(new ProgschedModifiedListener() {
      public void stateChanged(ProgschedModifiedEvent e) {
        modifiedEvents++;
      }
    });
  }

  /**
   * The tabbed pane is the panels' first child: tab 0 holds programs, 1 schedules and 3 the SST
   * build options.
   */
  JTabbedPane tabs() {
    return (JTabbedPane)pp.getComponent(0);
  }

  /** Puts "Pnnn" into the program cell of an entry row of the schedule editor (as the combo does). */
  void setProgram(int row, String program) {
    // The entry table lies in the viewport of the main table's scroll pane; column 1 holds the
    // program as "Pnnn title".
    JTable t = (JTable)pp.getSchedulesPanel().getEditorPanel().getMainTable().getViewport().getView();
    t.getModel().setValueAt(program, row, 1);
  }

  void selectSchedule(int index) {
    // Selecting another schedule row leaves the edited slot, which stores its edit.
    pp.getSchedulesPanel().getListPanel().getTable().setRowSelectionInterval(index, index);
  }

  @Test
  void tabsShowTheProgramsSchedulesRulesAndOptionsOfTheFile() throws Exception {
    onEDT(new Runnable() { public void run() {
      assertEquals("Programs", tabs().getTitleAt(0));
      assertEquals("SST Build Options", tabs().getTitleAt(3));
      JTable programs = pp.getProgramsPanel().getListPanel().getTable();
      // Program row 0 gives number, title, author, operation and duration in seconds: P1 of
      // EditorFixture, a 10 s sounding.
      assertEquals("001 A u1 Sounding 10.0", programs.getValueAt(0, 0) + " " + programs.getValueAt(0, 1) + " "
                   + programs.getValueAt(0, 3) + " " + programs.getValueAt(0, 4) + " " + programs.getValueAt(0, 5));
      JTable schedules = pp.getSchedulesPanel().getListPanel().getTable();
      assertEquals("S2", schedules.getValueAt(1, 1));
      // Dates show as year.month.day, the day of the year in parentheses, then the time with
      // milliseconds.
      assertEquals("2026.01.02 (002) 03:04:05.000", schedules.getValueAt(1, 2));
      JTable entries = (JTable)pp.getSchedulesPanel().getEditorPanel().getMainTable().getViewport().getView();
      assertEquals("P001 A", entries.getValueAt(0, 1));
      assertEquals(10, entries.getValueAt(0, 8));
      JTable rules = pp.getSSTsPanel().getListPanel().getTable();
      // Rule rows hold the schedule number with two digits in column 1 and the normalized
      // condition in column 2.
      assertEquals("StartUT 10:00:00.000 -> 02", rules.getValueAt(0, 2) + " -> " + rules.getValueAt(0, 1));
      assertEquals("Default", rules.getValueAt(1, 2));
      tabs().setSelectedIndex(3);
      assertNotEquals(tabs().getForegroundAt(3), tabs().getBackgroundAt(3));   // the selected title stays readable
      // EditorFixture turned on snapping of SST starts and left campaign snapping off, and
      // switching tabs alone changes nothing.
      assertTrue(find(pp, "Snap SST starts to the time grid (hours)").isSelected());
      assertFalse(find(pp, "Snap campaigns to the time grid").isSelected());
      assertFalse(pp.isChanged());
    }});
  }

  @Test
  void anEditedScheduleMarksItsRowAndTabAndTellsTheHost() throws Exception {
    onEDT(new Runnable() { public void run() {
      tabs().setSelectedIndex(1);
      setProgram(1, "P002 B");
      selectSchedule(1);   // leaving slot 1 stores the edit
      ScheduleListPanel list = pp.getSchedulesPanel().getListPanel();
      // Row 0 now differs from the stored state and one event has fired. The tab tip and the frame
      // title carry the change mark, and the title cell of row 0, now unselected, is rendered
      // white.
      assertTrue(list.isDiffWithPrev(0));
      assertTrue(pp.isChanged());
      assertEquals(1, modifiedEvents);
      assertTrue(tabs().getToolTipTextAt(1).contains("m o d i f i e d"));
      JTable rows = list.getTable();
      assertEquals(java.awt.Color.WHITE, rows.prepareRenderer(rows.getCellRenderer(0, 1), 0, 1).getBackground());
      assertTrue(editor.getTitle().endsWith("*"));
      // Back on schedule 0, undo restores the stored schedule: the marks clear, a second event
      // fires and one non-empty entry remains.
      selectSchedule(0);
      list.undo();
      assertFalse(list.isDiffWithPrev(0));
      assertFalse(pp.isChanged());
      assertEquals(2, modifiedEvents);
      assertEquals(1, pp.getSchedulesPanel().getEditorPanel().getMainTable().getNumberOfNotEmptyEntries());
    }});
  }

  @Test
  void keysForwardedByTheHostReachTheSelectedTab() throws Exception {
    onEDT(new Runnable() { public void run() {
      // The schedules tab must be the selected one for the forwarded key to reach the schedule
      // panels; Ctrl+Down makes index 1 the hot schedule, whose first entry is P002 B.
      tabs().setSelectedIndex(1);
      // the list table leaves Ctrl+Down to its host, whose key forwarding hands it to the panels
      JTable list = pp.getSchedulesPanel().getListPanel().getTable();
      list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK,
                                      KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
      assertEquals(1, pp.getProgsched().getSchedules().hotIndex);
      assertEquals("P002 B", pp.getSchedulesPanel().getEditorPanel().getMainTable().getViewport().getView() instanceof JTable
                   ? ((JTable)pp.getSchedulesPanel().getEditorPanel().getMainTable().getViewport().getView()).getValueAt(0, 1) : null);
    }});
  }

  /** The value cells of the program editor. */
  JTable values() {
    return pp.getProgramsPanel().getEditorPanel().getTable();
  }

  void selectProgram(int index) {
    pp.getProgramsPanel().getListPanel().getTable().setRowSelectionInterval(index, index);
  }

  @Test
  void aProgramCreatedInAnEmptySlotIsMarkedOfferedToSchedulesAndSaved() throws Exception {
    final String saved = new File(dir, "saved.psd").getPath();
    onEDT(new Runnable() { public void run() {
      ProgramEditorPanel ed = pp.getProgramsPanel().getEditorPanel();
      // Slot 2, program 3, is empty in EditorFixture. Choosing Built-In Test fills the value
      // table, whose row 1 is BIT_DUR in ms. Row 0 gets 0 and BIT_DUR 5000 ms, which the list
      // shows as 5.0 s.
      selectProgram(2);
      ed.cmbOperation.setSelectedItem("Built-In Test");
      assertEquals("Test Duration (BIT_DUR)", values().getValueAt(1, 0));
      assertEquals("ms", values().getValueAt(1, 2));
      values().setValueAt("0", 0, 1);
      values().setValueAt("5000", 1, 1);
      ed.txtTitle.setText("T");
      selectProgram(0);   // leaving slot 3 stores the new program
      ProgramListPanel list = pp.getProgramsPanel().getListPanel();
      // The list row shows title T, the operation and 5.0 s; the slot differs from the stored one,
      // and one event fired.
      assertEquals("T Built-In Test 5.0", list.getTable().getValueAt(2, 1) + " " + list.getTable().getValueAt(2, 4)
                   + " " + list.getTable().getValueAt(2, 5));
      assertTrue(list.isDiffWithPrev(2));
      assertEquals(1, modifiedEvents);
      assertTrue(tabs().getToolTipTextAt(0).contains("m o d i f i e d"));
      assertTrue(editor.getTitle().endsWith("*"));
      tabs().setSelectedIndex(1);
      // The program combo of the entry table now offers the new program as P003 T, at index 2 like
      // its slot.
      JTable entries = (JTable)pp.getSchedulesPanel().getEditorPanel().getMainTable().getViewport().getView();
      javax.swing.JComboBox<?> combo = (javax.swing.JComboBox<?>)((javax.swing.DefaultCellEditor)entries.getColumnModel()
          .getColumn(1).getCellEditor()).getComponent();
      assertEquals("P003 T", combo.getItemAt(2));
      // save returns null on success and clears every change mark; the file read back holds an
      // equal program 3 with its title.
      assertNull(editor.save(saved));
      assertFalse(list.isDiffWithPrev(2));
      assertFalse(tabs().getToolTipTextAt(0).contains("m o d i f i e d"));
      assertFalse(editor.getTitle().endsWith("*"));
    }});
    ProgSched read = (ProgSched)ProgSchedManager.readWithErrorInfo(saved, false)[2];
    assertEquals(pp.getProgsched().getPrograms().getProgram(2), read.getPrograms().getProgram(2));
    assertEquals("T", read.getPrograms().getAuthorTag(2).getTitle());
  }

  @Test
  void anOutOfRangeValueIsRefusedWithItsCheckMessageAndKeepsTheSlotAndTab() throws Exception {
    onEDT(new Runnable() { public void run() {
      values().editCellAt(1, 1);   // Start Range of P1, 0 .. 1000 km
      ((javax.swing.JTextField)values().getEditorComponent()).setText("2000");
      // stopCellEditing refuses 2000 km and the range message appears under the values, while the
      // cell stays in edit.
      assertFalse(values().getCellEditor().stopCellEditing());
      assertEquals("Start Range (START_RANGE): 2000 is out of range 0 .. 1000",
                   pp.getProgramsPanel().getEditorPanel().lblError.getText());
    }});
    // Leaving the tab with the bad value still in edit opens a dialog whose OK is clicked. The tab
    // stays at 0 and START_RANGE keeps 80 from EditorFixture.
    clickWhenShown("OK");
    onEDT(new Runnable() { public void run() {
      tabs().setSelectedIndex(1);
      assertEquals(0, tabs().getSelectedIndex());
      assertEquals(80, ((IxreDor.Data.FieldStruct)pp.getProgsched().getPrograms().getProgram(0).getOperation())
                   .longValue("START_RANGE"));
    }});
    // saveEdited(true) raises the same dialog and fails; after the edit is cancelled it succeeds
    // with nothing changed.
    clickWhenShown("OK");
    onEDT(new Runnable() { public void run() {
      assertFalse(pp.getProgramsPanel().getListPanel().saveEdited(true));
      values().getCellEditor().cancelCellEditing();
      assertTrue(pp.getProgramsPanel().getListPanel().saveEdited(true));
      assertFalse(pp.isChanged());
    }});
  }

  @Test
  void aClearedSlotIsEmptyAndItsSchedulesNoLongerVerify() throws Exception {
    onEDT(new Runnable() { public void run() {
      // Clearing slot 1 and leaving it empties program 2 and its title. Schedule S2 still starts
      // with P2, so verify reports the empty reference.
      selectProgram(1);
      pp.getProgramsPanel().getEditorPanel().btnClear.doClick();
      selectProgram(0);
      assertTrue(pp.getProgsched().getPrograms().isEmpty(1));
      assertEquals("", pp.getProgsched().getPrograms().getAuthorTag(1).getTitle());
      assertTrue(pp.getProgramsPanel().getListPanel().isDiffWithPrev(1));
      assertTrue(pp.verify().toString().contains("Reference to Empty Program# 2"));
    }});
  }

  @Test
  void leavingTheSchedulesTabWithAnInvalidScheduleRefusesOrSavesIt() throws Exception {
    onEDT(new Runnable() { public void run() {
      tabs().setSelectedIndex(1);
      // The edited schedule gets 5000 ms directly, less than the 10 s of its program P1. Leaving
      // the tab then asks: "Continue editing schedule" keeps tab 1 and the stored 60000 ms, and
      // "Ignore" moves to tab 2 and stores 5000 ms.
      pp.getSchedulesPanel().getEditorPanel().getMainTable().getSchedule().putDuration_ms(5000);
    }});
    clickWhenShown("Continue editing schedule");
    onEDT(new Runnable() { public void run() {
      tabs().setSelectedIndex(2);
      assertEquals(1, tabs().getSelectedIndex());
      assertEquals(60000, pp.getProgsched().getSchedules().getSchedule(0).getDuration());
    }});
    clickWhenShown("Ignore");
    onEDT(new Runnable() { public void run() {
      tabs().setSelectedIndex(2);
      assertEquals(2, tabs().getSelectedIndex());
      assertEquals(5000, pp.getProgsched().getSchedules().getSchedule(0).getDuration());
      assertTrue(pp.isChanged());
    }});
  }

  @Test
  void verifyShowsTheErrorsOfABadProgsched() throws Exception {
    // A copy of the PROGSCHED from EditorFixture whose rule points at schedule 5 and whose S2
    // entry points at program 7, neither of which exists; calcOffset is redone after the edit,
    // before writing.
    ProgSched bad = progsched();
    bad.getSchedulingRules().putSchedulingRules(new SchedulingRule[] {
        SchedFixture.rule("StartUT 10:00", 5), SchedFixture.rule("Default", 1)});
    bad.getSchedules().getSchedule(1).getEntry(0).putProgNumber(7);
    bad.calcOffset();
    final String badFile = new File(dir, "bad.psd").getPath();
    ProgSchedManager.write(bad, badFile);
    onEDT(new Runnable() { public void run() {
      // The open PROGSCHED verifies with no errors; after open returns null for the bad file,
      // verify finds exactly its two bad references.
      assertTrue(pp.verify().isEmpty());
      assertNull(editor.open(badFile));
      ErrorsInProgSched errors = pp.verify();
      assertEquals(2, errors.getNumberOfErrors(), errors.toString());
      assertTrue(errors.toString().contains("Reference to Empty Program# 7"));
      assertTrue(errors.toString().contains("Reference to Empty Schedule# 5"));
    }});
  }

  @Test
  void saveWritesAFileThatReadsBackWithTheEdits() throws Exception {
    final String saved = new File(dir, "saved.psd").getPath();
    onEDT(new Runnable() { public void run() {
      tabs().setSelectedIndex(1);
      // The program change on tab 1 and the campaign snap toggle on tab 3 are both unsaved when
      // save runs, and both are written.
      setProgram(1, "P002 B");
      tabs().setSelectedIndex(3);
      find(pp, "Snap campaigns to the time grid").doClick();
      assertNull(editor.save(saved));
      assertFalse(pp.isChanged());
      assertEquals(2, modifiedEvents);   // marked by the first edit, cleared by the store
    }});
    ProgSched read = (ProgSched)ProgSchedManager.readWithErrorInfo(saved, false)[2];
    // The file read back equals the edited PROGSCHED; entry 1 of schedule 1 starts at 10000 ms,
    // right after the 10 s P1, and the 300000 ms snap offset is kept.
    assertEquals(pp.getProgsched(), read);
    assertEquals(2, read.getSchedules().getSchedule(0).getProgNumber(1));
    assertEquals(10000, read.getSchedules().getSchedule(0).getEntry(1).getOffset_ms());
    assertTrue(read.getSSTBuildOptions().getSnapCampaignsToTimeGrid());
    assertEquals(300000, read.getSSTBuildOptions().getSnapOffsetFromHour_ms());
  }
}
