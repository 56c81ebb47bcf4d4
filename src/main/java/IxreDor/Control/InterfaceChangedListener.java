/*
 * Receives an InterfaceChangedEvent when the client's interface options change.
 */
package IxreDor.Control;

import java.util.EventListener;

public interface InterfaceChangedListener extends EventListener {
  void interfaceChanged(InterfaceChangedEvent e);
}
