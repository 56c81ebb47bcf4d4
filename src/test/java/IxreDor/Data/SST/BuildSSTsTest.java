package IxreDor.Data.SST;

import static IxreDor.Data.SST.SchedFixture.rule;
import static IxreDor.Data.SST.SchedFixture.t;
import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Data.SST.Campaign_DPS;

import General.TimeScale;

import IxreDor.Data.AllSSTs;
import IxreDor.Data.ProgSched;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SST queue of a day built from rules, campaigns, schedules and build options. The queue
 * starts with the SST running at the window start, which may have begun the day before.
 */
public class BuildSSTsTest {

  @BeforeAll
  static void setUp() {
    SchedFixture.init();
  }

  /** "sn@MM.dd HH:mm:ss/type" per SST. */
  static String queue(Object[] built) {
    AllSSTs ssts = (AllSSTs)built[0];
    int[] types = (int[])built[1];
    assertEquals(ssts.getNumberOfSST(), types.length);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < ssts.getNumberOfSST(); i++)
      sb.append(i > 0 ? " " : "").append(ssts.getSST(i).getScheduleNumber()).append('@')
        .append(ssts.getSST(i).getStartTime().toFormatUT("MM.dd HH:mm:ss")).append('/').append(types[i]);
    return sb.toString();
  }

  private static String day(ProgSched ps) {
    return queue(ps.buildSSTs(t("2024.01.01 00:00:00"), t("2024.01.02 00:00:00")));
  }

  private static ProgSched withRules(SchedulingRule[] rules) throws Exception {
    ProgSched ps = SchedFixture.progsched();
    ps.getSchedulingRules().putSchedulingRules(rules);
    return ps;
  }

  @Test
  void rangeBeatsStartAndDefaultFillsGaps() throws Exception {
    ProgSched ps = withRules(new SchedulingRule[] {rule("RangeUT (08:00,10:00)", 2), rule("StartUT 12:00", 3), rule("Default", 1)});
    assertEquals("3@12.31 12:00:00/1 2@01.01 08:00:00/2 3@01.01 10:00:00/1", day(ps));
    ps.getSchedulingRules().putSchedulingRules(new SchedulingRule[] {rule("RangeUT (08:00,10:00)", 2), rule("Default", 1)});
    assertEquals("1@12.31 10:00:00/0 2@01.01 08:00:00/2 1@01.01 10:00:00/0", day(ps));
  }

  @Test
  void campaignBeatsEverything() throws Exception {
    ProgSched ps = withRules(new SchedulingRule[] {rule("RangeUT (08:00,10:00)", 2), rule("StartUT 12:00", 3), rule("Default", 1)});
    ps.getCampaigns().addCampaign(new Campaign_DPS(4, t("2024.01.01 09:00:00").getTimeInMilliSeconds(),
                                                   t("2024.01.01 11:00:00").getTimeInMilliSeconds()));
    assertEquals("3@12.31 12:00:00/1 2@01.01 08:00:00/2 4@01.01 09:00:00/3 3@01.01 11:00:00/1", day(ps));
  }

  @Test
  void relativeRulesFollowTheirParent() throws Exception {
    ProgSched ps = withRules(new SchedulingRule[] {rule("RangeUT (08:00,10:00)", 2), rule("Offset (2i,1i)", 3), rule("Default", 1)});
    assertEquals("1@12.31 10:00:00/0 2@01.01 08:00:00/2 3@01.01 08:02:00/2 2@01.01 08:03:00/2 1@01.01 10:00:00/0", day(ps));
    // a 30-day offset or length reaches past the day and past a 2 h parent
    ps.getSchedulingRules().putSchedulingRules(new SchedulingRule[] {rule("RangeUT (08:00,10:00)", 2), rule("Offset 30d", 3), rule("Default", 1)});
    assertEquals("1@12.31 10:00:00/0 2@01.01 08:00:00/2 1@01.01 10:00:00/0", day(ps));
    ps.getSchedulingRules().putSchedulingRules(new SchedulingRule[] {rule("StartUT 12:00", 2), rule("Offset (1m,30d)", 3)});
    assertEquals("3@12.31 12:01:00/2 2@01.01 12:00:00/1 3@01.01 12:01:00/2 2@01.31 12:01:00/1", day(ps));
  }

  @Test
  void parentlessRelativeRuleMovesTheWindowToNow() throws Exception {
    // the window keeps its length of 90.5 minutes, so a start 90 min 15 s from now is in it
    TimeScale target = new TimeScale(new TimeScale().getTimeInMilliSeconds() / 1000 * 1000 + 5415000L);
    ProgSched ps = withRules(new SchedulingRule[] {rule("Offset 2i", 1), rule("StartUT " + target.toFormatUT("HH:mm:ss"), 3)});
    String queue = queue(ps.buildSSTs(t("2024.01.01 00:00:00"), t("2024.01.01 01:30:30")));
    assertTrue(queue.endsWith(" 3@" + target.toFormatUT("MM.dd HH:mm:ss") + "/1"), queue);
  }

  @Test
  void startsSnapToTheHourGrid() throws Exception {
    ProgSched ps = withRules(new SchedulingRule[] {rule("StartUT 06:00", 1), rule("StartUT 12:00:20", 2)});
    assertEquals("2@12.31 12:00:20/1 1@01.01 06:00:00/1 2@01.01 12:00:20/1", day(ps));
    // a 60 s schedule repeats 60 times an hour, so its starts move up to whole minutes
    ps.getSSTBuildOptions().putSnapToTimeGrid(true);
    assertEquals("2@12.31 12:01:00/1 1@01.01 06:00:00/1 2@01.01 12:01:00/1", day(ps));
  }
}
