package BRIRIRIX;

/**
 * Constants of the DPS sounder.
 */
public final class BRIRIRIX_Constants {
  /** Versions of the tracker calibration data, ascending; the last is the newest. */
  public static final int[] TRK_CAL_DATA_VERSIONS = {1, 2};

  private BRIRIRIX_Constants() {}
}
