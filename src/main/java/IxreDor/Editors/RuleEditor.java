/*
 * Lets the user type a scheduling rule as a condition text and a schedule number, then apply it to
 * the SST rule list through five command buttons. getRule turns the fields into a SchedulingRule,
 * checking the number range, the condition syntax and its null references against the PROGSCHED's
 * schedules, and reports each failure as an IllegalArgumentException. runCommand catches those and
 * the list's own error strings alike and shows them in the red label and a warning dialog. putRule
 * fills the fields from a rule, and setReadonly switches the buttons.
 */
package IxreDor.Editors;

import General.FC;
import General.PosIntegerField;
import General.Util;

import IxreDor.Data.AllSchedules;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.SST.AbstractSSTCondition;
import IxreDor.Data.SST.SchedulingRule;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor of one scheduling rule (condition text and schedule number) with the commands that
 * put it into the rule list.
 */
public class RuleEditor extends JPanel {
  private final SSTsPanel sstsPanel;
  private JTextField txtCondition = new JTextField(22);
  private PosIntegerField txtSchedule = new PosIntegerField();
  private JLabel lblMsg = new JLabel(" ");
  private JButton[] buttons;

  public RuleEditor(SSTsPanel sstsPanel) {
    super(new GridLayout(2, 1));
    this.sstsPanel = sstsPanel;
    txtSchedule.setColumns(3);
    JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    JPanel commands = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    fields.add(new JLabel("Condition"));
    fields.add(txtCondition);
    fields.add(new JLabel("Schedule #"));
    fields.add(txtSchedule);
    // The button index doubles as the command code in runCommand: 0 Add, 1 Insert, 2 Update, 3
    // Delete, 4 Clean, so this order must match its switch.
    String[] names = {"Add", "Insert", "Update", "Delete", "Clean"};
    buttons = new JButton[names.length];
    for (int i = 0; i < names.length; i++) {
      // Copied into a final local so each anonymous listener captures its own index.
      final int command = i;
      buttons[i] = new JButton(names[i]);
      buttons[i].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          runCommand(command);
        }
      });
      commands.add(buttons[i]);
    }
    lblMsg.setForeground(Color.RED);
    commands.add(lblMsg);
    add(fields);
    add(commands);
  }

  public void putRule(SchedulingRule rule) {
    // An empty rule clears both fields instead of showing its condition or number.
    txtCondition.setText(rule.isEmpty() ? "" : rule.getSSTConditionAsStr());
    txtSchedule.setText(rule.isEmpty() ? "" : "" + rule.getScheduleNumber());
  }

  @Override
  public void requestFocus() {
    txtCondition.requestFocus();
  }

  /**
   * Only the buttons are switched; the text fields stay editable.
   */
  void setReadonly(boolean readonly) {
    for (int i = 0; i < buttons.length; i++)
      buttons[i].setEnabled(!readonly);
  }

  /** The rule in the fields; throws IllegalArgumentException with the reason if it is illegal. */
  SchedulingRule getRule() {
    String sn = txtSchedule.getText().trim();
    // A blank number reads as 0, which then fails the range check; with AllSchedules.MAX_ITEMS =
    // N, both 0 and N + 1 give the message "Schedule number must be 1..N".
    int number = sn.length() == 0 ? 0 : FC.StringToInteger(sn);
    if (number < 1 || number > AllSchedules.MAX_ITEMS)
      throw new IllegalArgumentException("Schedule number must be 1.." + AllSchedules.MAX_ITEMS);
    // A fresh empty condition parses the trimmed text; check returns null when it is acceptable,
    // else the message to show.
    AbstractSSTCondition condition = AppSpecificForge.getEmptySSTCondition();
    condition.setRule(txtCondition.getText().trim());
    String errMsg = condition.check();
    if (errMsg != null) throw new IllegalArgumentException(errMsg);
    SchedulingRule rule = new SchedulingRule(number, condition);
    // The last check is against the schedules of the PROGSCHED the SST tab holds now, so it
    // follows setProgsched and reset.
    errMsg = rule.checkNullReferences(sstsPanel.getProgsched().getSchedules());
    if (errMsg != null) throw new IllegalArgumentException(errMsg);
    return rule;
  }

  /** Runs a command button on the rule list and shows its error, if any. */
  private void runCommand(int command) {
    // Fetched on each command so it is the list panel the SST tab currently has.
    SSTRuleListPanel list = sstsPanel.getListPanel();
    String errMsg;
    try {
      switch (command) {
        // Add, Insert and Update build the rule first, so an invalid field stops the command
        // before the list is touched.
        case 0: errMsg = list.add(getRule()); break;
        case 1: errMsg = list.insert(getRule()); break;
        case 2: errMsg = list.update(getRule()); break;
        // Delete and Clean don't read the fields; Clean never reports an error.
        case 3: errMsg = list.delete(); break;
        default: list.clean(); errMsg = null;
      }
    } catch (IllegalArgumentException e) {
      errMsg = e.getMessage();
    }
    // A single space clears the message; any error is shown both here and in a warning dialog.
    lblMsg.setText(errMsg == null ? " " : errMsg);
    if (errMsg != null) Util.showWarn(errMsg);
  }
}
