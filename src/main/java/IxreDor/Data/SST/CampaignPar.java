/*
 * Carries a campaign's schedule number and time range through serialization; on reading,
 * readResolve turns it into the application's campaign.
 */
package IxreDor.Data.SST;

import IxreDor.Data.AppSpecificForge;

import java.io.Serializable;

/** Serial form of a campaign. */
public class CampaignPar implements Serializable {

  private static final long serialVersionUID = -3689835222513466602L;

  public int scheduleNumber;
  public long startTime_ms;
  public long endTime_ms;

  protected Object readResolve() {
    AbstractCampaign campaign = AppSpecificForge.getEmptyCampaign();
    campaign.put(this);
    return campaign;
  }
}
