package IxreDor.Editors;

import java.util.EventObject;

/** Sent when the Schedules section of an edited PROGSCHED becomes changed or unchanged. */
public class SchedulesChangedEvent extends EventObject {
  public SchedulesChangedEvent(SchedulesPanel source) {
    super(source);
  }
}
