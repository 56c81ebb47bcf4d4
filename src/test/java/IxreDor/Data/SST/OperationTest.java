/*
 * Checks the operation part of a sounding program: how its option classifies it, its duration, its
 * expected measurement size and its idle energy. The idle energy depends on global settings in
 * Const, which the last test changes and then puts back.
 */
package IxreDor.Data.SST;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Data.Program.FD_OpOption;
import BRIRIRIX.Data.Program.OpSpec_BuiltInTest;

import General.Quantities.U_s;

import IxreDor.Const;
import IxreDor.Data.AbstractScPreface;
import IxreDor.Data.HkData.CEQData;
import IxreDor.Data.Program.OpSpec_AbstractProgram;
import IxreDor.Data.Program.VProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A program's operation part: measurement or engineering, duration, idle energy. */
public class OperationTest {

  @BeforeAll
  static void setUp() {
    SchedFixture.init();
  }

  @Test
  void optionsClassifyTheOperation() {
    // 50 frequencies × 2 pulses × 100 ms gives the 10 s duration checked below.
    VProgram p = SchedFixture.sounding(50, 80, 0);
    OpSpec_AbstractProgram op = (OpSpec_AbstractProgram)p.getOperation();
    assertTrue(op.isMeasurement());
    assertFalse(op.isEngineering());
    // Setting the option to internal loopback moves the operation from measurement to engineering.
    op.put("OP_OPTION", FD_OpOption.INTERNAL_LOOPBACK);
    assertTrue(op.isEngineering());
    assertTrue(op.isInternalLoopback());
    assertFalse(op.isTestPattern());
    assertEquals(10.0, p.getDuration(U_s.get()), 1e-9);

    // switching the operation gives an empty part of the new kind
    p.putOperationCode(OpSpec_BuiltInTest.OPERATION_CODE);
    // The new operation part holds no values yet, so check reports a problem.
    assertTrue(p.getOperation() instanceof OpSpec_BuiltInTest);
    assertNotNull(p.check());
  }

  @Test
  void expectedMeasurementSizeFollowsTheSounding() {
    VProgram p = SchedFixture.sounding(100, 80, 0);
    OpSpec_AbstractProgram op = (OpSpec_AbstractProgram)p.getOperation();
    // The expected size is worked out from a preface built from the operation's fields.
    long size = op.getExpectedSizeOfMeasurement();
    AbstractScPreface preface = op.getFakedPreface();
    // 100 groups matches the 100 frequencies, and 128 heights matches NHEIGHTS.
    assertEquals(100, preface.getUniPreface().getNumberOfGroups());
    assertEquals(128, preface.getUniPreface().getNumberOfHeights());
    // the processing parameters ("saveESCData=false") and the channel equalizing data are kept
    assertEquals(preface.getExpectedSizeOfMeasurement() + 18 + CEQData.getLength(100), size);
    assertTrue(op.isVariableSizeMeasurment());
    // More heights give a larger expected size.
    op.put("NHEIGHTS", 256);
    assertTrue(op.getExpectedSizeOfMeasurement() > size);
  }

  @Test
  void idleEnergyNeedsEnergyAwareness() {
    OpSpec_AbstractProgram op = (OpSpec_AbstractProgram)SchedFixture.sounding(50, 80, 0).getOperation();
    // Throws while energy awareness is off.
    assertThrows(RuntimeException.class, () -> op.getVariablePartOfIdleConsumedEnergy_J());
    Const.setEnergyAwarenessSupported(true);
    Const.setIdlePower_W(3);
    Const.setOverEstimatedIdlePower_W(5);
    try {
      // 20 J equals (5 W − 3 W) × 10 s for this 10 s sounding.
      assertEquals(20.0, op.getVariablePartOfIdleConsumedEnergy_J(), 1e-9);
    } finally {
      // Const is global, so the finally block puts the defaults back for the tests that run later.
      Const.setEnergyAwarenessSupported(false);
      Const.setIdlePower_W(0);
      Const.setOverEstimatedIdlePower_W(0);
    }
  }
}
