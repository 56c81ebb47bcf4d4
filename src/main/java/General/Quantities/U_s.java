/*
 * Singleton time unit worth 1000 base units; 90 seconds reads as 1.5 in U_min.
 */
package General.Quantities;

/**
 * Seconds.
 */
public final class U_s extends Units<Units.Time> {
  private static final U_s INSTANCE = new U_s();

  private U_s() {
    super("s", Units.Time.class, 1000.0);
  }

  public static U_s get() {
    return INSTANCE;
  }
}
