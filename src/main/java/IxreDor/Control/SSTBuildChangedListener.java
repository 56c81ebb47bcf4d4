/*
 * Receives notice that an edited PROGSCHED's SST build options became changed or unchanged.
 */
package IxreDor.Control;

import java.util.EventListener;

public interface SSTBuildChangedListener extends EventListener {
  void stateChanged(SSTBuildChangedEvent e);
}
