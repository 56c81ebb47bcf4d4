/*
 * Unnamed dimensionless singleton unit with factor 1; it is the same kind as U_code, so counts and
 * codes convert unchanged.
 */
package General.Quantities;

/**
 * A plain count (dimensionless).
 */
public final class U_number extends Units<Units.Number> {
  private static final U_number INSTANCE = new U_number();

  private U_number() {
    super("", Units.Number.class, 1.0);
  }

  public static U_number get() {
    return INSTANCE;
  }
}
