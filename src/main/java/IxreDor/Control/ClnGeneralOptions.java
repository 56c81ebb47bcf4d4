package IxreDor.Control;

import java.util.Vector;

/**
 * General options of the client's user interface, with the listeners to be told when they change
 * the interface. The options so far (the development interface) are fixed by the ini file.
 */
public class ClnGeneralOptions {
  private final Vector<InterfaceChangedListener> listeners = new Vector<InterfaceChangedListener>();

  public void addInterfaceChangedListener(InterfaceChangedListener listener) {
    listeners.add(listener);
  }
}
