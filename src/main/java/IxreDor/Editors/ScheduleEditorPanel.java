/*
 * Edits one schedule of the PROGSCHED as a working copy held by ScheduleEditorMainTable, with a
 * ScheduleEditorMainDisplay time line below it. setSchedule derives the three gap fields from the
 * schedule's actual offsets, clones it into the table and refreshes the duration controls, the
 * check message and the drawing; accept writes the copy back to the hot slot and
 * isObjectInEditorChanged compares them. The gap and duration fields feed the table's
 * automatic-offset and gap commands, and the command buttons act only on a writable PROGSCHED with
 * a schedule that isn't idle.
 */
package IxreDor.Editors;

import General.FC;
import General.PosIntegerField;

import IxreDor.Const;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.ProgSched;
import IxreDor.Data.Schedule.Schedule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Editor of one schedule: its entries table (a working copy of the hot slot's schedule), a
 * drawing of its time line, its duration and the gaps used for automatic offsets, and the entry
 * commands.
 */
public class ScheduleEditorPanel extends JPanel {
  /**
   * Lower bound used when switching ASAP off: the shortest interpulse period from Const, turned
   * from microseconds into milliseconds by integer division.
   */
  private static final int SHORTEST_IPP_MS = Const.getShortestInterpulsePeriod_us() / 1000;

  private ProgSched progsched;
  JCheckBox ckbASAP = new JCheckBox("ASAP schedule");
  JCheckBox ckbAuto = new JCheckBox("Auto offsets", true);
  PosIntegerField txtInitialGap = gapField();
  PosIntegerField txtBetweenGap = gapField();
  PosIntegerField txtLastGap = gapField();
  private PosIntegerField txtDuration = gapField();
  private JButton btnLastGap = new JButton("End + last gap");
  private JLabel lblNumber = new JLabel("Schedule #");
  private JLabel lblError = new JLabel(" ");
  private JPanel commands = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
  /**
   * Created by its field initializer, so it exists before the table that is handed it in the
   * constructor.
   */
  private ScheduleEditorMainDisplay display = new ScheduleEditorMainDisplay(this);
  private ScheduleEditorMainTable table;

  public ScheduleEditorPanel(ProgSched progsched) {
    super(new BorderLayout());
    this.progsched = progsched;
    // The table gets this panel and the display, so it can read the gap fields and repaint the
    // time line.
    table = new ScheduleEditorMainTable(this, display);
    JPanel gaps = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    gaps.add(lblNumber);
    gaps.add(ckbAuto);
    gaps.add(new JLabel("Gaps, ms: initial"));
    gaps.add(txtInitialGap);
    gaps.add(new JLabel("between"));
    gaps.add(txtBetweenGap);
    gaps.add(new JLabel("last"));
    gaps.add(txtLastGap);
    JPanel duration = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    duration.add(ckbASAP);
    duration.add(new JLabel("Duration, ms"));
    duration.add(txtDuration);
    duration.add(btnLastGap);
    ckbASAP.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Schedule schedule = table.getSchedule();
        // Turning ASAP on sets duration 0; turning it off sets the actual duration plus the last
        // gap, at least SHORTEST_IPP_MS. Example: actual 1200 ms and last gap 300 ms give 1500 ms.
        schedule.putDuration_ms(ckbASAP.isSelected() ? 0 : Math.max(SHORTEST_IPP_MS,
            (int)schedule.getActualDuration_ms(ScheduleEditorPanel.this.progsched.getPrograms()) + getLastGap_ms()));
        table.refresh();
        setDurationButtonsEnablings();
      }
    });
    txtDuration.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only a positive typed value is stored; 0 or blank leaves the duration as it was, yet the
        // table is refreshed either way.
        if (getInt(txtDuration) > 0) table.getSchedule().putDuration_ms(getInt(txtDuration));
        table.refresh();
      }
    });
    btnLastGap.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // After the table sets the last gap, the error label is checked again.
        table.setLastGap();
        check();
      }
    });
    // These numbers are the case labels of runCommand; 8 (Gap) is handled by its default branch.
    addCommand("Delete", 0);
    addCommand("Copy", 1);
    addCommand("Paste", 2);
    addCommand("Insert", 3);
    addCommand("Clone...", 4);
    addCommand("Shift...", 5);
    addCommand("Change P#...", 6);
    addCommand("Clean", 7);
    addCommand("Gap", 8);
    lblError.setForeground(Color.RED);
    JPanel north = new JPanel(new GridLayout(3, 1));
    north.add(gaps);
    north.add(duration);
    north.add(commands);
    JPanel south = new JPanel(new BorderLayout());
    south.add(display, BorderLayout.CENTER);
    south.add(lblError, BorderLayout.SOUTH);
    add(north, BorderLayout.NORTH);
    add(table, BorderLayout.CENTER);
    add(south, BorderLayout.SOUTH);
  }

  /**
   * Gap fields start at "0", so getInt reads 0 before any schedule is shown.
   */
  private static PosIntegerField gapField() {
    PosIntegerField field = new PosIntegerField();
    field.setColumns(6);
    field.setText("0");
    return field;
  }

  private static int getInt(PosIntegerField field) {
    String text = field.getText().trim();
    // Blank text reads as 0.
    return text.length() == 0 ? 0 : FC.StringToInteger(text);
  }

  private void addCommand(String name, final int command) {
    JButton button = new JButton(name);
    button.setMargin(new java.awt.Insets(1, 4, 1, 4));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        runCommand(command);
      }
    });
    commands.add(button);
  }

  /** Runs an entry command of the command buttons on the entries table. */
  private void runCommand(int command) {
    // A read-only PROGSCHED or an idle schedule makes every command do nothing.
    if (progsched.isReadonly() || table.getSchedule().isIdle()) return;
    switch (command) {
      case 0: table.delete(); break;
      case 1: table.copy(); break;
      case 2: table.paste(); break;
      case 3: table.addEmptyRowBefore(); break;
      case 4: table.cloneEntries(askInt("Number of copies of all entries:")); break;
      case 5: table.shiftEntries(askInt("Shift of the entries from the selected one on, ms:")); break;
      // Two dialogs are asked in order: the number to replace, then the new one.
      case 6: table.changeProgramNumber(askInt("Program number to replace:"), askInt("New program number:")); break;
      case 7: table.clean(); break;
      default: table.setBetweenGap();
    }
  }

  private int askInt(String question) {
    // Cancel (null) and unparsable answers both give 0, so a cancelled Clone... asks the table for
    // 0 copies.
    String answer = JOptionPane.showInputDialog(this, question);
    try {
      return answer == null ? 0 : Integer.parseInt(answer.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public ProgSched getProgsched() {
    return progsched;
  }

  void setProgsched(ProgSched progsched) {
    this.progsched = progsched;
    // The table follows the new PROGSCHED, but the working copy is not replaced here.
    table.setProgsched(progsched);
  }

  public ScheduleEditorMainTable getMainTable() {
    return table;
  }

  /** The schedule being edited (a working copy), null before the first setSchedule. */
  Schedule getSchedule() {
    return table.getSchedule();
  }

  public boolean isAutoMode() {
    return ckbAuto.isSelected();
  }

  public int getInitialGap_ms() {
    return getInt(txtInitialGap);
  }

  public int getBetweenGap_ms() {
    return getInt(txtBetweenGap);
  }

  public int getLastGap_ms() {
    return getInt(txtLastGap);
  }

  public void refreshDurationField() {
    Schedule schedule = table.getSchedule();
    // An ASAP schedule shows an empty duration field.
    ckbASAP.setSelected(schedule.isASAP());
    txtDuration.setText(schedule.isASAP() ? "" : "" + schedule.getDuration());
  }

  public void setDurationButtonsEnablings() {
    Schedule schedule = table.getSchedule();
    // Duration is editable only for a writable, non-ASAP schedule; End + last gap also needs at
    // least one entry, and the ASAP box needs a schedule that isn't idle.
    boolean editable = !progsched.isReadonly() && !schedule.isASAP();
    txtDuration.setEnabled(editable);
    btnLastGap.setEnabled(editable && schedule.getNumberOfEntries() > 0);
    ckbASAP.setEnabled(!progsched.isReadonly() && !schedule.isIdle());
  }

  /** Shows the result of the validity check of the schedule being edited. */
  public void check() {
    String errMsg = check(progsched.getPrograms());
    // Line breaks become spaces so a multi-line message fits the one-line label.
    lblError.setText(errMsg == null ? " " : errMsg.replace('\n', ' ').replace('\r', ' '));
  }

  /** Null if the schedule being edited is valid, else what is wrong (missing programs, collisions). */
  public String check(AllPrograms programs) {
    Schedule schedule = table.getSchedule();
    // Null-reference errors are reported first; the warning check runs only when there are none.
    String errMsg = schedule.checkNullReferences(programs);
    return errMsg != null ? errMsg : schedule.checkWarning(programs);
  }

  /** Shows the programs as now defined: the program list and the entries' titles and lengths. */
  public void refreshProgramDefinitions() {
    table.refreshProgramComboBox();
    // Passing the current working copy through setSchedule again recomputes the gaps and redraws
    // with the new program lengths, and since it clones that copy, edits not yet accepted are
    // kept.
    if (table.getSchedule() != null)
      setSchedule(table.getSchedule());
  }

  /** Edits a working copy of the schedule; the gaps shown and used are those of the schedule. */
  public void setSchedule(Schedule schedule) {
    AllPrograms programs = progsched.getPrograms();
    int[][] od = schedule.getActualOffsetsDurations_ms(programs);
    // The initial gap is the first entry's offset and the between gap the space after the first
    // entry: offsets/durations {{10,100},{150,80}} give initial 10 and between 150 - 10 - 100 =
    // 40; the last gap is nominal minus actual duration, 0 for ASAP or empty schedules, and
    // negatives become 0.
    txtInitialGap.setText("" + (od.length > 0 ? od[0][0] : 0));
    txtBetweenGap.setText("" + (od.length > 1 ? Math.max(0, od[1][0] - od[0][0] - od[0][1]) : 0));
    txtLastGap.setText("" + (od.length > 0 && !schedule.isASAP()
        ? Math.max(0, schedule.getDuration() - (int)schedule.getActualDuration_ms(programs)) : 0));
    // A clone is edited so the slot's own schedule stays as it was until accept.
    table.setSchedule(schedule.clone());
    refreshDurationField();
    setDurationButtonsEnablings();
    check();
    display.repaint();
  }

  public void setScheduleNumberLabel(int number) {
    lblNumber.setText("Schedule #" + number);
  }

  /** The working copy differs from the schedule in the hot slot. */
  public boolean isObjectInEditorChanged() {
    // Inequality with the hot slot's schedule means there are edits not yet accepted.
    return !table.getSchedule().equals(progsched.getSchedules().getHotSchedule());
  }

  /** Stores the working copy into the hot slot. */
  public void accept() {
    // Writes to the slot at hotIndex, the same slot isObjectInEditorChanged compares against.
    progsched.getSchedules().setSchedule(table.getSchedule(), progsched.getSchedules().hotIndex);
  }
}
