package IxreDor.Editors;

import java.util.EventObject;

/** Sent when the Programs section of an edited PROGSCHED becomes changed or unchanged. */
public class ProgramsChangedEvent extends EventObject {
  public ProgramsChangedEvent(ProgramsPanel source) {
    super(source);
  }
}
