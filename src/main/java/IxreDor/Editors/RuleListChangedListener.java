/*
 * Listener SSTsPanel registers on its SSTRuleListPanel to relay changes as SSTsChangedEvents.
 */
package IxreDor.Editors;

import java.util.EventListener;

public interface RuleListChangedListener extends EventListener {
  void stateChanged(RuleListChangedEvent e);
}
