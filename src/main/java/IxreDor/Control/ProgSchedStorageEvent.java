package IxreDor.Control;

import IxreDor.Data.ProgSched;

import java.util.EventObject;

/**
 * Tells the editor lists that their PROGSCHED was stored (they take a new baseline) or that
 * another one was retrieved (they show it instead).
 */
public class ProgSchedStorageEvent extends EventObject {
  private final ProgSched progsched;
  private final boolean retrieved;

  public ProgSchedStorageEvent(Object source, ProgSched progsched, boolean retrieved) {
    super(source);
    this.progsched = progsched;
    this.retrieved = retrieved;
  }

  public boolean isRetrieved() {
    return retrieved;
  }

  public ProgSched getProgsched() {
    return progsched;
  }
}
