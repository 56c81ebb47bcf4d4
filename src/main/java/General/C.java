package General;

/**
 * Common character constants.
 */
public final class C {
  /** Line separator of this platform. */
  public static final String EOL = System.getProperty("line.separator");

  private C() {}
}
