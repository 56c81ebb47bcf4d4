package IxreDor.Editors;

import General.FC;
import General.TimeScale;
import General.Quantities.U_s;

import IxreDor.Control.ProgSchedStorageEvent;
import IxreDor.Data.AuthorTag;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.ProgSched;
import IxreDor.Display.FineControls;
import IxreDor.Display.TableColorRenderer;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The table of all program slots of a PROGSCHED (number, title, timestamp, author, operation,
 * duration). Leaving the hot slot stores the program being edited into it; rows that differ from
 * the baseline (the PROGSCHED as loaded or last stored) are marked, a right click on the header
 * reverts them.
 */
public class ProgramListPanel extends FineControls.ScrollPane implements SlotListPanel {
  private static final int MAX_ENTRIES = AllPrograms.MAX_ITEMS;
  private static final String[] COLUMN_TITLE = {"#", "Title", "Timestamp", "Author ", "Operation", "Length, s"};
  private static final int WD = FC.IntegerToString(MAX_ENTRIES).length();

  private final ProgramsPanel programsPanel;
  private ProgSched progsched;
  private AllPrograms programs;
  private AllPrograms prevPrograms;
  private int hotIndex = 0;

  private JTable table = new JTable();
  private TableColorRenderer renderer = new TableColorRenderer();
  private String[][] data = new String[MAX_ENTRIES][COLUMN_TITLE.length];
  private boolean[] changed = new boolean[MAX_ENTRIES];
  private int numberOfChangedEntries;
  private transient boolean internalSelectionRevert;

  private transient Vector<ProgramsChangedListener> changedListeners = new Vector<ProgramsChangedListener>();
  private final transient ProgramsChangedEvent CHANGED_EVENT;

  public ProgramListPanel(ProgSched progsched, ProgramsPanel programsPanel) {
    this.programsPanel = programsPanel;
    CHANGED_EVENT = new ProgramsChangedEvent(programsPanel);
    table.setModel(new AbstractTableModel() {
      public int getColumnCount() { return COLUMN_TITLE.length; }
      public int getRowCount() { return MAX_ENTRIES; }
      public Object getValueAt(int row, int col) { return data[row][col]; }
      public String getColumnName(int col) { return COLUMN_TITLE[col]; }
      public Class<?> getColumnClass(int col) { return String.class; }
    });
    renderer.setup(this);
    table.setRowHeight(18);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getColumn(COLUMN_TITLE[0]).setMaxWidth(35);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int row = table.getSelectedRow();
        if (internalSelectionRevert || e.getValueIsAdjusting() || row < 0 || row == hotIndex) return;
        // A program that does not pass its check keeps its slot hot.
        if (!saveEdited(true)) {
          selectHotRow();
          return;
        }
        hotIndex = row;
        ProgramListPanel.this.programsPanel.getEditorPanel().setProgram(hotIndex);
      }
    });
    table.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3 && numberOfChangedEntries > 0) revert();
      }
    });
    getViewport().add(table, null);
    table.setPreferredScrollableViewportSize(new Dimension(360, 100));
    setProgsched(progsched);
  }

  public void setProgsched(ProgSched progsched) {
    this.progsched = progsched;
    renderer.setReadonly(progsched.isReadonly());
    programsPanel.getEditorPanel().setProgsched(progsched);
    reset(null);
  }

  /**
   * Takes a new baseline after a store; a retrieve (or a new PROGSCHED) also shows the retrieved
   * PROGSCHED in the list and the editor.
   */
  public void reset(ProgSchedStorageEvent e) {
    if (e != null && e.isRetrieved()) {
      setProgsched(e.getProgsched());
      return;
    }
    programs = progsched.getPrograms();
    prevPrograms = programs.clone();
    for (int i = 0; i < MAX_ENTRIES; i++) {
      changed[i] = false;
      updateTableRow(programs.getAuthorTag(i), i);
    }
    boolean wasChanged = numberOfChangedEntries > 0;
    numberOfChangedEntries = 0;
    if (wasChanged) fireProgramsChangedEvent();
    if (e == null) {
      selectHotRow();
      programsPanel.getEditorPanel().setProgram(hotIndex);
    }
    repaint();
  }

  /** Selects the hot slot's row without leaving the slot. */
  private void selectHotRow() {
    internalSelectionRevert = true;
    table.setRowSelectionInterval(hotIndex, hotIndex);
    internalSelectionRevert = false;
  }

  /** Copies the baseline back into the changed slots. */
  public void revert() {
    for (int i = 0; i < MAX_ENTRIES; i++) {
      if (changed[i]) {
        programs.setProgram(prevPrograms.getProgram(i), i);
        programs.setAuthorTag(prevPrograms.getAuthorTag(i), i);
      }
    }
    setProgsched(progsched);
  }

  public int getHotIndex() {
    return hotIndex;
  }

  public AuthorTag getHotAuthorTag() {
    return programs.getAuthorTag(hotIndex);
  }

  /**
   * Stores the program being edited into the hot slot after its check.
   * @param continuePossible the user stays on the slot when the program does not pass its check;
   *        else that edit is dropped
   * @return false if the program did not pass its check and the user stays
   */
  public boolean saveEdited(boolean continuePossible) {
    ProgramEditorPanel editor = programsPanel.getEditorPanel();
    String errMsg = editor.check();
    if (errMsg != null) {
      JOptionPane.showMessageDialog(this, "Edited program did not pass the validity check:\r\n" + errMsg,
          "Errors in the current program detected", JOptionPane.ERROR_MESSAGE);
      if (continuePossible) return false;
      editor.setProgram(hotIndex);
    }
    AuthorTag tag = programs.getAuthorTag(hotIndex);
    if (editor.isObjectInEditorChanged()) {
      tag.setDate(new TimeScale());
      editor.accept();
      // An empty program loses title, author and date; a new one without a title is "unknown".
      if (programs.isEmpty(hotIndex)) tag.clear();
      else if (tag.isReservedTitle()) tag.setTitle("unknown");
      editor.setProgram(hotIndex);
    }
    checkForDiffWithPrevious();
    // An unchanged slot keeps its date.
    if (!changed[hotIndex]) tag.setDate(prevPrograms.getAuthorTag(hotIndex).getDate());
    updateTableRow(tag, hotIndex);
    return true;
  }

  /** Fires ProgramsChangedEvent when the count of changed slots goes from 0 to 1 or back. */
  public void checkForDiffWithPrevious() {
    int i = hotIndex;
    boolean diff = !(prevPrograms.getProgram(i).equals(programs.getProgram(i))
                     && prevPrograms.getAuthorTag(i).weakEquals(programs.getAuthorTag(i)));
    if (diff == changed[i]) return;
    changed[i] = diff;
    numberOfChangedEntries += diff ? 1 : -1;
    if (numberOfChangedEntries == (diff ? 1 : 0)) fireProgramsChangedEvent();
    table.repaint();
  }

  public void updateTableRow(AuthorTag t, int index) {
    data[index][0] = FC.padLeft(FC.IntegerToString(AllPrograms.indexToNumber(index)), WD, '0');
    data[index][1] = t.getTitle();
    data[index][2] = t.getDate() != null ? t.getDate().toHumanUT() : "";
    data[index][3] = t.getAuthor();
    if (programs.isEmpty(index)) {
      data[index][4] = data[index][5] = "";
    } else {
      data[index][4] = AppSpecificForge.getOperationCodeDesc().getCodeName(programs.getProgram(index).getOperationCode());
      data[index][5] = FC.DoubleToString(programs.getProgram(index).getDuration(U_s.get()), 0, 1);
    }
    ((AbstractTableModel)table.getModel()).fireTableRowsUpdated(index, index);
    table.getTableHeader().repaint();
  }

  public JTable getTable() {
    return table;
  }

  public boolean isDiffWithPrev(int row) {
    return changed[row];
  }

  public int getNumberOfChangedEntries() {
    return numberOfChangedEntries;
  }

  public boolean isChanged() {
    return numberOfChangedEntries > 0;
  }

  @Override
  public void requestFocus() {
    table.requestFocus();
  }

  void addProgramsChangedListener(ProgramsChangedListener listener) {
    changedListeners.add(listener);
  }

  void removeProgramsChangedListener(ProgramsChangedListener listener) {
    changedListeners.remove(listener);
  }

  private void fireProgramsChangedEvent() {
    for (ProgramsChangedListener listener : new Vector<ProgramsChangedListener>(changedListeners))
      listener.stateChanged(CHANGED_EVENT);
  }
}
