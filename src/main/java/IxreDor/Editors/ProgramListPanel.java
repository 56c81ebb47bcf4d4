package IxreDor.Editors;

import General.FC;
import General.Quantities.U_s;

import IxreDor.Control.ProgSchedStorageEvent;
import IxreDor.Data.AuthorTag;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.ProgSched;
import IxreDor.Display.FineControls;
import IxreDor.Display.TableColorRenderer;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The table of all program slots of a PROGSCHED (number, title, timestamp, author, operation,
 * duration). The programs are only shown, so no row ever differs from the PROGSCHED's own.
 */
public class ProgramListPanel extends FineControls.ScrollPane implements ListPanel {
  private static final int MAX_ENTRIES = AllPrograms.MAX_ITEMS;
  private static final String[] COLUMN_TITLE = {"#", "Title", "Timestamp", "Author ", "Operation", "Length, s"};
  private static final int WD = FC.IntegerToString(MAX_ENTRIES).length();

  private final ProgramsPanel programsPanel;
  private ProgSched progsched;
  private AllPrograms programs;
  private int hotIndex = 0;

  private JTable table = new JTable();
  private TableColorRenderer renderer = new TableColorRenderer();
  private String[][] data = new String[MAX_ENTRIES][COLUMN_TITLE.length];

  public ProgramListPanel(ProgSched progsched, ProgramsPanel programsPanel) {
    this.programsPanel = programsPanel;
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
        if (e.getValueIsAdjusting() || row < 0 || row == hotIndex) return;
        hotIndex = row;
        ProgramListPanel.this.programsPanel.showProgram(hotIndex);
      }
    });
    getViewport().add(table, null);
    table.setPreferredScrollableViewportSize(new Dimension(360, 100));
    setProgsched(progsched);
  }

  public void setProgsched(ProgSched progsched) {
    this.progsched = progsched;
    renderer.setReadonly(progsched.isReadonly());
    reset(null);
  }

  /** Shows the programs again; a retrieve shows the retrieved PROGSCHED. */
  public void reset(ProgSchedStorageEvent e) {
    if (e != null && e.isRetrieved()) progsched = e.getProgsched();
    programs = progsched.getPrograms();
    for (int i = 0; i < MAX_ENTRIES; i++)
      updateTableRow(i);
    table.setRowSelectionInterval(hotIndex, hotIndex);
    programsPanel.showProgram(hotIndex);
    repaint();
  }

  /** Nothing of the programs is edited here. */
  public boolean saveEdited(boolean continuePossible) {
    return true;
  }

  private void updateTableRow(int index) {
    AuthorTag t = programs.getAuthorTag(index);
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
    return false;
  }

  public int getNumberOfChangedEntries() {
    return 0;
  }

  public boolean isChanged() {
    return false;
  }

  @Override
  public void requestFocus() {
    table.requestFocus();
  }
}
