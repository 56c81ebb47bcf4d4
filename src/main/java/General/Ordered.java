package General;

/**
 * Objects that have an order: Sort and Search work on them.
 */
public interface Ordered {
  /** true if this object goes strictly before obj */
  public boolean before(Object obj);

  /** true if this object and obj take the same place in the order */
  public boolean equiv(Object obj);
}
