/*
 * Reads a window of a file: the constructor opens the file read-only and seeks to offset, then
 * each read counts down remaining and returns EOF once length bytes are consumed or the file ends.
 */
package General;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Gives length bytes of a file from offset on, then EOF.
 */
public class PartOfFileInputStream extends InputStream {
  private final RandomAccessFile file;
  private long remaining;

  public PartOfFileInputStream(String fileName, long offset, long length) throws IOException {
    file = new RandomAccessFile(fileName, "r");
    file.seek(offset);
    remaining = length;
  }

  public int read() throws IOException {
    if (remaining <= 0)
      return -1;
    int b = file.read();
    if (b >= 0)
      remaining--;
    return b;
  }

  public int read(byte[] buf, int off, int len) throws IOException {
    if (len == 0)
      return 0;
    if (remaining <= 0)
      return -1;
    // The request is clamped to remaining so a read never passes the window end; for example, with
    // remaining 3 and len 10 at most 3 bytes are read.
    int n = file.read(buf, off, (int) Math.min(len, remaining));
    if (n > 0)
      remaining -= n;
    return n;
  }

  public int available() throws IOException {
    // The bytes left in the window that the file really holds, never negative and capped to the
    // int range.
    return (int) Math.min(Integer.MAX_VALUE,
        Math.max(0L, Math.min(remaining, file.length() - file.getFilePointer())));
  }

  public void close() throws IOException {
    file.close();
  }
}
