/*
 * Does the one-time start-up the scheduling classes need: constants, then the application forge,
 * then control parameters holding a fixed test station. It also builds the programs, schedules,
 * rules and PROGSCHED the tests share. progsched calls init itself, so a test that only uses it
 * still gets the start-up.
 */
package IxreDor.Data.SST;

import BRIRIRIX.BRIRIRIX_ControlPar;
import BRIRIRIX.Data.BRIRIRIXSpecificForge;
import BRIRIRIX.Data.Program.OpSpec_Sounding;
import BRIRIRIX.Data.Schedule.Schedule_DPS;
import BRIRIRIX.SetConst;

import General.GeneralStation;
import General.TimeScale;

import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.ProgSched;
import IxreDor.Data.Program.VProgram;
import IxreDor.Data.Schedule.Schedule;
import IxreDor.Data.Schedule.ScheduleEntry;

/**
 * Start-up as the applications do it (constants, forge, control parameters with a station at
 * 42.6 N, 288.5 E) before any scheduling class loads, and a small PROGSCHED: program 1 a 20 s
 * sounding, schedules 1..4 each [P1 @0] with a 60 s cycle.
 */
public class SchedFixture {
  /**
   * Set once init has finished, so later calls return at once.
   */
  private static boolean done = false;

  /**
   * A fixed station, so sun-based rules give the same times on every run.
   */
  public static class Station extends GeneralStation {
    public boolean isMobile() { return false; }
    public int getUniqueCode() { return 1; }
    public void setUniqueCode(int value) { }
    public void setStation(int uniqueCode) { }
    public String getUrsi() { return "TST00"; }
    public String getName() { return "Test"; }
    public double getLatitude() { return 42.6; }
    public double getLongitude() { return 288.5; }
    public int getNumberOfAntennas(TimeScale time) { return 4; }
    public double[] getGEOPosition(TimeScale time) { return new double[3]; }
  }

  /**
   * Sets the station in the constructor. init creates it only for that construction and keeps no
   * reference to it.
   */
  static class CP extends BRIRIRIX_ControlPar {
    CP() {
      super(new String[0], MODE_OFFLINE);
      station = new Station();
    }
  }

  /**
   * synchronized together with done means the start-up runs only once, even when tests run in
   * parallel. The steps run in this order: constants, then the forge, then the control parameters.
   */
  public static synchronized void init() {
    if (done) return;
    SetConst.set();
    AppSpecificForge.setApplicationSpecificForge(new BRIRIRIXSpecificForge());
    new CP();
    done = true;
  }

  public static TimeScale t(String text) {
    return new TimeScale(text);
  }

  /** A sounding of nFreq x 2 pulses x 100 ms with the given start range and AGC. */
  public static VProgram sounding(int nFreq, int startRange_km, int agc) {
    VProgram p = new VProgram();
    p.putOperationCode(OpSpec_Sounding.OPERATION_CODE);
    FieldStruct op = (FieldStruct)p.getOperation();
    op.put("OP_OPTION", 0);
    op.put("START_RANGE", startRange_km);
    op.put("AGC", agc);
    op.put("SND_MODE", 0);
    op.put("TX_ST", 0);
    op.put("TX_ST_MODEL", 5);
    op.put("START_FREQ_KHZ", 1000);
    op.put("FREQ_STEP_KHZ", 100);
    op.put("NHEIGHTS", 128);
    op.put("HEIGHT_STEP_M", 2500);
    op.put("OUT_FORMAT", 0);
    op.put("IONO_RED", 0);
    op.put("NFREQ", nFreq);
    op.put("PULSES", 2);
    op.put("IPP_US", 100000);
    op.put("SAVE_RAW", 0);
    op.put("PROC", 6);
    p.calcOffset();
    return p;
  }

  public static Schedule schedule(int duration_ms, int[] progNumbers) throws Exception {
    ScheduleEntry[] entries = new ScheduleEntry[progNumbers.length];
    // The first entry starts at 0 and every later one is ASAP.
    for (int i = 0; i < entries.length; i++) entries[i] = new ScheduleEntry(progNumbers[i], i == 0 ? 0 : ScheduleEntry.ASAP);
    return new Schedule_DPS(duration_ms, entries);
  }

  public static ProgSched progsched() throws Exception {
    init();
    ProgSched ps = new ProgSched();
    ps.getPrograms().setProgram(sounding(100, 80, 0), 0);
    // Indexes 0 to 3 are schedules 1 to 4, and each runs program 1 in a 60 s cycle.
    for (int i = 0; i < 4; i++) ps.getSchedules().setSchedule(schedule(60000, new int[] {1}), i);
    ps.calcOffset();
    return ps;
  }

  public static SchedulingRule rule(String condition, int scheduleNumber) {
    AbstractSSTCondition c = AppSpecificForge.getEmptySSTCondition();
    c.setRule(condition);
    String errMsg = c.check();
    // Bad rule text stops the test at setup with the check message, not later at queue building.
    if (errMsg != null) throw new IllegalArgumentException(errMsg);
    return new SchedulingRule(scheduleNumber, c);
  }
}
