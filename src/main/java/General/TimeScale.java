package General;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A moment of Universal Time with millisecond resolution. All calendar fields are UT.
 * Minutes and milliseconds are counted from 1970-01-01 00:00 UT.
 */
public class TimeScale extends GregorianCalendar {
  private static final long serialVersionUID = 1L;

  public static final TimeZone UT = TimeZone.getTimeZone("UTC");

  private static final Pattern TEXT = Pattern.compile(
      "\\s*(\\d{4})[./-](\\d{1,2})[./-](\\d{1,2})(?:\\s*\\(\\d{1,3}\\))?"
    + "(?:(?:\\s+|T)(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d{1,9}))?)?)?\\s*");

  /** false after a failed parse: then get() gives 0 for every field */
  private boolean valid = true;

  /** Now. */
  public TimeScale() {
    super(UT);
  }

  /** @param ms milliseconds since 1970-01-01 00:00 UT */
  public TimeScale(long ms) {
    super(UT);
    setTimeInMillis(ms);
  }

  /** @param minutes minutes since 1970-01-01 00:00 UT; kept to the nearest millisecond */
  public TimeScale(double minutes) {
    this(Math.round(minutes * 60000.0));
  }

  /**
   * Parses UT text "yyyy.MM.dd[ HH:mm[:ss[.fff]]]" (also with '-' or '/' in the date, a 'T'
   * before the time, or a day of year in brackets after the date, as toHumanUT writes it).
   * @throws IllegalArgumentException if the text is not such a time
   */
  public TimeScale(String text) {
    super(UT);
    Matcher m = TEXT.matcher(text == null ? "" : text);
    if (!m.matches())
      throw new IllegalArgumentException("illegal time: " + text);
    setLenient(false);
    clear();
    set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
        m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
        m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
        m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
    long ms;
    try {
      ms = getTimeInMillis();
    }
    catch (IllegalArgumentException ex) {
      throw new IllegalArgumentException("illegal time: " + text);
    }
    setLenient(true);
    if (m.group(7) != null)
      ms += Math.round(Double.parseDouble("0." + m.group(7)) * 1000.0);
    setTimeInMillis(ms);
  }

  /**
   * Parses UT text by a SimpleDateFormat pattern. A text that does not fit gives a time
   * whose every field, get(Calendar.YEAR) included, is 0.
   */
  public TimeScale(String text, String pattern) {
    super(UT);
    SimpleDateFormat f = formatter(pattern);
    f.setLenient(false);
    try {
      setTime(f.parse(text.trim()));
    }
    catch (ParseException ex) {
      setInvalid();
    }
    catch (RuntimeException ex) {
      setInvalid();
    }
  }

  private void setInvalid() {
    setTimeInMillis(0L);
    valid = false;
  }

  private static SimpleDateFormat formatter(String pattern) {
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    f.setTimeZone(UT);
    return f;
  }

  public int get(int field) {
    return valid ? super.get(field) : 0;
  }

  public void setTimeInMillis(long ms) {
    valid = true;
    super.setTimeInMillis(ms);
  }

  public long getTimeInMilliSeconds() {
    return getTimeInMillis();
  }

  public double getTimeInSeconds() {
    return getTimeInMillis() / 1000.0;
  }

  public double getTimeInMinutes() {
    return getTimeInMillis() / 60000.0;
  }

  public void addMillis(long ms) {
    setTimeInMillis(getTimeInMillis() + ms);
  }

  /**
   * (this - other) in the unit of the calendar field (MILLISECOND, SECOND, MINUTE, HOUR,
   * HOUR_OF_DAY, DATE/DAY_OF_MONTH/DAY_OF_YEAR/DAY_OF_WEEK, WEEK_OF_YEAR), with fraction.
   */
  public double diffIn(int field, TimeScale other) {
    return (getTimeInMillis() - other.getTimeInMillis()) / (double) unitMillis(field);
  }

  private static long unitMillis(int field) {
    switch (field) {
      case Calendar.MILLISECOND: return 1L;
      case Calendar.SECOND: return 1000L;
      case Calendar.MINUTE: return 60000L;
      case Calendar.HOUR:
      case Calendar.HOUR_OF_DAY: return 3600000L;
      case Calendar.DATE:
      case Calendar.DAY_OF_YEAR:
      case Calendar.DAY_OF_WEEK: return 86400000L;
      case Calendar.WEEK_OF_YEAR:
      case Calendar.WEEK_OF_MONTH: return 7L * 86400000L;
      default: throw new IllegalArgumentException("diffIn: unsupported field " + field);
    }
  }

  /** A new time at 00:00:00.000 UT of this day. */
  public TimeScale startOfDay() {
    long ms = getTimeInMillis();
    return new TimeScale(ms - Math.floorMod(ms, 86400000L));
  }

  /** A new time at 23:59:59.999 UT of this day. */
  public TimeScale endOfDay() {
    TimeScale t = startOfDay();
    t.addMillis(86400000L - 1L);
    return t;
  }

  /** Text by a SimpleDateFormat pattern, in UT. */
  public String toFormatUT(String pattern) {
    return formatter(pattern).format(new Date(getTimeInMillis()));
  }

  /** "yyyy.MM.dd HH:mm:ss" */
  public String toShortUT() {
    return toFormatUT("yyyy.MM.dd HH:mm:ss");
  }

  /** "yyyy.MM.dd (DDD) HH:mm:ss.SSS"; the TimeScale(String) constructor reads it back. */
  public String toHumanUT() {
    return toFormatUT("yyyy.MM.dd (DDD) HH:mm:ss.SSS");
  }

  /** SQL timestamp literal text "yyyy-MM-dd HH:mm:ss.ffff" (4 fraction digits). */
  public String toTimestamp() {
    return toFormatUT("yyyy-MM-dd HH:mm:ss.SSS") + "0";
  }

  /** Compact text "yyyyMMddHHmmss", fit for a file name. */
  public String getTimeString() {
    return toFormatUT("yyyyMMddHHmmss");
  }

  public String toString() {
    return toHumanUT();
  }
}
