/*
 * Tests SchedulingRules, the ordered list of rules, each pairing a condition with a schedule
 * number, built by SchedFixture.rule(condition text, schedule number). The tests cover rejection
 * of a bad order by the constructor and by checkSequence, the counts and indices of rule types,
 * edits by index, and update(), which drops the rules of empty schedules.
 */
package IxreDor.Data.SST;

import static IxreDor.Data.SST.SchedFixture.rule;
import static org.junit.jupiter.api.Assertions.*;

import General.C;

import IxreDor.Data.ProgSched;
import IxreDor.Data.Schedule.Schedule;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ordered rule list is edited, checked for order and purged of empty schedules. */
public class SchedulingRulesTest {

  @BeforeAll
  static void setUp() {
    SchedFixture.init();
  }

  @Test
  void keepsTheLegalOrder() throws Exception {
    // A start rule before a range rule, or after Default, is refused; the constructor's message
    // has the list name appended after C.EOL.
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () ->
        new SchedulingRules(new SchedulingRule[] {rule("StartUT 10:00", 1), rule("RangeUT (08:00,10:00)", 2)}));
    assertEquals("Illegal sequence of rules" + C.EOL + "Scheduling Rules", e.getMessage());
    assertThrows(IllegalArgumentException.class, () ->
        new SchedulingRules(new SchedulingRule[] {rule("Default", 1), rule("StartUT 10:00", 2)}));

    // The order range, relative, start, Default is legal. countRuleTypes() is called before the
    // counts are read; with one RangeUT and one Offset rule the range count is 2, and the last
    // range condition sits at index 0.
    SchedulingRules rules = new SchedulingRules(new SchedulingRule[] {
        rule("RangeUT (08:00,10:00)", 2), rule("Offset 2i", 3), rule("StartUT 12:00", 3), rule("Default", 1)});
    rules.countRuleTypes();
    assertEquals(2, rules.getNumberOfRangeRules());
    assertEquals(1, rules.getNumberOfStartRules());
    assertTrue(rules.isDefaultRulePresent());
    assertEquals(0, rules.getIndexOfLastRangeCondition());
    // Condition text is normalized: the lower-case keyword becomes RangeUT and times gain seconds
    // and milliseconds. Two range rules at the head keep the order legal and move the last range
    // index to 1.
    rules.updateRule(1, rule("rangeut (01:00,02:00)", 2));
    assertEquals("RangeUT (01:00:00.000,02:00:00.000)", rules.getRule(1).getSSTConditionAsStr());
    assertNull(rules.checkSequence());
    assertEquals(1, rules.getIndexOfLastRangeCondition());
    rules.updateRule(1, rule("Offset 2i", 3));

    // Deleting the head leaves Offset, StartUT and Default, still legal, before a range rule is
    // added at index 0.
    rules.deleteRule(0);
    assertEquals(3, rules.getNumberOfRules());
    assertNull(rules.checkSequence());
    rules.addRule(rule("RangeUT (20:00,21:00)", 4), 0);
    assertEquals("Illegal sequence of rules", rules.checkSequence());
    // the relative rule left at the head must go for the range rule to lead
    assertEquals(1, rules.getNumberToDeleteAtHead());
    assertEquals(4, rules.getBytes()[0]);
    // findRule gives the index of the rule passed in, here 1.
    assertEquals(1, rules.findRule(rules.getRule(1)));
  }

  @Test
  void updateDropsRulesOfEmptySchedules() throws Exception {
    // Slot 1, that is schedule 2, becomes an empty Schedule, so update() drops both StartUT rules
    // for schedule 2 and keeps the range rule, StartUT 13:00 and Default. The type counts follow
    // the removal.
    ProgSched ps = SchedFixture.progsched();
    SchedulingRules rules = new SchedulingRules(new SchedulingRule[] {
        rule("RangeUT (08:00,10:00)", 1), rule("StartUT 12:00", 2), rule("StartUT 13:00", 3), rule("StartUT 14:00", 2), rule("Default", 4)});
    ps.getSchedules().setSchedule(new Schedule(), 1);
    rules.update(ps.getSchedules());
    assertEquals(3, rules.getNumberOfRules());
    assertEquals(1, rules.getScheduleNumber(0));
    assertEquals(3, rules.getScheduleNumber(1));
    assertEquals(4, rules.getScheduleNumber(2));
    assertEquals("StartUT 13:00:00.000", rules.getRule(1).getSSTConditionAsStr());
    assertEquals(1, rules.getNumberOfStartRules());
    assertEquals(1, rules.getNumberOfRangeRules());
  }
}
