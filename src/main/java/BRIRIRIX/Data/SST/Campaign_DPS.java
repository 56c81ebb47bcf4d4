package BRIRIRIX.Data.SST;

import General.C;
import General.IllegalDataFieldException;
import General.Quantities.U_ms;
import General.TimeScale;

import IxreDor.Data.FD_Int;
import IxreDor.Data.F_ScheduleNumber;
import IxreDor.Data.SST.AbstractCampaign;

/**
 * DPS campaign: schedule number "SN", UT start "ST_MS" and end "ET_MS" in ms since 1970.
 * setFields() runs during AbstractCampaign's class init, so it uses no statics of this class.
 */
public class Campaign_DPS extends AbstractCampaign {

  private static final long serialVersionUID = 1L;

  /** An empty campaign: schedule number 0. */
  public Campaign_DPS() {
    super();
    putFields(0, 0, 0);
  }

  public Campaign_DPS(byte[] data) throws IllegalDataFieldException {
    super(data);
  }

  public Campaign_DPS(int schedNumber, long startTime_ms, long endTime_ms) throws IllegalDataFieldException {
    super(schedNumber, startTime_ms, endTime_ms);
  }

  public void setFields() {
    add(new F_ScheduleNumber());
    add(FD_Int.longField("Start Time", U_ms.get(), "ST_MS", 0, Long.MAX_VALUE));
    add(FD_Int.longField("End Time", U_ms.get(), "ET_MS", 0, Long.MAX_VALUE));
  }

  /** The fields' ranges, and an end after the start: buildSSTs takes the campaign as a time range. */
  public String check() {
    String errMsg = super.check();
    if (errMsg == null && getEndTime_ms() <= getStartTime_ms())
      errMsg = "End time is not after start time" + C.EOL + getName();
    return errMsg;
  }

  public long getStartTime_ms() {
    return longValue("ST_MS");
  }

  public TimeScale getStartTime() {
    return new TimeScale(getStartTime_ms());
  }

  public long getEndTime_ms() {
    return longValue("ET_MS");
  }

  public TimeScale getEndTime() {
    return new TimeScale(getEndTime_ms());
  }

  public void putStartTime_ms(long value) {
    put("ST_MS", value);
  }

  public void putEndTime_ms(long value) {
    put("ET_MS", value);
  }
}
