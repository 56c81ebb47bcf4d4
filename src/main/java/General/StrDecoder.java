package General;

import java.nio.charset.StandardCharsets;

/**
 * Bytes to text.
 */
public final class StrDecoder {
  private StrDecoder() {}

  /** One character per byte (ISO-8859-1). */
  public static String runISO_8859_1(byte[] bytes, int offset, int length) {
    return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
  }
}
