package IxreDor.Data.SST;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Data.Program.FD_OpOption;
import BRIRIRIX.Data.Program.OpSpec_Sounding;
import BRIRIRIX.Data.Schedule.Schedule_DPS;
import BRIRIRIX.Data.TxStations;

import General.C;

import IxreDor.Data.FieldStruct;
import IxreDor.Data.ProgSched;
import IxreDor.Data.Program.VProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J9: the DPS checks of a schedule: gain tables, unattended mode, oblique soundings. */
public class ScheduleDPSTest {

  @BeforeAll
  static void setUp() {
    SchedFixture.init();
  }

  private static FieldStruct op(ProgSched ps, int progNumber) {
    return (FieldStruct)ps.getPrograms().getProgram(progNumber - 1).getOperation();
  }

  @Test
  void gainTableAndUnattendedMode() throws Exception {
    ProgSched ps = SchedFixture.progsched();
    ps.getPrograms().setProgram(SchedFixture.sounding(10, 80, OpSpec_Sounding.AGC_USE_EXISTING), 0);
    Schedule_DPS s = (Schedule_DPS)SchedFixture.schedule(0, new int[] {1});
    assertEquals("Program 1 uses existing gain table" + C.EOL + "but no program exists that creates gain table" + C.EOL + s.getName(),
                 s.checkWarning(ps.getPrograms()));
    String[] msgs = s.checkForUnattendedMode(ps.getPrograms());
    assertEquals(1, msgs.length);
    assertTrue(msgs[0].startsWith("Program 1 uses Existing Gain Table"), msgs[0]);

    ps.getPrograms().setProgram(SchedFixture.sounding(10, 80, OpSpec_Sounding.AGC_CREATE), 1);
    s = (Schedule_DPS)SchedFixture.schedule(0, new int[] {1, 2});
    assertNull(s.checkWarning(ps.getPrograms()));
    assertNull(s.checkForUnattendedMode(ps.getPrograms()));

    // an engineering run neither counts as a gain table maker nor may run unattended
    op(ps, 2).put("OP_OPTION", FD_OpOption.INTERNAL_LOOPBACK);
    assertNotNull(s.checkWarning(ps.getPrograms()));
    assertEquals("Program #2 does not have Measurement option", s.checkForUnattendedMode(ps.getPrograms())[0]);
    op(ps, 2).put("OP_OPTION", FD_OpOption.MEASUREMENT);
    op(ps, 1).put("START_RANGE", 90);
    assertEquals("Program #1 does not have Start Range equal to 80 km", s.checkForUnattendedMode(ps.getPrograms())[0]);
  }

  @Test
  void obliqueSoundingNeedsItsTransmitter() throws Exception {
    ProgSched ps = SchedFixture.progsched();
    Schedule_DPS s = (Schedule_DPS)SchedFixture.schedule(0, new int[] {1});
    assertNull(s.checkForObliqueInconsistensies(ps.getPrograms()));
    op(ps, 1).put("SND_MODE", OpSpec_Sounding.MODE_OBLIQUE);
    assertEquals("Program # 1 Transmitter station is not specified", s.checkForObliqueInconsistensies(ps.getPrograms()));
    op(ps, 1).put("TX_ST", 17);
    assertEquals("Program # 1 Transmitter station is not described", s.checkForObliqueInconsistensies(ps.getPrograms()));
    TxStations.getTransmitterStations().putStation(17, 3);
    try {
      assertEquals("Program # 1 Transmitter model field does not consistent with transmitter station fields",
                   s.checkForObliqueInconsistensies(ps.getPrograms()));
      op(ps, 1).put("TX_ST_MODEL", 3);
      assertNull(s.checkForObliqueInconsistensies(ps.getPrograms()));
    } finally {
      TxStations.getTransmitterStations().removeStation(17);
    }
  }

  @Test
  void scheduleTimesFollowItsPrograms() throws Exception {
    ProgSched ps = SchedFixture.progsched();
    ps.getPrograms().setProgram(SchedFixture.sounding(25, 80, 0), 1);   // 5 s
    Schedule_DPS s = (Schedule_DPS)SchedFixture.schedule(0, new int[] {1, 2, 1});
    assertTrue(s.isASAP());
    assertArrayEquals(new int[] {0, 20000}, s.getActualOffsetsDurations_ms(ps.getPrograms())[0]);
    assertArrayEquals(new int[] {25000, 20000}, s.getActualOffsetsDurations_ms(ps.getPrograms())[2]);
    assertEquals(45000.0, s.getDuration_ms(ps.getPrograms()));
    s.putDuration_ms(40000);
    assertEquals("Schedule duration is shorter than its programs" + C.EOL + s.getName(), s.checkWarning(ps.getPrograms()));
    ps.getPrograms().setProgram(new VProgram(), 1);
    assertEquals("Reference to Empty Program# 2" + C.EOL + s.getName(), s.checkNullReferences(ps.getPrograms()));
  }
}
