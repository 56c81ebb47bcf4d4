/*
 * Unnamed dimensionless singleton unit with factor 1; it shares the Number kind with U_number, so
 * values convert unchanged.
 */
package General.Quantities;

/**
 * A code value (dimensionless).
 */
public final class U_code extends Units<Units.Number> {
  private static final U_code INSTANCE = new U_code();

  private U_code() {
    super("", Units.Number.class, 1.0);
  }

  public static U_code get() {
    return INSTANCE;
  }
}
