/*
 * Listener that ProgramsPanel hands on to its ProgramListPanel for notification.
 */
package IxreDor.Editors;

import java.util.EventListener;

public interface ProgramsChangedListener extends EventListener {
  void stateChanged(ProgramsChangedEvent e);
}
