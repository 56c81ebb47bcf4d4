package IxreDor.Data;

import General.IllegalDataFieldException;

/**
 * Base of every typed binary field: a leaf value, a structure, an array or a branch. A field
 * knows its packed length in bits (real, minimum and maximum), packs itself into a byte array at a
 * byte and bit position and extracts itself from one. Bits are packed most significant first.
 */
public abstract class ProField implements Cloneable {

	protected String mnemonic;
	protected String name;
	protected boolean valueSet = false;

	public String getMnemonic() {
		return mnemonic;
	}

	public String getName() {
		return name;
	}

	public ProField clone() {
		try {
			return (ProField) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public boolean isValueSet() {
		return valueSet;
	}

	public void setValueSet() {
		valueSet = true;
	}

	public void clearValue() {
		valueSet = false;
	}

	public abstract Object get();

	/**
	 * Accepts a raw value or another field of the same kind, whose value is copied.
	 */
	public abstract void put(Object obj);

	public abstract String check();

	public abstract String check(Object value);

	public abstract String extract(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException;

	public abstract void pack(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException;

	public abstract int getLengthInBits();

	public abstract int getMinLengthInBits();

	public abstract int getMaxLengthInBits();

	public abstract boolean getAligned();

	/**
	 * Extracts from the byte offset; an illegal value read throws.
	 */
	public void extract(byte[] data, int byteOffset) throws IllegalDataFieldException {
		String errMsg = extract(data, byteOffset, 0);
		if (errMsg != null) throw new IllegalDataFieldException(errMsg);
	}

	public byte[] getBytes() throws IllegalDataFieldException {
		calcOffset(0, 0);
		byte[] data = new byte[getRoundUpBytesLength()];
		pack(data, 0, 0);
		return data;
	}

	public void calcOffset(int byteOffset, int bitOffset) {
	}

	public void calcOffset() {
		calcOffset(0, 0);
	}

	/**
	 * Header of a collection: nothing at the one-line levels 2 and 3, else the name and mnemonic.
	 */
	public String textExport(int level, String indention) {
		if (level == 2 || level == 3) return "";
		return getName() + " (" + getMnemonic() + ")";
	}

	public String getMnemonicOfUnset(String mnemSoFar) {
		if (isValueSet()) return null;
		return (mnemSoFar.equals("") ? "" : mnemSoFar + ".") + getMnemonic();
	}

	public int getRoundUpBytesLength() {
		return (getLengthInBits() + 7) / 8;
	}

	public int getWholeBytesLength() {
		return getLengthInBits() / 8;
	}

	public int getExtraBitsLength() {
		return getLengthInBits() % 8;
	}

	public int getMinRoundUpBytesLength() {
		return (getMinLengthInBits() + 7) / 8;
	}

	public int getMaxRoundUpBytesLength() {
		return (getMaxLengthInBits() + 7) / 8;
	}

	public int getMinWholeBytesLength() {
		return getMinLengthInBits() / 8;
	}

	public int getMaxWholeBytesLength() {
		return getMaxLengthInBits() / 8;
	}
}
