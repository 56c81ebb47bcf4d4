/*
 * Tests SSTRuleListPanel on the rules from EditorFixture, [StartUT 10:00 -> 2, Default -> 1]. add,
 * insert, update and delete give null on success or an error text, and revert restores the stored
 * list. Before each test the panel and the SchedulingRules it edits are taken from the open
 * panels, so the assertions read the list the panel changes.
 */
package IxreDor.Editors;

import static org.junit.jupiter.api.Assertions.*;

import IxreDor.Data.SST.SchedFixture;
import IxreDor.Data.SST.SchedulingRules;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Editing the scheduling rule list: placement by type, order checks, delete, revert. */
public class SSTRuleListPanelTest extends EditorFixture {
  SSTRuleListPanel list;
  SchedulingRules rules;

  @BeforeEach
  void find() {
    list = pp.getSSTsPanel().getListPanel();
    rules = pp.getProgsched().getSchedulingRules();
  }

  @Test
  void rulesAreAddedInsertedUpdatedDeletedAndReverted() throws Exception {
    onEDT(new Runnable() { public void run() {
      // rules: [StartUT 10:00 -> 2, Default -> 1]
      assertNull(list.add(SchedFixture.rule("StartUT 12:00", 1)));
      assertEquals("StartUT 12:00:00.000", rules.getRule(1).getSSTConditionAsStr());
      assertTrue(list.isDiffWithPrev(1));
      assertTrue(pp.isChanged());
      assertEquals("DEFAULT rule is already present in the list", list.add(SchedFixture.rule("Default", 2)));
      // delete and insert need a selected row; a range rule can't go at row 1, after the start
      // rule.
      list.getTable().clearSelection();
      assertEquals("No row selected", list.delete());
      assertEquals("No row selected", list.insert(SchedFixture.rule("Offset 2i", 1)));
      list.getTable().setRowSelectionInterval(1, 1);
      assertEquals("Incorrect position for Range Rule", list.insert(SchedFixture.rule("RangeUT (22:00,02:00)", 2)));
      list.getTable().setRowSelectionInterval(0, 0);
      // Deleting row 0 moves the added rule to the head; revert then brings back the two stored
      // rules and clears every change mark.
      assertNull(list.delete());
      assertEquals("StartUT 12:00:00.000", rules.getRule(0).getSSTConditionAsStr());
      assertEquals("Default", rules.getRule(1).getSSTConditionAsStr());
      list.revert();
      assertFalse(list.isChanged());
      assertEquals(2, rules.getNumberOfRules());
      assertFalse(pp.isChanged());
    }});
  }

  @Test
  void aRejectedUpdateOfTheHeadRuleLeavesTheListAsItWas() throws Exception {
    onEDT(new Runnable() { public void run() {
      // a relative start rule at the head would leave the later range rule to be deleted
      rules.putSchedulingRules(new IxreDor.Data.SST.SchedulingRule[] {SchedFixture.rule("RangeUT (22:00,02:00)", 2),
          SchedFixture.rule("Offset 2i", 1), SchedFixture.rule("RangeUT (03:00,05:00)", 2), SchedFixture.rule("Default", 1)});
      list.setProgsched(pp.getProgsched());
      list.getTable().setRowSelectionInterval(0, 0);
      // Putting a relative rule at the head is refused with the list left unchanged: the head is
      // still the first range rule, and nothing is marked changed.
      String errMsg = list.update(SchedFixture.rule("Offset 3i", 2));
      assertEquals("Incorrect position for update", errMsg);
      assertEquals("RangeUT (22:00:00.000,02:00:00.000)", rules.getRule(0).getSSTConditionAsStr());
      assertFalse(list.isChanged());
    }});
  }
}
