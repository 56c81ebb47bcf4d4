package General.Quantities;

/**
 * A unit of a physical quantity Q. Each unit is a singleton (U_xxx.get()) and knows how many
 * base units of its quantity it holds, so quantities convert between units of the same kind.
 */
public abstract class Units<Q> {
  /** Kind markers of the quantities. */
  public static final class Time {}
  public static final class Length {}
  public static final class Number {}

  private final String name;
  private final Class<Q> kind;
  private final double inBaseUnits;

  protected Units(String name, Class<Q> kind, double inBaseUnits) {
    this.name = name;
    this.kind = kind;
    this.inBaseUnits = inBaseUnits;
  }

  public String getName() {
    return name;
  }

  public Class<Q> getKind() {
    return kind;
  }

  /** A quantity of value in these units. */
  public Quantity<Q> qy(double value) {
    return new Quantity<Q>(value, this);
  }

  double toBase(double value) {
    return value * inBaseUnits;
  }

  /** value of base units expressed in these units */
  double fromBase(double baseValue) {
    return baseValue / inBaseUnits;
  }

  public String toString() {
    return name;
  }
}
