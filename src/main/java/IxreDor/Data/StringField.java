/*
 * Holds a text value and moves it to and from a byte array at a fixed width of getLengthInBits()/8
 * characters, one 8-bit unit per character through extractBits and packBits. put takes a String,
 * or copies another StringField and clears this one when that field is unset. check refuses an
 * unset value, text longer than the width, or any character above 0xff. extract reads the whole
 * width, keeps the characters before the first zero byte, stores them and returns their check
 * message.
 */
package IxreDor.Data;

import General.IllegalDataFieldException;

/**
 * A text field packed as one byte per character (ISO-8859-1) in the descriptor's width, padded with
 * zero bytes; extract stops at the first zero byte.
 */
public class StringField extends Field {

	private String value;

	public StringField(FieldDesc desc) {
		super(desc);
	}

	public Object get() {
		checkSet();
		return value;
	}

	public void put(Object obj) {
		if (obj instanceof StringField) {
			StringField field = (StringField) obj;
			if (field.isValueSet()) {
				put(field.get());
			} else {
				clearValue();
			}
		} else if (obj instanceof String) {
			value = (String) obj;
			valueSet = true;
		} else {
			throw new IllegalArgumentException(getMnemonic() + ": value is not a String");
		}
	}

	private int getMaxChars() {
		return getLengthInBits() / 8;
	}

	public String check() {
		if (!isValueSet()) return notSetMessage();
		return check(value);
	}

	public String check(Object obj) {
		// Another StringField is judged by its value; an unset one becomes null and so gets the
		// not-set message.
		if (obj instanceof StringField) obj = ((StringField) obj).isValueSet() ? ((StringField) obj).get() : null;
		if (!(obj instanceof String)) return notSetMessage();
		String str = (String) obj;
		if (str.length() > getMaxChars())
			return getName() + " (" + getMnemonic() + "): longer than " + getMaxChars() + " characters";
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 0xff) return getName() + " (" + getMnemonic() + "): illegal character " + str.charAt(i);
		}
		return null;
	}

	public String extract(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		StringBuilder sb = new StringBuilder();
		boolean end = false;
		// The loop always reads the full width; after a zero byte the rest is read but not
		// appended, so a 4-byte field holding A, B, 0, C yields "AB".
		for (int i = 0; i < getMaxChars(); i++) {
			char c = (char) extractBits(data, byteOffset + i, bitOffset, 8, false);
			if (c == 0) end = true;
			if (!end) sb.append(c);
		}
		put(sb.toString());
		return check();
	}

	public void pack(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
		checkSet();
		for (int i = 0; i < getMaxChars(); i++) {
			// Positions past the value's end get zero bytes, the terminator that extract stops at.
			packBits(data, byteOffset + i, bitOffset, i < value.length() ? value.charAt(i) : 0, 8);
		}
	}

	protected String valueToString() {
		return value;
	}

	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) return false;
		StringField field = (StringField) obj;
		if (field.isValueSet() != isValueSet()) return false;
		return !isValueSet() || field.value.equals(value);
	}

	public int hashCode() {
		return getMnemonic().hashCode() + (isValueSet() ? value.hashCode() : 0);
	}
}
