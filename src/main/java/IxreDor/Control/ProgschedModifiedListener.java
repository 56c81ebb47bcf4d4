/*
 * Receives notice that the edited PROGSCHED became modified or unmodified again.
 */
package IxreDor.Control;

import java.util.EventListener;

public interface ProgschedModifiedListener extends EventListener {
  void stateChanged(ProgschedModifiedEvent e);
}
