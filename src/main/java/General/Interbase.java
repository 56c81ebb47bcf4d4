package General;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Helpers for InterBase/Firebird result sets.
 */
public final class Interbase {
  private Interbase() {}

  /**
   * The time of a TIMESTAMP column. The text of the same value (CAST(... AS CHAR(24)),
   * "yyyy-MM-dd HH:mm:ss.ffff") is read first, as it is free of time zone shifts; the
   * TIMESTAMP column is used when the text is missing.
   * @return null for SQL NULL
   */
  public static TimeScale getTimescale(ResultSet rs, int timestampColumn, int textColumn)
      throws SQLException {
    String text = rs.getString(textColumn);
    if (text != null && text.trim().length() > 0)
      return new TimeScale(text.trim());
    Timestamp ts = rs.getTimestamp(timestampColumn);
    if (ts == null)
      return null;
    return new TimeScale(ts.toLocalDateTime().toInstant(java.time.ZoneOffset.UTC).toEpochMilli());
  }
}
