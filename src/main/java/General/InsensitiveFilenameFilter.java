package General;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files named as one of the given names, ignoring case.
 */
public class InsensitiveFilenameFilter implements FilenameFilter {
  private final String[] names;

  public InsensitiveFilenameFilter(String[] names) {
    this.names = names;
  }

  public boolean accept(File dir, String name) {
    return Search.scanStrIgnoreCase(names, name) >= 0;
  }
}
