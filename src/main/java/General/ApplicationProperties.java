package General;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of an application kept in an ini file of "key=value" lines.
 */
public class ApplicationProperties extends Properties {
  private static final long serialVersionUID = 1L;

  private final String iniName;
  private final String header;

  public ApplicationProperties(String iniName, String header) {
    this.iniName = iniName;
    this.header = header;
  }

  /** The temporary directory of the application (created if missing). */
  public static String tempDir() {
    return CommonConst.getTempDir();
  }

  /**
   * Loads the file. A relative name is looked for in the user directory and then (when
   * searchWorkingDir) in the working directory. A missing file leaves the settings empty.
   * @return true if a file was read
   */
  public boolean loadFromFile(String fileName, boolean searchWorkingDir) {
    File f = new File(fileName);
    if (!f.isAbsolute()) {
      f = new File(CommonConst.getUserDir(), fileName);
      if (!f.isFile() && searchWorkingDir)
        f = new File(CommonConst.getWorkingDir(), fileName);
    }
    if (!f.isFile())
      return false;
    InputStream in = null;
    try {
      in = new FileInputStream(f);
      load(in);
      return true;
    }
    catch (IOException ex) {
      Util.showError("can not read " + f + ": " + ex);
      return false;
    }
    finally {
      if (in != null)
        try { in.close(); } catch (IOException ex) { Util.printThreadStackTrace(ex); }
    }
  }

  public String getString(String key, String defaultValue) {
    String v = getProperty(key);
    return v == null ? defaultValue : v.trim();
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String v = getProperty(key);
    return v == null ? defaultValue : Boolean.valueOf(v.trim()).booleanValue();
  }

  public int getInt(String key, int defaultValue) {
    String v = getProperty(key);
    try {
      return v == null ? defaultValue : Integer.parseInt(v.trim());
    }
    catch (NumberFormatException ex) {
      Util.showWarn(iniName + ": " + key + " is not an integer: " + v);
      return defaultValue;
    }
  }

  public double getDouble(String key, double defaultValue) {
    String v = getProperty(key);
    try {
      return v == null ? defaultValue : Double.parseDouble(v.trim());
    }
    catch (NumberFormatException ex) {
      Util.showWarn(iniName + ": " + key + " is not a number: " + v);
      return defaultValue;
    }
  }
}
