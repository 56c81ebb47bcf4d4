package General;

import java.io.File;

/**
 * Base of the control parameters of an application: the command line (ExecStringParam,
 * "-i:file" names the ini file) and the ini file (ApplicationProperties).
 */
public class ControlPar {
  public static final String KEY_INI = "i";

  protected final ExecStringParam execParams;
  protected final ApplicationProperties properties;

  /**
   * @param args the command line; "-i:name" gives the ini file, else defaultIniName
   * @param defaultIniName ini file used when args name none; null for none
   */
  public ControlPar(String[] args, String defaultIniName) {
    execParams = new ExecStringParam(args, false);
    String ini = execParams.isKeyExists(KEY_INI) ? execParams.getKeyValue(KEY_INI) : defaultIniName;
    properties = new ApplicationProperties(ini, CommonConst.getApplicationName());
    if (ini != null)
      properties.loadFromFile(ini, true);
  }

  /** Creates the directory (and its parents) if it is missing. */
  public static void checkLocalDir(String dir) {
    File f = new File(dir);
    if (!f.isDirectory() && !f.mkdirs())
      Util.showError("ControlPar.checkLocalDir(): can not create directory " + dir);
  }
}
