package PeltaTo;

import General.CommonConst;

import java.io.File;

public final class SetConst{
  /**
   * Copies this application's constants into CommonConst. main calls it after
   * BRIRIRIX.SetConst.set().
   */
  public static void set() {
    CommonConst.setProjectName(SAOXConstants.PROJECT_NAME);
    CommonConst.setApplicationName(SAOXConstants.APPLICATION_NAME);
    CommonConst.setApplicationShortName(SAOXConstants.APPLICATION_SHORT_NAME);
    CommonConst.setApplicationVersion(SAOXConstants.APPLICATION_VERSION);
    CommonConst.setApplicationCopyright(SAOXConstants.APPLICATION_COPYRIGHT);
    CommonConst.setApplicationFullName(SAOXConstants.APPLICATION_FULL_NAME);
    // Only the path is computed here; for example, a temp directory of /tmp yields /tmp/PeltaTo,
    // and nothing is created.
    CommonConst.setTempDir(new File(System.getProperty("java.io.tmpdir"),SAOXConstants.APPLICATION_NAME).getPath());
  }
}
