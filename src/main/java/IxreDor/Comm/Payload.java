package IxreDor.Comm;

/**
 * A message to the instrument controller (DESC): a type code and its data bytes.
 */
public class Payload {
  public static final int BOOT_EMBEDDED_SOFTWARE = 1;
  public static final int AUTODRIFT_MSG = 2;
  public static final int STOP = 3;
  public static final int DIAGNOSTIC = 4;
  public static final int AUTO = 5;
  public static final int PROGSCHED = 6;
  public static final int SST_TABLE = 7;

  private final int type;
  private final byte[] data;

  public Payload(int type, byte[] data) {
    this.type = type;
    this.data = data == null ? new byte[0] : data;
  }

  public int getType() {
    return type;
  }

  public byte[] getData() {
    return data;
  }
}
