package General;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * A random access file that knows its name, with text and stream helpers and file name helpers.
 * Text is written one byte per character (ISO-8859-1), as readLine() reads it.
 */
public class FileRW extends RandomAccessFile {
  private final String fullFileName;

  /** @param mode "r" or "rw" (creates a missing file; an existing one is kept as it is) */
  public FileRW(String fileName, String mode) throws IOException {
    super(fileName, mode);
    fullFileName = new File(fileName).getAbsolutePath();
  }

  public String getFullFileName() {
    return fullFileName;
  }

  /** true while the file pointer is before the end of the file */
  public boolean ready() throws IOException {
    return getFilePointer() < length();
  }

  public void write(String text) throws IOException {
    write(text.getBytes(StandardCharsets.ISO_8859_1));
  }

  /** Writes everything the stream gives, up to its EOF, at the file pointer. */
  public void copyFromStream(InputStream input) throws IOException {
    byte[] buf = new byte[8192];
    int n;
    while ((n = input.read(buf)) > 0)
      write(buf, 0, n);
  }

  //--- names -----------------------------------------------------------------------------------
  /** Directory part of the name; "." for a bare file name. */
  public static String getPath(String fileName) {
    String parent = new File(fileName).getParent();
    return parent == null ? "." : parent;
  }

  /** The name without its directory. */
  public static String getFileName(String fileName) {
    return new File(fileName).getName();
  }

  /** The name (directory kept) without the extension of the last name part. */
  public static String getNameButExt(String fileName) {
    int dot = fileName.lastIndexOf('.');
    int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar));
    return dot > sep ? fileName.substring(0, dot) : fileName;
  }

  /** Length of the file in bytes, 0 if it does not exist. */
  public static long getLength(String fileName) {
    return new File(fileName).length();
  }
}
