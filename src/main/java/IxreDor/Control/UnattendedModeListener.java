/*
 * Receives notice that the unattended mode was switched on or off.
 */
package IxreDor.Control;

import java.util.EventListener;

public interface UnattendedModeListener extends EventListener {
  void stateChanged(UnattendedModeEvent e);
}
