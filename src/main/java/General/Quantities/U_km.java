/*
 * Singleton length unit worth 1000 base units: U_km.get().qy(2).get(U_m.get()) gives 2000.
 */
package General.Quantities;

/**
 * Kilometers.
 */
public final class U_km extends Units<Units.Length> {
  private static final U_km INSTANCE = new U_km();

  private U_km() {
    super("km", Units.Length.class, 1000.0);
  }

  public static U_km get() {
    return INSTANCE;
  }
}
