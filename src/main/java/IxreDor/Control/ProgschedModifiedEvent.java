package IxreDor.Control;

import java.util.EventObject;

/** Sent to the host when the edited PROGSCHED becomes modified, or unmodified again. */
public class ProgschedModifiedEvent extends EventObject {
  public ProgschedModifiedEvent(ProgschedPanels source) {
    super(source);
  }
}
