package IxreDor.Data;

import General.Quantities.Units;

/**
 * Descriptor of a plain integer field of LENGTH bytes with an explicit range, for the
 * scheduling records (durations, offsets, counts, times) that need no code table.
 */
public class FD_Int extends ByteFieldDesc {

  public FD_Int(String name, Units<?> units, int lengthInBytes, String mnemonic, long min, long max) {
    super(name, units, 0, lengthInBytes, mnemonic, name);
    setMinMax(min, max);
    checkInit();
  }

  /** An IntegerField (up to 4 bytes) on a new descriptor. */
  public static IntegerField field(String name, Units<?> units, int lengthInBytes, String mnemonic, long min, long max) {
    return new IntegerField(new FD_Int(name, units, lengthInBytes, mnemonic, min, max));
  }

  /** A LongField (8 bytes), e.g. a UT instant in ms. */
  public static LongField longField(String name, Units<?> units, String mnemonic, long min, long max) {
    return new LongField(new FD_Int(name, units, 8, mnemonic, min, max));
  }
}
