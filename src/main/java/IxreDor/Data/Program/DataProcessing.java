package IxreDor.Data.Program;

/**
 * The processing operators applied to the data of an operation, as operator idents. A program
 * keeps them as a bit mask: bit k set = operator k+1 on.
 */
public class DataProcessing {
  public static final int NO_OP = 0;
  public static final int OP_RAW = 1;
  public static final int OP_AMPLITUDE = 2;
  public static final int OP_DOPPLER = 3;
  public static final int OP_DRIFT = 4;

  /** Operation code of a sounding: the only operation that makes ionograms and drift data. */
  private static final int SOUNDING = 1;

  private final int[] operatorIdents;

  public DataProcessing(int[] operatorIdents) {
    this.operatorIdents = operatorIdents;
  }

  public static DataProcessing fromMask(int mask) {
    int n = Integer.bitCount(mask & 0xff);
    if (n == 0) return new DataProcessing(new int[] {NO_OP});
    int[] idents = new int[n];
    for (int bit = 0, k = 0; bit < 8; bit++)
      if ((mask & (1 << bit)) != 0) idents[k++] = bit + 1;
    return new DataProcessing(idents);
  }

  public int[] getOperatorIdentsWithoutNoOp() {
    int n = 0;
    for (int i = 0; i < operatorIdents.length; i++)
      if (operatorIdents[i] != NO_OP) n++;
    int[] idents = new int[n];
    for (int i = 0, k = 0; i < operatorIdents.length; i++)
      if (operatorIdents[i] != NO_OP) idents[k++] = operatorIdents[i];
    return idents;
  }

  /** No processing at all: the smallest data an operation can give. */
  public static DataProcessing getOneOfTheSmallestDataProcessing(int operationCode) {
    return new DataProcessing(new int[] {NO_OP});
  }

  /** Every operator the operation allows; raw data only when asked for. */
  public static DataProcessing getOneOfTheGreatestDataProcessing(int operationCode, boolean withRawData) {
    if (operationCode != SOUNDING)
      return new DataProcessing(withRawData ? new int[] {OP_RAW} : new int[] {NO_OP});
    if (withRawData)
      return new DataProcessing(new int[] {OP_RAW, OP_AMPLITUDE, OP_DOPPLER, OP_DRIFT});
    return new DataProcessing(new int[] {OP_AMPLITUDE, OP_DOPPLER, OP_DRIFT});
  }
}
