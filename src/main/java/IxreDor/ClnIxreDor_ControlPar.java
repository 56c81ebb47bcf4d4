package IxreDor;

import General.ControlPar;

import IxreDor.Control.ClnGeneralOptions;
import IxreDor.Control.ProgSchedManager;
import IxreDor.Control.ProgschedPanels;
import IxreDor.Data.ProgSched;
import IxreDor.Editors.ProgramsPanel;
import IxreDor.Editors.SchedulesPanel;

/**
 * Control parameters of the client (user interface) side of a sounder framework application.
 * Creating them joins them to the application's control parameters (cp.getClnCP()).
 */
public class ClnIxreDor_ControlPar extends ControlPar {
  protected final IxreDor_ControlPar cp;
  private final boolean developmentInterfaceEnabled;
  /** Stores the PROGSCHED of the edited panels into files or as the active PROGSCHED. */
  public final ProgSchedManager clnProgSchedManager = new ProgSchedManager(this);
  private final ClnGeneralOptions clnGeneralOptions = new ClnGeneralOptions();
  private ProgschedPanels editedPanels = null;
  private ProgSched hiddenEditedProgsched = null;

  public ClnIxreDor_ControlPar(IxreDor_ControlPar cp, String[] args, String defaultIniName) {
    super(args, defaultIniName);
    this.cp = cp;
    developmentInterfaceEnabled = properties.getBoolean("DevelopmentInterface", false);
    cp.setClnCP(this);
  }

  public boolean getDevelopmentInterfaceEnabled() {
    return developmentInterfaceEnabled;
  }

  public ClnGeneralOptions getClnGeneralOptions() {
    return clnGeneralOptions;
  }

  /** The panels in which the user edits a PROGSCHED (set by the host that shows them). */
  public void setEditedProgschedPanels(ProgschedPanels panels) {
    editedPanels = panels;
  }

  public ProgschedPanels getEditedProgschedPanels() {
    return editedPanels;
  }

  public ProgramsPanel getEditedProgramsPanel() {
    return editedPanels.getProgramsPanel();
  }

  public SchedulesPanel getEditedSchedulesPanel() {
    return editedPanels.getSchedulesPanel();
  }

  /**
   * Shows the active PROGSCHED (read-only) in the edited panels instead of the edited one (whose
   * pending edits are committed first), or the edited one again.
   */
  public void switchVisibleProgsched() {
    if (editedPanels.getProgsched().isReadonly()) {
      editedPanels.setProgsched(hiddenEditedProgsched);
      hiddenEditedProgsched = null;
    } else if (editedPanels.saveEditedFields()) {
      hiddenEditedProgsched = editedPanels.getProgsched();
      editedPanels.setProgsched(cp.proc.getActiveProgsched());
    }
  }
}
