package IxreDor.Editors;

import General.KeyPressedAware;

import IxreDor.Control.ProgSchedStorageEvent;
import IxreDor.Control.ProgschedPanels;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.ProField;
import IxreDor.Data.ProgSched;
import IxreDor.IxreDor_ControlPar;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The "Programs" tab: the list of program slots and, for the selected one, its number, title and
 * parameters. The programs are only shown here.
 */
public class ProgramsPanel extends JPanel implements KeyPressedAware {
  private ProgSched progsched;
  private JLabel lblNumber = new JLabel();
  private JTextArea txtProgram = new JTextArea();
  private ProgramListPanel listPanel;

  public ProgramsPanel(IxreDor_ControlPar cp, ProgschedPanels owner) {
    super(new BorderLayout());
    progsched = owner.getProgsched();
    txtProgram.setEditable(false);
    txtProgram.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    JPanel right = new JPanel(new BorderLayout());
    right.add(lblNumber, BorderLayout.NORTH);
    right.add(new JScrollPane(txtProgram), BorderLayout.CENTER);
    listPanel = new ProgramListPanel(progsched, this);
    add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, right), BorderLayout.CENTER);
  }

  public ProgramListPanel getListPanel() {
    return listPanel;
  }

  public void setProgsched(ProgSched progsched) {
    this.progsched = progsched;
    listPanel.setProgsched(progsched);
  }

  public void reset(ProgSchedStorageEvent e) {
    if (e.isRetrieved()) progsched = e.getProgsched();
    listPanel.reset(e);
  }

  /** Shows the program of slot index. */
  void showProgram(int index) {
    AllPrograms programs = progsched.getPrograms();
    lblNumber.setText(" P" + AllPrograms.indexToNumber(index) + "  " + programs.getAuthorTag(index).getTitle());
    txtProgram.setText(programs.isEmpty(index) ? "(empty)"
                       : ((ProField)programs.getProgram(index)).textExport(0, ""));
    txtProgram.setCaretPosition(0);
  }

  /** The programs are only shown here: they never change, so no ProgramsChangedEvent is fired. */
  public void addProgramsChangedListener(ProgramsChangedListener listener) {
  }

  public void removeProgramsChangedListener(ProgramsChangedListener listener) {
  }

  public void keyTyped(KeyEvent e) {
  }

  /** Ctrl+Up/Down select the previous/next program slot. */
  public void keyPressed(KeyEvent e) {
    if (e.getModifiersEx() != KeyEvent.CTRL_DOWN_MASK) return;
    int row = listPanel.getTable().getSelectedRow();
    if (e.getKeyCode() == KeyEvent.VK_UP && row > 0) row--;
    else if (e.getKeyCode() == KeyEvent.VK_DOWN && row < AllPrograms.MAX_ITEMS - 1) row++;
    else return;
    listPanel.getTable().setRowSelectionInterval(row, row);
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
  }
}
