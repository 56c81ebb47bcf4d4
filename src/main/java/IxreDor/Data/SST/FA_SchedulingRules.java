package IxreDor.Data.SST;

import IxreDor.Data.ArrayOfProFields;

/** The ordered array of scheduling rules ("SRS"), sized by "RCNT". */
public class FA_SchedulingRules extends ArrayOfProFields<SchedulingRule> {
  public FA_SchedulingRules() {
    super("SRS", "Scheduling Rules", new SchedulingRule(), 0);
  }
}
