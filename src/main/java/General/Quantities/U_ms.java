/*
 * Singleton time unit with factor 1, the base that U_s and U_min scale against.
 */
package General.Quantities;

/**
 * Milliseconds (base unit of time).
 */
public final class U_ms extends Units<Units.Time> {
  private static final U_ms INSTANCE = new U_ms();

  private U_ms() {
    super("ms", Units.Time.class, 1.0);
  }

  public static U_ms get() {
    return INSTANCE;
  }
}
