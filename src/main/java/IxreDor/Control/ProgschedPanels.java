/*
 * Hosts four editors of one ProgSched (programs, schedules, SSTs, SST build options) in a tabbed
 * pane, with a control bar below it. When the progsched is writable, each editor's change event
 * updates one slot of a dirty-flag array. Those flags are pushed to the tabbed pane as diff
 * markers and forwarded to registered ProgschedModifiedListeners. The bar's buttons switch the
 * visible progsched or activate the edited one through clnCP.clnProgSchedManager.activateCD.
 * Listeners for unattended mode, interface options and active-progsched changes keep button
 * visibility, the edited-file label and the obsolete warning up to date. setProgsched swaps the
 * model into every editor and attaches or detaches the change listeners when the read-only state
 * flips.
 */
package IxreDor.Control;

import General.C;
import General.KeyPressedAware;
import General.ThreeBtnMsgWin;
import General.Util;

import IxreDor.ClnIxreDor_ControlPar;
import IxreDor.Const;
import IxreDor.Data.ErrorsInProgSched;
import IxreDor.Data.ProgSched;
import IxreDor.Editors.ProgramsChangedEvent;
import IxreDor.Editors.ProgramsChangedListener;
import IxreDor.Editors.ProgramsPanel;
import IxreDor.Editors.SSTsChangedEvent;
import IxreDor.Editors.SSTsChangedListener;
import IxreDor.Editors.SSTsPanel;
import IxreDor.Editors.SchedulesChangedEvent;
import IxreDor.Editors.SchedulesChangedListener;
import IxreDor.Editors.SchedulesPanel;
import IxreDor.IxreDor_ControlPar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ProgschedPanels extends JPanel implements KeyPressedAware {

  /**
   * Indices into the changed array, one per editor; OPTIONS is 3, so the array built from OPTIONS
   * + 1 has exactly four slots.
   */
  private static final int PROGRAMS = 0;
  private static final int SCHEDULES = PROGRAMS + 1;
  private static final int SSTS = SCHEDULES + 1;
  private static final int OPTIONS = SSTS + 1;
  
  private IxreDor_ControlPar cp;
  private ProgSched progsched;
  private ClnIxreDor_ControlPar clnCP;
  private ProgschedTabbedPane progschedTabbedPane;
  private ProgramsPanel programsPanel;
  private SchedulesPanel schedulesPanel;
  private SSTsPanel sstsPanel;
  private SSTBuildOptionsPanel sstBuildOptionsPanel;
  // edited progsched type: 1 - external file, 2 - active progsched
  private int editedProgschedType = 0;
  /**
   * Starts at type 0, which is neither an external file nor the active progsched;
   * reportSuccessfulActivation falls back to its generic messages for this type.
   */
  private String editedProgschedName = Const.EDITED_PROGSCHED_NAMES[editedProgschedType];
  /**
   * Per-editor dirty flags, each recomputed from its editor on every change event; isChanged
   * reports true if any slot is set.
   */
  private boolean[] changed = new boolean[OPTIONS + 1];
  
  /**
   * Kept in fields rather than created inline so setProgsched can later remove the same instance
   * it added; the next three listeners follow the same pattern.
   */
  private ProgramsChangedListener programsChangedListener =
    new ProgramsChangedListener() {
      public void stateChanged(ProgramsChangedEvent e) {
        programsChanged(e);
      }
    };
  private SchedulesChangedListener schedulesChangedListener =
    new SchedulesChangedListener() {
      public void stateChanged(SchedulesChangedEvent e) {
        schedulesChanged(e);
      }
    };
  private SSTsChangedListener sstsChangedListener =
    new SSTsChangedListener() {
      public void stateChanged(SSTsChangedEvent e) {
        sstsChanged(e);
      }
    };
  private SSTBuildChangedListener sstBuildChangedListener =
    new SSTBuildChangedListener() {
      public void stateChanged(SSTBuildChangedEvent e) {
        sstBuildChanged(e);
      }
    };
  private BorderLayout borderLayout = new BorderLayout();
  private FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 10, 2);
  private JPanel editControlPanel = new JPanel();
  private JButton btnSwitchProgschd = new JButton();
  private JButton btnActivate = new JButton();
  private JButton btnSaveActive = new JButton();
  private JLabel lblEditedFile = new JLabel();
  private JPanel pnlEditedFile = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
  private JLabel lblObsoleteWarning = new JLabel();
  private JPanel pnlObsoleteWarning = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));

  /**
   * Every add, remove and fire locks syncChangedListeners, so registration from another thread
   * cannot interleave with a notification pass.
   */
  private transient Vector<ProgschedModifiedListener> changedListeners =
          new Vector<ProgschedModifiedListener>();
  private final transient Object syncChangedListeners = new Object();
  /**
   * One event object is reused for every notification; it is assigned last in the constructor,
   * after jbInit, as the final field requires.
   */
  private final transient ProgschedModifiedEvent MODIFIED_EVENT;
  
  public ProgschedPanels(IxreDor_ControlPar cp, ProgSched progsched) {
    this(cp, progsched, SwingConstants.LEFT);
  }
  
  /**
   * Editors are built before the tabbed pane that holds them. Change listeners are attached only
   * for a writable progsched, so a read-only one never marks tabs or notifies modification
   * listeners.
   */
  public ProgschedPanels(IxreDor_ControlPar cp, ProgSched progsched, int tabPlacement) {
    this.cp = cp;
    this.progsched = progsched;
    clnCP = cp.getClnCP();
    programsPanel = new ProgramsPanel(cp, this);
    schedulesPanel = new SchedulesPanel(cp, this);
    sstsPanel = new SSTsPanel(cp, this);
    sstBuildOptionsPanel = new SSTBuildOptionsPanel(cp, this);
    progschedTabbedPane = new ProgschedTabbedPane(progsched.isReadonly(),
        programsPanel, schedulesPanel, sstsPanel, sstBuildOptionsPanel, tabPlacement);
    if (!progsched.isReadonly()) {
      programsPanel.addProgramsChangedListener(programsChangedListener);
      schedulesPanel.addSchedulesChangedListener(schedulesChangedListener);
      sstsPanel.addSSTsChangedListener(sstsChangedListener);
      sstBuildOptionsPanel.addSSTBuildChangedListener(sstBuildChangedListener);
    }
    jbInit();
    
    MODIFIED_EVENT = new ProgschedModifiedEvent(this);
  }

  /**
   * The flag is re-read from the list panel rather than set to true, so undoing edits clears it.
   * The event fires only while the other three editors are clean, i.e. when this editor alone
   * decides the overall dirty state. With schedules already dirty, a programs edit updates the
   * markers but sends no event, because isChanged stays true either way.
   */
  public void programsChanged(ProgramsChangedEvent e) {
    if (progsched.isReadonly()) return;
    changed[PROGRAMS] = programsPanel.getListPanel().isChanged();
    progschedTabbedPane.setDiff(changed[PROGRAMS], changed[SCHEDULES],
        changed[SSTS], changed[OPTIONS]);
    if (!changed[SCHEDULES] && !changed[SSTS] && !changed[OPTIONS])
      fireProgschedModifiedEvent();
  }

  /**
   * Same pattern as programsChanged, for the schedules list panel.
   */
  public void schedulesChanged(SchedulesChangedEvent e) {
    if (progsched.isReadonly()) return;
    changed[SCHEDULES] = schedulesPanel.getListPanel().isChanged();
    progschedTabbedPane.setDiff(changed[PROGRAMS], changed[SCHEDULES],
        changed[SSTS], changed[OPTIONS]);
    if (!changed[PROGRAMS] && !changed[SSTS] && !changed[OPTIONS])
      fireProgschedModifiedEvent();
  }

  /**
   * Same pattern, but the flag comes from the SST panel itself rather than from a list panel.
   */
  public void sstsChanged(SSTsChangedEvent e) {
    if (progsched.isReadonly()) return;
    changed[SSTS] = sstsPanel.isChanged();
    progschedTabbedPane.setDiff(changed[PROGRAMS], changed[SCHEDULES],
        changed[SSTS], changed[OPTIONS]);
    if (!changed[PROGRAMS] && !changed[SCHEDULES] && !changed[OPTIONS])
      fireProgschedModifiedEvent();
  }

  /**
   * Same pattern, for the build options panel.
   */
  public void sstBuildChanged(SSTBuildChangedEvent e) {
    if (progsched.isReadonly()) return;
    changed[OPTIONS] = sstBuildOptionsPanel.isChanged();
    progschedTabbedPane.setDiff(changed[PROGRAMS], changed[SCHEDULES],
        changed[SSTS], changed[OPTIONS]);
    if (!changed[PROGRAMS] && !changed[SCHEDULES] && !changed[SSTS])
      fireProgschedModifiedEvent();
  }

  public boolean isChanged() {
    if (changed[PROGRAMS] || changed[SCHEDULES] || changed[SSTS] || changed[OPTIONS])
      return true;
    else
      return false;
  }
  
  /**
   * Builds the control bar and registers the external listeners; it runs once from the
   * constructor, after all editors exist.
   */
  private void jbInit() {

    Insets btnInsets = new Insets(0, 1, 0, 1);
    
    btnSwitchProgschd.setText("<HTML>Show Active <b>PROGSCHED</b></HTML>");
    btnSwitchProgschd.setMargin(btnInsets);
    btnSwitchProgschd.setToolTipText(
            "<HTML>Show currently active <b>PROGSCHED</b> (editing not possible)</HTML>");
    btnSwitchProgschd.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnSwitchProgschd_actionPerformed(e);
      }
    });

    btnActivate.setText("Activate changes");
    btnActivate.setMargin(btnInsets);
    btnActivate.setToolTipText(
            "<HTML>Check edited <b>PROGSCHED</b>, send it to DESC,<BR>"
            + "and save as new active <b>PROGSCHED</b> file</HTML>");
    btnActivate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnActivate_actionPerformed(e);
      }
    });

    btnSaveActive.setText("Save as active");
    btnSaveActive.setMargin(btnInsets);
    btnSaveActive.setToolTipText(
            "<HTML>Check edited <b>PROGSCHED</b>, save as new active <b>PROGSCHED</b> file,<BR>"
            + "do not interrupt <b>DESC</b></HTML>");
    btnSaveActive.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnSaveActive_actionPerformed(e);
      }
    });
    
    pnlEditedFile.add(lblEditedFile);
    lblObsoleteWarning.setText(" Active PROGSCHED has been overwritten through FTP");
    pnlObsoleteWarning.setBackground(Const.HAZARDOUS_OP_BGCOLOR);
    pnlObsoleteWarning.setForeground(Const.HAZARDOUS_OP_FGCOLOR);
    pnlObsoleteWarning.setVisible(false);
    pnlObsoleteWarning.add(lblObsoleteWarning);
    editControlPanel.setLayout(flowLayout);
    // The three action buttons exist only in online mode when unattended mode is possible;
    // otherwise the bar shows just the file label and, online, the initially hidden obsolete
    // warning.
    if (cp.isInstrumentOnlineMode()
        && Const.getUnattendedModePossible()) {
      editControlPanel.add(btnSwitchProgschd);
      editControlPanel.add(btnActivate);
      editControlPanel.add(btnSaveActive);
    }
    editControlPanel.add(pnlEditedFile);
    if (cp.isInstrumentOnlineMode())
      editControlPanel.add(pnlObsoleteWarning);
    setLayout(borderLayout);
    
    add(progschedTabbedPane, BorderLayout.CENTER);
    add(editControlPanel, BorderLayout.SOUTH);
    // Sets the button texts and visibility once before any unattended-mode or interface event
    // arrives.
    refreshAdaptiveControls(cp.getUnattendedModeEnabled(),
            cp.getClnCP().getDevelopmentInterfaceEnabled());
    cp.proc.addUnattendedModeListener(new UnattendedModeListener() {
      public void stateChanged(UnattendedModeEvent e) {
        unattendedModeStateChanged(e);
      }
    });
    cp.getClnCP().getClnGeneralOptions().addInterfaceChangedListener(
      new InterfaceChangedListener() {
        public void interfaceChanged(InterfaceChangedEvent e) {
          setInterface();
        }
      });
    // The active-progsched listener depends on the read-only state at construction time;
    // setProgsched does not add or remove it later.
    if (!progsched.isReadonly()) {
      cp.addActiveProgschedListener(new SysProgschedListener() {
        public void stateChanged(SysProgschedEvent e) {
          activeProgschedModified(e);
        }
      });
    }
  }
  
  public void setTabPosition(int tabPlacement) {
    progschedTabbedPane.setTabPosition(tabPlacement);
  }
  
  public ProgramsPanel getProgramsPanel() {
    return programsPanel;
  }

  public SchedulesPanel getSchedulesPanel() {
    return schedulesPanel;
  }
  
  public SSTsPanel getSSTsPanel() {
    return sstsPanel;
  }

  public SSTBuildOptionsPanel getSSTBuildOptionsPanel() {
    return sstBuildOptionsPanel;
  }

  public ProgSched getProgsched() {
    return progsched;
  }
  
  /**
   * The previous read-only state is captured before the field is replaced, so listeners are
   * toggled only on a real transition. Registering again while already writable would add a
   * duplicate.
   */
  public void setProgsched(ProgSched progsched) {
    boolean isPreviousReadonly = this.progsched.isReadonly();
    this.progsched = progsched;
    programsPanel.setProgsched(progsched);
    schedulesPanel.setProgsched(progsched);
    sstsPanel.setProgsched(progsched);
    sstBuildOptionsPanel.setProgsched(progsched);
    progschedTabbedPane.setReadonly(progsched.isReadonly());
    if (progsched.isReadonly() != isPreviousReadonly) {
      if (!progsched.isReadonly()) {
        programsPanel.addProgramsChangedListener(programsChangedListener);
        schedulesPanel.addSchedulesChangedListener(schedulesChangedListener);
        sstsPanel.addSSTsChangedListener(sstsChangedListener);
        sstBuildOptionsPanel.addSSTBuildChangedListener(sstBuildChangedListener);
      } else {
        programsPanel.removeProgramsChangedListener(programsChangedListener);
        schedulesPanel.removeSchedulesChangedListener(schedulesChangedListener);
        sstsPanel.removeSSTsChangedListener(sstsChangedListener);
        sstBuildOptionsPanel.removeSSTBuildChangedListener(sstBuildChangedListener);
      }
    }
  
    // A new progsched starts clean. The tab markers are reset only if some flag was set, and no
    // modification event is fired here.
    boolean modified = changed[PROGRAMS] || changed[SCHEDULES] || changed[SSTS] || changed[OPTIONS];
    changed[PROGRAMS] = changed[SCHEDULES] = changed[SSTS] = changed[OPTIONS] = false;
    if (modified)
      progschedTabbedPane.setDiff(changed[PROGRAMS], changed[SCHEDULES],
          changed[SSTS], changed[OPTIONS]);
  }
  
  /**
   * Commits pending list edits, refreshes schedules and accepts build options before verifying, so
   * the check sees what the user typed. The saveEdited results are not consulted here.
   */
  public ErrorsInProgSched verify() {
    programsPanel.getListPanel().saveEdited(true);
    schedulesPanel.getListPanel().saveEdited(true);
    schedulesPanel.update();
    sstBuildOptionsPanel.accept();

    return progsched.verify();
  }
  
  public void keyTyped(KeyEvent e) {
    progschedTabbedPane.keyTyped(e);
  }

  public void keyPressed(KeyEvent e) {
    progschedTabbedPane.keyPressed(e);
  }

  public void keyReleased(KeyEvent e) {
    progschedTabbedPane.keyReleased(e);
  }
  
  /**
   * Save edited string items.
   * If some edited item is invalid, return false.
   * If no edit happened or all edits were accepted after verification, return true.
   */
  public boolean saveEditedFields() {
    // Saving goes through clnCP's edited panels, but on failure focus goes to this instance's
    // list. The first failure stops the sequence, so schedules are not saved when programs fail.
    if (!clnCP.getEditedProgramsPanel().getListPanel().saveEdited(true)) {
      programsPanel.getListPanel().requestFocus();
      return false;
    }
    if (!clnCP.getEditedSchedulesPanel().getListPanel().saveEdited(true)) {
      schedulesPanel.getListPanel().requestFocus();
      return false;
    }
    schedulesPanel.update();
    sstBuildOptionsPanel.accept();
    return true;
  }
  
  /**
   * Type 2 (active progsched) gets the attention colours; any other type reverts to this panel's
   * own colours. Loading a file always hides the obsolete warning.
   */
  public void setEditedFilename(int type, String name) {
    editedProgschedType = type;
    editedProgschedName = name;
    lblEditedFile.setText("  File: " + name);
    if (type == 2) {
      pnlEditedFile.setBackground(Const.ATTENTION_OP_BGCOLOR);
      pnlEditedFile.setForeground(Const.ATTENTION_OP_FGCOLOR);
    } else {
      pnlEditedFile.setBackground(getBackground());
      pnlEditedFile.setForeground(getForeground());
    }
    pnlObsoleteWarning.setVisible(false);
  }
  
  /**
   * The refresh afterwards re-reads this panel's progsched read-only state, which decides the
   * button texts.
   */
  private void btnSwitchProgschd_actionPerformed(ActionEvent e) {
    clnCP.switchVisibleProgsched();
    refreshAdaptiveControls(cp.getUnattendedModeEnabled(),
            cp.getClnCP().getDevelopmentInterfaceEnabled());
  }

  /**
   * Writable progsched: when unattended mode is possible, Activate is shown, and Save-as-active
   * appears only with unattended mode off and the development interface on. For example,
   * unattended=false and developmentInterface=true shows it, while unattended=true hides it.
   * Read-only progsched: both action buttons are hidden.
   */
  private void refreshAdaptiveControls(boolean unattended, boolean developmentInterface) {
    if (!progsched.isReadonly()) {
      if (Const.getUnattendedModePossible()) {
        btnSwitchProgschd.setText("Show Active PROGSCHED");
        btnActivate.setVisible(true);
        btnSaveActive.setVisible(!unattended  &&  developmentInterface);
      }
      return;
    }
    btnSwitchProgschd.setText("Show Edited PROGSCHED");
    btnActivate.setVisible(false);
    btnSaveActive.setVisible(false);
  }
  
  /**
   * The state carried by the event wins; a null event falls back to the current control-parameter
   * value.
   */
  private void unattendedModeStateChanged(UnattendedModeEvent e) {
    boolean state = cp.getUnattendedModeEnabled();
    if (e != null)
      state = e.getState();
    refreshAdaptiveControls(state, cp.getClnCP().getDevelopmentInterfaceEnabled());
  }

  private void btnActivate_actionPerformed(ActionEvent e) {
    if (!warnUserActivation())
      return;
    // Differs from btnSaveActive only in the true argument; per the tooltips, this path also sends
    // the progsched to DESC. Success is reported only when activateCD returns true.
    if (clnCP.clnProgSchedManager.activateCD(true)) {
      reportSuccessfulActivation();
    }
  }

  private void btnSaveActive_actionPerformed(ActionEvent e) {
    if (!warnUserActivation())
      return;
    if (clnCP.clnProgSchedManager.activateCD(false)) {
      reportSuccessfulActivation();
    }
  }
  
  /**
   * The dialog appears only when the edited file is not the active progsched (type other than 2)
   * and an active progsched exists. For type 0 or 1 with a non-empty active progsched, exit code 1
   * returns false and cancels the action, and any other exit code lets it proceed.
   */
  private boolean warnUserActivation() {
    if ( !( (editedProgschedType == 2)
        || (cp.proc.getActiveProgsched().isEmpty()) ) ) {
      ThreeBtnMsgWin mesW = new ThreeBtnMsgWin(null, "WARNING window", true,
          "You were editing an external, non-active PROGSCHED file." + C.EOL
          + "Now you are commanding to save it as Active PROGSCHED. " + C.EOL
          + "Existing active specifications will be overwritten "
          + "entirely with your new design. " + C.EOL + C.EOL
          + "Are you sure to proceed?");
      mesW.setTwoButtonsMode();
      mesW.setVisible(true);
      if (mesW.getExitCode() != 1)
        return true;
      else
        return false;
    }
    return true;
  }
  
  /**
   * When a command queue exists, the wording says the change is under way; otherwise it says the
   * change is done. The edited type picks the variant, and type 1 also names the file.
   */
  private void reportSuccessfulActivation() {
    if (cp.proc.commandQueueExists()) {
      if (editedProgschedType == 2) {
        Util.showMsg("Update of active PROGSCHED has been started...");
      } else if (editedProgschedType == 1) {
        Util.showMsg("PROGSCHED is being replaced with edited file " + editedProgschedName + "...");
      } else {
        Util.showMsg("New PROGSCHED is being activated...");
      }
    } else {
      if (editedProgschedType == 2) {
        Util.showMsg("Active PROGSCHED has been updated");
      } else if (editedProgschedType == 1) {
        Util.showMsg("Active PROGSCHED is replaced with edited file " + editedProgschedName);
      } else {
        Util.showMsg("New active PROGSCHED is now available");
      }
    }
  }
  
  /**
   * Called on interface option changes, since the development-interface flag controls
   * Save-as-active visibility.
   */
  private void setInterface() {
    refreshAdaptiveControls(cp.getUnattendedModeEnabled(),
            cp.getClnCP().getDevelopmentInterfaceEnabled());
  }
  
  /**
   * A nonzero client type means the active progsched changed from elsewhere; only a user editing
   * the active progsched (type 2) is shown the warning. For client type 0 the label is reset to
   * the active name, which also hides the warning. Return code 0 reports an update, 1 reports no
   * difference, and any other code shows nothing.
   */
  private void activeProgschedModified(SysProgschedEvent e) {
    if (e.getClientType() != 0) {
      if (editedProgschedType == 2) {
        pnlObsoleteWarning.setVisible(true);
      }
      return;
    }
    setEditedFilename(2, Const.EDITED_PROGSCHED_NAMES[2]);
    if (e.getReturnCode() == 0) {
      Util.showMsg("Active PROGSCHED has been updated");
    } else if (e.getReturnCode() == 1) {
      Util.showMsg("Nothing to save: no difference between progscheds");
    }
  }
  
  public void addProgschedModifiedListener(ProgschedModifiedListener listener) {
    synchronized(syncChangedListeners) {
      changedListeners.add(listener);
    }
  }
  
  public void removeProgschedModifiedListener(ProgschedModifiedListener listener) {
    synchronized(syncChangedListeners) {
      changedListeners.remove(listener);
    }
  }

  /**
   * Every listener receives the same shared MODIFIED_EVENT instance, and it is delivered while the
   * listener lock is held.
   */
  private void fireProgschedModifiedEvent() {
    synchronized(syncChangedListeners) {
      for (ProgschedModifiedListener listener: changedListeners) {
        listener.stateChanged(MODIFIED_EVENT);
      }
    }
  }
}
