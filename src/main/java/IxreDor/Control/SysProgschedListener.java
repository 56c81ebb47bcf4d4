/*
 * Receives the outcome of an attempt to replace the active PROGSCHED.
 */
package IxreDor.Control;

import java.util.EventListener;

public interface SysProgschedListener extends EventListener {
  void stateChanged(SysProgschedEvent e);
}
