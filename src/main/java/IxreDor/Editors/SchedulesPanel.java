/*
 * Builds the Schedules tab: the ScheduleListPanel with the SchedulesCommandPanel under it on the
 * left, and the ScheduleEditorPanel on the right of a split pane. All three work on the PROGSCHED
 * held here, and the command panel reaches the list and the PROGSCHED through the getters. Key
 * presses with Ctrl alone move in the slot list or copy an entry; other keys go to the editor's
 * entries table.
 */
package IxreDor.Editors;

import General.KeyPressedAware;

import IxreDor.Control.ProgSchedStorageEvent;
import IxreDor.Control.ProgschedPanels;
import IxreDor.Data.ProgSched;
import IxreDor.IxreDor_ControlPar;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The "Schedules" tab: the schedule slot list with its commands, and the editor of the hot slot.
 */
public class SchedulesPanel extends JPanel implements KeyPressedAware {
  private ProgSched progsched;
  private SchedulesCommandPanel commandPanel;
  private ScheduleEditorPanel editorPanel;
  private ScheduleListPanel listPanel;

  public SchedulesPanel(IxreDor_ControlPar cp, ProgschedPanels owner) {
    super(new BorderLayout());
    progsched = owner.getProgsched();
    // The command panel and the editor exist before the list panel is created with this panel.
    commandPanel = new SchedulesCommandPanel(this);
    editorPanel = new ScheduleEditorPanel(progsched);
    listPanel = new ScheduleListPanel(cp.getClnCP(), progsched, this);
    JPanel left = new JPanel(new BorderLayout());
    left.add(listPanel, BorderLayout.CENTER);
    left.add(commandPanel, BorderLayout.SOUTH);
    add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, editorPanel), BorderLayout.CENTER);
  }

  public ScheduleListPanel getListPanel() {
    return listPanel;
  }

  public SchedulesCommandPanel getCommandPanel() {
    return commandPanel;
  }

  public ScheduleEditorPanel getEditorPanel() {
    return editorPanel;
  }

  public ProgSched getProgsched() {
    return progsched;
  }

  public void setProgsched(ProgSched progsched) {
    // The field is set first, since the command panel reads the hot slot's title through
    // getProgsched.
    this.progsched = progsched;
    editorPanel.setProgsched(progsched);
    listPanel.setProgsched(progsched);
    commandPanel.contentChanged();
  }

  public void reset(ProgSchedStorageEvent e) {
    // Only a retrieved PROGSCHED replaces the held one and the editor's; the list is reset for
    // every storage event.
    if (e.isRetrieved()) {
      progsched = e.getProgsched();
      editorPanel.setProgsched(progsched);
    }
    listPanel.reset(e);
  }

  /** Shows the schedule being edited again with the current program definitions. */
  public void update() {
    editorPanel.refreshProgramDefinitions();
  }

  public void addSchedulesChangedListener(SchedulesChangedListener listener) {
    listPanel.addSchedulesChangedListener(listener);
  }

  public void removeSchedulesChangedListener(SchedulesChangedListener listener) {
    listPanel.removeSchedulesChangedListener(listener);
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * Ctrl+Up/Down/PgUp/PgDn move in the schedule slot list, Ctrl+C copies the selected entry,
   * other keys go to the entries table.
   */
  public void keyPressed(KeyEvent e) {
    // Ctrl must be the only modifier; combinations such as Ctrl+Shift go straight to the table.
    if (e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_UP: listPanel.moveUp(); e.consume(); return;
        case KeyEvent.VK_DOWN: listPanel.moveDown(); e.consume(); return;
        case KeyEvent.VK_PAGE_UP: listPanel.movePageUp(); e.consume(); return;
        case KeyEvent.VK_PAGE_DOWN: listPanel.movePageDown(); e.consume(); return;
        // Ctrl+C copies the table's selected entry, as the Copy button does.
        case KeyEvent.VK_C: editorPanel.getMainTable().copy(); e.consume(); return;
        default:
      }
    }
    // Unhandled Ctrl keys leave the switch and, like every key without Ctrl, reach the table.
    editorPanel.getMainTable().keyPressed(e);
  }

  public void keyReleased(KeyEvent e) {
  }
}
