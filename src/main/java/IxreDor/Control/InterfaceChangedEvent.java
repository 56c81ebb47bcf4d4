package IxreDor.Control;

import java.util.EventObject;

/** Sent when the client's interface options (e.g. the development interface) change. */
public class InterfaceChangedEvent extends EventObject {
  public InterfaceChangedEvent(Object source) {
    super(source);
  }
}
