package General;

import java.util.Vector;

/**
 * Linear and binary searches. Every method gives the index found, or -1.
 */
public final class Search {
  private Search() {}

  public static int scan(String[] array, String key) {
    return scanStr(array, key);
  }

  public static int scan(int[] array, int key) {
    for (int i = 0; i < array.length; i++)
      if (array[i] == key)
        return i;
    return -1;
  }

  /** by equals() */
  public static int scan(Vector<?> vector, Object key) {
    for (int i = 0; i < vector.size(); i++) {
      Object o = vector.get(i);
      if (o == null ? key == null : o.equals(key))
        return i;
    }
    return -1;
  }

  public static int scanStr(String[] array, String key) {
    for (int i = 0; i < array.length; i++)
      if (array[i] == null ? key == null : array[i].equals(key))
        return i;
    return -1;
  }

  public static int scanStrIgnoreCase(String[] array, String key) {
    for (int i = 0; i < array.length; i++)
      if (array[i] == null ? key == null : array[i].equalsIgnoreCase(key))
        return i;
    return -1;
  }

  /** Binary search in an ascending array. */
  public static int scanOrdered(int[] array, int key) {
    int lo = 0, hi = array.length - 1;
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      if (array[mid] < key)
        lo = mid + 1;
      else if (array[mid] > key)
        hi = mid - 1;
      else
        return mid;
    }
    return -1;
  }

  /** Binary search in array[from..to] (inclusive), ascending by String.compareTo. */
  public static int scanOrdered(String[] array, String key, int from, int to) {
    int lo = from, hi = to;
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      int c = array[mid].compareTo(key);
      if (c < 0)
        lo = mid + 1;
      else if (c > 0)
        hi = mid - 1;
      else
        return mid;
    }
    return -1;
  }

  /** Index of the last element of ascending array[from..to] that is less than key; -1 if none. */
  public static int leftNearest(String[] array, String key, int from, int to) {
    int lo = from, hi = to, found = -1;
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      if (array[mid].compareTo(key) < 0) {
        found = mid;
        lo = mid + 1;
      }
      else
        hi = mid - 1;
    }
    return found;
  }
}
