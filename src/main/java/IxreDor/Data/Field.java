package IxreDor.Data;

import General.IllegalDataFieldException;

/**
 * A leaf field whose width, names and legal values come from its descriptor.
 */
public abstract class Field extends ProField {

	protected FieldDesc desc;

	public Field(FieldDesc desc) {
		this.desc = desc;
		this.mnemonic = desc.getMnemonic();
		this.name = desc.getName();
	}

	public FieldDesc getDesc() {
		return desc;
	}

	public boolean getAligned() {
		return desc.getAligned();
	}

	public int getLengthInBits() {
		return desc.getLengthInBits();
	}

	public int getMinLengthInBits() {
		return desc.getLengthInBits();
	}

	public int getMaxLengthInBits() {
		return desc.getLengthInBits();
	}

	/**
	 * @return the value as text; called only when the value is set
	 */
	protected abstract String valueToString();

	/**
	 * Levels 2 and 3 give one-line tokens (the mnemonic, the value); other levels give
	 * "MNEM (name) = value".
	 */
	public String textExport(int level, String indention) {
		String value = isValueSet() ? valueToString() : "?";
		if (level == 2) return "\t" + getMnemonic();
		if (level == 3) return "\t" + value;
		return getMnemonic() + " (" + getName() + ") = " + value;
	}

	protected String notSetMessage() {
		return getName() + " (" + getMnemonic() + "): value is not set";
	}

	protected void checkSet() {
		if (!isValueSet()) throw new RuntimeException("Value is not set for " + getMnemonic() + "!");
	}

	/**
	 * Writes the low nBits of value, most significant bit first.
	 */
	protected static void packBits(byte[] data, int byteOffset, int bitOffset, long value, int nBits)
			throws IllegalDataFieldException {
		int pos = byteOffset * 8 + bitOffset;
		if (pos < 0 || pos + nBits > data.length * 8)
			throw new IllegalDataFieldException("No room for " + nBits + " bits at byte " + byteOffset + ", bit " + bitOffset);
		for (int i = 0; i < nBits; i++, pos++) {
			int mask = 0x80 >>> (pos & 7);
			if (((value >>> (nBits - 1 - i)) & 1) != 0) {
				data[pos >> 3] |= mask;
			} else {
				data[pos >> 3] &= ~mask;
			}
		}
	}

	/**
	 * Reads nBits, most significant bit first; signed values are sign-extended.
	 */
	protected static long extractBits(byte[] data, int byteOffset, int bitOffset, int nBits, boolean signed)
			throws IllegalDataFieldException {
		int pos = byteOffset * 8 + bitOffset;
		if (pos < 0 || pos + nBits > data.length * 8)
			throw new IllegalDataFieldException("Data too short for " + nBits + " bits at byte " + byteOffset + ", bit " + bitOffset);
		long value = 0;
		for (int i = 0; i < nBits; i++, pos++) {
			value = (value << 1) | ((data[pos >> 3] >>> (7 - (pos & 7))) & 1);
		}
		if (signed && nBits < 64 && ((value >>> (nBits - 1)) & 1) != 0) value -= (1L << nBits);
		return value;
	}
}
