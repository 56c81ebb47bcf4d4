/*
 * Tests the checks of Schedule_DPS against programs built by SchedFixture: gain-table and duration
 * warnings, unattended-mode messages, oblique-sounding consistency with the transmitter's UDD
 * file, and ASAP offsets and durations. Each test takes a fresh ProgSched from
 * SchedFixture.progsched() and edits programs in its zero-based slots. It then builds a schedule
 * that lists one-based program numbers and calls the check methods with ps.getPrograms(). The
 * checks give null when nothing is wrong and a message, or an array of messages, otherwise. The
 * tests compare exact texts, so any change of wording in those checks must be made here too.
 */
package IxreDor.Data.SST;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Data.Program.FD_OpOption;
import BRIRIRIX.Data.Program.OpSpec_BuiltInTest;
import BRIRIRIX.Data.Program.OpSpec_ChannelEq;
import BRIRIRIX.Data.Program.OpSpec_TrackerCal;
import BRIRIRIX.Data.Program.OpSpec_Sounding;
import BRIRIRIX.Data.Schedule.Schedule_DPS;

import CyvaVo.SystemSpecs;
import CyvaVo.UDDFile;

import General.C;
import General.CommonConst;

import IxreDor.Data.FieldStruct;
import IxreDor.Data.ProgSched;
import IxreDor.Data.Program.VProgram;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The DPS checks of a schedule: gain tables, unattended mode, oblique soundings. */
public class ScheduleDPSTest {

  /**
   * SchedFixture.init() runs once for the class, before any test builds programs or schedules
   * through SchedFixture.
   */
  @BeforeAll
  static void setUp() {
    SchedFixture.init();
  }

  /**
   * Programs are addressed by their one-based number, as schedules and messages number them, so
   * the slot is progNumber - 1; the cast lets tests put operation fields by name.
   */
  private static FieldStruct op(ProgSched ps, int progNumber) {
    return (FieldStruct)ps.getPrograms().getProgram(progNumber - 1).getOperation();
  }

  @Test
  void gainTableAndUnattendedMode() throws Exception {
    ProgSched ps = SchedFixture.progsched();
    // Program 1 becomes a sounding that reuses an existing gain table, and the schedule runs only
    // program 1, so nothing creates that table: the warning has three lines joined by C.EOL,
    // ending with the schedule name, and unattended mode gives exactly one message.
    ps.getPrograms().setProgram(SchedFixture.sounding(10, 80, OpSpec_Sounding.AGC_USE_EXISTING), 0);
    Schedule_DPS s = (Schedule_DPS)SchedFixture.schedule(0, new int[] {1});
    assertEquals("Program 1 uses existing gain table" + C.EOL + "but no program exists that creates gain table" + C.EOL + s.getName(),
                 s.checkWarning(ps.getPrograms()));
    String[] msgs = s.checkForUnattendedMode(ps.getPrograms());
    assertEquals(1, msgs.length);
    assertTrue(msgs[0].startsWith("Program 1 uses Existing Gain Table"), msgs[0]);

    // Adding program 2, which creates the gain table, to the schedule clears both checks;
    // unattended mode then gives null, not an empty array.
    ps.getPrograms().setProgram(SchedFixture.sounding(10, 80, OpSpec_Sounding.AGC_CREATE), 1);
    s = (Schedule_DPS)SchedFixture.schedule(0, new int[] {1, 2});
    assertNull(s.checkWarning(ps.getPrograms()));
    assertNull(s.checkForUnattendedMode(ps.getPrograms()));

    // an engineering run neither counts as a gain table maker nor may run unattended
    op(ps, 2).put("OP_OPTION", FD_OpOption.INTERNAL_LOOPBACK);
    // Only the presence of a warning is checked here; the first unattended message names the
    // missing Measurement option of program #2.
    assertNotNull(s.checkWarning(ps.getPrograms()));
    assertEquals("Program #2 does not have Measurement option", s.checkForUnattendedMode(ps.getPrograms())[0]);
    op(ps, 2).put("OP_OPTION", FD_OpOption.MEASUREMENT);
    // With Measurement restored, moving program 1's start range from 80 to 90 km makes unattended
    // mode ask for a start range of 80 km.
    op(ps, 1).put("START_RANGE", 90);
    assertEquals("Program #1 does not have Start Range equal to 80 km", s.checkForUnattendedMode(ps.getPrograms())[0]);
  }

  /**
   * Builds a lone program with the given operation code and OP_OPTION. A built-in test gets only
   * BIT_DUR 1000; every other code gets one frequency, one pulse, IPP 10000 µs, no raw saving and
   * no processing, and OpSpec_ChannelEq also gets START_RANGE 10. calcOffset() runs last, after
   * all fields are put.
   */
  private static VProgram program(int operationCode, int option) {
    VProgram p = new VProgram();
    p.putOperationCode(operationCode);
    FieldStruct op = (FieldStruct)p.getOperation();
    op.put("OP_OPTION", option);
    if (operationCode == OpSpec_BuiltInTest.OPERATION_CODE) {
      op.put("BIT_DUR", 1000);
    } else {
      if (operationCode == OpSpec_ChannelEq.OPERATION_CODE) op.put("START_RANGE", 10);
      op.put("NFREQ", 1);
      op.put("PULSES", 1);
      op.put("IPP_US", 10000);
      op.put("SAVE_RAW", 0);
      op.put("PROC", 0);
    }
    p.calcOffset();
    return p;
  }

  @Test
  void engineeringProgramsInUnattendedMode() throws Exception {
    ProgSched ps = SchedFixture.progsched();
    // Slots 1 to 3 are program numbers 2 to 4; program 1 stays as SchedFixture.progsched() made
    // it.
    ps.getPrograms().setProgram(program(OpSpec_ChannelEq.OPERATION_CODE, FD_OpOption.MEASUREMENT), 1);
    ps.getPrograms().setProgram(program(OpSpec_TrackerCal.OPERATION_CODE, FD_OpOption.INTERNAL_LOOPBACK), 2);
    ps.getPrograms().setProgram(program(OpSpec_BuiltInTest.OPERATION_CODE, FD_OpOption.TEST_PATTERN), 3);
    // With the schedule 2, 3, 4, 1, program #2 (OpSpec_ChannelEq with Measurement) is expected to
    // have Internal Loopback and a start range of 0 km instead of the 10 km the helper gave it.
    // Program #4 (built-in test with test pattern) is expected to have Measurement. Programs #3
    // and 1 give no message.
    Schedule_DPS s = (Schedule_DPS)SchedFixture.schedule(0, new int[] {2, 3, 4, 1});
    assertArrayEquals(new String[] {
        "Program #2 does not have Internal Loopback option",
        "Program #2 does not have Start Range equal to 0 km",
        "Program #4 does not have Measurement option"}, s.checkForUnattendedMode(ps.getPrograms()));
  }

  @Test
  void obliqueSoundingNeedsItsTransmitter(@TempDir File share) throws Exception {
    // CommonConst is static, so the share directory is pointed at the temporary folder only for
    // this test and restored in finally, where UDD files are looked up and written.
    String oldShare = CommonConst.getShareResourcesDir();
    CommonConst.setShareResourcesDir(share.getPath());
    try {
      ProgSched ps = SchedFixture.progsched();
      Schedule_DPS s = (Schedule_DPS)SchedFixture.schedule(0, new int[] {1});
      // A sounding that isn't oblique gives null; in oblique mode without TX_ST the check names
      // the missing transmitter, and ps.verify() reports the same text prefixed with the schedule
      // number.
      assertNull(s.checkForObliqueInconsistensies(ps.getPrograms()));
      op(ps, 1).put("SND_MODE", OpSpec_Sounding.MODE_OBLIQUE);
      assertEquals("Program # 1 Transmitter station is not specified", s.checkForObliqueInconsistensies(ps.getPrograms()));
      assertEquals("Schedule #1: Program # 1 Transmitter station is not specified", ps.verify().getErrors()[0]);
      op(ps, 1).put("TX_ST", 17);
      assertEquals("Program # 1 No UDD file of transmitter station", s.checkForObliqueInconsistensies(ps.getPrograms()));

      // The temporary share folder starts empty, so the UDD file's parent folders are made before
      // the file is written.
      File udd = UDDFile.getFile(17);
      udd.getParentFile().mkdirs();
      Files.write(udd.toPath(), "SID 17\nURSI TX017\nPERIOD 2000.01.01 00:00:00\nMODEL DPS-4\n".getBytes("ISO-8859-1"));
      // The file exists now, but the program's TX_ST_MODEL doesn't match the file; putting
      // SystemSpecs.MODEL_DPS_4 into the program makes the check return null.
      assertEquals("Program # 1 Transmitter model field does not consistent with transmitter station fields",
                   s.checkForObliqueInconsistensies(ps.getPrograms()));
      op(ps, 1).put("TX_ST_MODEL", SystemSpecs.MODEL_DPS_4);
      assertNull(s.checkForObliqueInconsistensies(ps.getPrograms()));
      // A file holding only a station id line is reported as a bad UDD file.
      Files.write(udd.toPath(), "SID 18\n".getBytes("ISO-8859-1"));
      assertEquals("Program # 1 Bad UDD file of transmitter station", s.checkForObliqueInconsistensies(ps.getPrograms()));
    } finally {
      CommonConst.setShareResourcesDir(oldShare);
    }
  }

  @Test
  void scheduleTimesFollowItsPrograms() throws Exception {
    ProgSched ps = SchedFixture.progsched();
    ps.getPrograms().setProgram(SchedFixture.sounding(25, 80, 0), 1);   // 5 s
    // A schedule built with duration 0 is ASAP, so its entries run back to back. Each row is
    // {offset, duration} in ms: entry 0 runs from 0 for 20000, entry 2 starts at 25000 = 20000 +
    // 5000 after program 2, and the total is 45000 = 25000 + 20000.
    Schedule_DPS s = (Schedule_DPS)SchedFixture.schedule(0, new int[] {1, 2, 1});
    assertTrue(s.isASAP());
    assertArrayEquals(new int[] {0, 20000}, s.getActualOffsetsDurations_ms(ps.getPrograms())[0]);
    assertArrayEquals(new int[] {25000, 20000}, s.getActualOffsetsDurations_ms(ps.getPrograms())[2]);
    assertEquals(45000.0, s.getDuration_ms(ps.getPrograms()));
    // A fixed 40000 ms, shorter than the 45000 ms the entries need, makes checkWarning report it.
    s.putDuration_ms(40000);
    assertEquals("Schedule duration is shorter than its programs" + C.EOL + s.getName(), s.checkWarning(ps.getPrograms()));
    // An empty VProgram in slot 1 leaves the schedule referring to an empty program 2, which
    // checkNullReferences reports followed by the schedule name.
    ps.getPrograms().setProgram(new VProgram(), 1);
    assertEquals("Reference to Empty Program# 2" + C.EOL + s.getName(), s.checkNullReferences(ps.getPrograms()));
  }
}
