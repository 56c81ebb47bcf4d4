package IxreDor.Data;

import General.Quantities.Units;

/**
 * Descriptor of a byte-aligned field of a whole number of bytes.
 */
public class ByteFieldDesc extends FieldDesc {

	public ByteFieldDesc(String name, Units<?> units, int precision, int lengthInBytes,
			String mnemonic, String description) {
		super(name, units, precision, 8 * lengthInBytes, true, mnemonic, description);
	}
}
