/*
 * Lays out tracker calibration data as a fixed head (version byte, HK header, program) followed by
 * voltages, which subclasses can replace. The constructor builds the fields through
 * setFields/addVoltages and writes getOwnVersion into the version byte. Both methods can be
 * overridden, so a subclass changes both the layout and the version. Upgrading turns version 1
 * codes into counted mV values. The header and program accessors delegate to the embedded records.
 */
package BRIRIRIX.Data.HkData;

import BRIRIRIX.Data.HKHeader;

import General.Quantities.U_number;
import General.TimeScale;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.ArrayOfProFields;
import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.IntegerField;
import IxreDor.Data.Program.VProgram;
import IxreDor.Data.Upgradeable;

/**
 * Tracker calibration data, version 2 (the newest): version, HK header, the program run, then the
 * number of voltages and the voltages in mV (two bytes, signed).
 */
public class TrkCalData extends FieldStruct implements AbstractTrkCalData, Upgradeable {

	public static final String NAME = "TrkCal Data";
	public static final String MNEMONIC = "TrkCal_DATA";
	public static final int VERSION = 2;

	private static final ByteFieldDesc VOLT_NUM_DESC =
		new ByteFieldDesc("Number of Voltages", U_number.get(), 0, 1, "VOLT_NUM", "Number of voltages");
	private static final ByteFieldDesc VOLT_DESC =
		new ByteFieldDesc("Voltage", U_number.get(), 0, 2, "VOLT", "Voltage in mV");

	static {
		VOLT_DESC.setSigned();
	}

	public TrkCalData() {
		super(MNEMONIC, NAME);
		setFields();
		// Uses the overridable version, so a TrkCalDataV1 built through this constructor carries
		// 1, not 2.
		put("TRKCAL_VER", getOwnVersion());
		calcOffset();
	}

	protected int getOwnVersion() {
		return VERSION;
	}

	protected void setFields() {
		add(new F_TrkCalDataVersion());
		add(new HKHeader());
		add(new VProgram());
		addVoltages();
	}

	/** The voltages after the common head (version, HK header, program). */
	protected void addVoltages() {
		add(new IntegerField(VOLT_NUM_DESC));
		add(new ArrayOfProFields<IntegerField>("VOLTAGES", "Voltages", new IntegerField(VOLT_DESC)));
		// Ties the length of the voltage array to the VOLT_NUM field.
		setArrayType("VOLTAGES", "VOLT_NUM");
	}

	/**
	 * Builds version 2 data from version 1 data: the voltage codes become mV.
	 */
	public Upgradeable upgradeFromPreviousVersion(Upgradeable previousData) {
		// Requires exactly TrkCalDataV1. Subclasses of it and null are both rejected.
		if (previousData == null || previousData.getClass() != TrkCalDataV1.class)
			throw new RuntimeException("previousData must be of type " + TrkCalDataV1.class.getName());
		TrkCalDataV1 prev = (TrkCalDataV1) previousData;
		TrkCalData present = new TrkCalData();
		present.put("HK_HEADER", prev.getProField("HK_HEADER"));
		present.put(VProgram.MNEMONIC, prev.getProField(VProgram.MNEMONIC));
		// Version 1 stores codes of 20 mV. For example, codes {10, 25} become {200, 500} mV, and
		// VOLT_NUM becomes 2.
		int[] volts = prev.getVoltages(FORMAT_MV);
		present.put("VOLT_NUM", volts.length);
		present.put("VOLTAGES", volts);
		// Offsets are recomputed because the array length has just been set.
		present.calcOffset();
		return present;
	}

	public int[] getVoltages(int format) {
		int[] volts = intValues("VOLTAGES");
		if (format == FORMAT_CODES) {
			// Integer division truncates toward zero: 250 mV gives code 12 and -30 mV gives -1.
			// Any format other than FORMAT_CODES returns mV.
			for (int i = 0; i < volts.length; i++) volts[i] /= CODE_MV;
		}
		return volts;
	}

	public Object getHKHeader() {
		return getProField("HK_HEADER");
	}

	public void putHKHeader(HKHeader hkHeader) {
		put("HK_HEADER", hkHeader);
	}

	public int getStationID() {
		// The header accessors below cast the HK_HEADER field, which setFields always adds as an
		// HKHeader.
		return ((HKHeader) getHKHeader()).getStationID();
	}

	public void setStationID(int stationID) {
		((HKHeader) getHKHeader()).setStationID(stationID);
	}

	public TimeScale getStartTime() {
		return ((HKHeader) getHKHeader()).getStartTime();
	}

	public int getSchedNumber() {
		return ((HKHeader) getHKHeader()).getSchedNumber();
	}

	public void putSchedNumber(int schedNumber) {
		((HKHeader) getHKHeader()).putSchedNumber(schedNumber);
	}

	public int getProgNumber() {
		return ((HKHeader) getHKHeader()).getProgNumber();
	}

	public void putProgNumber(int progNumber) {
		((HKHeader) getHKHeader()).putProgNumber(progNumber);
	}

	public AbstractProgram getProgram() {
		return (AbstractProgram) getProField(VProgram.MNEMONIC);
	}

	public void putProgram(AbstractProgram program) {
		put(VProgram.MNEMONIC, program);
	}

	public AbstractProgram getOperation() {
		return getProgram().getOperation();
	}

	public void putOperation(AbstractProgram operation) {
		getProgram().putOperation(operation);
	}
}
