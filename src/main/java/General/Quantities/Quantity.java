package General.Quantities;

/**
 * An amount of a quantity Q; it can be read in any unit of the same kind.
 */
public class Quantity<Q> {
  private final double value;
  private final Units<Q> units;

  Quantity(double value, Units<Q> units) {
    this.value = value;
    this.units = units;
  }

  /**
   * The amount in the units.
   * @throws IllegalArgumentException if the units are of another kind of quantity
   */
  public double get(Units<?> other) {
    if (other.getKind() != units.getKind())
      throw new IllegalArgumentException("can not convert " + units.getName() + " to " + other.getName());
    return other == units ? value : other.fromBase(units.toBase(value));
  }

  public String toString() {
    return value + " " + units.getName();
  }
}
