/*
 * Listener that SchedulesPanel hands on to its ScheduleListPanel for notification.
 */
package IxreDor.Editors;

import java.util.EventListener;

public interface SchedulesChangedListener extends EventListener {
  void stateChanged(SchedulesChangedEvent e);
}
