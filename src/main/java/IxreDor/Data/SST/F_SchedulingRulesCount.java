package IxreDor.Data.SST;

import General.Quantities.U_number;

import IxreDor.Const;
import IxreDor.Data.FD_Int;
import IxreDor.Data.IntegerField;

/** Number of scheduling rules ("RCNT"), the length of the "SRS" array. */
public class F_SchedulingRulesCount extends IntegerField {
  public F_SchedulingRulesCount() {
    super(new FD_Int("Number of Scheduling Rules", U_number.get(), 1, "RCNT", 0, Const.getMaxNumberOfSchedulingRules()));
  }
}
