package IxreDor.Control;

import java.util.EventObject;

/** Sent when the unattended mode is switched on or off. */
public class UnattendedModeEvent extends EventObject {
  private final boolean state;

  public UnattendedModeEvent(Object source, boolean state) {
    super(source);
    this.state = state;
  }

  /** The new unattended-mode state. */
  public boolean getState() {
    return state;
  }
}
