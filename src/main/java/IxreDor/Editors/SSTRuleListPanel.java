/*
 * Shows the scheduling rules of a ProgSched in a table with a fixed MAX_ENTRIES rows, where rows
 * past the last rule stay blank, and adds, inserts, updates and deletes rules after checking where
 * each kind of condition may sit. Every edit changes the live `rules` list, calls countRuleTypes,
 * then redraws the affected rows through updateRow. updateRow writes cells into the `data` array
 * and calls checkForDiffWithPrevious, which compares each row with the snapshot taken by reset and
 * fires RuleListChangedEvent when the count of changed rows moves between zero and one. Selecting
 * a row pushes its rule, or an empty rule, into the rule editor of sstsPanel. The constructor must
 * run jbInit before reset, because reset uses the table and selection model.
 */
package IxreDor.Editors;

import General.FC;
import General.Util;

import IxreDor.ClnIxreDor_ControlPar;
import IxreDor.Const;
import IxreDor.Control.ProgSchedStorageEvent;
import IxreDor.Data.AllSchedules;
import IxreDor.Data.ProgSched;
import IxreDor.Data.SST.AbstractSSTCondition;
import IxreDor.Data.SST.SchedulingRule;
import IxreDor.Data.SST.SchedulingRules;
import IxreDor.Display.FineControls;
import IxreDor.Display.TableColorRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class SSTRuleListPanel extends FineControls.ScrollPane implements ListPanel {

    /**
     * Fixes the table's row count; `data` and `changed` are sized by it, so every index from 0 to
     * MAX_ENTRIES-1 is a valid row even when no rule is there.
     */
    private static final int MAX_ENTRIES = Const.getMaxNumberOfSchedulingRules();
    /**
     * Pixels allowed per digit when sizing the two numeric columns.
     */
    private static final int FONT_WIDTH_PLUS = 11;

    private static final int COL_IND_ENTRY_NUMBER = 0;
    private static final int COL_IND_SCHD_NUMBER  = 1;
    private static final int COL_IND_CONDITION    = 2;

    private static final Class<?> CLASS_ENTRY_NUMBER = (new String()).getClass();
    private static final Class<?> CLASS_SCHD_NUMBER  = (new String()).getClass();
    private static final Class<?> CLASS_CONDITION    = (new String()).getClass();

    private static final Class<?>[] COLUMN_CLASS = {
        CLASS_ENTRY_NUMBER,
        CLASS_SCHD_NUMBER,
        CLASS_CONDITION
    };

    private static final String[] COLUMN_TITLE = {
        "#",
        "Sch",
        "Condition"
    };

    private static final int QTY_OF_COLS = COLUMN_TITLE.length;

    /**
     * Digit counts of the largest entry number and schedule number; cells in these columns are
     * padded to this many characters.
     */
    private static final int WD_NUM   = FC.IntegerToString(MAX_ENTRIES).length();
    private static final int WD_SCHED = FC.IntegerToString(AllSchedules.MAX_ITEMS).length();

    /**
     * Used as both minimum and maximum width, so these two columns keep a fixed size and the
     * condition column gets the rest.
     */
    private static final int WD_NUM_PIX   = WD_NUM   * FONT_WIDTH_PLUS;
    private static final int WD_SCHED_PIX = WD_SCHED * FONT_WIDTH_PLUS;


    private final ClnIxreDor_ControlPar clnCP;

    /**
     * Replaced by reset on a retrieved event and by setProgsched; `rules` is the live list that
     * every edit method changes.
     */
    private       ProgSched       progsched;
    private       SchedulingRules rules;
    private final SSTsPanel       sstsPanel;
    /**
     * Clone taken by reset; rows are marked changed against it, and revert restores from it.
     */
    private       SchedulingRules prevRules;

    private JTable                 table;
    private ListSelectionModel     rowSM;
    private AbstractTableModel     dataModel;
    private TableColorRenderer     renderer = new TableColorRenderer();
    private Object[][]             data = new Object[MAX_ENTRIES][QTY_OF_COLS];
    /**
     * One flag per table row, true while that row differs from prevRules.
     */
    private boolean[]              changed = new boolean[MAX_ENTRIES];
    /**
     * Count of true entries in `changed`; checkForDiffWithPrevious and setEntryNotChangedFlags
     * keep the two in step.
     */
    private int                    numberOfChangedEntries;

    private transient Vector<RuleListChangedListener> changedListeners =
        new Vector<RuleListChangedListener>();
    /**
     * Guards the listener vector; fireRuleListChangedEvent holds it for the whole loop of listener
     * calls.
     */
    private final transient Object syncChangedListeners = new Object();

    /**
     * A single event object, reused for every notification.
     */
    private final transient RuleListChangedEvent CHANGED_EVENT;


    public SSTRuleListPanel(ClnIxreDor_ControlPar clnCP,
                            ProgSched  progsched,
                            SSTsPanel  sstsPanel) {

        super();

        this.clnCP = clnCP;

        this.progsched = progsched;
        this.rules = progsched.getSchedulingRules();
        this.sstsPanel = sstsPanel;

        // Built before reset runs, since reset can lead to fireRuleListChangedEvent.
        CHANGED_EVENT = new RuleListChangedEvent(this);

        // jbInit creates table and rowSM, which initList and reset use.
        jbInit();
        initList();
        renderer.setReadonly(progsched.isReadonly());
        reset(null);
    }

    /**
     * A retrieved event switches to the schedule it carries; any event, or null, then re-takes the
     * snapshot, clears every change flag and redraws all rows. Only null or retrieved events move
     * the selection back to row 0.
     */
    public void reset(ProgSchedStorageEvent e) {

        if (e != null && e.isRetrieved()) {
            progsched = e.getProgsched();
            rules = progsched.getSchedulingRules();
            renderer.setReadonly(progsched.isReadonly());
        }

        // Snapshot is taken after a possible switch, so the baseline matches the list being shown.
        prevRules = (SchedulingRules)rules.clone();
        setEntryNotChangedFlags();

        updateAllEntries();

        // The selection listener dereferences getEditorPanel(), hence the null check; clearing
        // first makes selecting row 0 fire a change even when row 0 was already selected, so the
        // editor reloads.
        if ((e == null || e.isRetrieved()) && sstsPanel.getEditorPanel() != null) {
            rowSM.clearSelection();
            rowSM.setSelectionInterval(0, 0);
        }

        repaint();
    }

    public void setProgsched(ProgSched progsched) {
        this.progsched = progsched;
        this.rules = progsched.getSchedulingRules();
        renderer.setReadonly(progsched.isReadonly());

        reset(null);
    }

    /**
     * Hands the snapshot to rules.put, then re-runs setProgsched on the same schedule, which
     * resets: new snapshot, flags cleared, rows redrawn.
     */
    public void revert() {
        rules.put(prevRules);
        setProgsched(progsched);
    }

    /**
     * Re-selecting the current row first makes the selection listener reload the rule at that
     * index into the editor. Then all rows are blanked without diff checks and each rule row is
     * redrawn, which re-runs the diff check on those rows only.
     */
    public void updateAllEntries() {

        if (sstsPanel.getEditorPanel() != null) {
            int index = rowSM.getMinSelectionIndex();
            if (index >= 0) {
                rowSM.clearSelection();
                rowSM.setSelectionInterval(index, index);
            }
        }

        initList();
        // Called after each change to rules in this class, before any row is redrawn or any
        // position check reads the type counts.
        rules.countRuleTypes();

        int totalRules = rules.getNumberOfRules();

        for (int i=0; i<totalRules; i++) {
            updateRow(i);
        }

        if (sstsPanel.getEditorPanel() != null) {
            sstsPanel.numberOfRulesChanged();
        }

        repaint();
    }

    private void jbInit() {

        table = new JTable();

        // Serves the `data` array directly; row count is always MAX_ENTRIES and no cell can be
        // edited in the table.
        dataModel = new AbstractTableModel() {
            public int getColumnCount() {
                return COLUMN_TITLE.length;
            }
            public int getRowCount() {
                return data.length;
            }
            public Object getValueAt(int row, int col) {
                return data[row][col];
            }
            public String getColumnName(int column) {
                return COLUMN_TITLE[column];
            }
            public Class<?> getColumnClass(int c) {
                return COLUMN_CLASS[c];
            }
            public boolean isCellEditable(int row, int col) {
                return false;
            }
            public void setValueAt(Object aValue, int row, int column) {
                data[row][column] = aValue;
                fireTableCellUpdated(row, column);
                // Header repaint keeps the header in step with each cell write.
                table.getTableHeader().repaint();
            }
        };


        table.setModel(dataModel);

        table.setShowGrid(true);

        renderer.setup(this);

        table.setRowHeight(18);
        // With single selection the minimum selection index is the selected row, which the
        // listener and edit methods rely on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.addMouseMotionListener(new MouseMotionListener() {
            public void mouseMoved(MouseEvent e) {
                mouseMovedOverTable(e);
            }
            public void mouseDragged(MouseEvent e) {
            }
        });

        // right click on the header reverts all changes
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON3) {
                    // revert resets the whole list, so a right click does nothing while no row is
                    // marked changed.
                    if(numberOfChangedEntries > 0) {
                        revert();
                    }
                }
            }
        });

        rowSM = table.getSelectionModel();

        // Empty selections and adjusting events are ignored. A row holding a rule sends that rule
        // to the editor; a blank row sends an empty rule, so selecting past the end prepares a new
        // entry.
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                } else if(lsm.getValueIsAdjusting()) {
                } else {
                    if (rules != null && lsm.getMinSelectionIndex() < rules.getNumberOfRules()) {
                        sstsPanel.getEditorPanel().getRuleEditor().
                            putRule(rules.getRule(lsm.getMinSelectionIndex()));
                    } else {
                        sstsPanel.getEditorPanel().getRuleEditor().
                            putRule(SchedulingRule.getEmptyRule());
                    }
                }
            }
        });

        table.getColumn(COLUMN_TITLE[COL_IND_ENTRY_NUMBER]).setMinWidth(WD_NUM_PIX);
        table.getColumn(COLUMN_TITLE[COL_IND_ENTRY_NUMBER]).setMaxWidth(WD_NUM_PIX);

        table.getColumn(COLUMN_TITLE[COL_IND_CONDITION]).setPreferredWidth(160);

        table.getColumn(COLUMN_TITLE[COL_IND_SCHD_NUMBER]).setMinWidth(WD_SCHED_PIX);
        table.getColumn(COLUMN_TITLE[COL_IND_SCHD_NUMBER]).setMaxWidth(WD_SCHED_PIX);

        // Focus that lands on the table is passed straight on to the rule editor.
        table.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                sstsPanel.getEditorPanel().getRuleEditor().requestFocus();
            }
        });

        // Height 0 leaves the vertical size to the enclosing layout; 230 pixels sets the width.
        getViewport().setPreferredSize(new Dimension(230, 0));
        getViewport().add(table, null);
    }

    public boolean isFocused() {
        return table.isFocusOwner();
    }

    public int getCurrentRowIndex() {
        return table.getSelectedRow();
    }

    public boolean isChanged() {
        if (numberOfChangedEntries > 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getNumberOfChangedEntries() {
        return numberOfChangedEntries;
    }

    /**
     * Like every edit method here it returns null on success and a message string on refusal; -1
     * from getSelectedRow means nothing is selected.
     */
    public String delete() {

        int index = table.getSelectedRow();

        if (index < 0) {
            return "No row selected";
        }

        return delete(index);
    }

    /**
     * Deleted rules shift later rules up, so rows from index to the end are redrawn and then as
     * many trailing rows as were removed are blanked. Example: 5 rules, delete index 1: rows 1 to
     * 3 are redrawn and row 4 is blanked.
     */
    public String delete(int index) {

        if (index >= 0 && index < rules.getNumberOfRules()) {

            rules.deleteRule(index);

            int numberOfDeletedRows = 1;

            // Checked after the first removal; if getNumberToDeleteAtHead then returns 2, three
            // rules go in total and three trailing rows are blanked.
            if (index == 0 && rules.getNumberOfRules() > 1) {
                // when the head rule is deleted, the rules depending on it
                // are deleted as well
                numberOfDeletedRows += rules.getNumberToDeleteAtHead();
            }

            // Starts at 1 because one rule is already gone; each removal targets the same index
            // because the list shifts up.
            for (int i=1; i<numberOfDeletedRows; i++) {
                rules.deleteRule(index);
            }

            // update the entry fields
            rules.countRuleTypes();
            int k = index;
            for (; k<rules.getNumberOfRules(); k++) {
                updateRow(k);
            }
            for (int i=0; i<numberOfDeletedRows; i++) {
                setEmptyRow(k++);
            }

            // If the removed rows were at the end, the row before is selected and the listener
            // loads it. Otherwise the selected row does not change, no selection event fires, so
            // the new rule at index is pushed to the editor directly; an empty list gets an empty
            // rule.
            if (rules.getNumberOfRules() > 0) {
                if (index == rules.getNumberOfRules()) {
                    table.setRowSelectionInterval(index-1, index-1);
                    Util.keepRowVisible(index-1, getViewport(), table);
                } else {
                    sstsPanel.getEditorPanel().getRuleEditor().
                        putRule(rules.getRule(index));
                }
            } else {
                sstsPanel.getEditorPanel().getRuleEditor().
                    putRule(SchedulingRule.getEmptyRule());
            }

            // notify editor
            sstsPanel.numberOfRulesChanged();

            return null;

        } else if (index >= 0 && index < MAX_ENTRIES) {
            return "empty row, " + (index+1);
        } else {
            return "illegal row, " + (index+1);
        }
    }

    /**
     * Replaces the selected rule once the new condition's kind allows that position; a selected
     * blank row is handed to add, which picks the position itself.
     */
    public String update(SchedulingRule rule) {

        int index = table.getSelectedRow();

        if (index < 0) {
            return "No row selected";
        }

        if (index < rules.getNumberOfRules()) {

            AbstractSSTCondition condition = rule.getSSTCondition();
            if (condition.isDefaultCondition()) {
                // DEFAULT rule can be updated only at last position
                if (index != rules.getNumberOfRules()-1) {
                    return "DEFAULT rule can be updated only at last position";
                }
            } else if (condition.isStartCondition() &&
                      !condition.isRelative()) {
                // Absolute start rules may not sit before the last range rule; Math.max keeps the
                // bound at 0 when getIndexOfLastRangeCondition gives a negative value. Example:
                // last range rule at 2 allows index 2 and later.
                int lastInd = Math.max(0, rules.getIndexOfLastRangeCondition());
                if (index < lastInd) {
                    return "Incorrect position for Start Rule";
                }
            } else if (condition.isRangeCondition() &&
                      !condition.isRelative()) {
                // Absolute range rules may go no further than one past the range block. Example: 5
                // rules, 3 of them range rules, gives lastInd 3, so index 4 is refused.
                int lastInd = Math.min(
                    rules.getNumberOfRules() - 1,
                    rules.getNumberOfRangeRules());
                if (index > lastInd) {
                    return "Incorrect position for Range Rule";
                }
            } else {
                // Clone taken before the trial so the original head can be put back. In this
                // branch a start condition is always relative, since absolute ones were handled
                // above.
                SchedulingRule save = (SchedulingRule)rules.getRule(0).clone();
                if (index == 0 &&
                    condition.isStartCondition() &&
                    rules.getNumberOfRules() > 1 &&
                    save.getSSTCondition().isRangeCondition()) {
                    // Trial update: if placing the rule at the head would make
                    // getNumberToDeleteAtHead positive, the saved rule is restored and the update
                    // refused.
                    rules.updateRule(index, rule);
                    if (rules.getNumberToDeleteAtHead() > 0) {
                        rules.updateRule(index, save);
                        return "Incorrect position for update";
                    }
                }
            }

            // Rule count is unchanged, so only this row is redrawn and numberOfRulesChanged is not
            // called.
            rules.updateRule(index, rule);
            rules.countRuleTypes();
            updateRow(index);

            return null;

        } else {
            return add(rule);
        }
    }

    /**
     * getSelectedRow returns -1 when nothing is selected, which the next method refuses.
     */
    public String insert(SchedulingRule rule) {
        return insert(table.getSelectedRow(), rule);
    }

    /**
     * Inside the list a DEFAULT rule is always refused, an absolute start rule must fall within
     * the start block before DEFAULT, and an absolute range rule within 0 to one past the range
     * block.
     */
    private String insert(int index, SchedulingRule rule) {

        if (index < 0) {
            return "No row selected";
        }

        if (index < rules.getNumberOfRules()) {

            AbstractSSTCondition condition = rule.getSSTCondition();
            if (condition.isDefaultCondition()) {
                // DEFAULT rule can be inserted/added at last position only
                return "DEFAULT rule can be inserted/added as the last entry in the list";
            } else if (condition.isStartCondition() &&
                      !condition.isRelative()) {
                int lastInd = rules.getNumberOfRules() - 1;
                // Example: 6 rules with DEFAULT present and 2 start rules gives lastInd 5 and
                // firstInd 5-1-2+1 = 3, so rows 3 to 5 are allowed.
                int firstInd =
                    lastInd
                    - (rules.isDefaultRulePresent() ? 1 : 0)
                    - rules.getNumberOfStartRules()
                    + 1;
                if (index < firstInd || index > lastInd) {
                    return "Incorrect position for Start Rule";
                }
            } else if (condition.isRangeCondition() &&
                      !condition.isRelative()) {
                int lastInd =
                    Math.min(
                    rules.getNumberOfRules()-1,
                    rules.getNumberOfRangeRules());
                int firstInd = 0;
                if (index < firstInd || index > lastInd) {
                    return "Incorrect position for Range Rule";
                }
            } else {
                // Relative start condition over a range head: the rule is inserted on trial, the
                // head-deletion count is read, and the trial rule is removed before the decision.
                if (index == 0 &&
                    condition.isStartCondition() &&
                    rules.getRule(0).getSSTCondition().isRangeCondition()) {
                    // trial insertion, removed again before the real one
                    rules.addRule(rule, index - 1);
                    int numberToDeleteAtHead = rules.getNumberToDeleteAtHead();
                    rules.deleteRule(index);
                    if (numberToDeleteAtHead > 0) {
                        return "Incorrect position for update";
                    }
                }
            }

            insertRule(index, rule);
            return null;

        } else {
            return add(rule);
        }
    }

    /**
     * addRule takes index-1 to place the rule at row index. Every row from index down is redrawn
     * because the later rules shifted one row down, and the new row is selected so the listener
     * loads it.
     */
    private void insertRule(int index, SchedulingRule rule) {

        rules.addRule(rule, index - 1);
        rules.countRuleTypes();

        // update the entry fields
        int ind = index;
        for (; ind<rules.getNumberOfRules(); ind++) {
            updateRow(ind);
        }

        // set selection to the row where rule is inserted and set the
        // display for it
        table.setRowSelectionInterval(index, index);

        // notify editor
        sstsPanel.numberOfRulesChanged();
    }

    /**
     * Chooses the position by condition kind: a DEFAULT rule is appended unless one exists;
     * absolute start rules and other rules are appended, or placed just before DEFAULT when it is
     * present; absolute range rules go right after the range block. Only a second DEFAULT rule is
     * refused.
     */
    public String add(SchedulingRule rule) {

        AbstractSSTCondition condition = rule.getSSTCondition();
        if (condition.isDefaultCondition()) {
            // DEFAULT rule can be inserted/added at last position only
            if (rules.isDefaultRulePresent()) {
                return "DEFAULT rule is already present in the list";
            }
            addRule(rule);
            return null;

        } else if (condition.isStartCondition() &&
                  !condition.isRelative()) {
            if (!rules.isDefaultRulePresent()) {
                addRule(rule);
            } else {
                // insert before DEFAULT rule
                insertRule(rules.getNumberOfRules() - 1, rule);
            }
            return null;

        } else if (condition.isRangeCondition() &&
                  !condition.isRelative()) {
            // Equal counts mean the list holds only range rules, so appending keeps them together;
            // otherwise index getNumberOfRangeRules is the row just after the block.
            if (rules.getNumberOfRangeRules() == rules.getNumberOfRules()) {
                // only RANGE rules in the list
                addRule(rule);
            } else {
                // insert after the last RANGE rule
                insertRule(rules.getNumberOfRangeRules(), rule);
            }
            return null;
        }

        if (!rules.isDefaultRulePresent()) {
            addRule(rule);
            return null;
        }

        // insert before DEFAULT rule
        insertRule(rules.getNumberOfRules() - 1, rule);
        return null;
    }

    /**
     * Appends, redraws only the new last row and selects it, which triggers the listener to load
     * it into the editor.
     */
    private void addRule(SchedulingRule rule) {

        rules.addRule(rule);
        rules.countRuleTypes();

        // update the entry fields
       int index = rules.getNumberOfRules()-1;
       updateRow(index);

       // set selection to the row where rule is inserted and set the
       // display for it
       table.setRowSelectionInterval(index, index);

       // notify editor
       sstsPanel.numberOfRulesChanged();
    }

    public void moveUp() {
        int currentRow = table.getSelectedRow();
        // Also stops when nothing is selected, since getSelectedRow then gives -1.
        if(currentRow > 0) {
            table.setRowSelectionInterval(currentRow - 1, currentRow - 1);
            Util.keepRowVisible(currentRow - 1, getViewport(), table);
        }
    }

    public void moveDown() {
        int currentRow = table.getSelectedRow();
        // With no selection currentRow is -1, so row 0 gets selected; the move can also enter
        // blank rows up to the table's last row.
        if(currentRow < MAX_ENTRIES-1) {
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

    public void moveToStart() {
        int currentRow = 0;
        table.setRowSelectionInterval(currentRow, currentRow);
        Util.keepRowVisible(currentRow, getViewport(), table);
    }

    public void moveToEnd() {
        // Goes to the last rule rather than the last table row, and to row 0 when the list is
        // empty.
        int currentRow = Math.max(rules.getNumberOfRules()-1, 0);
        table.setRowSelectionInterval(currentRow, currentRow);
        Util.keepRowVisible(currentRow, getViewport(), table);
    }

    /**
     * A row with a rule counts as changed when findRule finds no equal rule anywhere in the
     * snapshot, so moving a rule to another row does not mark it. A blank row counts as changed
     * when the snapshot had a rule there, and as unchanged otherwise. Listeners hear only of moves
     * between zero and one changed rows: marking two rows fires once, clearing both fires once
     * more.
     */
    public void checkForDiffWithPrevious(int index) {

        if (index < rules.getNumberOfRules()) {
            if (prevRules.findRule(rules.getRule(index)) < 0) {
                if (changed[index] == false) {
                    changed[index] = true;
                    if (++numberOfChangedEntries == 1) {
                        fireRuleListChangedEvent();
                    }
                }
            } else if (changed[index] == true) {
                changed[index] = false;
                if (--numberOfChangedEntries == 0) {
                    fireRuleListChangedEvent();
                }
            }
        } else if (index < prevRules.getNumberOfRules()) {
            if (changed[index] == false) {
                changed[index] = true;
                if (++numberOfChangedEntries == 1) {
                    fireRuleListChangedEvent();
                }
            }
        } else {
            if (changed[index] == true) {
                changed[index] = false;
                if (--numberOfChangedEntries == 0) {
                    fireRuleListChangedEvent();
                }
            }
        }
    }

    /**
     * An empty rule is shown as a blank row. The 1-based entry number and the schedule number go
     * through FC.padLeft with '0' to their column's digit count.
     */
    private void updateRow(int index) {

        SchedulingRule rule = rules.getRule(index);

        if (rule.isEmpty()) {
            setEmptyRow(index);
            return;
        }

        table.setValueAt(FC.padLeft(FC.IntegerToString(index+1), WD_NUM,   '0'),
            index, COL_IND_ENTRY_NUMBER);
        table.setValueAt(rule.getSSTConditionAsStr(),
            index, COL_IND_CONDITION);
        table.setValueAt(FC.padLeft(rule.getScheduleNumber() + "", WD_SCHED, '0'),
            index, COL_IND_SCHD_NUMBER);

        // mark the entry if it differs from the original list
        checkForDiffWithPrevious(index);
    }

    private void setEmptyRow(int index) {
        setEmptyRow(index, false);
    }

    /**
     * initList passes true so blanking every row before a redraw leaves the change flags alone
     * until rows are refilled.
     */
    private void setEmptyRow(int index, boolean doNotCheckDiff) {
        table.setValueAt(FC.padLeft(FC.IntegerToString(index+1), WD_NUM,   '0'),
            index, COL_IND_ENTRY_NUMBER);
        table.setValueAt("",
            index, COL_IND_CONDITION);
        table.setValueAt("",
            index, COL_IND_SCHD_NUMBER);

        if (!doNotCheckDiff) {
            checkForDiffWithPrevious(index);
        }
    }

    /**
     * The row index advances only when no row was deleted, because a deletion shifts the next rule
     * into the same row; a delete at row 0 may remove dependent rules too.
     */
    public void clean() {
        int row = 0;

        while (row < rules.getNumberOfRules()) {
            if (rules.getRule(row).isEmpty()) {
                delete(row);
            } else {
                row++;
            }
        }
    }

    private void initList() {
        for (int i=0; i<MAX_ENTRIES; i++) {
            setEmptyRow(i, true);
        }
    }

    /**
     * Fires once if any row had been marked, so listeners learn the list is no longer changed.
     */
    private void setEntryNotChangedFlags() {
        for (int i=0; i<changed.length; i++) {
            changed[i] = false;
        }

        int before = numberOfChangedEntries;
        numberOfChangedEntries = 0;

        if (before > 0) {
            fireRuleListChangedEvent();
        }
    }

    public JTable getTable() {
        return table;
    }

    /**
     * Index must lie within 0 to MAX_ENTRIES-1.
     */
    public boolean isDiffWithPrev(int index) {
        return changed[index];
    }

    void addRuleListChangedListener(RuleListChangedListener listener) {
        synchronized (syncChangedListeners) {
            changedListeners.add(listener);
        }
    }

    void removeRuleListChangedListener(RuleListChangedListener listener) {
        synchronized (syncChangedListeners) {
            changedListeners.remove(listener);
        }
    }

    /**
     * Listeners run on the calling thread while the lock is held.
     */
    private void fireRuleListChangedEvent() {
        synchronized (syncChangedListeners) {
            for (RuleListChangedListener listener : changedListeners) {
                listener.stateChanged(CHANGED_EVENT);
            }
        }
    }

    /**
     * Prepares the renderer component for the cell under the pointer and sets the full text as its
     * tooltip only when the text is wider than the cell less 2 pixels; otherwise the tooltip is
     * cleared.
     */
    private void mouseMovedOverTable(MouseEvent e) {

        int col = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());

        // columnAtPoint and rowAtPoint return -1 when the pointer is outside every cell.
        if (col == -1 || row == -1) {
            return;
        }

        Rectangle rect = table.getCellRect(row, col, false);

        TableCellRenderer renderer = table.getCellRenderer(row, col);
        Component component = table.prepareRenderer(renderer, row, col);

        // show the full text as tool tip when it does not fit into the cell
        if (component != null && component instanceof JLabel) {
            JLabel label = (JLabel)component;
            String val = label.getText();
            if (val != null &&
                label.getFontMetrics(label.getFont()).stringWidth(val) > rect.getWidth() - 2) {
                label.setToolTipText(val);
            } else {
                label.setToolTipText(null);
            }
        }
    }
}
