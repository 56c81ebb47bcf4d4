package BRIRIRIX.Data.SST;

import General.IllegalDataFieldException;
import General.Quantities.U_ms;
import General.TimeScale;

import IxreDor.Data.FD_Int;
import IxreDor.Data.F_ScheduleNumber;
import IxreDor.Data.SST.AbstractSST;

/**
 * DPS Schedule Start Time entry: schedule number "SN" and UT start "ST_MS" in ms since 1970.
 * setFields() runs during AbstractSST's class init, so it uses no statics of this class.
 */
public class SST_DPS extends AbstractSST {

  private static final long serialVersionUID = 1L;

  /** An empty SST: schedule number 0. */
  public SST_DPS() {
    super();
    putFields(0, 0);
  }

  public SST_DPS(byte[] data) throws IllegalDataFieldException {
    super(data);
  }

  public SST_DPS(int schedNumber, long startTime_ms) {
    super(schedNumber, startTime_ms);
    calcOffset();
  }

  public void setFields() {
    add(new F_ScheduleNumber());
    add(FD_Int.longField("Start Time", U_ms.get(), "ST_MS", 0, Long.MAX_VALUE));
  }

  public long getStartTime_ms() {
    return longValue("ST_MS");
  }

  public TimeScale getStartTime() {
    return new TimeScale(getStartTime_ms());
  }

  public void putStartTime_ms(long value) {
    put("ST_MS", value);
  }
}
