/*
 * Singleton length unit with factor 1, the base that the other length units scale against.
 */
package General.Quantities;

/**
 * Meters (base unit of length).
 */
public final class U_m extends Units<Units.Length> {
  private static final U_m INSTANCE = new U_m();

  private U_m() {
    super("m", Units.Length.class, 1.0);
  }

  public static U_m get() {
    return INSTANCE;
  }
}
