/*
 * Checks that rule condition text is parsed, written back in a normal form and typed as start,
 * range or relative. Bad text must give the exact messages shown. The offset tests show how time
 * units and iteration counts turn into milliseconds, using the fixture's 60 s schedule cycle.
 */
package IxreDor.Data.SST;

import static org.junit.jupiter.api.Assertions.*;

import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.ProgSched;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A rule condition is parsed, normalised and typed, with messages for bad text. */
public class SSTConditionTest {

  @BeforeAll
  static void setUp() {
    SchedFixture.init();
  }

  /**
   * Asserts the exact check result: null for valid text, otherwise the message. The input text is
   * shown if the assertion fails.
   */
  private static AbstractSSTCondition checked(String text, String expectedError) {
    AbstractSSTCondition c = AppSpecificForge.getEmptySSTCondition();
    c.setRule(text);
    assertEquals(expectedError, c.check(), text);
    return c;
  }

  @Test
  void normalisesAndTypesRules() {
    String[][] cases = {
      // input, normalised (null: not compared), start, range, relative
      {"startut 7:30", "StartUT 07:30:00.000", "true", "false", "false"},
      {"RangeUT (22:00,02:00)", "RangeUT (22:00:00.000,02:00:00.000)", "false", "true", "false"},
      {"Offset 2i", "Offset 2i", "true", "false", "true"},
      {"Offset (5m, 3i)", "Offset (5m,3i)", "false", "true", "true"},
      {"Default", "Default", "false", "false", "false"},
      {"Day at 300km (1h,-30m)", "Day at 300km (1h,-30m)", "false", "true", "false"},
      {"Night.End at 100km", "Night.End at 100km", "true", "false", "false"},
      {"StartUT 10:00 +90", "StartUT 10:00:00.000 + 1h 30m", "true", "false", "false"},
      {"StartPeriodic (90m, 2024.01.01 00:00:00)", null, "true", "false", "false"},
    };
    for (String[] k : cases) {
      AbstractSSTCondition c = checked(k[0], null);
      // A null in the table skips the normal-form comparison, but the round trip below still runs.
      if (k[1] != null) assertEquals(k[1], c.getRuleAsStr());
      assertEquals(Boolean.parseBoolean(k[2]), c.isStartCondition(), k[0]);
      assertEquals(Boolean.parseBoolean(k[3]), c.isRangeCondition(), k[0]);
      assertEquals(Boolean.parseBoolean(k[4]), c.isRelative(), k[0]);
      // the normalised text parses to itself
      String normalised = c.getRuleAsStr();
      // Parsing the normal form must give the same text back.
      assertEquals(normalised, checked(normalised, null).getRuleAsStr());
    }
    checked("Default 5", "DEFAULT rule is represented by condition keyword DEFAULT without parameters");
    checked("Foo", "Syntax error in Rule Condition: Foo is unknown keyword");
    checked("Day.Middle", "Extension Middle for the rule keyword DAY is not available");
    checked("StartUT.Start 10:00", "Rule Condition STARTUT is not margin-extensible");
    checked("StartUT 25:00", "Bad time specification: 25:00");
    checked("StartUT 10:00 + 1.5h", "Bad time offsets given for the rule keyword STARTUT: + 1.5H");
    checked("StartPeriodic (90m, tomorrow)", "illegal start time (2nd parameter)");
    checked("RangePeriodic (90m, NOW)", "should be exactly 3 parameters");
  }

  @Test
  void fractionalMinutesAreMinutes() {
    // 1.5 min is 90 s, written as 1m 30s.
    AbstractSSTCondition c = checked("Offset 1.5m", null);
    assertEquals("Offset 1m 30s", c.getRuleAsStr());
    // With no iterations in the offset, null schedule and programs are accepted.
    assertEquals(90000L, c.getStartOffset_ms(null, null));
  }

  @Test
  void iterationsCountScheduleCycles() throws Exception {
    ProgSched ps = SchedFixture.progsched();
    AbstractSSTCondition start = checked("Offset 2i", null);
    // 2 iterations × the 60 s cycle of schedule 1 is 120,000 ms.
    assertEquals(120000L, start.getStartOffset_ms(ps.getSchedules().getSchedule(0), ps.getPrograms()));
    AbstractSSTCondition range = checked("Offset (5m, 3i)", null);
    // The pair gives a 5 min start offset (300,000 ms) and a length of 3 × 60 s (180,000 ms).
    assertEquals(300000L, range.getStartOffset_ms(ps.getSchedules().getSchedule(0), ps.getPrograms()));
    assertEquals(180000L, range.getLength_ms(ps.getSchedules().getSchedule(0), ps.getPrograms()));
    // Mixing a time and iterations in one offset is rejected, and StartUT does not take iterations
    // at all.
    checked("Offset 5m 2i", "Bad time offsets given for the rule keyword OFFSET: 5M 2I");
    checked("StartUT 10:00 + 2i", "Bad time offsets given for the rule keyword STARTUT: + 2I");
  }

  @Test
  void kindIsKnownForARuleThatWasNeverChecked() {
    // rules read from a file or a serial form are not checked by anyone
    SchedulingRulePar par = new SchedulingRulePar();
    par.schedNumber = 3;
    par.strRule = "StartUT 12:00";
    SchedulingRule rule = new SchedulingRule();
    rule.put(par);
    assertTrue(rule.getSSTCondition().isStartCondition());
    assertFalse(rule.getSSTCondition().isRangeCondition());
  }
}
