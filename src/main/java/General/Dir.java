package General;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A directory: a local path or an FTP URL ("ftp://host[:port]/path"), with the user and
 * password to reach it and the filter of the files it is meant for.
 */
public class Dir {
  public static final int FTP_PORT = 21;

  private final String url;
  private final FiledescFilter filter;
  private String host = null;
  private int port = FTP_PORT;
  private String path;
  private String user;
  private String password;

  public Dir(String path) {
    this(path, null);
  }

  public Dir(String path, FiledescFilter filter) {
    this.url = path;
    this.path = path;
    this.filter = filter;
    if (isRemote()) {
      String rest = path.substring(6);
      int slash = rest.indexOf('/');
      String hostPort = slash < 0 ? rest : rest.substring(0, slash);
      this.path = slash < 0 ? "" : rest.substring(slash + 1);
      int colon = hostPort.indexOf(':');
      host = colon < 0 ? hostPort : hostPort.substring(0, colon);
      if (colon >= 0)
        port = Integer.parseInt(hostPort.substring(colon + 1));
    }
  }

  public void setUser(String user, String password) {
    this.user = user;
    this.password = password;
  }

  /** the local path, or the path on the FTP server (relative to the login directory) */
  public String getPath() { return path; }
  /** the FTP server, null for a local directory */
  public String getHost() { return host; }
  public int getPort() { return port; }
  public FiledescFilter getFilter() { return filter; }
  public String getUser() { return user; }
  public String getPassword() { return password; }

  /** true for an FTP URL */
  public boolean isRemote() {
    return url != null && url.toLowerCase().startsWith("ftp://");
  }

  /**
   * Writes the text into the file of this (local) directory, replacing the file.
   * @return false on failure (told by Util.showError)
   */
  public boolean putStrToLocalDir(String text, String fileName) {
    if (isRemote()) {
      Util.showError("Dir.putStrToLocalDir(): " + path + " is not a local directory");
      return false;
    }
    OutputStream out = null;
    try {
      out = new FileOutputStream(new File(path, fileName));
      out.write(text.getBytes(StandardCharsets.ISO_8859_1));
      return true;
    }
    catch (IOException ex) {
      Util.showError("Dir.putStrToLocalDir(): " + ex);
      return false;
    }
    finally {
      if (out != null)
        try { out.close(); } catch (IOException ex) { Util.printThreadStackTrace(ex); }
    }
  }

  /** Deletes the files (not the subdirectories) of the local directory. */
  public static void purgeLocalDir(String dirPath) {
    File[] files = new File(dirPath).listFiles();
    if (files == null)
      return;
    for (int i = 0; i < files.length; i++)
      if (files[i].isFile() && !files[i].delete())
        Util.showWarn("Dir.purgeLocalDir(): can not delete " + files[i]);
  }

  public String toString() {
    return url;
  }
}
