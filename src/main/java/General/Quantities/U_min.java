/*
 * Singleton time unit worth 60000 base units, so 1.5 minutes reads as 90000 in U_ms.
 */
package General.Quantities;

/**
 * Minutes.
 */
public final class U_min extends Units<Units.Time> {
  private static final U_min INSTANCE = new U_min();

  private U_min() {
    super("min", Units.Time.class, 60000.0);
  }

  public static U_min get() {
    return INSTANCE;
  }
}
