/*
 * Writes a full PROGSCHED to a temporary file with ProgSchedManager, reads it back and checks it
 * is equal and builds the expected SST queue for one day. It also checks that verify reports
 * references to emptied schedules and programs, and that a cut-short file or a bad operation code
 * is reported. readWithErrorInfo returns an array: [0] an error message, [1] a flag, [2] the
 * ProgSched.
 */
package IxreDor.Data.SST;

import static IxreDor.Data.SST.SchedFixture.rule;
import static IxreDor.Data.SST.SchedFixture.t;
import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Data.SST.Campaign_DPS;

import General.GroundSolar;
import General.TimeScale;

import IxreDor.Control.ProgSchedManager;
import IxreDor.Data.ProgSched;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A PROGSCHED written to a file, read back, and its SST queue for one day. */
public class ProgSchedManagerTest {

  /**
   * JUnit gives each test its own fresh directory, so files never carry over between tests.
   */
  @TempDir
  File dir;

  @BeforeAll
  static void setUp() {
    SchedFixture.init();
  }

  /**
   * Rules, a 15:00–16:00 campaign and author-tag values are set first. calcOffset runs after all
   * of them.
   */
  private static ProgSched example() throws Exception {
    ProgSched ps = SchedFixture.progsched();
    ps.getSchedulingRules().putSchedulingRules(new SchedulingRule[] {
        rule("RangeUT (22:00,02:00)", 2), rule("Offset 2i", 3), rule("Day at 300km", 4),
        rule("StartUT 10:00", 1), rule("Default", 1)});
    ps.getCampaigns().addCampaign(new Campaign_DPS(3, t("2024.01.01 15:00:00").getTimeInMilliSeconds(),
                                                   t("2024.01.01 16:00:00").getTimeInMilliSeconds()));
    ps.getSchedules().getAuthorTag(0).setTitle("Night watch");
    ps.getSchedules().getAuthorTag(0).setAuthor("op");
    ps.getSchedules().getAuthorTag(0).setDate(t("2023.12.24 08:00:00"));
    ps.calcOffset();
    return ps;
  }

  @Test
  void writtenProgschedIsReadBackAndBuildsTheDay() throws Exception {
    String file = new File(dir, "progsched.bin").getPath();
    ProgSchedManager.write(example(), file);
    Object[] result = ProgSchedManager.readWithErrorInfo(file, false);
    assertNull(result[0]);
    ProgSched ps = (ProgSched)result[2];
    // A second example() built the same way must equal what was read.
    assertEquals(example(), ps);
    assertEquals("Night watch", ps.getSchedules().getAuthorTag(0).getTitle());
    assertEquals(t("2023.12.24 08:00:00"), ps.getSchedules().getAuthorTag(0).getDate());
    // Author tag 1 was never given a date, and it reads back as null.
    assertNull(ps.getSchedules().getAuthorTag(1).getDate());
    assertEquals(0, ps.verify().getNumberOfErrors());

    // The 300 km sunrise is computed on its own, so the queue can be matched to the minute.
    TimeScale sunrise = new GroundSolar(42.6, 288.5, 300, t("2024.01.01 00:00:00"))
        .getCoverage(t("2024.01.01 00:00:00"), t("2024.01.02 00:00:00"), false, 5)[0][0];
    String queue = BuildSSTsTest.queue(ps.buildSSTs(t("2024.01.01 00:00:00"), t("2024.01.02 00:00:00")));
    // the range of the evening before with its relative rule, the start rule, the day from
    // sunrise at 300 km, the campaign, then the evening range again
    assertTrue(queue.startsWith("3@12.31 22:02:00/2 1@01.01 02:00:00/1 4@01.01 " + sunrise.toFormatUT("HH:mm")), queue);
    // The campaign runs schedule 3 with type 3. At 16:00 the day rule's schedule 4 comes back with
    // type 2.
    assertTrue(queue.endsWith("3@01.01 15:00:00/3 4@01.01 16:00:00/2 2@01.01 22:00:00/2 3@01.01 22:02:00/2 1@01.02 02:00:00/1"), queue);
  }

  @Test
  void verifyFindsBrokenReferences() throws Exception {
    ProgSched ps = example();
    // Index 2 is schedule #3, and index 0 is program #1.
    ps.getSchedules().setSchedule(new IxreDor.Data.Schedule.Schedule(), 2);
    ps.getPrograms().setProgram(new IxreDor.Data.Program.VProgram(), 0);
    String[] errors = ps.verify().getErrors();
    // All four schedules referred to program 1, and the rule and the campaign that use schedule 3
    // each add one error, so there are five in all.
    assertEquals(5, errors.length, java.util.Arrays.toString(errors));
    assertTrue(errors[0].startsWith("Schedule #1: Reference to Empty Program# 1"), errors[0]);
    assertEquals("Rule #2: Reference to Empty Schedule# 3", errors[3]);
    assertEquals("Campaign #1: Reference to Empty Schedule# 3", errors[4]);
  }

  @Test
  void damagedFilesAreReported() throws Exception {
    File file = new File(dir, "progsched.bin");
    ProgSchedManager.write(example(), file.getPath());
    byte[] good = Files.readAllBytes(file.toPath());

    RandomAccessFile raf = new RandomAccessFile(file, "rw");
    // Cutting 10 bytes off the end makes the file shorter than its content needs.
    raf.setLength(good.length - 10);
    raf.close();
    // With true the flag comes back TRUE and no ProgSched is returned. With false the flag is
    // FALSE and the message says the file is shorter.
    Object[] result = ProgSchedManager.readWithErrorInfo(file.getPath(), true);
    assertEquals(Boolean.TRUE, result[1]);
    assertNull(result[2]);
    result = ProgSchedManager.readWithErrorInfo(file.getPath(), false);
    assertEquals(Boolean.FALSE, result[1]);
    assertTrue(((String)result[0]).contains("shorter"), (String)result[0]);

    byte[] bad = good.clone();
    bad[4] = 9;   // operation code of program 1
    Files.write(file.toPath(), bad);
    // A bad operation code gives a FALSE flag even when true is passed.
    result = ProgSchedManager.readWithErrorInfo(file.getPath(), true);
    assertEquals(Boolean.FALSE, result[1]);
    assertTrue(((String)result[0]).contains("not a legal code"), (String)result[0]);
  }
}
