/*
 * Presents a schedule as an editable Swing table inside a scroll pane, one row per schedule entry,
 * showing the program label, the ASAP flag, the gap before the entry, the start offset split into
 * minutes, seconds and milliseconds, the program length and the author. Cell contents live in the
 * data array, which always holds MAX_ENTRIES rows; rows past the schedule's entry count are blank
 * filler that can still receive a program. A user edit goes through the model's setValueAt and
 * fires tableChanged, which updates the matching ScheduleEntry, rewrites dependent cells directly
 * in data and refreshes the editor panel and display. Public operations such as delete, paste,
 * cloneEntries and shiftEntries change the Schedule first, then rebuild rows with updateRow and
 * offset cells with refreshOffsets or recalculateOffsets. A schedule must be supplied through
 * setSchedule or setProgsched before any method that reads schedule runs.
 */
package IxreDor.Editors;

import General.FC;
import General.KRTable;
import General.KeyPressedAware;
import General.PosIntegerField;
import General.Quantities.U_ms;
import General.Util;

import IxreDor.Const;
import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.AuthorTag;
import IxreDor.Data.ProgSched;
import IxreDor.Data.Schedule.Schedule;
import IxreDor.Data.Schedule.ScheduleEntry;
import IxreDor.Data.Schedule.ScheduleEntryPar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ScheduleEditorMainTable
                 extends JScrollPane implements TableModelListener, KeyPressedAware
{

  // Общие константы

  private static final int    MAX_ENTRIES = Const.getMaxEntriesInSchedule();
  /**
   * Rounding step for typed gaps and offsets. The microsecond constant is divided by 1000 with
   * integer division, so any fraction of a millisecond is dropped.
   */
  private static final int    SHORTEST_INTER_PULSE_PERIOD_MS
                                         = Const.getShortestInterpulsePeriod_us() / 1000;

  // Константы расцветки таблицы
  private static final Color  EDITABLE_FG_COLOR     = Color.BLACK;
  private static final Color  EDITABLE_BG_COLOR     = Color.WHITE;
  /**
   * Grey pair used by both renderers for cells that isCellEditable rejects; black on white marks
   * editable cells.
   */
  private static final Color  NOT_EDITABLE_FG_COLOR = new Color(100, 100, 100);
  private static final Color  NOT_EDITABLE_BG_COLOR = new Color(240, 240, 240);

  // Константы отображения колонок таблицы
  private static final int COL_IND_ENTRY_NUMBER     =  0;
  private static final int COL_IND_PROG_NUMBER      =  1;
  private static final int COL_IND_OFFSET_ASAP      =  2;
  private static final int COL_IND_ENTRY_MS_GAP     =  3;
  private static final int COL_IND_ENTRY_MIN_OFFSET =  4;
  private static final int COL_IND_ENTRY_SEC_OFFSET =  5;
  private static final int COL_IND_ENTRY_MS_OFFSET  =  6;
  private static final int COL_IND_PROG_MIN_LENGTH  =  7;
  private static final int COL_IND_PROG_SEC_LENGTH  =  8;
  private static final int COL_IND_PROG_MS_LENGTH   =  9;
  private static final int COL_IND_PROG_AUTHOR      = 10;

  // Классы и заголовки отображаемых колонок таблицы

  private static final Class<?> CLASS_ENTRY_NUMBER     = String.class;
  private static final Class<?> CLASS_PROG_NUMBER      = String.class;
  private static final Class<?> CLASS_OFFSET_ASAP      = Boolean.class;
  private static final Class<?> CLASS_ENTRY_MS_GAP     = Integer.class;
  private static final Class<?> CLASS_ENTRY_MIN_OFFSET = Integer.class;
  private static final Class<?> CLASS_ENTRY_SEC_OFFSET = Integer.class;
  private static final Class<?> CLASS_ENTRY_MS_OFFSET  = Integer.class;
  private static final Class<?> CLASS_PROG_MIN_LENGTH  = Integer.class;
  private static final Class<?> CLASS_PROG_SEC_LENGTH  = Integer.class;
  private static final Class<?> CLASS_PROG_MS_LENGTH   = Integer.class;
  private static final Class<?> CLASS_PROG_AUTHOR      = String.class;

  /**
   * Must equal the number of COL_IND constants and the lengths of COLUMN_TITLE and COLUMN_CLASS,
   * because every per-column array is sized or indexed by it.
   */
  private static final int      QTY_OF_COLS            =           11;

  // Ширины колонок в символах
  private static final int WD  = FC.IntegerToString(MAX_ENTRIES).length();
  /**
   * WD and PWD are the lengths of the text produced for MAX_ENTRIES and AllPrograms.MAX_ITEMS;
   * they size the row-number labels in initList and the program labels in programNameForTable.
   */
  private static final int PWD = FC.IntegerToString(AllPrograms.MAX_ITEMS).length();

  // Клавишные аккорды, запрещенные для обработки таблицей
  private static final KeyStroke CTRL_UP        = KeyStroke.getKeyStroke(KeyEvent.VK_UP       , KeyEvent.CTRL_MASK);
  private static final KeyStroke CTRL_DOWN      = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN     , KeyEvent.CTRL_MASK);
  private static final KeyStroke CTRL_PAGE_UP   = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP  , KeyEvent.CTRL_MASK);
  private static final KeyStroke CTRL_PAGE_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK);
  private static final KeyStroke CTRL_HOME      = KeyStroke.getKeyStroke(KeyEvent.VK_HOME     , KeyEvent.CTRL_MASK);
  private static final KeyStroke CTRL_END       = KeyStroke.getKeyStroke(KeyEvent.VK_END      , KeyEvent.CTRL_MASK);
  private static final KeyStroke CTRL_A         = KeyStroke.getKeyStroke(KeyEvent.VK_A        , KeyEvent.CTRL_MASK);
  private static final KeyStroke CTRL_C         = KeyStroke.getKeyStroke(KeyEvent.VK_C        , KeyEvent.CTRL_MASK);
  private static final KeyStroke[] excludedKeystrokes =
                          {CTRL_UP, CTRL_DOWN, CTRL_PAGE_UP, CTRL_PAGE_DOWN, CTRL_HOME, CTRL_END, CTRL_A, CTRL_C};

  // Названия колонок
  private static final String[] COLUMN_TITLE = { "#", "Program", "ASAP", "Gap, ms", "Offset: min", "sec", "ms", "Length: min", "sec", "ms", "Author Comments"};

  // Вид отображаемых колонок
  private static final Class<?>[] COLUMN_CLASS =
            { CLASS_ENTRY_NUMBER, CLASS_PROG_NUMBER, CLASS_OFFSET_ASAP
                                , CLASS_ENTRY_MS_GAP, CLASS_ENTRY_MIN_OFFSET, CLASS_ENTRY_SEC_OFFSET, CLASS_ENTRY_MS_OFFSET
                                , CLASS_PROG_MIN_LENGTH, CLASS_PROG_SEC_LENGTH, CLASS_PROG_MS_LENGTH
                                , CLASS_PROG_AUTHOR  };


  // Переменные данных

  private Schedule                 schedule;
  /**
   * Supplies the auto or manual mode, the initial, between and last gaps and the ASAP checkbox,
   * and is told to refresh after every change made here.
   */
  private ScheduleEditorPanel      editorPanel;
  /**
   * Repainted after each change so its view follows the schedule.
   */
  private ScheduleEditorMainDisplay display;
  private General.KRTable          table = new KRTable();

  // Переменные интерфейса таблицы
  private ListSelectionModel rowSM;   // Модель выбора строк
  private AbstractTableModel dataModel;

  // Переменные данных таблицы
  private boolean idleSchedule = false;
  private ProgSched progsched;
  /**
   * Holds one label per non-empty program and serves as the program column's editor, so choosing
   * an item writes that label into data.
   */
  private JComboBox<String> programNumberComboBox = new JComboBox<String>();
  /**
   * Every element is set true in initColumnIndexes, so columnIndexes and globalIndexes are both
   * identity maps and view column numbers equal global ones.
   */
  private boolean[] activeColumns = new boolean[QTY_OF_COLS];
  /**
   * Global column to view column, or -1 for a hidden column.
   */
  private int[] columnIndexes     = new int[QTY_OF_COLS];
  private int numberOfCols;
  /**
   * View column to global column, with numberOfCols elements.
   */
  private int[] globalIndexes;
  /**
   * Cells indexed as [row][global column]. getValueAt and setValueAt translate through
   * globalIndexes, while most helpers index with columnIndexes; the two agree only while every
   * column is active.
   */
  private Object[][] data = new Object[MAX_ENTRIES][QTY_OF_COLS];
  // Перекрываемая запись
  private ScheduleEntry entryToPaste;



  /**
   * Конструктор, вызываемый в обстоятельствах отсутствия расписания,
   * подлежащего редактированию. Для того чтобы редактировать
   * расписание, нужно потом вызвать метод setSchedule.
   */
  public ScheduleEditorMainTable(ScheduleEditorPanel  editorPanel,
                                 ScheduleEditorMainDisplay display)
  {
    this.display = display;
    this.editorPanel = editorPanel;
    // Read before refreshProgramComboBox, which lists programs taken from progsched.
    progsched = editorPanel.getProgsched();

    // Fills every row with blank defaults so the model has values before it is attached; schedule
    // stays null until setSchedule or setProgsched is called.
    initList();

    refreshProgramComboBox(); // В списке колонки программ чтобы они были отсортированы
    // Must precede jbInit, whose model reports numberOfCols and maps through globalIndexes, and
    // whose editor setup looks columns up through columnIndexes.
    initColumnIndexes();      // Инициализация индексов отображаемых колонок
    jbInit();

    // A read-only program set disables the whole table, so no edit reaches tableChanged.
    table.setEnabled(!progsched.isReadonly());
    // The first row starts selected so row-based actions such as paste have a target; rowSM is
    // only set once jbInit has run.
    rowSM.setSelectionInterval(0, 0);

    // Отключение таблицей обработки указанных клавишных аккордов
    table.excludeKeystrokes(excludedKeystrokes);

  }


  /**
   * Инициализация индексов отображаемых колонок.
   */
  private void initColumnIndexes()
  {
    int i;

    // All columns stay active; the mode check that follows leaves activeColumns as it is.
    for(i = 0; i < QTY_OF_COLS; i++) activeColumns[i] = true;
    if( !editorPanel.isAutoMode() ) {
    }

    // numberOfCols counts the active columns and becomes the model's column count.
    numberOfCols = 0;
    for(i = 0; i < QTY_OF_COLS; i++) if( activeColumns[i] ) numberOfCols++;

    // With all 11 active, globalIndexes becomes 0..10 and columnIndexes[i] = i. Were column 2
    // inactive, globalIndexes would skip 2, columnIndexes[2] would be -1 and columnIndexes[3]
    // would be 2.
    globalIndexes = new int[numberOfCols];
    int next = 0;
    for(i = 0; i < QTY_OF_COLS; i++) {
      if( activeColumns[i] )    {
        globalIndexes[next] = i;
        columnIndexes[i] = next;
        next++;
      }
      else                      columnIndexes[i] = -1;
    }
  }


  /**
   * Использование метода setSchedule допустимо только в том
   * случае, если множество программ, на которых циклограмма основана,
   * не изменяется вне досягаемости данной рабочей системы Uni-Cart.
   * В противном случае нужно сначала очистить панель ScheduleEditorPanel,
   * а потом вызвать уже у этой панели метод setProgsched.
   */
  public void setSchedule(Schedule schedule)
  {
    // The given object itself is kept and edited in place by every later operation.
    this.schedule = schedule;

    refreshProgramComboBox();
    // Clears all rows, including any left by a previous schedule, before the entries are written
    // back.
    initList();

    int totEntries = schedule.getNumberOfEntries();
    // Passing false also writes each row's program label.
    for(int i = 0; i < totEntries; i++)
      updateRow(i, schedule.getEntry(i), false);

    // An idle schedule gets no offset recomputation and is read-only in the model.
    idleSchedule = schedule.isIdle();

    // Rewrites every offset cell and then the gap cells from the schedule's actual offsets.
    if( !idleSchedule )
      refreshAllOffsets();

    repaint();
  }


  public Schedule getSchedule() { return schedule; }


  /**
   * Builds the model over data, attaches it, installs renderers, per-column editors and width
   * caps, and places the table in the viewport.
   */
  private void jbInit()
  {
    dataModel = new AbstractTableModel()  {
      // Row count is always MAX_ENTRIES, whatever the entry count, which is what makes blank
      // filler rows selectable and editable.
      public int getColumnCount() { return numberOfCols; }
      public int getRowCount()    { return data.length; }
      public Object getValueAt(int row, int col) { return data[row][globalIndexes[col]]; }
      public String getColumnName(int col) { return COLUMN_TITLE[globalIndexes[col]]; }
      public Class<?> getColumnClass(int col) { return COLUMN_CLASS[globalIndexes[col]]; }
      // An idle schedule edits nothing; an empty row edits only the program cell; a filled row
      // always edits program and ASAP, and when not ASAP also the gap cell in auto mode or the
      // three offset cells in manual mode. ASAP rows keep gap and offset read-only. Both renderers
      // call this method, so these rules also decide which cells are drawn grey.
      public boolean isCellEditable(int row, int col)
      {
        if( idleSchedule )
          return false;
        else if( isEmptyRow(row) ) {
          if( col == columnIndexes[COL_IND_PROG_NUMBER] )
            return true;
          else
            return false;
        }
        else {
          if( col == columnIndexes[COL_IND_PROG_NUMBER] ||
              col == columnIndexes[COL_IND_OFFSET_ASAP]    )
            return true;
          else if( !((Boolean)data[row][columnIndexes[COL_IND_OFFSET_ASAP]]).booleanValue() )
            return editorPanel.isAutoMode()  ?  isGapColumn(col)
                                             :  isOffsetColumn(col);
          else
            return false;
        }
      } // end isCellEditable

      // Each user edit arrives here and the cell-updated event reaches tableChanged. Code
      // elsewhere writes data directly, which fires no event, and then repaints on its own.
      public void setValueAt(Object aValue, int row, int column) {
        data[row][globalIndexes[column]] = aValue;
        fireTableCellUpdated(row, column);
      }

    };

    table.setModel(dataModel);
    table.setShowGrid(true);
    // Registers this object so that edits reach tableChanged.
    dataModel.addTableModelListener(this);

    // Sets the default renderers for String and Integer columns; the ASAP column gets its own
    // column-level renderer next.
    setupColorRenderer(table);

    // Индивидуальное задание средств ввода для некоторых колонок
    if( columnIndexes[COL_IND_OFFSET_ASAP] >= 0 ) {
      table.getColumnModel().getColumn(columnIndexes[COL_IND_OFFSET_ASAP]).setCellRenderer(new ASAPColumnRenderer());
      table.getColumn(COLUMN_TITLE[COL_IND_OFFSET_ASAP]).setCellEditor(new DefaultCellEditor(new JCheckBox()));
    }

    // Fixed row height in pixels, shared by all rows including blank filler.
    table.setRowHeight(22);

    // Hovering updates the tooltip of cells whose text is clipped.
    table.addMouseMotionListener(new MouseMotionListener(){
      public void mouseMoved(MouseEvent e) { mouseMovedOverTable(e); }
      public void mouseDragged(MouseEvent e) { }
    });

    // Single selection keeps getSelectedRow meaningful for copy, paste, delete and the operations
    // that start from the selected row.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    rowSM = table.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if( !lsm.isSelectionEmpty() ) { }
      }
    });

    // Program cells open the combo box only on a double click, so a single click just selects the
    // row.
    TableColumn column = table.getColumn(COLUMN_TITLE[COL_IND_PROG_NUMBER]);
    column.sizeWidthToFit();
    DefaultCellEditor editor = new DefaultCellEditor(programNumberComboBox);
    editor.setClickCountToStart(2);
    column.setCellEditor(editor);

    // Columns are looked up by title, and "sec" and "ms" each occur twice; the lookup returns the
    // first match, which is the offset column only because the offset columns come before the
    // length columns.
    column = table.getColumn(COLUMN_TITLE[COL_IND_ENTRY_MS_GAP]);
    column.setCellEditor(new DefaultCellEditor(new PosIntegerField()));
    column = table.getColumn(COLUMN_TITLE[COL_IND_ENTRY_MIN_OFFSET]);
    column.setCellEditor(new DefaultCellEditor(new PosIntegerField()));
    column = table.getColumn(COLUMN_TITLE[COL_IND_ENTRY_SEC_OFFSET]);
    column.setCellEditor(new DefaultCellEditor(new PosIntegerField()));
    column = table.getColumn(COLUMN_TITLE[COL_IND_ENTRY_MS_OFFSET]);
    column.setCellEditor(new DefaultCellEditor(new PosIntegerField()));
 
    // Caps widths in pixels; every cap except the entry-number one is guarded against a hidden
    // column.
    TableColumnModel columnModel = table.getColumnModel();
    columnModel.getColumn(columnIndexes[COL_IND_ENTRY_NUMBER]).setMaxWidth(35);
    if( columnIndexes[COL_IND_OFFSET_ASAP] >= 0 )
      columnModel.getColumn(columnIndexes[COL_IND_OFFSET_ASAP]).setMaxWidth(40);
    if( columnIndexes[COL_IND_ENTRY_MS_GAP] >= 0 )
      columnModel.getColumn(columnIndexes[COL_IND_ENTRY_MS_GAP]).setMaxWidth(60);
    if( columnIndexes[COL_IND_ENTRY_MIN_OFFSET] >= 0 )
      columnModel.getColumn(columnIndexes[COL_IND_ENTRY_MIN_OFFSET]).setMaxWidth(75);
    if( columnIndexes[COL_IND_ENTRY_SEC_OFFSET] >= 0 )
      columnModel.getColumn(columnIndexes[COL_IND_ENTRY_SEC_OFFSET]).setMaxWidth(35);
    if( columnIndexes[COL_IND_ENTRY_MS_OFFSET] >= 0 )
      columnModel.getColumn(columnIndexes[COL_IND_ENTRY_MS_OFFSET]).setMaxWidth(40);
    if( columnIndexes[COL_IND_PROG_MIN_LENGTH] >= 0 )
      columnModel.getColumn(columnIndexes[COL_IND_PROG_MIN_LENGTH]).setMaxWidth(75);
    if( columnIndexes[COL_IND_PROG_SEC_LENGTH] >= 0 )
      columnModel.getColumn(columnIndexes[COL_IND_PROG_SEC_LENGTH]).setMaxWidth(30);
    if( columnIndexes[COL_IND_PROG_MS_LENGTH] >= 0 )
      columnModel.getColumn(columnIndexes[COL_IND_PROG_MS_LENGTH]).setMaxWidth(30);

    getViewport().add(table, null);
  }


  public void setProgsched(ProgSched progsched)
  {
    this.progsched = progsched;

    // Works on the result of clone() of the program set's hot schedule rather than on the hot
    // schedule object.
    schedule = progsched.getSchedules().getHotSchedule().clone();

    int totEntries = schedule.getNumberOfEntries();
    for(int i = 0; i < totEntries; i++)
      updateRow(i, schedule.getEntry(i), false);

    idleSchedule = schedule.isIdle();

    // Read-only state is rechecked for the new program set, as in the constructor.
    table.setEnabled(!progsched.isReadonly());

    repaint();
  }


  /**
   * Обработчик изменения данных таблицы.
   */
  public void tableChanged(TableModelEvent e)
  {
    // For the cell-updated events fired by setValueAt, the first row is the edited row and the
    // column is its view column.
    int row = e.getFirstRow();
    int column = e.getColumn();

    boolean recalculateOffsets = false;
    boolean repaint = false;

    // Panel settings are read once per event and shared by all branches below.
    boolean      autoMode = editorPanel.isAutoMode();
    int initialGap_ms = editorPanel.getInitialGap_ms();
    int betweenGap_ms = editorPanel.getBetweenGap_ms();
    int   lastGap_ms = editorPanel.getLastGap_ms();

    int numberOfEntries = schedule.getNumberOfEntries();

    // Offsets here come from the table cells, not from the schedule; a row whose offset cells are
    // all blank strings reads as 0.
    int offsetBefore_ms = row > 0 ?  getOffset_ms(row - 1)  :  0;
    int        offset_ms = getOffset_ms(row);
    int        gapBefore_ms = 0;
    int         gapAfter_ms = 0;

    AllPrograms     programs = progsched.getPrograms();
    // Filled per branch by fillActualOffsetsDurations_ms; the code treats [i][0] as an entry's
    // start and [i][1] as its length in ms. Slots past the existing entries are allocated below as
    // int[2] when needed.
    int[][]    off_dur_ms = new int[MAX_ENTRIES][];

    // A program was chosen: length and author are rewritten, the entry is placed and later entries
    // may move.
    if( column == columnIndexes[COL_IND_PROG_NUMBER] ) {
      // Раз изменился номер программы, придется проверить смысл полей
      // offset, length и author
      int progNumber     = getProgNumber(row);
      // A label that yields program 0, such as a blank one, changes nothing.
      if( progNumber == 0 )
        return;

      schedule.fillActualOffsetsDurations_ms(off_dur_ms, progsched.getPrograms());
      int progIndex      = AllPrograms.numberToIndex(progNumber);
      AbstractProgram program = programs.getProgram(progIndex);
      AuthorTag authorTag = programs.getAuthorTag(progIndex);

      // Возможно, нужно автоматически установить ASAP
      boolean asap = ((Boolean)data[row][columnIndexes[COL_IND_OFFSET_ASAP]]).booleanValue();
      // In auto mode a row that is new or held an empty entry loses its ASAP flag and is placed
      // after the preceding end; any other ASAP row stays ASAP with offset -1.
      boolean leaveASAP = false;
      if( asap )
        if( autoMode && (row >= numberOfEntries || schedule.getEntry(row).getProgNumber() == 0) )
        {
          asap = false;
          data[row][columnIndexes[COL_IND_OFFSET_ASAP]] = new Boolean(asap);
          // For an existing row the offset already shown in its cells plus the gap is used. For an
          // appended row, with entries whose actual duration is 4000 ms and a between gap of 500,
          // the offset is 4500; row 0 uses the initial gap instead.
          if( row < numberOfEntries )
            offset_ms = getOffset_ms(row) + (row > 0 ? betweenGap_ms : initialGap_ms);
          else
            offset_ms = (int)schedule.getActualDuration_ms(progsched.getPrograms())
                          + (row > 0 ? betweenGap_ms : initialGap_ms);

          // gapBefore matches the gap just added to the offset, so recalculateOffset places the
          // entry consistently.
          if( row == 0 )
            gapBefore_ms = initialGap_ms;
          else if( row < numberOfEntries )
            gapBefore_ms = betweenGap_ms;
          else // row >= numberOfEntries
            gapBefore_ms = numberOfEntries > 0 ? betweenGap_ms : initialGap_ms;

          // First entry of an empty schedule: the panel's ASAP checkbox is cleared and the
          // duration is set to the last gap, but never below one shortest period.
          if( numberOfEntries == 0 ) {
            editorPanel.ckbASAP.setSelected(false);
            schedule.putDuration_ms(Math.max(SHORTEST_INTER_PULSE_PERIOD_MS, lastGap_ms));
          }
        }
        else {  // ASAP оставляем
          // ASAP kept: stored offset -1 and no gap before it.
          offset_ms = -1;
          gapBefore_ms = 0;
          leaveASAP = true;
        }
      else { // not ASAP: calculate gap
        // Not ASAP: the gap is this row's offset minus the previous row's end, all from the cells;
        // for row 0 it is the offset itself. Example: previous offset 1000, length 500, this
        // offset 1800 give a gap of 300.
        offset_ms = getOffset_ms(row);
        if( row > 0 ) gapBefore_ms = offset_ms - getOffset_ms(row - 1) - getLength_ms(row - 1);
        else
          gapBefore_ms = offset_ms;
      }

      // Смещение не может быть отрицательным
      if( offset_ms < 0 )
        offset_ms = 0;

      // Установим соответствующее значение требуемого разрыва после данной записи
      if( row < numberOfEntries - 1 )
        gapAfter_ms = getOffset_ms(row + 1) - getOffset_ms(row) - getLength_ms(row);
      else
        gapAfter_ms = lastGap_ms;

      // Остальные поля таблицы сейчас будут установлены
      setLength_ms((int)program.getDuration(U_ms.get()), row);
      // Length and author come from the newly chosen program; the program label itself was already
      // written by the combo box editor.
      data[row][columnIndexes[COL_IND_PROG_AUTHOR]] = authorTag.getAuthor();

      // The entry carries the program and either the computed offset, clamped at 0, or -1 for
      // ASAP.
      ScheduleEntry entry;
      if( !leaveASAP ) // Задана промежуточная offset
        entry = new ScheduleEntry(progNumber, offset_ms);
      else // ASAP-пуск
        entry = new ScheduleEntry(progNumber, - 1);

      // Возможно, данная запись - в "непроинициализированном хвосте"
      // таблицы. Перелопатим все, что выше, и заполним
      while( schedule.getNumberOfEntries() < row ) {
        // Rows between the old end and the edited row are filled with empty ASAP entries (program
        // 0, offset -1), each shown with an offset equal to the preceding entry's end so later gap
        // arithmetic has values.
        ScheduleEntry emptyEntry
          = new ScheduleEntry(0, -1);
        schedule.addEntry(emptyEntry);
        updateRow(schedule.getNumberOfEntries() - 1, emptyEntry, false);

        // A fresh slot has start 0 and length 0, so a filler adds no time.
        off_dur_ms[numberOfEntries] = new int[2];
        if( numberOfEntries > 0 )
          off_dur_ms[numberOfEntries][0] = off_dur_ms[numberOfEntries - 1][0]
                                         + off_dur_ms[numberOfEntries - 1][1];
        setOffset_ms(off_dur_ms[numberOfEntries][0], numberOfEntries);
        numberOfEntries++;
      }
      // Это последняя запись?
      if( schedule.getNumberOfEntries() > row )
        schedule.getEntry(row).put(entry);
      else {
        // Appended entry: its start in off_dur_ms is the preceding end plus gapBefore, or just
        // gapBefore for the first entry; its length is filled in after updateRow.
        schedule.addEntry(entry);
        off_dur_ms[numberOfEntries] = new int[2];
        if( numberOfEntries > 0 )
          off_dur_ms[numberOfEntries][0] = off_dur_ms[numberOfEntries - 1][0]
                                         + off_dur_ms[numberOfEntries - 1][1]
                                         + gapBefore_ms;
        else
          off_dur_ms[numberOfEntries][0] = gapBefore_ms;
        numberOfEntries++;
      }

      // true keeps the label the combo box has just written.
      updateRow(row, entry, true);
      recalculateOffsets = true;
      // Length is read back from the cells written above, so recalculateOffset sees the new
      // program's length.
      off_dur_ms[row][1] = getLength_ms(row);
    }
    else if( column == columnIndexes[COL_IND_OFFSET_ASAP]  ) {
      // Возможно, требуется пересчет offset и length
      schedule.fillActualOffsetsDurations_ms(off_dur_ms, progsched.getPrograms());
      // ASAP toggled: the schedule entry is updated from the checkbox value already stored in
      // data.
      boolean asap = ((Boolean)data[row][columnIndexes[COL_IND_OFFSET_ASAP]]).booleanValue();
      if( asap ) {
        // Turning ASAP on stores offset -1; the following fixed-offset entries are then re-placed
        // by recalculateOffset.
        schedule.getEntry(row).putOffset(-1);
        gapBefore_ms = 0;
        recalculateOffsets = true;
      }
      else {
        // Turning ASAP off pins the entry at its shown offset; in auto mode it is then pushed back
        // by the initial or between gap and the later entries move with it.
        schedule.getEntry(row).putOffset(getOffset_ms(row));
        if( row > 0 ) gapBefore_ms = betweenGap_ms;
        else gapBefore_ms = initialGap_ms;
        if( autoMode ) {
          schedule.getEntry(row).putOffset(getOffset_ms(row) + gapBefore_ms);
          recalculateOffsets = true;
        }
      }
      // gapAfter is the existing gap behind this entry from the actual offsets, or the last gap
      // for the final entry.
      if( row < numberOfEntries - 1 )
        gapAfter_ms = off_dur_ms[row + 1][0] - off_dur_ms[row][0] - off_dur_ms[row][1];
      else
        gapAfter_ms = lastGap_ms;

      // Turning ASAP off in manual mode requests no recalculation, so this flag alone makes the
      // table redraw.
      repaint = true;
    }
    else if( isGapColumn(column) ) {
      // Gap edited (auto mode): a negative value becomes 0 and a value off the period grid is
      // rounded up to the next multiple, e.g. with a 10 ms period 23 becomes 10 * (2 + 1) = 30;
      // exact multiples stay as they are. The corrected value is written back to the cell.
      gapBefore_ms = getGap_ms(row);
      if( gapBefore_ms < 0 ) { gapBefore_ms = 0; setGap_ms(gapBefore_ms, row); }
      else if( gapBefore_ms % SHORTEST_INTER_PULSE_PERIOD_MS != 0 )
        { gapBefore_ms = SHORTEST_INTER_PULSE_PERIOD_MS * (gapBefore_ms / SHORTEST_INTER_PULSE_PERIOD_MS + 1);
          setGap_ms(gapBefore_ms, row); }
      // The entry's new offset is the preceding entry's actual end plus the gap; row 0 starts at
      // the gap itself.
      schedule.fillActualOffsetsDurations_ms(off_dur_ms, progsched.getPrograms());
      if( row == 0 )
        schedule.getEntry(row).putOffset(gapBefore_ms);
      else
        schedule.getEntry(row).putOffset(off_dur_ms[row - 1][0]
                                         + off_dur_ms[row - 1][1] + gapBefore_ms);
      // gapAfter comes from the next row's gap cell, so the following entry keeps the gap it
      // showed.
      if( row < numberOfEntries - 1 )
        gapAfter_ms = getGap_ms(row + 1);
      else
        gapAfter_ms = lastGap_ms;
      recalculateOffsets = true;
    }
    else if( isOffsetColumn(column) ) {
      // Offset edited (manual mode): rounded up to the period grid like the gap, e.g. 1234 with a
      // 10 ms period becomes 1240, written back into the three cells.
      if( offset_ms % SHORTEST_INTER_PULSE_PERIOD_MS != 0 ) {
        offset_ms = SHORTEST_INTER_PULSE_PERIOD_MS *
                      (offset_ms / SHORTEST_INTER_PULSE_PERIOD_MS + 1);
        setOffset_ms(offset_ms, row);
      }
      schedule.getEntry(row).putOffset(offset_ms);
      // Here gapBefore is measured from the previous row's start, not from its end.
      if( row > 0 ) gapBefore_ms = offset_ms - offsetBefore_ms;
      else gapBefore_ms = offset_ms;
      recalculateOffsets = true;
    }

    // recalculateOffset moves later entries in auto mode or rewrites only this row's offset in
    // manual mode.
    if( recalculateOffsets ) {
      recalculateOffset(row, off_dur_ms, gapBefore_ms, gapAfter_ms);
      repaint();
    }
    else if( repaint ) repaint();

    // Indirect consequences
    editorPanel.refreshDurationField();
    // Every path except the early return for program 0 ends with this panel refresh, check,
    // character recalculation and display repaint.
    editorPanel.setDurationButtonsEnablings();
    editorPanel.check();
    schedule.recalculateChars();
    display.repaint();
  }


  /**
   * Установка минимального межпрограммного интервала
   * в выделенной строке.
   */
  public void setBetweenGap()
  {
    // Gives the selected entry the panel's between gap; it returns early when nothing is selected,
    // the row is past the entries, the program is 0, the entry is ASAP or the gap is already
    // equal.
    int row = table.getSelectedRow();
    if( row < 0 )
      return;

    int numberOfEntries = schedule.getNumberOfEntries();
    if( row >= numberOfEntries )
      return;

    int progNumber = getProgNumber(row);
    if( progNumber == 0 )
      return;

    if( schedule.isASAP(row) )
      return;

    int gapBefore_ms = editorPanel.getBetweenGap_ms();
    if( gapBefore_ms == getGap_ms(row) )
      return;

    setGap_ms(gapBefore_ms, row);
    // Actual offsets are taken after the gap cell is written but before the entry's offset
    // changes, so the preceding end is unaffected.
    int[][] off_dur_ms = schedule.getActualOffsetsDurations_ms(progsched.getPrograms());

    // Same placement rule as the gap branch of tableChanged: preceding actual end plus gap, or the
    // gap alone for row 0.
    if( row == 0 )
      schedule.getEntry(row).putOffset(gapBefore_ms);
    else
      schedule.getEntry(row).putOffset(off_dur_ms[row - 1][0]
                                       + off_dur_ms[row - 1][1] + gapBefore_ms);
    int gapAfter_ms;
    // The next entry keeps its shown gap; after the final entry the panel's last gap is used.
    if( row < numberOfEntries - 1 )
      gapAfter_ms = getGap_ms(row + 1);
    else
      gapAfter_ms = editorPanel.getLastGap_ms();
    recalculateOffset(row, off_dur_ms, gapBefore_ms, gapAfter_ms);

    repaint();

    // Indirect consequences
    editorPanel.refreshDurationField();
    editorPanel.setDurationButtonsEnablings();
    editorPanel.check();
    schedule.recalculateChars();
    display.repaint();
  }

  /**
   * For a schedule that is not ASAP, the duration becomes the entries' actual duration plus the
   * last gap, e.g. 4000 + 1000 = 5000 ms.
   */
  public void setLastGap() {
    if( !schedule.isASAP() ) {
      int duration_ms = (int)schedule.getActualDuration_ms(progsched.getPrograms())
                        + editorPanel.getLastGap_ms();
      schedule.putDuration_ms(duration_ms);
      editorPanel.refreshDurationField();
      schedule.recalculateChars();
      display.repaint();
    }
  }


  /**
   * Установка разрывов для всех записей.
   */
  private void setGapColumn() {
    setGapColumnStartingFrom(0);
  }


  /**
   * Установка разрывов для списка программ,
   * начиная со startRow.
   */
  private void setGapColumnStartingFrom(int startRow) {
    // With no entries the end is -1 and nothing is rewritten.
    setGapColumn(startRow, schedule.getNumberOfEntries() - 1);
  }


  /**
   * Установка разрывов для списка программ, начиная со
   * startRow и кончая endRow.
   */
  private void setGapColumn(int startRow, int endRow) {
    // Clamps the end to the last entry, so callers may pass one past it.
    endRow = Math.min(schedule.getNumberOfEntries() - 1, endRow);
    for(int i = startRow; i <= endRow; i++)
      setGapColumn(i);
  }


  /**
   * Установка разрыва перед программой
   * для данной строки.
   */
  private void setGapColumn(int row) {
    // Example: previous offset 1000, previous length 500 and offset 1700 give a gap of 200; row
    // 0's gap is its offset.
    if( row > 0 ) setGap_ms(getOffset_ms(row) - getOffset_ms(row - 1) - getLength_ms(row - 1), row);
    else setGap_ms(getOffset_ms(row), row);
  }


  /**
   * A null or blank gap cell reads as 0; other text is passed to FC.StringToInteger. The cast to
   * String matches what setGap_ms stores.
   */
  private int getGap_ms(int row) {
    String strMs = (String)data[row][columnIndexes[COL_IND_ENTRY_MS_GAP]];
    if( strMs == null )
      return 0;
    strMs = strMs.trim();
    if( strMs.length() == 0 )
      return 0;
    return FC.StringToInteger(strMs);
  }


  private void setGap_ms(int gap_ms, int row) {
    // Stored as text, the same form getGap_ms reads back.
    data[row][columnIndexes[COL_IND_ENTRY_MS_GAP]] = ("" + gap_ms);
  }


  /**
   * Combines the three offset cells: all null gives -1, a blank or null part counts as 0, and any
   * negative part makes the whole result -1. Example: parts 1, 2 and 500 give 60000 + 2000 + 500 =
   * 62500.
   */
  private int getOffset_ms(int row)
  {
    String strMin = (String)data[row][columnIndexes[COL_IND_ENTRY_MIN_OFFSET]];
    String strSec = (String)data[row][columnIndexes[COL_IND_ENTRY_SEC_OFFSET]];
    String strMs  = (String)data[row][columnIndexes[COL_IND_ENTRY_MS_OFFSET]];
    if( strMin == null && strSec == null && strMs == null )
      return -1;

    int min;
    if( strMin == null )
      min = 0;
    else {
      strMin = strMin.trim();
      if( strMin.length() == 0 )
        min = 0;
      else
        min = FC.StringToInteger(strMin);
    }

    int sec;
    if( strSec == null )
      sec = 0;
    else {
      strSec = strSec.trim();
      if( strSec.length() == 0 )
        sec = 0;
      else
        sec = FC.StringToInteger(strSec);
    }

    int ms;
    if( strMs == null )
      ms = 0;
    else {
      strMs = strMs.trim();
      if( strMs.length() == 0 )
        ms = 0;
      else
        ms = FC.StringToInteger(strMs);
    }

    return (min >= 0) && (sec >= 0) && (ms >= 0)  ?
            60000 * min + 1000 * sec +  ms  :   -1;
  }


  /**
   * Splits into ms, sec and min text cells: 62500 gives "500", "2" and "1"; minutes are not
   * capped. For -1 (ASAP), Java's remainder and division write "-1" to ms and "0" to sec and min,
   * so only the ms cell carries the sign.
   */
  private void setOffset_ms(int offset_ms, int row)
  {
    int val;

    val = offset_ms % 1000;
    data[row][columnIndexes[COL_IND_ENTRY_MS_OFFSET]] = "" + val;

    offset_ms /= 1000;
    val = offset_ms % 60;
    data[row][columnIndexes[COL_IND_ENTRY_SEC_OFFSET]] = "" + val;
    offset_ms /= 60;

    data[row][columnIndexes[COL_IND_ENTRY_MIN_OFFSET]] = "" + offset_ms;
  }


  /**
   * Проверка, установлено ли поле duration в строке данных.
   */
  private boolean isDurationSet(int row) {
    // Length cells start as "" and become Integer only through setLength_ms, so the ms cell's type
    // tells whether a length was written.
    return data[row][columnIndexes[COL_IND_PROG_MS_LENGTH]] instanceof Integer;
  }


  /**
   * Rows with no written length count as 0, so empty rows add no time to gap arithmetic.
   */
  private int getLength_ms(int row)
  {
    if( !isDurationSet(row) )
      return 0;

    Integer minObj = (Integer)data[row][columnIndexes[COL_IND_PROG_MIN_LENGTH]];
    Integer secObj = (Integer)data[row][columnIndexes[COL_IND_PROG_SEC_LENGTH]];
    Integer  msObj = (Integer)data[row][columnIndexes[COL_IND_PROG_MS_LENGTH]];
    if( minObj == null && secObj == null && msObj == null )
      return 0;

    int min = minObj != null ? minObj.intValue() : 0;
    int sec = secObj != null ? secObj.intValue() : 0;
    int  ms = msObj  != null ? msObj.intValue()  : 0;

    return 60000 * min + 1000 * sec +  ms;
  }


  /**
   * Same split as setOffset_ms but stored as Integer objects: 90500 gives 500 ms, 30 sec and 1
   * min.
   */
  private void setLength_ms(int length_ms, int row)
  {
    int val;

    val = length_ms % 1000;
    data[row][columnIndexes[COL_IND_PROG_MS_LENGTH]] = new Integer(val);
    length_ms /= 1000;

    val = length_ms % 60;
    data[row][columnIndexes[COL_IND_PROG_SEC_LENGTH]] = new Integer(val);
    length_ms /= 60;

    data[row][columnIndexes[COL_IND_PROG_MIN_LENGTH]] = new Integer(length_ms);
  }


  /**
   * Проверка, является ли данная колонка таблицы
   * столбцом, содержащим величину разрыва между
   * программами.
   */
  private boolean isGapColumn(int column) {
    if( column == columnIndexes[COL_IND_ENTRY_MS_GAP] )
      return true;
    else
      return false;
  }


  /**
   * Проверка, является ли данная колонка таблицы
   * одной из колонок, содержащих смещение начала
   * программы в циклограмме.
   */
  private boolean isOffsetColumn(int column)
  {
    // Any of the three parts counts, since editing minutes, seconds or milliseconds changes the
    // one offset value.
    if( column == columnIndexes[COL_IND_ENTRY_MIN_OFFSET] ||
        column == columnIndexes[COL_IND_ENTRY_SEC_OFFSET] ||
        column == columnIndexes[COL_IND_ENTRY_MS_OFFSET])
      return true;
    else
      return false;
  }


  /**
   * Передвигает все смещения начала в соответствие
   * c непосредственной причинно-следственной зависимостью.
   */
  private void recalculateOffsets() {
    // Rewrites every offset cell from the schedule's actual offsets, then recomputes each gap cell
    // from those offsets and the length cells; the bulk operations call it after changing entries.
    int[][] offsets_ms = schedule.getActualOffsetsDurations_ms(progsched.getPrograms());
    int     entryQty   = schedule.getNumberOfEntries();
    for(int i = 0; i < entryQty; i++)
      setOffset_ms(offsets_ms[i][0], i);
    setGapColumn();
  }


  /**
   * Перестройка смещений расписания после изменения в заданной строке.
   * В автоматическом режиме смещения последующих записей сдвигаются
   * с сохранением разрывов и пересчитывается продолжительность
   * расписания; в ручном режиме обновляется только смещение
   * заданной строки.
   *
   * @param row ряд, где произошло изменение
   * @param off_dur_ms массив смещений и длительностей в расписании
   * @param gapBefore_ms разрыв перед записью в заданном ряду
   * @param gapAfter_ms  разрыв после записи в заданном ряду
   */
  private void recalculateOffset(int row, int[][] off_dur_ms,
                                 int gapBefore_ms, int gapAfter_ms)
  {
    if( editorPanel.isAutoMode() ) {
      int offset_ms;
      offset_ms  = 0;
      // offset_ms starts at the end of the changed row: preceding end plus gapBefore plus the
      // row's length. Example: preceding entry 0..1000, gapBefore 200, length 500 give 1700.
      if( row > 0 ) offset_ms += off_dur_ms[row - 1][0] + off_dur_ms[row - 1][1];
      offset_ms += gapBefore_ms + off_dur_ms[row][1];

      int totEntries = schedule.getNumberOfEntries();
      int lastGap_ms = editorPanel.getLastGap_ms();
      // Continuing the example: with gapAfter 100 the next fixed entry starts at 1800 and, with
      // length 300, offset_ms becomes 2100. ASAP entries keep -1 but their length still advances
      // the running end.
      for(int i = row + 1; i < totEntries; i++)
      {
        ScheduleEntry entry = schedule.getEntry(i);
        if( !entry.isASAP() ) {
          // Only the first following entry takes gapAfter; later ones keep the gap they had in
          // off_dur_ms.
          if( i > row + 1 )
            offset_ms += off_dur_ms[i][0] - off_dur_ms[i - 1][0] - off_dur_ms[i - 1][1];
          else
            offset_ms += gapAfter_ms;
          if( offset_ms < 0 ) offset_ms = 0;
          entry.putOffset(offset_ms);
        }
        offset_ms += off_dur_ms[i][1];
      }

      // Пересчет продолжительности расписания
      if( !schedule.isASAP() && totEntries > 0 ) {
        // The new duration is the end of the last entry plus the last gap, or plus gapAfter when
        // the changed row is itself last, which keeps the tail gap the caller measured; an ASAP
        // schedule keeps its duration.
        int duration;
        if( row < totEntries - 1 )
          duration = offset_ms + lastGap_ms;
        else
          duration = offset_ms + gapAfter_ms;
        if( duration < 0 ) duration = 0;
        schedule.putDuration_ms(duration);
      }

      // Rewrites the shown offsets and gaps from row onward from the updated schedule and
      // refreshes the panel.
      refresh(row);
    }
    else {
      // Обновляем смещение в одной строке
      refreshOffset(row);
    }
  }


  /**
   * Непрерывное перепрограммирование всех смещений.
   */
  private void refreshAllOffsets()
  {
    int entryQty   = schedule.getNumberOfEntries();
    // An empty schedule has no offsets to rewrite.
    if( entryQty == 0 )
      return;
    refreshOffsets(0, entryQty - 1);
  }


  /**
   * Перепрограммирование смещения
   * в данной строке.
   */
  private void refreshOffset(int index) {
    refreshOffsets(index, index);
  }


  /**
   * Непрерывное перепрограммирование смещений
   * начиная с данного
   */
  private void refreshOffsets(int startIndex) {
    refreshOffsets(startIndex, schedule.getNumberOfEntries() - 1);
  }


  /**
   * Непрерывное перепрограммирование смещений
   * от и до заданных включительно.
   */
  private void refreshOffsets(int startIndex, int endIndex)
  {
    int entriesQty = schedule.getNumberOfEntries();
    if( entriesQty == 0 )
      return;

    int start = startIndex;
    // The seed is the previous row's shown offset, or for row 0 the actual offset of entry 0; each
    // getActualOffset_ms call then takes the preceding offset and yields this entry's one.
    int offset_ms = startIndex > 0 ?
      getOffset_ms(startIndex - 1)
      : schedule.getActualOffset_ms(progsched.getPrograms(), 0);
    offset_ms = schedule.getActualOffset_ms(progsched.getPrograms(), startIndex, offset_ms);
    setOffset_ms(offset_ms, startIndex++);

    while( startIndex <= endIndex ) {
      offset_ms = schedule.getActualOffset_ms(progsched.getPrograms(), startIndex, offset_ms);
      setOffset_ms(offset_ms, startIndex++);
    }
    // Последовательность ASAP-записей продолжает корректироваться
    while( startIndex < entriesQty && schedule.isASAP(startIndex) ) {
      offset_ms = schedule.getActualOffset_ms(progsched.getPrograms(), startIndex, offset_ms);
      setOffset_ms(offset_ms, startIndex++);
    }

    // Gaps are rewritten from the first changed row to one row past the range, since that row has
    // a new predecessor; setGapColumn clamps the end to the last entry.
    setGapColumn(start, Math.min(endIndex + 1, entriesQty));
  }


  /**
   * Возвращает индекс (начиная с 0) выделенной программы,
   * если таковая есть, и -1 в противоположном случае.
   */
  public int getSelectedRow() { return table.getSelectedRow(); }


  public boolean delete() { return delete(table.getSelectedRow()); }


  /**
   * Удаляет выделенную запись из расписания со всеми
   * вытекающими из этого организационными последствиями.
   *
   * @return признак того, что действительно некоторая непустая
   *         запись была удалена
   */
  public boolean delete(int row)
  {
    boolean deleted = false;
    int numberOfEntries = schedule.getNumberOfEntries();
    // A row past the entries, including blank filler, deletes nothing.
    if( row >= numberOfEntries )
      return deleted;

    int[][] off_dur_ms = null;
    boolean     autoMode = editorPanel.isAutoMode();
    boolean     notEmpty = schedule.getProgNumber(row) > 0;
    AllPrograms programs = progsched.getPrograms();
    int    initialGap_ms = editorPanel.getInitialGap_ms();
    int      lastGap_ms = editorPanel.getLastGap_ms();
    int gapBefore_ms = 0;
    int gapAfter_ms = 0;
    int      offset_ms = 0;
    // In auto mode removing a filled entry closes the schedule up: the following entry takes its
    // place and keeps the gap that preceded it, while a removed row 0 leaves the initial gap.
    if( notEmpty && autoMode ) {
      off_dur_ms = new int[numberOfEntries][];
      schedule.fillActualOffsetsDurations_ms(off_dur_ms, programs);
      if( row < numberOfEntries - 1 ) {
        if( row > 0 ) {
          // Example: entries at 0..1000, 1500..2000 and 2200..2500 with duration 3000; deleting
          // row 1 gives gapBefore 2200 - 1500 - 500 = 200 and a new offset 0 + 1000 + 200 = 1200
          // for the former third entry.
          gapBefore_ms = off_dur_ms[row + 1][0] - off_dur_ms[row][0]
                            - off_dur_ms[row][1];
          offset_ms  = off_dur_ms[row - 1][0] + off_dur_ms[row - 1][1] + gapBefore_ms;
          if( offset_ms < 0 ) offset_ms = 0;
        }
        else
        {
          gapBefore_ms = initialGap_ms;
          offset_ms   = initialGap_ms;
        }
        // gapAfter is the gap behind the entry that moves up; when that entry is the last one of a
        // fixed-duration schedule it is the tail up to the duration, 3000 - 2200 - 300 = 500 in
        // the example.
        if( row < numberOfEntries - 2 )
          gapAfter_ms = off_dur_ms[row + 2][0] - off_dur_ms[row + 1][0]
                           - off_dur_ms[row + 1][1];
        else if( row == numberOfEntries - 2 && !schedule.isASAP() )
          gapAfter_ms = (int)schedule.getDuration_ms(programs)
                         - off_dur_ms[numberOfEntries - 1][0]
                           - off_dur_ms[numberOfEntries - 1][1];
        // Shifts the slots up one so indices match the schedule after deletion.
        System.arraycopy(off_dur_ms, row + 1, off_dur_ms, row, numberOfEntries - row - 1);
      }
    }
    numberOfEntries--;

    schedule.deleteEntry(row);
    if( notEmpty ) deleted = true;
    // The bottom row freed by the shift is cleared.
    setEmptyRow(numberOfEntries);

    if( notEmpty && autoMode ) {
      // The last entry was removed: duration becomes the new last end plus the last gap, or the
      // initial gap when no entries remain.
      if( row == numberOfEntries ) {
        if( !schedule.isASAP() ) {
          if( numberOfEntries > 0 )
            schedule.putDuration_ms(off_dur_ms[numberOfEntries - 1][0]
                                    + off_dur_ms[numberOfEntries - 1][1] + lastGap_ms);
          else
            schedule.putDuration_ms(initialGap_ms);
        }
      }
      else {
        // In the example recalculateOffset(1, off_dur_ms, 200, 500) gives an end of 1000 + 200 +
        // 300 = 1500 and a duration of 2000, i.e. 1000 ms less: the removed length of 500 and the
        // 500 gap before it.
        schedule.getEntry(row).putOffset(offset_ms);
        recalculateOffset(row, off_dur_ms, gapBefore_ms, gapAfter_ms);
      }
    }
    // Rows from the deleted one down now hold the shifted entries and are redrawn.
    for(int k = row; k < schedule.getNumberOfEntries(); k++)
      updateRow(k, schedule.getEntry(k), false);

    // Если взято удаление последней строки, возможно,
    // придется выделение строки переставить на предыдущую.
    if( row == schedule.getNumberOfEntries() && row > 0 ) {
      table.setRowSelectionInterval(row - 1, row - 1);
      Util.keepRowVisible(row - 1, getViewport(), table);
    }

    // Trailing empty entries are dropped before the final refresh recomputes offsets from row 0.
    deleteEmptyTail();
    refresh();

    return deleted;
  }


  /**
   * Удаляет терминальные пустые строки, если такие имеются.
   */
  private void deleteEmptyTail()
  {
    int row = schedule.getNumberOfEntries() - 1;
    int initRow = row;
    // Removes empty entries from the end only; empty entries between filled ones stay.
    while( row >= 0 && schedule.getProgNumber(row) == 0 ) {
      schedule.deleteEntry(row);
      setEmptyRow(row);
      row--;
    }
    if( row < initRow ) {
      int selectedRow = table.getSelectedRow();
      // If the selection now lies past the entries it moves to the last remaining entry, or row 0.
      if( selectedRow >= schedule.getNumberOfEntries() ) {
        selectedRow = Math.max(schedule.getNumberOfEntries() - 1, 0);
        table.setRowSelectionInterval(selectedRow, selectedRow);
      }
    }
  }


  /**
   * Вернуть число записей с ненулевым номером программы,
   * или 0, если расписание не проинициализировано.
   */
  public int getNumberOfNotEmptyEntries()
  {
    if( schedule == null )
      return 0;

    int numberOfEntries = schedule.getNumberOfEntries();
    // Starts at the entry count and subtracts one per entry with program 0.
    int numberOfNotEmptyEntries = numberOfEntries;
    for(int i = 0; i < numberOfEntries; i++)
      if( schedule.getProgNumber(i) == 0 )
        numberOfNotEmptyEntries--;

    return numberOfNotEmptyEntries;
  }


  /**
   * Запоминание записи в блоке обмена.
   */
  public void copy(){
    int selRow = table.getSelectedRow();
    if( selRow >= 0 && selRow < schedule.getNumberOfEntries() ) {
      // Keeps a clone rather than the schedule's entry object.
      entryToPaste = schedule.getEntry(selRow).clone();
    }
  }


  /**
   * Вставка записи из блока обмена в выделенную строку
   * вместо имеющейся там записи.
   */
  public void paste(){
    int selRow = table.getSelectedRow();
    if( entryToPaste != null ) {
      // Вставляется клон, чтобы запись в блоке обмена оставалась неизменной
      ScheduleEntry entry = entryToPaste.clone();

      int numberOfEntries = schedule.getNumberOfEntries();
      // Past the end: empty entries pad the schedule up to the selected row, then the pasted entry
      // is appended there.
      if( selRow >= numberOfEntries ) {
        while( schedule.getNumberOfEntries() < selRow ) {
          ScheduleEntry emptyEntry
            = new ScheduleEntry(0, -1);
          schedule.addEntry(emptyEntry);
          updateRow(schedule.getNumberOfEntries() - 1, emptyEntry, false);
        }
        schedule.addEntry(entry);
      }
      else {
        // Inside: the entry is removed and the clone is inserted after selRow - 1, the same
        // after-index convention addBlankAfter uses, so it lands at selRow.
        schedule.deleteEntry(selRow);
        schedule.addEntry(entry, selRow - 1);
      }

      updateRow(selRow, entry, true);
      // Full refresh recomputes shown offsets and gaps from row 0.
      refresh();
    }
  }


  /**
   * Добавление пустой строки перед строкой с выделенной программой.
   */
  public void addEmptyRowBefore(){
    int selRow = table.getSelectedRow();
    // Inserting after selRow - 1 puts the blank at the selected row and pushes the selected entry
    // down.
    if( selRow < schedule.getNumberOfEntries() ) {
      addBlankAfter(selRow - 1);

      // Indirect consequences
      editorPanel.refreshDurationField();
      editorPanel.check();
      repaint();
      schedule.recalculateChars();
      display.repaint();
    }
  }


  /**
   * Добавление пустой строки после строки с выделенной программой.
   */
  public void addEmptyRowAfter(){
    int selRow = table.getSelectedRow();
    // Not offered on the last entry; the selection moves onto the new blank row.
    if( selRow < schedule.getNumberOfEntries() - 1 ) {
      addBlankAfter(selRow);
      table.setRowSelectionInterval(selRow + 1, selRow + 1);

      // Indirect consequences
      editorPanel.refreshDurationField();
      editorPanel.check();
      repaint();
      schedule.recalculateChars();
      display.repaint();
    }
  }


  /**
   * В расписании после записи с указанным номером
   * добавляется пустая строка.
   */
  private void addBlankAfter(int row)
  {
    ScheduleEntry emptyEntry = new ScheduleEntry(0, -1);
    // row++ passes the old index and leaves row pointing at the new blank.
    schedule.addEntry(emptyEntry, row++);
    int startIndex = row;
    for(; row < schedule.getNumberOfEntries(); row++)
      updateRow(row, schedule.getEntry(row), false);
    // Offsets are recomputed from the blank onward; the blank's shown offset follows its
    // predecessor.
    refreshOffsets(startIndex);
  }


  /**
   * Комплексное изменение.
   */
  public void refresh() {
    // Unlike refresh(int), this also calls schedule.recalculateChars.
    refresh(0);

    // Indirect consequences
    editorPanel.refreshDurationField();
    editorPanel.check();
    repaint();
    schedule.recalculateChars();
    display.repaint();
  }


  /**
   * Комплексное изменение, начиная с указанной строки.
   */
  public void refresh(int startRow)
  {
    // Recomputes shown offsets and gaps from startRow to the end without touching the schedule
    // entries.
    refreshOffsets(startRow);

    // Indirect consequences
    editorPanel.refreshDurationField();
    editorPanel.check();
    repaint();
    display.repaint();
  }


  /**
   * Добавляет в конец расписания numCopies копий всех его записей.
   */
  public boolean cloneEntries(int numCopies){
    if( numCopies == 0 ) return false;
    int originalNumEntries = schedule.getNumberOfEntries();
    if( originalNumEntries == 0 ) return false;

    boolean overfillSchedule = false; // Признак попытки переполнить расписание
    int originalDuration_ms = schedule.getDuration();
    // A stored duration of 0 marks an ASAP schedule, whose length is then taken from its actual
    // entries.
    boolean asapSchedule = originalDuration_ms == 0;

    // Если ASAP-расписание, придется вычислить его действительную длительность
    if( asapSchedule )
      originalDuration_ms = (int)schedule.getActualDuration_ms(progsched.getPrograms());

    for(int i = 0; i < numCopies; i++) {
      for(int j = 0; j < originalNumEntries; j++) {
        // The break leaves only the inner loop; each later copy breaks at once because the count
        // stays at MAX_ENTRIES.
        if( schedule.getNumberOfEntries() == MAX_ENTRIES ) {
          overfillSchedule = true;
          break;
        }
        ScheduleEntry entryCopy = schedule.getEntry(j).clone();
        ScheduleEntryPar entryPar = entryCopy.getPar();
        // In a fixed-duration schedule an ASAP first entry is pinned to 0 in the copy, so each
        // copy starts exactly at a multiple of the duration.
        if( j == 0 && entryPar.offset_ms == -1 && !asapSchedule )
          entryPar.offset_ms = 0;
        // Example: duration 5000 and an entry at 1200 give 6200 in the first copy (i = 0) and
        // 11200 in the second; ASAP entries keep -1.
        if( entryPar.offset_ms != -1 )
          entryPar.offset_ms += (i + 1) * originalDuration_ms;
        entryCopy.put(entryPar);
        schedule.addEntry(entryCopy);
        updateRow(schedule.getNumberOfEntries() - 1, entryCopy, false);
        // Shown offsets and gaps are recomputed after each appended entry.
        recalculateOffsets();
      }
    }

    // Example: duration 5000 with 2 copies becomes 15000; an ASAP schedule keeps duration 0.
    if( !asapSchedule )
      schedule.putDuration_ms(originalDuration_ms * (numCopies + 1));

    // Indirect consequences
    editorPanel.refreshDurationField();
    editorPanel.check();
    repaint();
    schedule.recalculateChars();
    display.repaint();

    if( overfillSchedule )
      Util.showWarn("Cloning operation exceeded maximum available schedule entries");

    return true;
  }


  /**
   * Сдвигает смещения записей, начиная с выделенной, на shift_ms.
   */
  public boolean shiftEntries(int shift_ms){
    if( shift_ms == 0 ) return false;
    int numEntries = schedule.getNumberOfEntries();
    if( numEntries == 0 ) return false;

    int currentRow = table.getSelectedRow();
    ScheduleEntry entry;
    ScheduleEntryPar entryPar;
    // Starts at the selected row; fixed offsets move by shift_ms, e.g. 2000 with -500 becomes
    // 1500, while ASAP entries keep -1.
    for(int i = currentRow; i < numEntries; i++) {
      entry =schedule.getEntry(i);
      entryPar = entry.getPar();
      if( entryPar.offset_ms != -1 )
        entryPar.offset_ms += shift_ms;
      entry.put(entryPar);
      updateRow(i, entry, false);
    }
    int originalDuration_ms = schedule.getDuration();
    // A zero duration marks an ASAP schedule and stays 0; otherwise the duration changes by the
    // same shift.
    if( originalDuration_ms != 0 ) {
      schedule.putDuration_ms(originalDuration_ms + shift_ms);
      editorPanel.refreshDurationField();
    }

    recalculateOffsets();
    editorPanel.check();
    repaint();
    schedule.recalculateChars();
    display.repaint();

    return true;
  }


  /**
   * Заменяет номер программы programFrom на programTo
   * в записях, начиная с выделенной.
   */
  public boolean changeProgramNumber(int programFrom, int programTo){
    // Program 0 marks empty entries, so neither side may be 0.
    if( programFrom == 0 || programTo == 0 ) return false;
    int numEntries = schedule.getNumberOfEntries();
    if( numEntries == 0 ) return false;

    int currentRow = table.getSelectedRow();
    ScheduleEntry entry;
    ScheduleEntryPar entryPar;
    for(int i = currentRow; i < numEntries; i++) {
      entry = schedule.getEntry(i);
      entryPar = entry.getPar();
      if( entryPar.progNumber == programFrom ) {
        entryPar.progNumber = programTo;
        entry.put(entryPar);
      }
      // Every row from the selection on is redrawn, changed or not, so labels, lengths and authors
      // follow the new program.
      updateRow(i, entry, false);
    }
    // New programs can have new lengths, so all offsets and gaps are rebuilt.
    recalculateOffsets();
    editorPanel.check();
    repaint();
    schedule.recalculateChars();
    display.repaint();

    return true;
  }


  /**
   * Перемещает выделение на строку выше, если такая имеется.
   */
  public void moveUp()
  {
    int currentRow = table.getSelectedRow();

    if( currentRow > 0 ) {
      table.setRowSelectionInterval(currentRow - 1, currentRow - 1);
      Util.keepRowVisible(currentRow - 1, getViewport(), table);
    }
  }


  /**
   * Перемещает выделение на строку ниже, если такая имеется.
   */
  public void moveDown()
  {
    int currentRow = table.getSelectedRow();

    // The bound is MAX_ENTRIES, not the entry count, so the selection can reach blank filler rows
    // where new programs are entered.
    if( currentRow < MAX_ENTRIES - 1 ) {
      table.setRowSelectionInterval(currentRow + 1, currentRow + 1);
      Util.keepRowVisible(currentRow + 1, getViewport(), table);
    }
  }


  /**
   * Переход на первую программу списка.
   */
  public void moveToStart()
  {
    int currentRow = 0;

    table.setRowSelectionInterval(currentRow, currentRow);
    Util.keepRowVisible(currentRow, getViewport(), table);
  }


  /**
   * Переход на последнюю программу списка
   */
  public void moveToEnd()
  {
    // Last entry, or row 0 when the schedule is empty.
    int currentRow = Math.max(schedule.getNumberOfEntries() - 1, 0);

    table.setRowSelectionInterval(currentRow, currentRow);
    Util.keepRowVisible(currentRow, getViewport(), table);
  }


  /**
   * Сдвигает курсор на страничку вверх.
   */
  public void movePageUp() {
    Util.movePageUp(getViewport(), table);
  }


  /**
   * Сдвигает курсор на страничку вниз.
   */
  public void movePageDown() {
    Util.movePageDown(getViewport(), table);
  }


  public void keyTyped(KeyEvent e){}


  public void keyPressed(KeyEvent e){
    int key = e.getKeyCode();
    // Up, Down, Page Up and Page Down are always consumed; Home and End act only when Ctrl is the
    // sole modifier, since getModifiersEx must equal CTRL_DOWN_MASK exactly, so Ctrl+Shift+Home
    // does nothing here.
    switch ( key ) {
      case KeyEvent.VK_UP:
        moveUp();
        e.consume();
        break;
      case KeyEvent.VK_DOWN:
        moveDown();
        e.consume();
        break;
      case KeyEvent.VK_HOME:
        if(e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK){
            moveToStart();
            e.consume();
        }
        break;
      case KeyEvent.VK_END:
        if(e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK){
              moveToEnd();
              e.consume();
          }
          break;
      case KeyEvent.VK_PAGE_UP:
        movePageUp();
        e.consume();
        break;
      case KeyEvent.VK_PAGE_DOWN:
        movePageDown();
        e.consume();
        break;

      default:
    }
  }

  public void keyReleased(KeyEvent e) {}

  /**
   * Инициализация списков, когда программа еще не изменена.
   */
  private void initList()
  {
    // Raw COL_IND indices are used here, which equal the view indices while all columns are
    // active. The row-number cell is built from AllPrograms.indexToNumber(i) and WD.
    for( int i = 0; i < MAX_ENTRIES; i++ ) {
      data[i][COL_IND_ENTRY_NUMBER    ] = FC.padLeft(FC.IntegerToString(AllPrograms.indexToNumber(i)), WD, '0');
      data[i][COL_IND_PROG_NUMBER     ] = "";
      // Empty rows default to ASAP; length cells get "" so isDurationSet reports no length.
      data[i][COL_IND_OFFSET_ASAP     ] = new Boolean(true);
      data[i][COL_IND_ENTRY_MS_GAP    ] = "";
      data[i][COL_IND_ENTRY_MIN_OFFSET] = "";
      data[i][COL_IND_ENTRY_SEC_OFFSET] = "";
      data[i][COL_IND_ENTRY_MS_OFFSET ] = "";
      data[i][COL_IND_PROG_MIN_LENGTH ] = "";
      data[i][COL_IND_PROG_SEC_LENGTH ] = "";
      data[i][COL_IND_PROG_MS_LENGTH  ] = "";
      data[i][COL_IND_PROG_AUTHOR     ] = "";
    }
  }


  /**
   * Вспомагательное переинициализирование данных заданной строки
   * таблицы, по готовой информации записи.
   * (номер, offset, length, author). Устаревшая информация
   * данных вытирается.
   */
  private void updateRow(int row, ScheduleEntry entry, boolean doNotSetProgNumber) {
    // Program 0 means an empty entry, so the row is cleared instead.
    int progNumber = entry.getProgNumber();
    if( progNumber == 0 )
      setEmptyRow(row);
    else {
      int progIndex = AllPrograms.numberToIndex(progNumber);
      AbstractProgram  program  = progsched.getPrograms().getProgram(progIndex);
      AuthorTag        authorTag= progsched.getPrograms().getAuthorTag(progIndex);

      // The flag lets tableChanged keep the label the combo box has just written.
      if( !doNotSetProgNumber ) {
        data[row][columnIndexes[COL_IND_PROG_NUMBER ]] = programNameForTable(progNumber, authorTag.getTitle());
      }
      int offset = (int)entry.getOffset(U_ms.get());
      // An offset of -1 means ASAP and is shown by the checkbox.
      data[row][columnIndexes[COL_IND_OFFSET_ASAP ]] = new Boolean(offset == -1);
      setOffset_ms(offset, row);
      // Length comes from the program, not from the entry.
      setLength_ms((int)program.getDuration(U_ms.get()), row);
      data[row][columnIndexes[COL_IND_PROG_AUTHOR ]] = authorTag.getAuthor();
    }
  } // end update data


  /**
   * Сформировать подпись для строки информации о
   * программе table-зоны редактирования.
   */
  private String programNameForTable(int progNumber, String title) {
    // Label is "P", the number text sized by PWD, a space and the title; getProgNumber reads the
    // number back from characters 1 to 3.
    return "P" + FC.padLeft(FC.IntegerToString(progNumber), PWD, '0') + " " + title;
  }


  /**
   * Стирание информации о программе в заданной строке таблицы.
   */
  private void setEmptyRow(int row)
  {
    data[row][columnIndexes[COL_IND_PROG_NUMBER     ]] = "";
    data[row][columnIndexes[COL_IND_OFFSET_ASAP     ]] = new Boolean(true);
    data[row][columnIndexes[COL_IND_ENTRY_MS_GAP    ]] = "";
    data[row][columnIndexes[COL_IND_ENTRY_MIN_OFFSET]] = "";
    data[row][columnIndexes[COL_IND_ENTRY_SEC_OFFSET]] = "";
    data[row][columnIndexes[COL_IND_ENTRY_MS_OFFSET ]] = "";
    data[row][columnIndexes[COL_IND_PROG_MIN_LENGTH ]] = "";
    data[row][columnIndexes[COL_IND_PROG_SEC_LENGTH ]] = "";
    data[row][columnIndexes[COL_IND_PROG_MS_LENGTH  ]] = "";
    data[row][columnIndexes[COL_IND_PROG_AUTHOR     ]] = "";
  }


  /**
   * Проверка, содержит ли данная строка таблицы
   * фиктивную или реальную информацию циклограммы.
   */
  private boolean isEmptyRow(int row) {
    if( getProgNumber(row) == 0 )
      return true;
    else
      return false;
  }


  /**
   * Считывает номер программы из подписи вида "Pnnn ..."
   * в данной строке таблицы и возвращает его.
   * Если в данной строке таблицы дана фиктивная информация,
   * возвращается 0.
   */
  private int getProgNumber(int row)
  {
    // A null cell counts as program 0.
    String pnStr = (String)data[row][columnIndexes[COL_IND_PROG_NUMBER]];
    if( pnStr == null )
      return 0;

    pnStr.trim();
    // A label shorter than four characters, such as the "" of an empty row, yields 0; otherwise
    // characters 1 to 3, just after the leading "P", are passed to FC.StringToInteger.
    if( pnStr.length() < 4 ) return 0;
    else return  FC.StringToInteger(pnStr.substring(1, 4));
  }


  public void refreshProgramComboBox()
  {
    // Lists only non-empty program slots, in index order; it has to be called again after the
    // program set changes.
    programNumberComboBox.removeAllItems();
    for(int i = 0; i < AllPrograms.MAX_ITEMS; i++)
      if( !progsched.getPrograms().isEmpty(i) )
        programNumberComboBox.addItem(programNameForTable(AllPrograms.indexToNumber(i)
                                                         , progsched.getPrograms().getAuthorTag(i).getTitle()));
  }


  /**
   * Удаление всех записей с нулевым номером программы.
   */
  public void clean() {
    // The index advances only when a row is kept, because delete shifts the next entry into the
    // same index; the bound is reread each pass as delete and its tail cleanup shrink the
    // schedule.
    for(int row = 0; row < schedule.getNumberOfEntries();)
      if( schedule.getEntry(row).getProgNumber() == 0 )
        delete(row);
      else
        row++;
  }


  /**
   * Обработчик движения мыши над таблицей.
   * Если содержимое ячейки под курсором в ней не помещается,
   * устанавливается тултип с полным содержимым.
   */
  private void mouseMovedOverTable(MouseEvent e)
  {
    int col = table.columnAtPoint(e.getPoint());
    int row = table.rowAtPoint(e.getPoint());
    if( col == -1 || row == -1 ) return;  // Cursor outside the table
    Rectangle rect = table.getCellRect(row, col, false);
    TableCellRenderer renderer = table.getCellRenderer(row, col);
    // prepareRenderer returns the component configured with this cell's text and font.
    Component component = table.prepareRenderer(renderer, row, col);

    if( component != null ) {
      if( component instanceof JLabel ) {
        JLabel label = (JLabel)component;
        String val = label.getText();
        // A tooltip is set when the text is wider than the cell minus 2 pixels, and cleared
        // otherwise.
        if( val != null && (label.getFontMetrics(label.getFont()).stringWidth(val) > rect.getWidth() - 2d) )
          label.setToolTipText(val);
        else
          label.setToolTipText(null);
      }
    }
  }


  /**
   * Задание правил расцветки таблицы.
   */
  private void setupColorRenderer(JTable table)
  {
    // Each class gets its own renderer instance.
    table.setDefaultRenderer(String.class, new DefaultScheduleEntriesTableRenderer());
    table.setDefaultRenderer(Integer.class, new DefaultScheduleEntriesTableRenderer());
  }


  /**
   * Смешение двух цветов с весами 2 и 1.
   */
  private Color mixColors(Color color1, Color color2){
    // Example: (240, 240, 240) mixed with (0, 0, 255) gives (160, 160, 245).
    return mixColors(color1, color2, 2, 1);
  }


  private boolean isNumericalColumn(int col){
    // Compares class names, so it is true for the Integer-declared gap, offset and length columns.
    return COLUMN_CLASS[globalIndexes[col]].getName().equals(Integer.class.getName());
  }


  /**
   * Each channel is the weighted mean, truncated to int.
   */
  private Color mixColors(Color color1, Color color2, double weight1, double weight2){
    int red1 = color1.getRed();
    int green1 = color1.getGreen();
    int blue1 = color1.getBlue();
    int red2 = color2.getRed();
    int green2 = color2.getGreen();
    int blue2 = color2.getBlue();
    double sumWeight = weight1 + weight2;
    return new Color((int)((weight1 * red1 + weight2 * red2) / sumWeight),
                     (int)((weight1 * green1 + weight2 * green2) / sumWeight),
                     (int)((weight1 * blue1 + weight2 * blue2) / sumWeight));
  }


  private class DefaultScheduleEntriesTableRenderer extends DefaultTableCellRenderer
  {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column){

      // The superclass call sets text and the selection colours, which the code below then
      // adjusts.
      Component component
        = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      JLabel label = (JLabel)component;
      // Numeric columns are right-aligned, others left-aligned.
      if( isNumericalColumn(column) )
        label.setHorizontalAlignment(SwingConstants.RIGHT);
      else
        label.setHorizontalAlignment(SwingConstants.LEFT);
      // Cells the model refuses are drawn grey; a selected grey cell mixes the grey with the
      // selection colour at weights 2 and 1.
      if( !table.isCellEditable(row, column) ){
        component.setForeground(NOT_EDITABLE_FG_COLOR);
        Color bg = NOT_EDITABLE_BG_COLOR;
        if( isSelected )
          bg = mixColors(NOT_EDITABLE_BG_COLOR, component.getBackground());
        component.setBackground(bg);
        if( hasFocus ) {
          // The focus border is replaced by an empty border of the same insets, so no focus frame
          // shows and the text does not move.
          Insets insets = label.getBorder().getBorderInsets(label);
          label.setBorder(new EmptyBorder(insets));
        }
      }
      else {
        // Editable cells are black on white unless selected, where the superclass's selection
        // background is kept.
        component.setForeground(EDITABLE_FG_COLOR);
        if( !isSelected )
          component.setBackground(EDITABLE_BG_COLOR);
      }

      return component;
    }


  } // end private class DefaultScheduleEntriesTableRenderer


  private class ASAPColumnRenderer implements TableCellRenderer
  {

    public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column
    ){
      // Reuses the table's default Boolean renderer, which draws a checkbox.
      Component component =
        table.getDefaultRenderer(Boolean.class)
          .getTableCellRendererComponent(
            table, value, isSelected, hasFocus, row, column
          );
      JComponent comp = (JComponent)component;

      if( !table.isCellEditable(row, column) ){
        // A disabled checkbox marks a cell the model refuses, e.g. an idle schedule or an empty
        // row.
        component.setEnabled(false);
        if( hasFocus ){
          // The border is removed so no focus frame appears on a cell that cannot be edited.
          comp.setBorder(null);
        }
        Color bg = NOT_EDITABLE_BG_COLOR;
        if( isSelected )
          bg = mixColors(NOT_EDITABLE_BG_COLOR, component.getBackground());

        component.setBackground(bg);
      }
      else {
        component.setEnabled(true);
        if( !isSelected )
          component.setBackground(EDITABLE_BG_COLOR);
      }

      return component;
    }


  } // end class private ASAPColumnRenderer


} // end class ScheduleEditorMainTable
