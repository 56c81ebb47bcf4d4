package IxreDor.Data;

import General.Quantities.Units;

/**
 * Describes a field: its names, units, packed width, value range and, optionally, the codes (with
 * display names) or the set of values it may take. A range with a negative minimum is packed as
 * two's complement.
 */
public class FieldDesc {

	protected String name;
	protected String mnemonic;
	protected String description;
	protected Units<?> extUnits;
	protected int precision;
	protected int lengthInBits;
	protected boolean aligned;
	protected long minValue;
	protected long maxValue;
	protected long[] codes = null;
	protected String[] names = null;
	protected long[] set = null;

	/**
	 * @param precision digits shown after the decimal point (0 for whole values)
	 */
	public FieldDesc(String name, Units<?> units, int precision, int lengthInBits, boolean aligned,
			String mnemonic, String description) {
		this.name = name;
		this.extUnits = units;
		this.precision = precision;
		this.lengthInBits = lengthInBits;
		this.aligned = aligned;
		this.mnemonic = mnemonic;
		this.description = description;
		this.minValue = 0;
		this.maxValue = lengthInBits >= 63 ? Long.MAX_VALUE : (1L << lengthInBits) - 1;
	}

	public String getName() {
		return name;
	}

	public String getMnemonic() {
		return mnemonic;
	}

	public String getDescription() {
		return description;
	}

	public Units<?> getExtUnits() {
		return extUnits;
	}

	public int getPrecision() {
		return precision;
	}

	public int getLengthInBits() {
		return lengthInBits;
	}

	public boolean getAligned() {
		return aligned;
	}

	public long getMinValue() {
		return minValue;
	}

	public long getMaxValue() {
		return maxValue;
	}

	public boolean isSigned() {
		return minValue < 0;
	}

	public long[] getCodes() {
		return codes;
	}

	public String[] getNames() {
		return names;
	}

	public long[] getSet() {
		return set;
	}

	public void setMinMax(long minValue, long maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * Makes the range the whole two's complement range of the width.
	 */
	public void setSigned() {
		setMinMax(-(1L << (lengthInBits - 1)), (1L << (lengthInBits - 1)) - 1);
	}

	public void setCodesNames(long[] codes, String[] names) {
		this.codes = codes;
		this.names = names;
	}

	public void setCodesNames(int[] codes, String[] names) {
		long[] longCodes = new long[codes.length];
		for (int i = 0; i < codes.length; i++) longCodes[i] = codes[i];
		setCodesNames(longCodes, names);
	}

	/** The versions are the legal codes, each named "version n". */
	public void setVersions(int[] versions) {
		String[] names = new String[versions.length];
		for (int i = 0; i < versions.length; i++) names[i] = "version " + versions[i];
		setCodesNames(versions, names);
		checkInit();
	}

	public void setSet(long[] values) {
		this.set = values;
	}

	/**
	 * @return position of the code in the code list, or -1
	 */
	public int getIndexOfCode(long code) {
		return indexOf(codes, code);
	}

	/**
	 * @return display name of the code, or null when the code has none
	 */
	public String getCodeName(long code) {
		int index = indexOf(codes, code);
		if (index < 0 || names == null) return null;
		return names[index];
	}

	public void checkInit() {
		if (name == null || name.trim().length() == 0) throw new RuntimeException("Descriptor name is empty");
		if (mnemonic == null || mnemonic.trim().length() == 0) throw new RuntimeException("Descriptor mnemonic is empty: " + name);
		if (lengthInBits <= 0) throw new RuntimeException("Illegal length of " + mnemonic + ": " + lengthInBits);
		if (minValue > maxValue) throw new RuntimeException("Illegal range of " + mnemonic);
		if (codes != null) {
			if (names == null || names.length != codes.length)
				throw new RuntimeException("Codes and names of " + mnemonic + " differ in number");
			for (int i = 0; i < codes.length; i++) {
				if (codes[i] < minValue || codes[i] > maxValue)
					throw new RuntimeException("Code " + codes[i] + " of " + mnemonic + " is out of range");
			}
		}
		if (set != null) {
			for (int i = 0; i < set.length; i++) {
				if (set[i] < minValue || set[i] > maxValue)
					throw new RuntimeException("Value " + set[i] + " of " + mnemonic + " is out of range");
			}
		}
	}

	/**
	 * @return null if the value is legal, else a message
	 */
	public String check(long value) {
		if (codes != null) {
			if (indexOf(codes, value) < 0) return name + " (" + mnemonic + "): " + value + " is not a legal code";
		} else if (set != null) {
			if (indexOf(set, value) < 0) return name + " (" + mnemonic + "): " + value + " is not an allowed value";
		} else if (value < minValue || value > maxValue) {
			return name + " (" + mnemonic + "): " + value + " is out of range " + minValue + " .. " + maxValue;
		}
		return null;
	}

	public String check(double value) {
		if (value != Math.rint(value)) return name + " (" + mnemonic + "): " + value + " is not a whole number";
		return check((long) value);
	}

	private static int indexOf(long[] values, long value) {
		if (values == null) return -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) return i;
		}
		return -1;
	}
}
