/*
 * Edits a PROGSCHED in ProgschedPanels inside a frame whose File menu opens, saves, verifies and
 * exits. main builds the DPS control parameters, online or offline, reads the optional file and
 * shows the frame on the Swing event thread. The panels are registered with the client control
 * parameters, so save goes through the client's PROGSCHED manager. A global key post-processor
 * feeds this window's keys to the panels, and a modification listener keeps the title's " *" mark
 * current. Closing the window and Exit both pass the discard check.
 */
package BRIRIRIX.Control;

import BRIRIRIX.BRIRIRIX_ControlPar;
import BRIRIRIX.ClnBRIRIRIX_ControlPar;
import BRIRIRIX.Data.BRIRIRIXSpecificForge;
import BRIRIRIX.SetConst;

import General.ExecStringParam;

import IxreDor.ClnIxreDor_ControlPar;
import IxreDor.Const;
import IxreDor.Control.ProgSchedManager;
import IxreDor.Control.ProgschedModifiedEvent;
import IxreDor.Control.ProgschedModifiedListener;
import IxreDor.Control.ProgschedPanels;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.ErrorsInProgSched;
import IxreDor.Data.ProgSched;
import IxreDor.IxreDor_ControlPar;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A PROGSCHED editor: a frame that opens a PROGSCHED file into ProgschedPanels, forwards the
 * keys the panels handle, verifies and saves it. Started with "-online" it is the editor of
 * the instrument's control client: connected to the DESC (ini DescHost, DescPort), activation
 * sends the edited PROGSCHED there.
 * Usage: ProgschedEditor [-i:ini] [-online] [progsched file]
 */
public class ProgschedEditor extends JFrame {
  private final ClnIxreDor_ControlPar clnCP;
  private final ProgschedPanels panels;
  private String filename;
  /**
   * Returning false leaves the event to any later post-processors. The processor is added to the
   * focus manager, which is shared by the whole application, so dispose() must remove it or
   * forwardKey would keep being called after the frame is gone.
   */
  private final KeyEventPostProcessor keyForwarder = new KeyEventPostProcessor() {
    public boolean postProcessKeyEvent(KeyEvent e) {
      forwardKey(e);
      return false;
    }
  };

  public ProgschedEditor(IxreDor_ControlPar cp, ProgSched progsched, String filename) {
    clnCP = cp.getClnCP();
    this.filename = filename;
    panels = new ProgschedPanels(cp, progsched, SwingConstants.TOP);
    // Registers the panels with the client parameters; save() later stores through that client's
    // PROGSCHED manager.
    clnCP.setEditedProgschedPanels(panels);
    // With no file the panels get index 0 and the first edited-PROGSCHED name, which the title
    // also shows. With a file they get index 1 and its path.
    panels.setEditedFilename(filename == null ? 0 : 1, filename == null ? Const.EDITED_PROGSCHED_NAMES[0] : filename);
    panels.addProgschedModifiedListener(new ProgschedModifiedListener() {
      public void stateChanged(ProgschedModifiedEvent e) {
        updateTitle();
      }
    });
    getContentPane().add(panels);
    setJMenuBar(createMenu());
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(keyForwarder);
    // The close box does nothing by itself, so windowClosing can send it through exit() and its
    // discard check.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        exit();
      }
    });
    updateTitle();
    setSize(1100, 650);
  }

  public void dispose() {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(keyForwarder);
    super.dispose();
  }

  /** Keys not used by the focused component go to the panels. */
  void forwardKey(KeyEvent e) {
    // Skips keys that are already consumed, keys with no source component, and keys from other
    // windows, such as the dialogs this editor opens.
    if (e.isConsumed() || e.getComponent() == null || SwingUtilities.getWindowAncestor(e.getComponent()) != this)
      return;
    if (e.getID() == KeyEvent.KEY_PRESSED) panels.keyPressed(e);
    else if (e.getID() == KeyEvent.KEY_RELEASED) panels.keyReleased(e);
    else if (e.getID() == KeyEvent.KEY_TYPED) panels.keyTyped(e);
  }

  private void updateTitle() {
    setTitle("PROGSCHED Editor - " + (filename == null ? Const.EDITED_PROGSCHED_NAMES[0] : filename)
             + (panels.isChanged() ? " *" : ""));
  }

  private JMenuBar createMenu() {
    JMenu menu = new JMenu("File");
    String[] names = {"Open...", "Save", "Save As...", "Verify", "Exit"};
    for (int i = 0; i < names.length; i++) {
      // The loop index becomes the command number, so the order of the names fixes the commands: 0
      // open, 1 save, 2 save as, 3 verify, 4 exit.
      final int command = i;
      JMenuItem item = new JMenuItem(names[i]);
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuCommand(command);
        }
      });
      menu.add(item);
    }
    JMenuBar bar = new JMenuBar();
    bar.add(menu);
    return bar;
  }

  private void menuCommand(int command) {
    String errMsg = null;
    // Starts at the current file's directory. With no file yet, null gives the chooser's default
    // directory.
    JFileChooser chooser = new JFileChooser(filename);
    switch (command) {
      case 0:
        if (mayDiscardEdits() && chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
          errMsg = open(chooser.getSelectedFile().getPath());
        break;
      // Save with no file yet falls through into Save As, so it asks for a path.
      case 1:
        if (filename != null) {
          errMsg = save(filename);
          break;
        }
      case 2:
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
          errMsg = save(chooser.getSelectedFile().getPath());
        break;
      case 3:
        ErrorsInProgSched errors = panels.verify();
        JOptionPane.showMessageDialog(this, errors.isEmpty() ? "PROGSCHED is correct" : errors.toString(), "Verify",
            errors.getNumberOfErrors() > 0 ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
        break;
      default:
        exit();
    }
    if (errMsg != null)
      JOptionPane.showMessageDialog(this, errMsg, "PROGSCHED Editor", JOptionPane.ERROR_MESSAGE);
  }

  /** Shows the PROGSCHED of the file; null if done, else why not. */
  public String open(String file) {
    // Pending field edits are committed first. If any of them is invalid, nothing is read and the
    // frame keeps its PROGSCHED.
    if (!panels.saveEditedFields()) return "Edited fields are not valid";
    // Element 0 holds an error message or null, and element 2 holds the PROGSCHED read. The file
    // name, panels and title change only on success.
    Object[] result = ProgSchedManager.readWithErrorInfo(file, false);
    if (result[0] != null) return (String)result[0];
    filename = file;
    panels.setProgsched((ProgSched)result[2]);
    panels.setEditedFilename(1, file);
    updateTitle();
    return null;
  }

  /** Writes the edited PROGSCHED into the file; null if done, else why not. */
  public String save(String file) {
    // The file name and title change only when the store returns no error message.
    String errMsg = clnCP.clnProgSchedManager.store(file);
    if (errMsg == null) {
      filename = file;
      panels.setEditedFilename(1, file);
      updateTitle();
    }
    return errMsg;
  }

  /** No edits would be lost, or the user agrees to lose them. */
  private boolean mayDiscardEdits() {
    // Short-circuits in order: invalid edited fields refuse without a dialog, an unchanged
    // PROGSCHED allows without one, and only a changed one asks the user.
    return panels.saveEditedFields() && (!panels.isChanged()
        || JOptionPane.showConfirmDialog(this, "The PROGSCHED has been modified. Discard the changes?",
               "PROGSCHED Editor", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
  }

  private void exit() {
    if (!mayDiscardEdits())
      return;
    dispose();
    System.exit(0);
  }

  public static void main(String[] args) {
    SetConst.set();
    // The DPS forge is installed before any PROGSCHED below is created or read.
    AppSpecificForge.setApplicationSpecificForge(new BRIRIRIXSpecificForge());
    ExecStringParam params = new ExecStringParam(args, true);
    final BRIRIRIX_ControlPar cp = new BRIRIRIX_ControlPar(args,
        params.isKeyExists("online") ? IxreDor_ControlPar.MODE_ONLINE : IxreDor_ControlPar.MODE_OFFLINE);
    // The instance is not kept here; the editor later reaches the client parameters through
    // cp.getClnCP().
    new ClnBRIRIRIX_ControlPar(cp, args);
    if (params.isKeyExists("online"))
      cp.getCommControl().connect();
    // The first argument that is not a key names the file. A name whose file does not exist yet
    // gives an empty PROGSCHED, but it is still the target of Save.
    final String file = params.getNotKeyParams().length > 0 ? params.getNotKeyParams()[0] : null;
    ProgSched progsched = new ProgSched();
    if (file != null && new java.io.File(file).exists()) {
      Object[] result = ProgSchedManager.readWithErrorInfo(file, false);
      // A file that exists but cannot be read ends the program with status 1 before any window
      // appears.
      if (result[0] != null) {
        System.err.println(result[0]);
        System.exit(1);
      }
      progsched = (ProgSched)result[2];
    }
    final ProgSched ps = progsched;
    // The frame is built on the Swing event thread. ps is a final copy so the anonymous Runnable
    // can use it.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new ProgschedEditor(cp, ps, file).setVisible(true);
      }
    });
  }
}
