package IxreDor.Data.SST;

import java.io.Serializable;

/** Serial form of a scheduling rule: schedule number and condition text. */
public class SchedulingRulePar implements Serializable {

  private static final long serialVersionUID = -3689835222513466603L;

  public int schedNumber;
  public String strRule;

  protected Object readResolve() {
    SchedulingRule rule = new SchedulingRule();
    rule.put(this);
    return rule;
  }
}
