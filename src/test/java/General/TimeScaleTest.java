/*
 * Exercises TimeScale's parsing and formatting in UT, its copies, day bounds and arithmetic by
 * calendar field, and Interbase's reading of a timestamp through a ResultSet proxy. Text round
 * trips are checked by parsing a formatted value back and comparing it with the original.
 */
package General;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class TimeScaleTest {

  @Test
  void textFormsParseInUTAndHumanTextReadsBack() {
    TimeScale t = new TimeScale("2024.03.05 07:08:09");
    // 1709622489000 is the epoch millisecond count of that text read as UT, and hour 7 shows that
    // no local zone offset is applied.
    assertEquals(1709622489000L, t.getTimeInMilliSeconds());
    assertEquals(7, t.get(Calendar.HOUR_OF_DAY));
    assertEquals("2024.03.05 07:08:09", t.toShortUT());
    t.addMillis(123);
    // toHumanUT keeps the 123 added milliseconds, because parsing it back gives an equal object.
    assertEquals(t, new TimeScale(t.toHumanUT()));
    assertEquals(new TimeScale("3000.01.01").getTimeInMilliSeconds(), new TimeScale("3000-01-01 00:00").getTimeInMilliSeconds());
    for (final String bad : new String[] {"2024.13.01", "yesterday"})
      assertThrows(IllegalArgumentException.class, new Executable() {
        public void execute() {
          new TimeScale(bad);
        }
      });
  }

  @Test
  void patternParseFailureGivesYearZero() {
    assertEquals(2011, new TimeScale("2011.02.03 04:05:06", "yyyy.MM.dd HH:mm:ss").get(Calendar.YEAR));
    // With an explicit pattern, text that does not match gives year 0 instead of an exception.
    assertEquals(0, new TimeScale("2011/02/03", "yyyy.MM.dd HH:mm:ss").get(Calendar.YEAR));
  }

  @Test
  void minutesCopyKeepsMillisecondsAndSqlTextHasFourDigits() {
    TimeScale t = new TimeScale(1234567890123L);
    // The minutes value still carries the milliseconds, since the copy made from it is exact.
    assertEquals(1234567890123L, new TimeScale(t.getTimeInMinutes()).getTimeInMilliSeconds());
    assertEquals("2009-02-13 23:31:30.1230", t.toTimestamp());
    assertEquals("20090213233130", t.getTimeString());
    // Day of year 044 is the 31 days of January plus 13.
    assertEquals("2009044", t.toFormatUT("yyyyDDD"));
  }

  @Test
  void dayBoundsAndDifferences() {
    TimeScale t = new TimeScale("2020.02.29 13:30:00");
    TimeScale start = t.startOfDay();
    assertEquals("2020.02.29 00:00:00", start.toShortUT());
    assertEquals("2020.02.29 23:59:59.999", t.endOfDay().toFormatUT("yyyy.MM.dd HH:mm:ss.SSS"));
    assertEquals("2020.02.29 13:30:00", t.toShortUT()); // t itself unchanged
    // diffIn gives this time minus the argument, so t minus midnight is 810 minutes and the
    // reverse is -13.5 hours.
    assertEquals(810.0, t.diffIn(Calendar.MINUTE, start), 1e-9);
    assertEquals(-13.5, start.diffIn(Calendar.HOUR, t), 1e-9);
    t.add(Calendar.DATE, 1);
    assertEquals("2020.03.01 13:30:00", t.toShortUT());
    assertTrue(start.before(t));
    assertFalse(t.before(start));
  }

  @Test
  void interbaseReadsTheTimestampTextAndNull() throws Exception {
    java.sql.ResultSet rs = (java.sql.ResultSet) java.lang.reflect.Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {java.sql.ResultSet.class},
        new InvocationHandler() {
          public Object invoke(Object proxy, Method m, Object[] args) {
            // Only getString on column 3 gives the timestamp text, and every other call on the
            // proxy returns null.
            boolean text = m.getName().equals("getString") && ((Integer) args[0]).intValue() == 3;
            return text ? "2013-11-22 10:20:30.4560" : null;
          }
        });
    assertEquals("2013.11.22 10:20:30.456", Interbase.getTimescale(rs, 2, 3).toFormatUT("yyyy.MM.dd HH:mm:ss.SSS"));
    // When both columns are null the result is null rather than a TimeScale.
    assertNull(Interbase.getTimescale(rs, 4, 5));
  }
}
