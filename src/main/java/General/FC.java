package General;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Format conversions between numbers and text.
 */
public final class FC {
  private FC() {}

  public static String IntegerToString(int value) {
    return Integer.toString(value);
  }

  /** The number in the (trimmed) text. @throws NumberFormatException if it is not an integer */
  public static int StringToInteger(String s) {
    return Integer.parseInt(s.trim());
  }

  public static long StringToLong(String s) {
    return Long.parseLong(s.trim());
  }

  public static double StringToDouble(String s) {
    return Double.parseDouble(s.trim());
  }

  /** value with exactly fraction decimals, right aligned in width characters (wider if needed) */
  public static String DoubleToString(double value, int width, int fraction) {
    return padLeft(String.format(Locale.US, "%." + Math.max(0, fraction) + "f", value), width);
  }

  /**
   * value rounded to fraction decimals.
   * @param stripZeros drop trailing zeros of the fraction (and the point if nothing is left)
   */
  public static String doubleToString(double value, int fraction, boolean stripZeros) {
    String s = String.format(Locale.US, "%." + Math.max(0, fraction) + "f", value);
    if (stripZeros && s.indexOf('.') >= 0 && !Double.isNaN(value) && !Double.isInfinite(value)) {
      s = new BigDecimal(s).stripTrailingZeros().toPlainString();
      if (s.equals("-0"))
        s = "0";
    }
    return s;
  }

  /** s preceded by pad characters up to width; s itself if it is as long already */
  public static String padLeft(String s, int width, char pad) {
    StringBuffer b = new StringBuffer();
    for (int i = s.length(); i < width; i++)
      b.append(pad);
    return b.append(s).toString();
  }

  public static String padLeft(String s, int width) {
    return padLeft(s, width, ' ');
  }

  /** s followed by pad characters up to width */
  public static String padRight(String s, int width, char pad) {
    StringBuffer b = new StringBuffer(s);
    for (int i = s.length(); i < width; i++)
      b.append(pad);
    return b.toString();
  }

  public static String padRight(String s, int width) {
    return padRight(s, width, ' ');
  }
}
