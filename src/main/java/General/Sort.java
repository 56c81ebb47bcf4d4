package General;

/**
 * Stable ascending sorts in place: of Ordered objects (by before()), and of strings
 * (by String.compareTo, nulls last) with a companion array permuted the same way.
 */
public class Sort {
  private Ordered[] ordered;
  private String[] keys;

  /** Sorts the array at once. */
  public Sort(Ordered[] array) {
    ordered = array;
    doSort(null);
  }

  /** The strings are sorted by doSort. */
  public Sort(String[] array) {
    keys = array;
  }

  /** Sorts the array given to the constructor; companion (if not null) is permuted alike. */
  public void doSort(int[] companion) {
    Object[] a = ordered != null ? ordered : keys;
    int[] order = new int[a.length];
    for (int i = 0; i < order.length; i++)
      order[i] = i;
    mergeSort(a, order, new int[order.length], 0, order.length);
    Object[] copy = a.clone();
    int[] cc = companion == null ? null : companion.clone();
    for (int i = 0; i < order.length; i++) {
      a[i] = copy[order[i]];
      if (cc != null)
        companion[i] = cc[order[i]];
    }
  }

  /** Stable merge sort of the indexes order[from..to-1] by the elements of a they point to. */
  private static void mergeSort(Object[] a, int[] order, int[] tmp, int from, int to) {
    if (to - from < 2)
      return;
    int mid = (from + to) >>> 1;
    mergeSort(a, order, tmp, from, mid);
    mergeSort(a, order, tmp, mid, to);
    int i = from, j = mid, k = from;
    while (i < mid && j < to) {
      // the right element goes first only if it is strictly less: equal ones keep their order
      if (less(a[order[j]], a[order[i]]))
        tmp[k++] = order[j++];
      else
        tmp[k++] = order[i++];
    }
    while (i < mid)
      tmp[k++] = order[i++];
    while (j < to)
      tmp[k++] = order[j++];
    System.arraycopy(tmp, from, order, from, to - from);
  }

  private static boolean less(Object x, Object y) {
    if (x == null || y == null)
      return x != null; // nulls last
    if (x instanceof Ordered)
      return ((Ordered) x).before(y);
    return ((String) x).compareTo((String) y) < 0;
  }

  /** Sorts the strings ascending in place. */
  public static void qsort(String[] array) {
    new Sort(array).doSort(null);
  }
}
