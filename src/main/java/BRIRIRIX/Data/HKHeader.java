/*
 * Holds the HK header as four fields packed in order: a 2-byte station ID, a 4-byte start time in
 * whole seconds, and one byte each for schedule and program number. Times pass through seconds, so
 * anything under a second is dropped.
 */
package BRIRIRIX.Data;

import General.Quantities.U_number;
import General.Quantities.U_s;
import General.TimeScale;

import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.IntegerField;
import IxreDor.Data.LongField;

/**
 * Header of HK data: station, start time (seconds since 1970-01-01 UT), schedule and program
 * numbers.
 */
public class HKHeader extends FieldStruct {

	public static final String NAME = "HK Header";
	public static final String MNEMONIC = "HK_HEADER";

	private static final ByteFieldDesc STATION_DESC =
		new ByteFieldDesc("Station ID", U_number.get(), 0, 2, "STATION_ID", "Station identifier");
	private static final ByteFieldDesc TIME_DESC =
		new ByteFieldDesc("Start Time", U_s.get(), 0, 4, "START_TIME", "Start time, seconds since 1970-01-01 UT");
	private static final ByteFieldDesc SCHED_DESC =
		new ByteFieldDesc("Schedule Number", U_number.get(), 0, 1, "SCHED_NUM", "Number of the schedule");
	private static final ByteFieldDesc PROG_DESC =
		new ByteFieldDesc("Program Number", U_number.get(), 0, 1, "PROG_NUM", "Number of the program");

	/**
	 * calcOffset runs after all four fields are added, because the offsets follow from the order
	 * and lengths of the fields.
	 */
	public HKHeader() {
		super(MNEMONIC, NAME);
		add(new IntegerField(STATION_DESC));
		add(new LongField(TIME_DESC));
		add(new IntegerField(SCHED_DESC));
		add(new IntegerField(PROG_DESC));
		calcOffset();
	}

	public HKHeader(int stationID, TimeScale startTime, int schedNumber, int progNumber) {
		this();
		put("STATION_ID", stationID);
		// Integer division truncates: a start time of 1,700,000,000,999 ms is stored as
		// 1,700,000,000 s.
		put("START_TIME", startTime.getTimeInMilliSeconds() / 1000);
		put("SCHED_NUM", schedNumber);
		put("PROG_NUM", progNumber);
		calcOffset();
	}

	public int getStationID() {
		return (int) longValue("STATION_ID");
	}

	public void setStationID(int stationID) {
		put("STATION_ID", stationID);
	}

	public TimeScale getStartTime() {
		// Converts back to milliseconds, so the example above returns 1,700,000,000,000 ms.
		return new TimeScale(longValue("START_TIME") * 1000);
	}

	public int getSchedNumber() {
		return (int) longValue("SCHED_NUM");
	}

	public void putSchedNumber(int schedNumber) {
		put("SCHED_NUM", schedNumber);
	}

	public int getProgNumber() {
		return (int) longValue("PROG_NUM");
	}

	public void putProgNumber(int progNumber) {
		put("PROG_NUM", progNumber);
	}
}
