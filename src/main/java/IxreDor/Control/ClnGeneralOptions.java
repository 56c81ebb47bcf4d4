package IxreDor.Control;

import java.util.Vector;

/**
 * General options of the client's user interface; tells listeners when they change the
 * interface (e.g. the development interface is switched).
 */
public class ClnGeneralOptions {
  private final Vector<InterfaceChangedListener> listeners = new Vector<InterfaceChangedListener>();

  public void addInterfaceChangedListener(InterfaceChangedListener listener) {
    listeners.add(listener);
  }

  public void fireInterfaceChanged() {
    InterfaceChangedEvent event = new InterfaceChangedEvent(this);
    for (InterfaceChangedListener listener : new Vector<InterfaceChangedListener>(listeners))
      listener.interfaceChanged(event);
  }
}
