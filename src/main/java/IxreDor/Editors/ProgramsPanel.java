/*
 * Builds the Programs tab as a horizontal split of a program slot list and a program editor, both
 * created from the owner's PROGSCHED. Most calls are passed straight to the list panel: PROGSCHED
 * replacement, storage resets and change listeners. Keyboard handling moves the list table's
 * selection with Ctrl+Up/Down.
 */
package IxreDor.Editors;

import General.KeyPressedAware;

import IxreDor.Control.ProgSchedStorageEvent;
import IxreDor.Control.ProgschedPanels;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.ProgSched;
import IxreDor.IxreDor_ControlPar;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The "Programs" tab: the list of program slots and the editor of the hot slot's program.
 */
public class ProgramsPanel extends JPanel implements KeyPressedAware {
  private ProgramEditorPanel editorPanel;
  private ProgramListPanel listPanel;

  public ProgramsPanel(IxreDor_ControlPar cp, ProgschedPanels owner) {
    super(new BorderLayout());
    editorPanel = new ProgramEditorPanel(owner.getProgsched());
    listPanel = new ProgramListPanel(owner.getProgsched(), this);
    add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, editorPanel), BorderLayout.CENTER);
  }

  public ProgramListPanel getListPanel() {
    return listPanel;
  }

  public void setProgsched(ProgSched progsched) {
    listPanel.setProgsched(progsched);
  }

  public void reset(ProgSchedStorageEvent e) {
    listPanel.reset(e);
  }

  public ProgramEditorPanel getEditorPanel() {
    return editorPanel;
  }

  public void addProgramsChangedListener(ProgramsChangedListener listener) {
    listPanel.addProgramsChangedListener(listener);
  }

  public void removeProgramsChangedListener(ProgramsChangedListener listener) {
    listPanel.removeProgramsChangedListener(listener);
  }

  public void keyTyped(KeyEvent e) {
  }

  /** Ctrl+Up/Down select the previous/next program slot. */
  public void keyPressed(KeyEvent e) {
    // Only plain Ctrl counts; with Shift or Alt also held the mask differs and the key is left
    // alone.
    if (e.getModifiersEx() != KeyEvent.CTRL_DOWN_MASK) return;
    // With no selection getSelectedRow gives -1, so Ctrl+Down then selects row 0 and Ctrl+Up does
    // nothing.
    int row = listPanel.getTable().getSelectedRow();
    // The row stays inside 0..AllPrograms.MAX_ITEMS - 1; for example at row 0 Ctrl+Up returns
    // without consuming the event.
    if (e.getKeyCode() == KeyEvent.VK_UP && row > 0) row--;
    else if (e.getKeyCode() == KeyEvent.VK_DOWN && row < AllPrograms.MAX_ITEMS - 1) row++;
    else return;
    listPanel.getTable().setRowSelectionInterval(row, row);
    // Consuming the event keeps other key handlers from acting on it too.
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
  }
}
