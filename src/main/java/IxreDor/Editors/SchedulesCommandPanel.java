/*
 * Holds the title field with Rename, and Undo/Redo buttons, under the schedule slot list of
 * SchedulesPanel. Undo and redo are carried out by ScheduleListPanel, which also switches these
 * buttons on and off through the setters; after each one the title field is reloaded from the hot
 * slot. Renaming writes the typed title into the hot slot's AuthorTag, redraws its row and has the
 * list re-check the slot against its baseline.
 */
package IxreDor.Editors;

import IxreDor.Data.AuthorTag;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Commands on the schedule slot list: undo/redo of the hot slot and renaming it.
 */
public class SchedulesCommandPanel extends JPanel {
  private final SchedulesPanel schedulesPanel;
  private JLabel lblTitle = new JLabel("Schedule #");
  private JTextField txtTitle = new JTextField(12);
  private JButton btnRename = new JButton("Rename");
  private JButton btnUndo = new JButton("Undo");
  private JButton btnRedo = new JButton("Redo");

  public SchedulesCommandPanel(SchedulesPanel schedulesPanel) {
    super(new GridLayout(2, 1));
    this.schedulesPanel = schedulesPanel;
    JPanel title = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    JPanel undo = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    title.add(lblTitle);
    title.add(txtTitle);
    title.add(btnRename);
    undo.add(btnUndo);
    undo.add(btnRedo);
    add(title);
    add(undo);
    btnRename.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        rename();
      }
    });
    btnUndo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SchedulesCommandPanel.this.schedulesPanel.getListPanel().undo();
        // The hot slot's title may differ after undo or redo, so the field is reloaded.
        contentChanged();
      }
    });
    btnRedo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SchedulesCommandPanel.this.schedulesPanel.getListPanel().redo();
        contentChanged();
      }
    });
    // Both start disabled until the list panel enables them.
    btnUndo.setEnabled(false);
    btnRedo.setEnabled(false);
  }

  public void setBtnUndoEnabled(boolean enabled) {
    btnUndo.setEnabled(enabled);
  }

  public void setBtnRedoEnabled(boolean enabled) {
    btnRedo.setEnabled(enabled);
  }

  public void setRenameEnabled(boolean enabled) {
    // A read-only PROGSCHED keeps Rename off whatever enabled says; the title field is editable
    // exactly when the button is enabled.
    btnRename.setEnabled(enabled && !schedulesPanel.getProgsched().isReadonly());
    txtTitle.setEditable(btnRename.isEnabled());
  }

  public void setTitle(int scheduleNumber) {
    lblTitle.setText("Schedule #" + scheduleNumber);
  }

  /** Shows the title of the hot slot. */
  public void contentChanged() {
    txtTitle.setText(schedulesPanel.getProgsched().getSchedules().getHotAuthorTag().getTitle());
  }

  /** Stores a pending title edit into the hot slot before another slot becomes hot. */
  public void beforePositionChanged() {
    // Runs before the hot slot changes, so a title typed but not confirmed goes to the slot it was
    // typed for.
    rename();
  }

  /** Gives the hot slot the title typed in. */
  void rename() {
    ScheduleListPanel listPanel = schedulesPanel.getListPanel();
    String title = txtTitle.getText().trim();
    // Nothing happens before the list panel exists, while Rename is disabled, or for a blank
    // title, so a title can't be emptied this way.
    if (listPanel == null || !btnRename.isEnabled() || title.length() == 0) return;
    AuthorTag tag = listPanel.getHotAuthorTag();
    // An unchanged title returns early, leaving the row and the change flag alone.
    if (title.equals(tag.getTitle())) return;
    tag.setTitle(title);
    listPanel.updateTableRow(tag, listPanel.getHotIndex());
    // Re-comparing with the baseline sets or clears the slot's change flag.
    listPanel.checkForDiffWithPrevious();
  }
}
