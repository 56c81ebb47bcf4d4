package IxreDor.Control;

import java.util.EventObject;

/** Sent when the SST build options of an edited PROGSCHED become changed or unchanged. */
public class SSTBuildChangedEvent extends EventObject {
  public SSTBuildChangedEvent(SSTBuildOptionsPanel source) {
    super(source);
  }
}
