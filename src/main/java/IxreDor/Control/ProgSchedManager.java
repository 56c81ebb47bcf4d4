package IxreDor.Control;

import General.IllegalDataFieldException;

import IxreDor.Data.ProgSched;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes PROGSCHED files: a 4-byte big-endian length, then the PROGSCHED structure
 * packed in that many bytes.
 */
public class ProgSchedManager {

  /**
   * Reads a PROGSCHED file.
   * @param incompletePossible the file may still be arriving (e.g. through the file channel):
   *        a file shorter than its length says is then left for a later retry
   * @return {error message or null, Boolean leave the file and retry later, ProgSched or null}
   */
  public static Object[] readWithErrorInfo(String filename, boolean incompletePossible) {
    String errPrefix = "ProgSchedManager.readWithErrorInfo(): " + filename + ": ";
    File file = new File(filename);
    if (!file.isFile())
      return new Object[] {errPrefix + "no such file", Boolean.FALSE, null};
    long fileLength = file.length();
    DataInputStream in = null;
    try {
      in = new DataInputStream(new FileInputStream(file));
      if (fileLength < 4)
        return new Object[] {errPrefix + "file is too short", Boolean.valueOf(incompletePossible), null};
      int length = in.readInt();
      if (length <= 0 || length > ProgSched.getMaxLength())
        return new Object[] {errPrefix + "illegal PROGSCHED length " + length, Boolean.FALSE, null};
      if (fileLength < 4L + length)
        return new Object[] {errPrefix + "file is shorter than PROGSCHED length " + length, Boolean.valueOf(incompletePossible), null};
      if (fileLength > 4L + length)
        return new Object[] {errPrefix + "extra bytes after PROGSCHED", Boolean.FALSE, null};
      byte[] data = new byte[length];
      in.readFully(data);
      ProgSched progsched = new ProgSched();
      String errMsg = progsched.extract(data, 0, 0);
      if (errMsg == null) errMsg = progsched.check();
      if (errMsg != null)
        return new Object[] {errPrefix + errMsg, Boolean.FALSE, null};
      progsched.calcOffset();
      return new Object[] {null, Boolean.FALSE, progsched};
    } catch (IOException e) {
      return new Object[] {errPrefix + e.toString(), Boolean.FALSE, null};
    } catch (IllegalDataFieldException e) {
      return new Object[] {errPrefix + e.getMessage(), Boolean.FALSE, null};
    } catch (RuntimeException e) {
      return new Object[] {errPrefix + "damaged PROGSCHED, " + e.toString(), Boolean.FALSE, null};
    } finally {
      if (in != null) try { in.close(); } catch (IOException e) { }
    }
  }

  /** Writes the PROGSCHED; throws if it does not pass its check. */
  public static void write(ProgSched progsched, String filename) throws IOException, IllegalDataFieldException {
    progsched.calcOffset();
    String errMsg = progsched.check();
    if (errMsg != null) throw new IllegalDataFieldException(errMsg);
    byte[] data = progsched.getBytes();
    DataOutputStream out = new DataOutputStream(new FileOutputStream(filename));
    try {
      out.writeInt(data.length);
      out.write(data);
    } finally {
      out.close();
    }
  }
}
