/*
 * Checks list splitting, the tests for digit and decimal text, the search for a character outside
 * a set, and FC's fixed-width number and padding formats.
 */
package General;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Text rules the SST rule parser, the file channel and the reports rest on. */
class StrUtilTest {

  @Test
  void listsKeepEmptyItemsTrimmed() {
    // Items are trimmed but never dropped, so both the empty item between two commas and the
    // trailing empty item remain.
    assertArrayEquals(new String[] {"2024.01.01 00:00:00", "", "7"}, StrUtil.listToArray(" 2024.01.01 00:00:00 ,, 7", ','));
    assertArrayEquals(new String[] {"10", "30", ""}, StrUtil.listToArray("10:30:", ':'));
    assertEquals(0, StrUtil.listToArray("", ',').length);
  }

  @Test
  void numberTexts() {
    assertTrue(StrUtil.isOnlyDigits("0012"));
    assertFalse(StrUtil.isOnlyDigits(""));
    assertFalse(StrUtil.isOnlyDigits("+5"));
    assertFalse(StrUtil.isOnlyDigits("5 "));
    assertTrue(StrUtil.isFloatingPointNumber("-2.5"));
    assertTrue(StrUtil.isFloating(".5e3"));
    assertFalse(StrUtil.isFloatingPointNumber("1.2.3"));
    assertFalse(StrUtil.isFloatingPointNumber("300km"));
    // sniffOthers gives the index of the first character not in the set, here 'k' at 3, and -1
    // when there is none.
    assertEquals(3, StrUtil.sniffOthers("300km", "0123456789.", 0));
    assertEquals(-1, StrUtil.sniffOthers("12.5", "0123456789.", 0));
  }

  @Test
  void fixedFormats() {
    assertEquals("  -12.35", FC.DoubleToString(-12.345678, 8, 2));
    // Width 3 is too narrow for 1234.5, and the full text comes back uncut.
    assertEquals("1234.5", FC.DoubleToString(1234.5, 3, 1));
    assertEquals("2.5", FC.doubleToString(2.5, 3, true));
    assertEquals("2.500", FC.doubleToString(2.5, 3, false));
    assertEquals("007", FC.padLeft("7", 3, '0'));
    assertEquals("ab  ", FC.padRight("ab", 4));
  }
}
