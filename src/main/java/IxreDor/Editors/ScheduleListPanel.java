/*
 * Shows every schedule slot as a table row (number, title, timestamp, author) and drives the
 * schedule editor from the selected row. Selecting a row first runs saveEdited to validate and
 * accept the editor's content; if that succeeds the hot index moves and the editor loads the new
 * schedule, otherwise the selection is put back on the old row. reset takes a snapshot
 * (prevSchedules) that each entry is compared against, keeping per-entry changed flags and a
 * count; a SchedulesChangedEvent fires only when that count goes from zero to nonzero or back to
 * zero. Single-step undo restores the snapshot for the hot entry and keeps a one-time redo copy.
 */
package IxreDor.Editors;

import General.C;
import General.FC;
import General.KRTable;
import General.MessageWindow;
import General.TimeScale;
import General.Util;

import IxreDor.ClnIxreDor_ControlPar;
import IxreDor.Control.ProgSchedStorageEvent;
import IxreDor.Data.AllSchedules;
import IxreDor.Data.AuthorTag;
import IxreDor.Data.ProgSched;
import IxreDor.Data.Schedule.Schedule;
import IxreDor.Display.FineControls;
import IxreDor.Display.TableColorRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class ScheduleListPanel extends FineControls.ScrollPane
        implements SlotListPanel {

    /**
     * Rows match the capacity of AllSchedules, so every slot has a row even when its schedule is
     * empty.
     */
    private static final int MAX_ENTRIES = AllSchedules.MAX_ITEMS;

    private static final int COL_IND_NUMBER = 0;
    private static final int COL_IND_TITLE = 1;
    private static final int COL_IND_TIME = 2;
    private static final int COL_IND_AUTHOR = 3;

    private static final String[] COLUMN_TITLE = {"#", "Title", "Timestamp", "Author "};
    private static final int QTY_OF_COLS = COLUMN_TITLE.length;
    /**
     * Number of digits in MAX_ENTRIES, used to zero-pad row numbers; for example, if MAX_ENTRIES
     * were 100 then WD is 3 and number 7 is shown as "007".
     */
    private static final int WD = FC.IntegerToString(MAX_ENTRIES).length();

    // excluded keystrokes
    private static final KeyStroke CTRL_UP = KeyStroke.getKeyStroke(
            KeyEvent.VK_UP, KeyEvent.CTRL_MASK);
    private static final KeyStroke CTRL_DOWN = KeyStroke.getKeyStroke(
            KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK);
    private static final KeyStroke CTRL_PAGE_UP = KeyStroke.getKeyStroke(
            KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_MASK);
    private static final KeyStroke CTRL_PAGE_DOWN = KeyStroke.getKeyStroke(
            KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK);
    private static final KeyStroke CTRL_HOME = KeyStroke.getKeyStroke(
            KeyEvent.VK_HOME, KeyEvent.CTRL_MASK);
    private static final KeyStroke CTRL_END = KeyStroke.getKeyStroke(
            KeyEvent.VK_END, KeyEvent.CTRL_MASK);
    private static final KeyStroke CTRL_A = KeyStroke.getKeyStroke(
            KeyEvent.VK_A, KeyEvent.CTRL_MASK);
    private static final KeyStroke CTRL_E = KeyStroke.getKeyStroke(
            KeyEvent.VK_E, KeyEvent.CTRL_MASK);
    /**
     * Handed to table.excludeKeystrokes at the end of the constructor.
     */
    private static final KeyStroke[] excludedKeystrokes = {CTRL_UP, CTRL_DOWN, CTRL_PAGE_UP,
            CTRL_PAGE_DOWN, CTRL_HOME, CTRL_END,
            CTRL_A, CTRL_E};

    private final ClnIxreDor_ControlPar clnCP;
    private ProgSched progsched;
    private AllSchedules schedules;
    private final SchedulesPanel schedulesPanel;

    /**
     * Baseline copy taken in reset; change flags are computed against it and undo restores from
     * it.
     */
    private AllSchedules prevSchedules;
    /**
     * Filled only by setRedoEnabled(true) during undo and cleared by every setRedoEnabled(false),
     * so redo is available for exactly one step.
     */
    private Schedule redoSchedule = null;       // previous data for edited step (for REDO)
    private AuthorTag redoAuthorTag = null;     // provenance for redo
    public AuthorTag newAuthorTag = new AuthorTag();

    private KRTable table = new KRTable();
    private ListSelectionModel rowSM;
    private TableModel dataModel;
    private TableColorRenderer renderer = new TableColorRenderer();
    /**
     * Backing store of the table model; initList puts placeholder strings in every cell before the
     * model exists, so getColumnClass can read row 0.
     */
    private Object[][] data = new Object[MAX_ENTRIES][QTY_OF_COLS];
    /**
     * changed[i] is true while entry i differs from prevSchedules; numberOfChangedEntries counts
     * the true flags and is adjusted at each place a flag flips.
     */
    private boolean[] changed = new boolean[MAX_ENTRIES];
    private int numberOfChangedEntries;
    /**
     * Set while the selection listener moves the selection back to the hot row, so the selection
     * event this causes is ignored instead of running saveEdited again.
     */
    private transient boolean internalSelectionRevert;

    // needed for SchedulesChangedEvent management
    private transient Vector<SchedulesChangedListener> changedListeners
            = new Vector<SchedulesChangedListener>();
    private final transient Object syncChangedListeners = new Object();
    /**
     * A single event whose source is schedulesPanel, reused for every notification.
     */
    private final transient SchedulesChangedEvent CHANGED_EVENT;

    public ScheduleListPanel(ClnIxreDor_ControlPar clnCP, ProgSched progsched,
                             SchedulesPanel schedulesPanel) {

        this.clnCP = clnCP;
        this.progsched = progsched;
        schedules = progsched.getSchedules();
        this.schedulesPanel = schedulesPanel;

        CHANGED_EVENT = new SchedulesChangedEvent(schedulesPanel);

        // initList must run before jbInit, because the model derives column classes from the
        // values in row 0.
        initList();
        jbInit();

        // Read-only state comes from progsched and is applied again whenever a different progsched
        // is adopted.
        renderer.setReadonly(progsched.isReadonly());

        // data preparations
        reset(null);

        // and select the hot entry
        rowSM.setSelectionInterval(schedules.hotIndex, schedules.hotIndex);

        // exclude CTRL keystrokes from table
        table.excludeKeystrokes(excludedKeystrokes);
    }

    @Override
    public void requestFocus() {
        table.requestFocus();
    }

    /**
     * When the event is a retrieval, adopts the new progsched before taking the snapshot. Editor
     * definitions and the hot schedule are reloaded only for a null event or a retrieval; other
     * events keep what the editor shows.
     */
    public void reset(ProgSchedStorageEvent e) {
        if (e != null && e.isRetrieved()) {
            progsched = e.getProgsched();
            schedules = progsched.getSchedules();

            renderer.setReadonly(progsched.isReadonly());
        }
        
        // preparations
        prevSchedules = schedules.clone();
        // Clearing flags first and then recomputing them against the fresh snapshot leaves every
        // entry unchanged.
        setEntryNotChangedFlags();
        updateAllEntries();
        setRedoEnabled(false);
        schedulesPanel.getCommandPanel().setBtnUndoEnabled(false);

        // now given schedule can be presented
        if (e == null || e.isRetrieved()) {
            schedulesPanel.getEditorPanel().refreshProgramDefinitions();
            schedulesPanel.getEditorPanel().setSchedule(schedules.getHotSchedule());
            schedulesPanel.getEditorPanel().setScheduleNumberLabel(
                    AllSchedules.indexToNumber(schedules.hotIndex));
        }
    }

    public void setProgsched(ProgSched progsched) {
        this.progsched = progsched;
        schedules = progsched.getSchedules();
        renderer.setReadonly(progsched.isReadonly());
        reset(null);
    }

    /**
     * Copies the snapshot back into only the entries flagged as changed, then setProgsched resets
     * with a new snapshot equal to the restored data, so all flags end up false.
     */
    public void revert() {
        for (int i = 0; i < MAX_ENTRIES; i++) {
            if (changed[i])
                schedules.fill(prevSchedules, i);
        }
        setProgsched(progsched);
    }

    @Override
    public int getHotIndex() {
        return schedules.hotIndex;
    }

    @Override
    public AuthorTag getHotAuthorTag() {
        return schedules.getHotAuthorTag();
    }

    private void initList() {
        for (int i = 0; i < MAX_ENTRIES; i++) {
            data[i][COL_IND_NUMBER] = FC.padLeft(FC.IntegerToString(
                    AllSchedules.indexToNumber(i)), WD, '0');
            data[i][COL_IND_TITLE] = "         ";
            data[i][COL_IND_TIME] = "      ";
            data[i][COL_IND_AUTHOR] = "        ";
        }
    }

    private void jbInit() {
        table.setShowGrid(true);
        dataModel = new AbstractTableModel() {

            @Override
            public int getColumnCount() {
                return COLUMN_TITLE.length;
            }

            @Override
            public int getRowCount() {
                return data.length;
            }

            @Override
            public Object getValueAt(int row, int col) {
                return data[row][col];
            }

            @Override
            public String getColumnName(int column) {
                return COLUMN_TITLE[column];
            }

            @Override
            public Class<?> getColumnClass(int c) {
                // Relies on row 0 holding a non-null value, which initList ensures at startup.
                return getValueAt(0, c).getClass();
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                // Cells are display-only; content changes go through the editor panel and come
                // back via updateTableRow.
                return false;
            }

            @Override
            public void setValueAt(Object aValue, int row, int column) {
                data[row][column] = aValue;
                fireTableCellUpdated(row, column);

                table.getTableHeader().repaint();
            }
        };
        table.setModel(dataModel);
        renderer.setup(this);

        table.setRowHeight(18);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Only movement matters here: it sets a tooltip on cells whose text is cut off.
        table.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseMoved(MouseEvent e) {
                mouseMovedOverTable(e);
            }
            @Override
            public void mouseDragged(MouseEvent e) {}
        });
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A right-click on the header throws away all changes since the last snapshot, and
                // only when some exist.
                if (e.getButton()==MouseEvent.BUTTON3 && numberOfChangedEntries > 0)
                    revert();
            }
        });

        // row selection event when cell is pressed
        rowSM = table.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (internalSelectionRevert)
                    return;

                //Ignore extra messages.
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (lsm.isSelectionEmpty())
                    return;
                // Waits for the final event of a drag or keyboard sequence, so saveEdited runs
                // once per move.
                if (lsm.getValueIsAdjusting())
                    return;

                // before we save edited schedule block
                setRedoEnabled(false);  // because redo is possible only once
                // Returns false only when the user chose "Continue editing schedule"; the row then
                // stays where it was.
                if (saveEdited(true)) {
                    schedulesPanel.getCommandPanel().beforePositionChanged();
                    // With multiple-interval selection, the lowest selected row becomes the hot
                    // entry.
                    int hotIndex = lsm.getMinSelectionIndex();
                    int hotNumber = AllSchedules.indexToNumber(hotIndex);
                    schedules.hotIndex = hotIndex; // AFTER beforePositionChanged() !

                    Schedule hotSchedule = schedules.getHotSchedule(); // redraw all schedule
                    schedulesPanel.getEditorPanel().setSchedule(hotSchedule);
                    schedulesPanel.getEditorPanel().setScheduleNumberLabel(hotNumber);

                    // NOW we can perform some action
                    schedulesPanel.getCommandPanel().setTitle(hotNumber);
                    if (hotSchedule.isEmpty() || hotSchedule.isIdle()) {
                        schedulesPanel.getCommandPanel().setRenameEnabled(false);
                    } else {
                        schedulesPanel.getCommandPanel().setRenameEnabled(true);
                        // Replaces a reserved title with "unknown" on a non-empty, non-idle entry
                        // once it is selected.
                        if (schedules.getAuthorTag(hotIndex).isReservedTitle())
                            schedules.getAuthorTag(hotIndex).setTitle("unknown");
                    }
                    // Undo is offered only if the newly selected entry differs from the snapshot.
                    schedulesPanel.getCommandPanel().setBtnUndoEnabled(changed[schedules.hotIndex]);

                    schedulesPanel.getCommandPanel().contentChanged();
                    schedulesPanel.getEditorPanel().repaint();
                } else {
                    // revert from current position (as cell not accepted)
                    internalSelectionRevert = true;

                    // Puts the selection back on the row still being edited; the flag set above
                    // makes the listener skip this change.
                    lsm.setSelectionInterval(schedules.hotIndex, schedules.hotIndex);

                    internalSelectionRevert = false;
                }
            }
        });

        // adjust width of columns
        table.getColumn(COLUMN_TITLE[COL_IND_NUMBER]).setMaxWidth(35);
        table.getColumn(COLUMN_TITLE[COL_IND_TITLE]).sizeWidthToFit();
        table.getColumn(COLUMN_TITLE[COL_IND_TIME]).sizeWidthToFit();
        table.getColumn(COLUMN_TITLE[COL_IND_AUTHOR]).sizeWidthToFit();
        getViewport().add(table, null);
        table.setPreferredScrollableViewportSize(new Dimension(220, 100));
    }

    /**
     * When enabling, copies the hot schedule and tag as they are at that moment; undo calls this
     * before restoring the snapshot, so the copy holds the edited state that redo brings back.
     */
    private void setRedoEnabled(boolean enable) {
        if (enable) {
            redoSchedule = schedules.getHotSchedule().clone();
            redoAuthorTag = new AuthorTag();
            redoAuthorTag.fill(schedules.getHotAuthorTag());
        } else {
            redoSchedule = null;
            redoAuthorTag = null;
        }
        schedulesPanel.getCommandPanel().setBtnRedoEnabled(enable);
    }

    @Override
    public boolean isChanged() {
        if (numberOfChangedEntries > 0)
            return true;
        return false;
    }

    @Override
    public int getNumberOfChangedEntries() {
        return numberOfChangedEntries;
    }

    public boolean saveEdited() {
        return saveEdited(false);
    }

    public boolean saveEdited(boolean continuePossible) {
        return saveEdited(continuePossible, false);
    }

    /**
     * In undoMode, validation and the redo reset are skipped, and the editor content is accepted
     * as it stands. In normal mode, a failed check shows a dialog: choice 1 ("Continue editing
     * schedule", offered only when continuePossible) returns false, while "Ignore" or closing the
     * dialog (-1) goes on and still accepts the data.
     */
    public boolean saveEdited(boolean continuePossible, boolean undoMode) {
        String errMsg;
        int option;
        Object[] options;
        boolean wasErrMsg = false;

        if (!undoMode) {
            setRedoEnabled(false);  // because "redo" is enabled only right after "undo"

            // "Edit schedule" case (not "undo")

            // before leaving check for correct schedule (i.e. no collisions)
            errMsg = schedulesPanel.getEditorPanel().check(progsched.getPrograms());
            if (errMsg != null) {
                if (continuePossible) {
                    options = new String[] {"Ignore", "Continue editing schedule"};
                    option = JOptionPane.OK_CANCEL_OPTION;
                } else {
                    options = new String[] {"Ignore"};
                    option = JOptionPane.OK_CANCEL_OPTION;
                }

                // The error text from the editor's check is appended to the message, and the first
                // option is the default.
                int choice = JOptionPane.showOptionDialog(this, "Edited schedule did not pass the validity check:\r\n" + errMsg,
                        "Errors in the current schedule detected",
                        option, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                wasErrMsg = true;

                if (continuePossible) {
                    switch(choice) {
                        case 1:
                            return false; // do not leave
                    }
                }
            }
        }
        if (schedulesPanel.getEditorPanel().isObjectInEditorChanged()) {
            // it is not essential was there an error or not as still use new data
            schedules.getHotAuthorTag().setDate(new TimeScale());
            schedulesPanel.getEditorPanel().accept();

            // check for idle/empty
            Schedule hotSchedule = schedules.getHotSchedule();
            AuthorTag hotAuthorTag = schedules.getHotAuthorTag();
            // An empty schedule clears the whole tag; an idle one is titled "idle" but keeps its
            // author and date; any other schedule with a reserved title gets "unknown".
            if (hotSchedule.isEmpty()) {
                hotAuthorTag.clear();  // clear title, author, and date
            } else if (hotSchedule.isIdle()) {
                hotAuthorTag.setTitle("idle"); // do not clear date and author
            } else if (hotAuthorTag.isReservedTitle()) {
                hotAuthorTag.setTitle("unknown");
            }
            schedulesPanel.getCommandPanel().setRenameEnabled(
                    ! hotAuthorTag.isReservedTitle() ? true : false);
        }
        checkForDiffWithPrevious(); // color can change

        // check: if was not modified then date should not change!
        if (!changed[schedules.hotIndex])
            schedules.getHotAuthorTag().setDate(
                    prevSchedules.getAuthorTag(schedules.hotIndex).getDate());

        // update from AuthorTag
        updateTableRow(schedules.getHotAuthorTag(), schedules.hotIndex);

        if (wasErrMsg)
            repaint();
        return true;
    }

    public void checkAllForDiffWithPrevious() {
        for (int i = 0; i < MAX_ENTRIES; i++)
            checkForDiffWithPrevious(i);
    }

    @Override
    public void checkForDiffWithPrevious() {
        checkForDiffWithPrevious(schedules.hotIndex);
    }

    /**
     * Schedules are compared with equals and tags with weakEquals. The event fires only on the
     * transitions 0→1 and 1→0; if three entries are already changed, a fourth changes the count to
     * 4 without notifying.
     */
    public void checkForDiffWithPrevious(int index) {
        if (prevSchedules.getSchedule(index).equals(schedules.getSchedule(index)) &&
            prevSchedules.getAuthorTag(index).weakEquals(schedules.getAuthorTag(index))) {
            
            if (changed[index]) {
                changed[index] = false;
                numberOfChangedEntries--;
                if (numberOfChangedEntries == 0)
                    fireSchedulesChangedEvent();
            }
        } else {
            if (!changed[index]) {
                changed[index] = true;
                numberOfChangedEntries++;
                if (numberOfChangedEntries == 1)
                    fireSchedulesChangedEvent();
            }
        }
    }


    /**
     * A negative row is ignored. The selection change triggers the listener, which saves the
     * current edit before switching.
     */
    public void setCurrentRow(int currentRow) {
        if (currentRow >= 0) {
            schedulesPanel.getEditorPanel().setSchedule(schedules.getSchedule(currentRow));
            schedulesPanel.getEditorPanel().setScheduleNumberLabel(AllSchedules.indexToNumber(currentRow));
            table.setRowSelectionInterval(currentRow, currentRow);

            Util.keepRowVisible(currentRow, getViewport(), table);
        }
    }

    public void moveUp() {
        int currentRow = table.getSelectedRow();

        // Does nothing at row 0 or when no row is selected (-1).
        if (currentRow > 0) {
            table.setRowSelectionInterval(currentRow - 1, currentRow - 1);

            Util.keepRowVisible(currentRow - 1, getViewport(), table);
        }
    }

    public void moveDown() {
        int currentRow = table.getSelectedRow();

        // With no selection, getSelectedRow is -1, so this selects row 0.
        if (currentRow < MAX_ENTRIES - 1) {
            table.setRowSelectionInterval(currentRow + 1, currentRow + 1);

            Util.keepRowVisible(currentRow + 1, getViewport(), table);
        }
    }

    public void movePageUp() {
        Util.movePageUp(getViewport(), table);
    }

    public void movePageDown() {
        Util.movePageDown(getViewport(), table);
    }

    /**
     * First accepts any editor changes without validation, so the changed flag for the hot entry
     * is current before it decides whether undo applies.
     */
    public void undo() {
        // generally you can move to another entry right after "EDIT" mode
        saveEdited(false, true);

        if (isDiffWithPrev(schedules.hotIndex)) {
            // and prevSchedules are not the same for current index

            Schedule prevSchedule = prevSchedules.getSchedule(schedules.hotIndex).clone();
            // The snapshot may refer to programs that no longer exist; in that case nothing is
            // restored and a message is shown.
            String errMsg = prevSchedule.checkNullReferences(progsched.getPrograms());
            if (errMsg != null) {
                new MessageWindow("UNDO operation is impossible as UNDO-schedule contains references to NULL programs" +
                        C.EOL + errMsg).setVisible(true);
                return;
            }

            schedulesPanel.getCommandPanel().setBtnUndoEnabled(false);
            // Must come before setSchedule so the redo copy captures the edited version rather
            // than the restored one.
            setRedoEnabled(true);

            schedules.setSchedule(prevSchedule, schedules.hotIndex);
            schedules.getHotAuthorTag().fill(prevSchedules.getAuthorTag(schedules.hotIndex));
            // The flag is known to be true here because isDiffWithPrev returned true, so the
            // decrement keeps the count matching the flags.
            changed[schedules.hotIndex] = false;
            numberOfChangedEntries--;
            if (numberOfChangedEntries == 0)
                fireSchedulesChangedEvent();
            updateTableRow(
                    schedules.getHotAuthorTag(), schedules.hotIndex);
            schedulesPanel.getEditorPanel().setSchedule(schedules.getHotSchedule());
        }
    }

    public void redo() {
        if (redoSchedule != null) {
            // Programs may have changed since the undo, so the redo copy is checked again for null
            // references.
            String errMsg = redoSchedule.checkNullReferences(progsched.getPrograms());
            if (errMsg != null) {
                new MessageWindow("REDO operation is impossible as REDO-schedule contains references to NULL programs" +
                        C.EOL + errMsg).setVisible(true);
                return;
            }

            schedules.setSchedule(redoSchedule, schedules.hotIndex);
            schedules.setAuthorTag(redoAuthorTag, schedules.hotIndex);
            schedulesPanel.getEditorPanel().setSchedule(redoSchedule);
            // Redo is possible only right after undo, which cleared this flag, so the entry is
            // marked changed and counted once.
            changed[schedules.hotIndex] = true;
            numberOfChangedEntries++;
            if (numberOfChangedEntries == 1)
                fireSchedulesChangedEvent();
            updateTableRow(
                    schedules.getHotAuthorTag(), schedules.hotIndex);

            // Redo is consumed after one use; undo becomes available again because the entry now
            // differs from the snapshot.
            setRedoEnabled(false);
            schedulesPanel.getCommandPanel().setBtnUndoEnabled(true);   // because it's possible after "redo"
        }
    }

    @Override
    public void updateTableRow(AuthorTag t, int index) {
        // Each setValueAt goes through the model, which stores the value and fires a cell update.
        table.setValueAt(FC.padLeft(FC.IntegerToString(
                AllSchedules.indexToNumber(index)), WD, '0'), index, COL_IND_NUMBER);
        table.setValueAt(t.getTitle(), index, COL_IND_TITLE);
        // An entry without a date shows an empty timestamp.
        if (t.getDate() != null)
            table.setValueAt(t.getDate().toHumanUT(), index, COL_IND_TIME);
        else
            table.setValueAt("", index, COL_IND_TIME);
        table.setValueAt(t.getAuthor(), index, COL_IND_AUTHOR);
    }

    /**
     * Loads the hot schedule into the editor, recomputes every flag against the snapshot, then
     * rewrites every row.
     */
    public void updateAllEntries() {
        schedulesPanel.getEditorPanel().setSchedule(schedules.getHotSchedule());

        checkAllForDiffWithPrevious();
        for (int i = 0; i < MAX_ENTRIES; i++)
            updateTableRow(schedules.getAuthorTag(i), i);
    }

    /**
     * The event fires only if some entries had been counted, since the count then drops to zero.
     */
    public void setEntryNotChangedFlags() {
        for (int i = 0; i < changed.length; i++)
            changed[i] = false;
        int before = numberOfChangedEntries;
        numberOfChangedEntries = 0;
        if (before > 0)
            fireSchedulesChangedEvent();
    }

    @Override
    public JTable getTable() {
        return table;
    }

    @Override
    public boolean isDiffWithPrev(int index) {
        return changed[index];
    }

    public void updateAll() {
        setEntryNotChangedFlags();
        updateAllEntries();
    }

    /**
     * Saves without the option to keep editing, so it cannot be cancelled, and reports whether
     * unsaved changes remain.
     */
    public boolean cleanup() {
        saveEdited(false);
        if (numberOfChangedEntries > 0)
            return true; // has changes
        return false;
    }

    /**
     * Renders the cell under the pointer and sets a tooltip with the full text only when that text
     * is wider than the cell minus 2 pixels; otherwise the tooltip is removed.
     */
    private void mouseMovedOverTable(MouseEvent e) {
        int col = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());

        if (col == -1 || row == -1)
            return;

        Rectangle rect = table.getCellRect(row, col, false);

        TableCellRenderer renderer = table.getCellRenderer(row, col);
        Component component = table.prepareRenderer(renderer, row, col);

        if (component != null && component instanceof JLabel) {
            JLabel label = (JLabel)component;

            String val = label.getText();
            if (val != null && label.getFontMetrics(label.getFont()).stringWidth(val) > rect.getWidth()-2)
                label.setToolTipText(val);
            else
                label.setToolTipText(null);
        }
    }

    // -------------------------------- for SchedulesChangedListener

    void addSchedulesChangedListener(SchedulesChangedListener listener) {
        // Adding, removing and firing all lock the same object, so the listener list is not
        // changed while it is being iterated.
        synchronized (syncChangedListeners) {
            changedListeners.add(listener);
        }
    }

    void removeSchedulesChangedListener(SchedulesChangedListener listener) {
        synchronized (syncChangedListeners) {
            changedListeners.remove(listener);
        }
    }

    /**
     * Every listener gets the same CHANGED_EVENT instance and must check the panel for the current
     * state, such as isChanged.
     */
    private void fireSchedulesChangedEvent() {
        synchronized (syncChangedListeners) {
            for (SchedulesChangedListener listener : changedListeners) {
                listener.stateChanged(CHANGED_EVENT);
            }
        }
    }

}
