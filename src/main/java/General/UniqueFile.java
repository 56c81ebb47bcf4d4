package General;

import java.io.File;
import java.io.IOException;

/**
 * Unused file names for temporary files.
 */
public final class UniqueFile {
  private UniqueFile() {}

  /** Creates a new empty file of an unused name in the directory and gives its path. */
  public static String create(String dirPath) throws IOException {
    File dir = new File(dirPath);
    if (!dir.isDirectory() && !dir.mkdirs())
      throw new IOException("can not create directory " + dirPath);
    return File.createTempFile("tmp", ".tmp", dir).getPath();
  }
}
