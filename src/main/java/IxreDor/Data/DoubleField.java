/*
 * Holds a double and maps it to and from the packed raw word. A 64-bit field keeps the IEEE double
 * bits, a 32-bit field the IEEE float bits, and any other width the rounded whole value. Checks
 * skip the descriptor range for unrestricted IEEE widths.
 */
package IxreDor.Data;

/**
 * A real-number field; get() gives a Double. A 64-bit field is packed as an IEEE double, a 32-bit
 * one as an IEEE float, and narrower ones as the rounded whole number.
 */
public class DoubleField extends NumericField {

	private double value;

	public DoubleField(FieldDesc desc) {
		super(desc);
	}

	public Object get() {
		checkSet();
		return Double.valueOf(value);
	}

	public long longValue() {
		checkSet();
		return (long) value;
	}

	public double doubleValue() {
		checkSet();
		return value;
	}

	public void put(long value) {
		put((double) value);
	}

	public void put(double value) {
		this.value = value;
		valueSet = true;
	}

	private boolean isIEEE() {
		return getLengthInBits() == 64 || getLengthInBits() == 32;
	}

	public String check(double value) {
		// An IEEE-width field with no codes and no set is rejected only for NaN. Otherwise the
		// value is rounded first and then checked by the descriptor, so 2.6 is checked as 3.
		if (isIEEE() && desc.getCodes() == null && desc.getSet() == null) {
			return Double.isNaN(value) ? getName() + " (" + getMnemonic() + "): value is not a number" : null;
		}
		return desc.check((double) Math.round(value));
	}

	public String check(long value) {
		return check((double) value);
	}

	protected String checkCurrent() {
		return check(doubleValue());
	}

	protected long getRaw() {
		if (getLengthInBits() == 64) return Double.doubleToLongBits(value);
		// The mask keeps the float bits within the low 32 bits, so a negative float such as -1.0f
		// gives no sign-extended upper half in the raw long.
		if (getLengthInBits() == 32) return Float.floatToIntBits((float) value) & 0xffffffffL;
		return Math.round(value);
	}

	protected void putRaw(long raw) {
		if (getLengthInBits() == 64) {
			value = Double.longBitsToDouble(raw);
		} else if (getLengthInBits() == 32) {
			// Only the low 32 bits of raw carry the float bits. The cast drops the rest, including
			// any sign extension done on extraction.
			value = Float.intBitsToFloat((int) raw);
		} else {
			value = raw;
		}
	}

	protected String valueToString() {
		if (desc.getPrecision() > 0) return String.format("%." + desc.getPrecision() + "f", value);
		return Double.toString(value);
	}
}
