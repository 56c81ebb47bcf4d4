/*
 * Keeps process-wide names and directories in static fields that the setters fill once at start
 * and the getters read afterwards. The user and share resources directories stay null until set,
 * and their getters then return the current working directory instead. The temporary directory
 * starts as the JVM's "java.io.tmpdir" and is created on demand by getTempDir.
 */
package General;

import java.io.File;

/**
 * Names and directories of the running application, set once at start.
 * The user and share resources directories default to the working directory.
 */
public class CommonConst {
  private static String projectName = "";
  private static String applicationName = "";
  private static String applicationShortName = "";
  private static String applicationVersion = "";
  private static String applicationCopyright = "";
  private static String applicationFullName = "";
  private static String tempDir = System.getProperty("java.io.tmpdir");
  /**
   * Null means not set; setUserDir(null) brings back the working-directory fallback.
   */
  private static String userDir = null;
  private static String shareResourcesDir = null;

  protected CommonConst() {}

  public static String getWorkingDir() {
    // Read from the system property on every call, so the fallbacks follow any change of
    // "user.dir".
    return System.getProperty("user.dir");
  }

  public static String getUserDir() {
    return userDir == null ? getWorkingDir() : userDir;
  }

  public static void setUserDir(String dir) {
    userDir = dir;
  }

  public static String getShareResourcesDir() {
    return shareResourcesDir == null ? getWorkingDir() : shareResourcesDir;
  }

  public static void setShareResourcesDir(String dir) {
    shareResourcesDir = dir;
  }

  /** The temporary directory; it is created if it is missing. */
  public static String getTempDir() {
    File dir = new File(tempDir);
    // Missing parents are created too; the stored name is returned exactly as set, so a relative
    // setting stays relative.
    if (!dir.isDirectory())
      dir.mkdirs();
    return tempDir;
  }

  public static void setTempDir(String dir) {
    tempDir = dir;
  }

  public static void setProjectName(String s) { projectName = s; }
  public static String getApplicationName() { return applicationName; }
  public static void setApplicationName(String s) { applicationName = s; }
  public static void setApplicationShortName(String s) { applicationShortName = s; }
  public static void setApplicationVersion(String s) { applicationVersion = s; }
  public static void setApplicationCopyright(String s) { applicationCopyright = s; }
  public static void setApplicationFullName(String s) { applicationFullName = s; }
}
