/*
 * Evaluates single rule conditions over a UT window and checks the start and end times of the
 * ranges they produce. These cover daily, offset, periodic and sun-based conditions. Each
 * condition is parsed and must pass check before getRanges runs. A start condition yields ranges
 * with no end, and an occurrence that began before the window is included.
 */
package IxreDor.Data.SST;

import static IxreDor.Data.SST.SchedFixture.t;
import static org.junit.jupiter.api.Assertions.*;

import General.GroundSolar;
import General.TimeScale;

import IxreDor.Control.SSTBuildOptions;
import IxreDor.Data.AppSpecificForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A condition evaluated over a UT window. */
public class GetRangesTest {
  /**
   * One default set of build options, shared by every evaluation in the class.
   */
  private static SSTBuildOptions opts;

  @BeforeAll
  static void setUp() {
    SchedFixture.init();
    opts = new SSTBuildOptions();
  }

  /**
   * Fails the test if the rule text does not pass check, so a parse error is not mistaken for an
   * empty result.
   */
  private static ConditionTimeRange[] ranges(String rule, String from, String to) {
    AbstractSSTCondition c = AppSpecificForge.getEmptySSTCondition();
    c.setRule(rule);
    assertNull(c.check());
    return c.getRanges(t(from), t(to), opts);
  }

  /**
   * Lets a null time pass through, so a missing end can be compared as null.
   */
  private static String ut(TimeScale time) {
    return time == null ? null : time.toFormatUT("yyyy.MM.dd HH:mm:ss");
  }

  @Test
  void dailyStartsAndRanges() {
    ConditionTimeRange[] r = ranges("StartUT 07:30", "2024.01.01 00:00:00", "2024.01.02 00:00:00");
    assertEquals(2, r.length);
    // The start on the day before comes first, because it is still the one in force at the window
    // start.
    assertEquals("2023.12.31 07:30:00", ut(r[0].adjustedStartUT));
    assertEquals("2024.01.01 07:30:00", ut(r[1].adjustedStartUT));
    assertNull(r[0].adjustedEndUT);

    // The range crosses midnight: 22:00 to 02:00 the next day. The evening before covers the
    // window start, so two ranges come back.
    r = ranges("RangeUT (22:00,02:00)", "2024.01.01 00:00:00", "2024.01.02 00:00:00");
    assertEquals(2, r.length);
    assertEquals("2023.12.31 22:00:00", ut(r[0].adjustedStartUT));
    assertEquals("2024.01.01 02:00:00", ut(r[0].adjustedEndUT));
    assertEquals("2024.01.01 22:00:00", ut(r[1].adjustedStartUT));
    assertEquals("2024.01.02 02:00:00", ut(r[1].adjustedEndUT));

    // A relative rule has no times of its own without a parent, so it yields nothing.
    assertEquals(0, ranges("Offset 2i", "2024.01.01 00:00:00", "2024.01.02 00:00:00").length);
  }

  @Test
  void offsetsShiftTheUTTimes() {
    ConditionTimeRange[] r = ranges("StartUT 10:00 + 5m", "2024.01.01 00:00:00", "2024.01.02 00:00:00");
    assertEquals("2023.12.31 10:05:00", ut(r[0].adjustedStartUT));
    // A pair of offsets turns the start into a range: 10:00 plus 0 to 10:00 plus 1 h.
    r = ranges("StartUT 10:00 (0,1h)", "2024.01.01 12:00:00", "2024.01.02 00:00:00");
    assertEquals("2024.01.01 10:00:00", ut(r[0].adjustedStartUT));
    assertEquals("2024.01.01 11:00:00", ut(r[0].adjustedEndUT));
    // The pair trims both ends: 08:00 + 5 m and 10:00 − 5 m.
    r = ranges("RangeUT (08:00,10:00) (5m,-5m)", "2024.01.01 12:00:00", "2024.01.02 00:00:00");
    assertEquals("2024.01.01 08:05:00", ut(r[0].adjustedStartUT));
    assertEquals("2024.01.01 09:55:00", ut(r[0].adjustedEndUT));
    // offsets past 24.8 days still fit
    ConditionTimeRange sunrise = ranges("Day.Start", "2024.01.01 00:00:00", "2024.01.02 00:00:00")[0];
    r = ranges("Day.Start + 30d", "2024.01.01 00:00:00", "2024.01.02 00:00:00");
    // Thirty days is 2,592,000,000 ms, which is above the int limit of 2,147,483,647, so the test
    // compares the times as longs.
    assertEquals(sunrise.adjustedStartUT.getTimeInMilliSeconds() + 30 * 86400000L, r[0].adjustedStartUT.getTimeInMilliSeconds());
  }

  @Test
  void periodicStartsAndRanges() {
    // Starts fall every 90 min from 00:00: 03:00, 04:30 and 06:00. The 03:00 start is the one
    // running at 04:00, and the start at the window end itself is kept.
    ConditionTimeRange[] r = ranges("StartPeriodic (90m, 2024.01.01 00:00:00)", "2024.01.01 04:00:00", "2024.01.01 06:00:00");
    assertEquals(3, r.length);
    assertEquals("2024.01.01 03:00:00", ut(r[0].adjustedStartUT));
    assertEquals("2024.01.01 04:30:00", ut(r[1].adjustedStartUT));
    assertEquals("2024.01.01 06:00:00", ut(r[2].adjustedStartUT));
    // Ranges last 30 min every 6 h from 01:00, so 00:00 to 12:00 holds the ones at 01:00 and
    // 07:00.
    r = ranges("RangePeriodic (6h, 2024.01.01 01:00:00, 30m)", "2024.01.01 00:00:00", "2024.01.01 12:00:00");
    assertEquals(2, r.length);
    assertEquals("2024.01.01 07:00:00", ut(r[1].adjustedStartUT));
    assertEquals("2024.01.01 07:30:00", ut(r[1].adjustedEndUT));
  }

  @Test
  void dayAndNightFollowTheSun() {
    ConditionTimeRange[] day = ranges("Day", "2024.01.01 00:00:00", "2024.01.02 00:00:00");
    // 42.6 N, 71.5 W on 1 January: sunrise about 12:10 UT, sunset about 21:25 UT
    assertEquals(1, day.length);
    assertTrue(ut(day[0].adjustedStartUT).compareTo("2024.01.01 11:55:00") > 0, ut(day[0].adjustedStartUT));
    assertTrue(ut(day[0].adjustedStartUT).compareTo("2024.01.01 12:30:00") < 0, ut(day[0].adjustedStartUT));
    assertTrue(ut(day[0].adjustedEndUT).compareTo("2024.01.01 21:10:00") > 0, ut(day[0].adjustedEndUT));
    assertTrue(ut(day[0].adjustedEndUT).compareTo("2024.01.01 21:40:00") < 0, ut(day[0].adjustedEndUT));

    // the sun is seen earlier and longer from 300 km
    ConditionTimeRange[] high = ranges("Day at 300km", "2024.01.01 00:00:00", "2024.01.02 00:00:00");
    assertTrue(high[0].adjustedStartUT.before(day[0].adjustedStartUT));
    assertTrue(day[0].adjustedEndUT.before(high[0].adjustedEndUT));
    // Computes the same coverage directly, for the fixture station's position at 300 km. Its first
    // start must match the rule's start.
    TimeScale[][] gs = new GroundSolar(42.6, 288.5, 300, t("2024.01.01 00:00:00"))
        .getCoverage(t("2024.01.01 00:00:00"), t("2024.01.02 00:00:00"), false, 10);
    assertEquals(gs[0][0], high[0].adjustedStartUT);

    // sunrise is both the start of the day and the end of the night
    ConditionTimeRange[] dayStart = ranges("Day.Start", "2024.01.01 00:00:00", "2024.01.02 00:00:00");
    ConditionTimeRange[] nightEnd = ranges("Night.End", "2024.01.01 00:00:00", "2024.01.02 00:00:00");
    assertEquals(day[0].adjustedStartUT, dayStart[0].adjustedStartUT);
    assertEquals(1001, dayStart[0].ident);
    boolean found = false;
    // Night.End may give several entries in the window, so all of them are searched for the
    // sunrise.
    for (int i = 0; i < nightEnd.length; i++) found |= nightEnd[i].adjustedStartUT.equals(dayStart[0].adjustedStartUT);
    assertTrue(found);
    // five minutes after sunrise goes after sunrise, so the two are not equivalent
    ConditionTimeRange later = ranges("Day.Start + 5m", "2024.01.01 00:00:00", "2024.01.02 00:00:00")[0];
    assertTrue(dayStart[0].before(later));
    assertFalse(dayStart[0].equiv(later));

    // polar night: no day at all, and the whole window is one night
    GroundSolar polar = new GroundSolar(80, 0, 0, t("2024.01.01 00:00:00"));
    // At 80 degrees latitude there is no day coverage at all. Asked the other way, the first
    // interval comes back with a null start.
    assertEquals(0, polar.getCoverage(t("2024.01.01 00:00:00"), t("2024.01.02 00:00:00"), false, 10).length);
    assertNull(polar.getCoverage(t("2024.01.01 00:00:00"), t("2024.01.02 00:00:00"), true, 10)[0][0]);
  }
}
