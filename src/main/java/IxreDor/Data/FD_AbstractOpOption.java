package IxreDor.Data;

import General.Quantities.U_code;

/**
 * Descriptor of the operation option of a program: each option code says whether the operation
 * measures (its data are kept) or is an engineering run, and whether it uses the internal
 * loopback or a test pattern.
 */
public abstract class FD_AbstractOpOption extends ByteFieldDesc {

  private final boolean[] measurement;
  private final boolean[] internalLoopback;
  private final boolean[] testPattern;

  protected FD_AbstractOpOption(String name, String mnemonic, int[] codes, String[] names,
                                boolean[] measurement, boolean[] internalLoopback, boolean[] testPattern) {
    super(name, U_code.get(), 0, 1, mnemonic, name);
    setCodesNames(codes, names);
    this.measurement = measurement;
    this.internalLoopback = internalLoopback;
    this.testPattern = testPattern;
    checkInit();
  }

  private boolean flag(boolean[] flags, int option) {
    int index = getIndexOfCode(option);
    if (index < 0) throw new IllegalArgumentException(getName() + ": illegal option " + option);
    return flags[index];
  }

  public boolean isMeasurement(int option) {
    return flag(measurement, option);
  }

  public boolean isEngineering(int option) {
    return !flag(measurement, option);
  }

  public boolean isInternalLoopback(int option) {
    return flag(internalLoopback, option);
  }

  public boolean isTestPattern(int option) {
    return flag(testPattern, option);
  }
}
