package IxreDor.Editors;

import java.util.EventObject;

/** Sent when the SSTs section of an edited PROGSCHED becomes changed or unchanged. */
public class SSTsChangedEvent extends EventObject {
  public SSTsChangedEvent(SSTsPanel source) {
    super(source);
  }
}
