/*
 * Numeric leaf fields take values from numbers, strings or other fields and check them against the
 * descriptor. They pack and extract through each subclass's raw form. extract reads the bits,
 * sign-extending them when the descriptor's minimum is negative, and stores them with putRaw. It
 * then marks the value set and returns the check message instead of throwing. pack requires a set
 * value and writes getRaw in the descriptor's width.
 */
package IxreDor.Data;

import General.IllegalDataFieldException;

/**
 * A numeric leaf. It is packed as the raw whole number given by getRaw(), in the descriptor's
 * width.
 */
public abstract class NumericField extends Field {

	public NumericField(FieldDesc desc) {
		super(desc);
	}

	public abstract long longValue();

	public abstract double doubleValue();

	public abstract void put(long value);

	public abstract void put(double value);

	/**
	 * @return the packed form of the current value
	 */
	protected abstract long getRaw();

	protected abstract void putRaw(long raw);

	public String check(long value) {
		return desc.check(value);
	}

	public String check(double value) {
		return desc.check(value);
	}

	public String check() {
		if (!isValueSet()) return notSetMessage();
		return checkCurrent();
	}

	protected String checkCurrent() {
		return check(longValue());
	}

	/**
	 * Accepts a Number, a String or another set numeric field.
	 */
	public void put(Object obj) {
		// Copying from a DoubleField goes through doubleValue, so a fraction is not cut off before
		// this field's own put rounds it or keeps it. An unset source clears this field.
		if (obj instanceof NumericField) {
			NumericField field = (NumericField) obj;
			if (!field.isValueSet()) {
				clearValue();
			} else if (field instanceof DoubleField) {
				put(field.doubleValue());
			} else {
				put(field.longValue());
			}
		} else if (obj instanceof Double || obj instanceof Float) {
			put(((Number) obj).doubleValue());
		} else if (obj instanceof Number) {
			put(((Number) obj).longValue());
		} else if (obj instanceof String) {
			// The string is parsed as a long first, so "12" stays exact. "1.5" falls back to a
			// double, and text that is neither throws NumberFormatException.
			String str = ((String) obj).trim();
			try {
				put(Long.parseLong(str));
			} catch (NumberFormatException e) {
				put(Double.parseDouble(str));
			}
		} else {
			throw new IllegalArgumentException(getMnemonic() + ": illegal value " + obj);
		}
	}

	public String check(Object value) {
		if (value instanceof NumericField) {
			// A set field is checked by its double value. An unset one gives the not-set message.
			return ((NumericField) value).isValueSet() ? check(((NumericField) value).doubleValue()) : notSetMessage();
		}
		if (value instanceof Double || value instanceof Float) return check(((Number) value).doubleValue());
		if (value instanceof Number) return check(((Number) value).longValue());
		if (value instanceof String) {
			String str = ((String) value).trim();
			try {
				return check(Long.parseLong(str));
			} catch (NumberFormatException e) {
				try {
					return check(Double.parseDouble(str));
				} catch (NumberFormatException e2) {
					return getName() + " (" + getMnemonic() + "): " + str + " is not a number";
				}
			}
		}
		return getName() + " (" + getMnemonic() + "): illegal value " + value;
	}

	public String extract(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		putRaw(extractBits(data, byteOffset, bitOffset, getLengthInBits(), desc.isSigned()));
		valueSet = true;
		// The value stays set even when the check fails, so the caller gets the message while the
		// value that was read remains in place.
		return checkCurrent();
	}

	public void pack(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		checkSet();
		packBits(data, byteOffset, bitOffset, getRaw(), getLengthInBits());
	}

	public String textExport(int level, String indention) {
		String out = super.textExport(level, indention);
		if (level != 2 && level != 3 && isValueSet()) {
			String codeName = desc.getCodeName(longValue());
			if (codeName != null) out += " (" + codeName + ")";
		}
		return out;
	}

	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) return false;
		NumericField field = (NumericField) obj;
		if (field.isValueSet() != isValueSet()) return false;
		// Comparing both the long and the double view covers both the integer and the real
		// subclasses. Double.compare counts NaN as equal to NaN.
		return !isValueSet() || (field.longValue() == longValue()
				&& Double.compare(field.doubleValue(), doubleValue()) == 0);
	}

	public int hashCode() {
		int code = getMnemonic().hashCode();
		if (isValueSet()) code += Double.valueOf(doubleValue()).hashCode();
		return code;
	}
}
