/*
 * Checks the ordered helpers: Sort with an index array carried along, Search over inclusive
 * ranges, a stable sort of Ordered items, and ExtMath's ascending divisors.
 */
package General;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The ordered searches and sorts that FieldStruct's mnemonic index and SchedulingRules rest on. */
class SearchSortTest {

  @Test
  void sortedInsertAndLookupAsFieldStructDoesIt() {
    String[] keys = {"SN", "ALT", "MODE", "FREQ"};
    int[] indexes = {0, 1, 2, 3};
    // doSort moves each index together with its key: SN, ALT, MODE and FREQ start at 0 to 3, so
    // after sorting the indexes read 1, 3, 2, 0.
    new Sort(keys).doSort(indexes);
    assertArrayEquals(new String[] {"ALT", "FREQ", "MODE", "SN"}, keys);
    assertArrayEquals(new int[] {1, 3, 2, 0}, indexes);
    assertEquals(2, Search.scanOrdered(keys, "MODE", 0, 3));
    // Range bounds are inclusive, so 0..1 covers only ALT and FREQ, and 0..-1 is empty.
    assertEquals(-1, Search.scanOrdered(keys, "MODE", 0, 1));
    assertEquals(-1, Search.scanOrdered(keys, "X", 0, -1));
    // leftNearest returns the last key not after the target: GAIN falls between FREQ (1) and MODE
    // (2), A lies before all keys and Z after all.
    assertEquals(1, Search.leftNearest(keys, "GAIN", 0, 3));
    assertEquals(-1, Search.leftNearest(keys, "A", 0, 3));
    assertEquals(3, Search.leftNearest(keys, "Z", 0, 3));
    assertEquals(-1, Search.leftNearest(keys, "Z", 0, -1));
  }

  private static final class Item implements Ordered {
    final int key;
    final String name;

    Item(int key, String name) {
      this.key = key;
      this.name = name;
    }

    public boolean before(Object o) {
      return key < ((Item) o).key;
    }

    public boolean equiv(Object o) {
      return key == ((Item) o).key;
    }
  }

  @Test
  void orderedSortIsStable() {
    Item[] items = {new Item(3, "a"), new Item(1, "b"), new Item(3, "c"), new Item(1, "d"), new Item(2, "e")};
    // Keys 3, 1, 3, 1, 2 sort to b, d, e, a, c, so equal keys keep their input order.
    new Sort(items);
    StringBuilder names = new StringBuilder();
    for (Item i : items)
      names.append(i.name);
    assertEquals("bdeac", names.toString());
  }

  @Test
  void divisorsAreAscendingForScanOrdered() {
    int[] d = ExtMath.getAllDivisors(360000);
    assertEquals(1, d[0]);
    assertEquals(360000, d[d.length - 1]);
    for (int i = 1; i < d.length; i++)
      assertEquals(true, d[i - 1] < d[i]);
    assertEquals(true, Search.scanOrdered(d, 4500) >= 0);
    assertEquals(-1, Search.scanOrdered(d, 7));
    assertEquals(36000L, ExtMath.getLCM(7200, 36000));
  }
}
