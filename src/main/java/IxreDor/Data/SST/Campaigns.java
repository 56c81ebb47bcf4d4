/*
 * Holds up to MAX_ITEMS campaigns in the array CMPS, whose length is the count field CCNT, and
 * turns them into time ranges for building the SST queue. Both constructors set up the fields
 * before putting or extracting values, and recompute the layout with calcOffset last.
 */
package IxreDor.Data.SST;

import General.IllegalDataFieldException;
import General.Quantities.U_number;
import General.Sort;

import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.ArrayOfProFields;
import IxreDor.Data.FD_Int;
import IxreDor.Data.FieldStruct;

/**
 * The list of campaigns: "run schedule N from t1 to t2". Campaigns take precedence over all
 * scheduling rules when the SST queue is built.
 */
public class Campaigns extends FieldStruct {
  public static final String MNEMONIC = "CAMPS";
  public static final String NAME = "Campaigns";
  public static final int MAX_ITEMS = 64;

  public Campaigns() {
    super(MNEMONIC, NAME);
    setFields();
    // A new list starts empty: a count of 0 sizes the array to no elements.
    put("CCNT", 0);
    calcOffset();
  }

  public Campaigns(byte[] data, int offset) throws IllegalDataFieldException {
    super(MNEMONIC, NAME);
    setFields();
    extract(data, offset);
    calcOffset();
  }

  private void setFields() {
    add(FD_Int.field("Number of Campaigns", U_number.get(), 1, "CCNT", 0, MAX_ITEMS));
    add(new ArrayOfProFields<AbstractCampaign>("CMPS", NAME, AppSpecificForge.getEmptyCampaign()));
    setArrayType("CMPS", "CCNT");
  }

  public int getNumberOfCampaigns() {
    return (int)longValue("CCNT");
  }

  @SuppressWarnings("unchecked")
  public AbstractCampaign getCampaign(int index) {
    return ((ArrayOfProFields<AbstractCampaign>)getProField("CMPS")).getProField(index);
  }

  public void addCampaign(AbstractCampaign campaign) {
    // Inserts after the last index, so at the end; on an empty list that index is -1.
    addElementToArray("CMPS", campaign, getNumberOfCampaigns() - 1);
  }

  /**
   * The campaigns as time ranges for SchedulingRules.buildSSTs, ordered by start time.
   */
  public ConditionTimeRange[] getTimeRanges() {
    ConditionTimeRange[] ranges = new ConditionTimeRange[getNumberOfCampaigns()];
    for (int i = 0; i < ranges.length; i++) {
      AbstractCampaign c = getCampaign(i);
      ranges[i] = new ConditionTimeRange(c.getStartTime(), c.getEndTime());
      // Each range carries its schedule number and the campaign condition type, so the builder
      // knows which schedule to run and where the range came from.
      ranges[i].scheduleNumber = c.getScheduleNumber();
      ranges[i].ident = AbstractSSTCondition.COND_TYPE_CAMPAIGN;
    }
    new Sort(ranges);
    return ranges;
  }
}
