/*
 * Checks SST, campaign and scheduling-rule entries: their time order and equivalence, and that
 * their packed bytes and Java serial form both rebuild equal objects. It also checks that each
 * kind of entry reports a reference to an empty schedule. All cases run after the shared fixture
 * start-up.
 */
package IxreDor.Data.SST;

import static IxreDor.Data.SST.SchedFixture.rule;
import static IxreDor.Data.SST.SchedFixture.t;
import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Data.SST.Campaign_DPS;
import BRIRIRIX.Data.SST.SST_DPS;

import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.ProgSched;
import IxreDor.Data.Schedule.Schedule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SST, campaign and rule entries: order, bytes, serial form, references. */
public class EntriesTest {

  @BeforeAll
  static void setUp() {
    SchedFixture.init();
  }

  @SuppressWarnings("unchecked")
  private static <T> T serialRoundTrip(T object) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(object);
    out.close();
    return (T)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
  }

  @Test
  void sstOrdersAndPacks() throws Exception {
    long t0 = t("2024.01.01 10:00:00").getTimeInMilliSeconds();
    SST_DPS a = new SST_DPS(5, t0);
    SST_DPS b = new SST_DPS(2, t0 + 10);
    // before goes by start time: b starts 10 ms after a.
    assertTrue(a.before(b));
    assertFalse(b.before(a));
    // equiv holds when the start times match, even though the schedule numbers differ (5 and 7).
    assertTrue(a.equiv(new SST_DPS(7, t0)));
    assertEquals(a, new SST_DPS(a.getBytes()));
    assertEquals(9, a.getBytes().length);
    // The forge gives an empty SST of the application's kind, and putting a's parameters into it
    // makes it equal to a.
    AbstractSST c = AppSpecificForge.getEmptySST();
    assertTrue(c.isEmpty());
    c.put(a.getPar());
    assertEquals(a, c);
  }

  @Test
  void campaignChecksItsValues() throws Exception {
    long t0 = t("2030.01.01 00:00:00").getTimeInMilliSeconds();
    Campaign_DPS c = new Campaign_DPS(3, t0, t0 + 86400000L);
    assertNull(c.check());
    assertEquals(c, new Campaign_DPS(c.getBytes()));
    assertEquals(c, serialRoundTrip(c));
    // Both a schedule number of 99 and a zero-length span (end equal to start) are rejected in the
    // constructor.
    assertThrows(IllegalArgumentException.class, () -> new Campaign_DPS(99, t0, t0 + 1));
    assertThrows(IllegalArgumentException.class, () -> new Campaign_DPS(3, t0, t0));

    Campaigns campaigns = new Campaigns();
    // This campaign starts 2 h after c but is added first.
    campaigns.addCampaign(new Campaign_DPS(2, t0 + 7200000L, t0 + 9000000L));
    campaigns.addCampaign(c);
    campaigns.calcOffset();
    assertEquals(2, campaigns.getNumberOfCampaigns());
    Campaigns back = new Campaigns(campaigns.getBytes(), 0);
    assertEquals(campaigns, back);
    // The ranges come back in start order, not insertion order: c at t0 (schedule 3), then the one
    // at t0 + 2 h (schedule 2).
    ConditionTimeRange[] ranges = back.getTimeRanges();
    assertEquals(3, ranges[0].scheduleNumber);
    assertEquals(2, ranges[1].scheduleNumber);
  }

  @Test
  void rulesSurviveBytesAndSerialForm() throws Exception {
    SchedulingRules rules = new SchedulingRules(new SchedulingRule[] {
        rule("RangeUT (22:00,02:00)", 2), rule("Offset 2i", 3), rule("StartUT 10:00", 1), rule("Default", 1)});
    SchedulingRules fromBytes = new SchedulingRules(rules.getBytes());
    assertEquals("Offset 2i", fromBytes.getRule(1).getSSTConditionAsStr());
    assertNull(fromBytes.checkSequence());
    // The rule's kind is known again after it is rebuilt from bytes, without anyone calling check.
    assertTrue(fromBytes.getRule(1).getSSTCondition().isRelative());
    SchedulingRules fromSerial = serialRoundTrip(rules);
    assertEquals(rules, fromSerial);
    // For these four rules, the count of range rules is 2 after the serial round trip.
    assertEquals(2, fromSerial.getNumberOfRangeRules());
    SchedulingRule one = serialRoundTrip(rules.getRule(2));
    assertEquals(rules.getRule(2), one);
  }

  @Test
  void referencesToEmptySchedulesAreReported() throws Exception {
    ProgSched ps = SchedFixture.progsched();
    // Index 1 is schedule number 2, so emptying it makes every reference to schedule 2 an error.
    ps.getSchedules().setSchedule(new Schedule(), 1);
    assertEquals("Reference to Empty Schedule# 2", new SST_DPS(2, 0).checkNullReferences(ps.getSchedules()));
    // Schedule 1 at index 0 still has its program, so the check returns null.
    assertNull(new SST_DPS(1, 0).checkNullReferences(ps.getSchedules()));
    assertEquals("Reference to Empty Schedule# 2", new Campaign_DPS(2, 0, 1).checkNullReferences(ps.getSchedules()));
    assertEquals("Reference to Empty Schedule# 2", rule("Default", 2).checkNullReferences(ps.getSchedules()));
  }
}
