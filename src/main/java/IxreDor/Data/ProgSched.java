/*
 * Bundles five parts into one packable structure, in a fixed order: programs, schedules,
 * scheduling rules, campaigns and SST build options. Each part is fetched by its mnemonic.
 * buildSSTs hands the other parts to the scheduling rules to build the SST queue over a time
 * interval. verify walks the programs, schedules, rules and campaigns in that order and collects
 * errors and warnings instead of stopping at the first one.
 */
package IxreDor.Data;

import General.TimeScale;

import IxreDor.Const;
import IxreDor.Control.SSTBuildOptions;
import IxreDor.Data.SST.AbstractCampaign;
import IxreDor.Data.SST.Campaigns;
import IxreDor.Data.SST.SchedulingRule;
import IxreDor.Data.SST.SchedulingRules;
import IxreDor.Data.Schedule.Schedule;

/**
 * A PROGSCHED: the programs, the schedules, the ordered scheduling rules, the campaigns and the
 * SST build options, from which the SST queue of the instrument is built.
 */
public class ProgSched extends FieldStruct {
  public static final String MNEMONIC = "PROGSCHED";
  public static final String NAME = "PROGSCHED";

  /** Not stored: a read-only copy is shown, never edited. */
  private boolean readonly = false;

  public ProgSched() {
    super(MNEMONIC, NAME);
    setFields();
    // A new PROGSCHED starts with an empty rule list rather than an unset one.
    getSchedulingRules().putSchedulingRules(new SchedulingRule[] {});
    // Offsets are laid out only after every part has been added and the rules have been put.
    calcOffset();
  }

  private void setFields() {
    add(new AllPrograms());
    add(new AllSchedules());
    add(new SchedulingRules());
    add(new Campaigns());
    add(new SSTBuildOptions());
  }

  /** The longest PROGSCHED in bytes. */
  public static int getMaxLength() {
    // Builds a throwaway instance only to read its maximum length, truncated to whole bytes.
    return new ProgSched().getMaxWholeBytesLength();
  }

  public ProgSched clone() {
    return (ProgSched)super.clone();
  }

  public boolean isReadonly() {
    return readonly;
  }

  public void setReadonly(boolean readonly) {
    this.readonly = readonly;
  }

  public AllPrograms getPrograms() {
    return (AllPrograms)getProField(AllPrograms.MNEMONIC);
  }

  public AllSchedules getSchedules() {
    return (AllSchedules)getProField(AllSchedules.MNEMONIC);
  }

  public SchedulingRules getSchedulingRules() {
    return (SchedulingRules)getProField(SchedulingRules.MNEMONIC);
  }

  public Campaigns getCampaigns() {
    return (Campaigns)getProField(Campaigns.MNEMONIC);
  }

  public SSTBuildOptions getSSTBuildOptions() {
    return (SSTBuildOptions)getProField(SSTBuildOptions.MNEMONIC);
  }

  /** No program, no schedule and no rule. */
  public boolean isEmpty() {
    for (int i = 0; i < AllPrograms.MAX_ITEMS; i++)
      if (!getPrograms().isEmpty(i)) return false;
    for (int i = 0; i < AllSchedules.MAX_ITEMS; i++)
      if (!getSchedules().getSchedule(i).isEmpty()) return false;
    return getSchedulingRules().isEmpty();
  }

  /**
   * The SST queue for [from, to] from the rules and campaigns: Object[]{AllSSTs, int[] types},
   * types 0 default, 1 start, 2 range, 3 campaign.
   */
  public Object[] buildSSTs(TimeScale from, TimeScale to) {
    return getSchedulingRules().buildSSTs(from, to, getPrograms(), getSchedules(),
                                          getCampaigns().getTimeRanges(), getSSTBuildOptions());
  }

  /**
   * Checks every part and the references between them; with the unattended mode on, also that
   * every schedule may run unattended.
   */
  public ErrorsInProgSched verify() {
    ErrorsInProgSched errors = new ErrorsInProgSched();
    AllPrograms programs = getPrograms();
    AllSchedules schedules = getSchedules();
    for (int i = 0; i < AllPrograms.MAX_ITEMS; i++) {
      if (programs.isEmpty(i)) continue;
      // Only filled program slots are checked, and the slot index is reported as its program
      // number.
      String msg = ((ProField)programs.getProgram(i)).check();
      if (msg != null) errors.addError("Program #" + AllPrograms.indexToNumber(i), msg);
    }
    for (int i = 0; i < AllSchedules.MAX_ITEMS; i++) {
      Schedule schedule = schedules.getSchedule(i);
      if (schedule.isEmpty()) continue;
      String where = "Schedule #" + AllSchedules.indexToNumber(i);
      String msg = schedule.checkNullReferences(programs);
      // A schedule that fails the reference check is not checked any further, so it reports that
      // one error only.
      if (msg != null) {
        errors.addError(where, msg);
        continue;
      }
      // Warnings and oblique inconsistencies are checked independently, so both may be added for
      // the same schedule.
      if ((msg = schedule.checkWarning(programs)) != null) errors.addWarning(where, msg);
      if ((msg = schedule.checkForObliqueInconsistensies(programs)) != null) errors.addError(where, msg);
      // The unattended checks run only when the configuration enables unattended mode. Each
      // message they return becomes a separate error.
      String[] unattended = Const.getCP().getUnattendedModeEnabled() ? schedule.checkForUnattendedMode(programs) : null;
      for (int k = 0; unattended != null && k < unattended.length; k++) errors.addError(where, unattended[k]);
    }
    SchedulingRules rules = getSchedulingRules();
    // The order of the rules is checked once, before the individual rules are checked.
    String msg = rules.checkSequence();
    if (msg != null) errors.addError(SchedulingRules.NAME, msg);
    for (int i = 0; i < rules.getNumberOfRules(); i++) {
      SchedulingRule rule = rules.getRule(i);
      msg = rule.getSSTCondition().check();
      // The reference check runs only when the rule's SST condition passes, so a rule reports at
      // most one error.
      if (msg == null) msg = rule.checkNullReferences(schedules);
      // Rules and campaigns are numbered from 1 by their position in the list.
      if (msg != null) errors.addError("Rule #" + (i + 1), msg);
    }
    Campaigns campaigns = getCampaigns();
    for (int i = 0; i < campaigns.getNumberOfCampaigns(); i++) {
      AbstractCampaign campaign = campaigns.getCampaign(i);
      msg = campaign.checkNullReferences(schedules);
      if (msg != null) errors.addError("Campaign #" + (i + 1), msg);
    }
    return errors;
  }
}
