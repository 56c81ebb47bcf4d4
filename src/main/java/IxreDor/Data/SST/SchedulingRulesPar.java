package IxreDor.Data.SST;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serial form of the ordered rule list. The rules travel as numbers and texts: a SchedulingRulePar
 * read on its own resolves to a SchedulingRule, which an array of SchedulingRulePar cannot hold.
 */
public class SchedulingRulesPar implements Serializable {

  private static final long serialVersionUID = -3689835222513466604L;

  public transient SchedulingRulePar[] entries = new SchedulingRulePar[0];

  public int getNumberOfRules() {
    return entries.length;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    int[] schedNumbers = new int[entries.length];
    String[] strRules = new String[entries.length];
    for (int i = 0; i < entries.length; i++) {
      schedNumbers[i] = entries[i].schedNumber;
      strRules[i] = entries[i].strRule;
    }
    out.writeObject(schedNumbers);
    out.writeObject(strRules);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    int[] schedNumbers = (int[])in.readObject();
    String[] strRules = (String[])in.readObject();
    entries = new SchedulingRulePar[schedNumbers.length];
    for (int i = 0; i < entries.length; i++) {
      entries[i] = new SchedulingRulePar();
      entries[i].schedNumber = schedNumbers[i];
      entries[i].strRule = strRules[i];
    }
  }

  protected Object readResolve() {
    SchedulingRules rules = new SchedulingRules();
    rules.put(this);
    rules.countRuleTypes();
    return rules;
  }
}
