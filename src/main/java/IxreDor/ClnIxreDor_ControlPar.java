package IxreDor;

import General.ControlPar;

/**
 * Control parameters of the client (user interface) side of a sounder framework application.
 * Creating them joins them to the application's control parameters (cp.getClnCP()).
 */
public class ClnIxreDor_ControlPar extends ControlPar {
  protected final IxreDor_ControlPar cp;
  private final boolean developmentInterfaceEnabled;

  public ClnIxreDor_ControlPar(IxreDor_ControlPar cp, String[] args, String defaultIniName) {
    super(args, defaultIniName);
    this.cp = cp;
    developmentInterfaceEnabled = properties.getBoolean("DevelopmentInterface", false);
    cp.setClnCP(this);
  }

  public boolean getDevelopmentInterfaceEnabled() {
    return developmentInterfaceEnabled;
  }
}
