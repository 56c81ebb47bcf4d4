package General;

import java.util.Vector;

/**
 * String helpers.
 */
public final class StrUtil {
  private StrUtil() {}

  /**
   * Splits s at every separator; empty items are kept, each item is trimmed. "" gives no items.
   */
  public static String[] listToArray(String s, char separator) {
    if (s.length() == 0)
      return new String[0];
    Vector<String> items = new Vector<String>();
    int start = 0;
    for (int i = 0; i <= s.length(); i++) {
      if (i == s.length() || s.charAt(i) == separator) {
        items.add(s.substring(start, i).trim());
        start = i + 1;
      }
    }
    return items.toArray(new String[items.size()]);
  }

  /** true if s is not empty and has digits 0-9 only */
  public static boolean isOnlyDigits(String s) {
    if (s == null || s.length() == 0)
      return false;
    for (int i = 0; i < s.length(); i++)
      if (s.charAt(i) < '0' || s.charAt(i) > '9')
        return false;
    return true;
  }

  /** true if the trimmed s is a decimal number such as "5", "-2.5", ".5", "1e3" */
  public static boolean isFloatingPointNumber(String s) {
    return s != null && s.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
  }

  public static boolean isFloating(String s) {
    return isFloatingPointNumber(s);
  }

  public static String trimLeft(String s) {
    int i = 0;
    while (i < s.length() && s.charAt(i) <= ' ')
      i++;
    return s.substring(i);
  }

  public static String trimRight(String s) {
    int i = s.length();
    while (i > 0 && s.charAt(i - 1) <= ' ')
      i--;
    return s.substring(0, i);
  }

  /** Index of the first character at or after from that is not in allowed; -1 if none. */
  public static int sniffOthers(String s, String allowed, int from) {
    for (int i = from; i < s.length(); i++)
      if (allowed.indexOf(s.charAt(i)) < 0)
        return i;
    return -1;
  }
}
