/*
 * Listener notified by SSTsPanel whenever its rule list reports a change.
 */
package IxreDor.Editors;

import java.util.EventListener;

public interface SSTsChangedListener extends EventListener {
  void stateChanged(SSTsChangedEvent e);
}
