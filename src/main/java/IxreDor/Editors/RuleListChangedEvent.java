package IxreDor.Editors;

import java.util.EventObject;

/** Sent when the RuleList section of an edited PROGSCHED becomes changed or unchanged. */
public class RuleListChangedEvent extends EventObject {
  public RuleListChangedEvent(SSTRuleListPanel source) {
    super(source);
  }
}
