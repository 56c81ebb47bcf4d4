package General;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.charset.Charset;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * General static helpers: messages and logging, streams, files, table scrolling.
 */
public final class Util {
  /** A log file longer than this is moved to name.bak before a new log starts. */
  public static final long MAX_LOG_LENGTH = 1000000L;

  private Util() {}

  //--- messages --------------------------------------------------------------------------------
  public static void showMsg(String msg) {
    System.out.println(msg);
  }

  public static void showWarn(String msg) {
    System.out.println("WARNING: " + msg);
  }

  public static void showError(String msg) {
    System.err.println("ERROR: " + msg);
  }

  /** Prints the exception with the name of the current thread. */
  public static void printThreadStackTrace(Throwable ex) {
    System.err.println("Thread \"" + Thread.currentThread().getName() + "\": ");
    ex.printStackTrace();
  }

  /** Prints msg (if any; to stderr when code != 0) and ends the program with code. */
  public static void printMessageAndExit(String msg, int code) {
    if (msg != null) {
      if (code == 0)
        System.out.println(msg);
      else
        System.err.println(msg);
    }
    System.exit(code);
  }

  //--- log files -------------------------------------------------------------------------------
  /** Moves a log longer than MAX_LOG_LENGTH to fileName.bak, so the log does not grow forever. */
  public static void prepareLogFile(String fileName) {
    File f = new File(fileName);
    if (f.isFile() && f.length() > MAX_LOG_LENGTH) {
      File bak = new File(fileName + ".bak");
      bak.delete();
      if (!f.renameTo(bak))
        f.delete();
    }
  }

  /**
   * Sends System.out and System.err to the file too.
   * @param append add to an existing file, else start it anew
   * @param keepConsole also keep writing to the console streams
   */
  public static void redirectToFile(String fileName, boolean append, boolean keepConsole) {
    try {
      OutputStream file = new FileOutputStream(fileName, append);
      System.setOut(new PrintStream(new TeeStream(file, keepConsole ? System.out : null), true));
      System.setErr(new PrintStream(new TeeStream(file, keepConsole ? System.err : null), true));
    }
    catch (IOException ex) {
      printThreadStackTrace(ex);
    }
  }

  private static final class TeeStream extends OutputStream {
    private final OutputStream a, b;

    TeeStream(OutputStream a, OutputStream b) {
      this.a = a;
      this.b = b;
    }

    public void write(int c) throws IOException {
      synchronized (a) {
        a.write(c);
      }
      if (b != null)
        b.write(c);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
      synchronized (a) {
        a.write(buf, off, len);
      }
      if (b != null)
        b.write(buf, off, len);
    }

    public void flush() throws IOException {
      a.flush();
      if (b != null)
        b.flush();
    }
  }

  //--- streams and files -----------------------------------------------------------------------
  /** Copies input to output up to EOF; closes neither. */
  public static void iStream2oStream(InputStream input, OutputStream output) throws IOException {
    byte[] buf = new byte[8192];
    int n;
    while ((n = input.read(buf)) > 0)
      output.write(buf, 0, n);
    output.flush();
  }

  /** Reads the stream up to EOF as text in the charset; does not close it. */
  public static String streamToString(InputStream input, Charset charset) throws IOException {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    iStream2oStream(input, out);
    return new String(out.toByteArray(), charset);
  }

  /** Copies the file from the working to the user directory, unless the user directory has it. */
  public static void copyFileFromWorkingToUserDir(String fileName) {
    File src = new File(CommonConst.getWorkingDir(), fileName);
    File dest = new File(CommonConst.getUserDir(), fileName);
    if (dest.exists() || !src.isFile())
      return;
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(src);
      out = new FileOutputStream(dest);
      iStream2oStream(in, out);
    }
    catch (IOException ex) {
      showError("can not copy " + src + " to " + dest + ": " + ex);
    }
    finally {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      }
      catch (IOException ex) {
        printThreadStackTrace(ex);
      }
    }
  }

  /** Extension of executable files on this system: ".exe" on Windows, else "". */
  public static String getSysExeExt() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? ".exe" : "";
  }

  /**
   * Checks that a picture file name has the extension of a format SaveImage writes.
   * @param noExtAllowed a name without extension passes
   * @return null if the name is fine, else the error text
   */
  public static String checkPicFileExt(String fileName, boolean noExtAllowed) {
    String name = new File(fileName).getName();
    int dot = name.lastIndexOf('.');
    if (dot < 0)
      return noExtAllowed ? null : "no extension in picture file name " + fileName;
    String ext = name.substring(dot + 1);
    if (!SaveImage.Format.isLegal(ext))
      return "illegal extension, " + ext + ", for graphic file " + fileName + C.EOL
          + "the following extensions are legal, " + SaveImage.Format.FORMAT_LIST;
    return null;
  }

  //--- threads ---------------------------------------------------------------------------------
  /** true if a method of that name is on the current thread's stack. */
  public static boolean checkMethodInStack(String methodName) {
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    for (int i = 0; i < stack.length; i++)
      if (stack[i].getMethodName().equals(methodName))
        return true;
    return false;
  }

  /** Description of the deadlocked threads, or null if there are none. */
  public static String checkDeadlock() {
    ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    long[] ids = bean.findDeadlockedThreads();
    if (ids == null || ids.length == 0)
      return null;
    StringBuffer text = new StringBuffer("Deadlocked threads:" + C.EOL);
    ThreadInfo[] infos = bean.getThreadInfo(ids, true, true);
    for (int i = 0; i < infos.length; i++)
      if (infos[i] != null)
        text.append(infos[i].toString());
    return text.toString();
  }

  //--- names -----------------------------------------------------------------------------------
  /**
   * Fills names with the texts of values + offset in dB ("+3 dB" with a sign when signed).
   * @return names
   */
  public static String[] getNames(String[] names, int[] values, boolean signed, int offset) {
    for (int i = 0; i < values.length && i < names.length; i++) {
      int v = values[i] + offset;
      names[i] = (signed && v > 0 ? "+" : "") + v + " dB";
    }
    return names;
  }

  //--- tables ----------------------------------------------------------------------------------
  /** Scrolls the viewport so the row of the table is seen. */
  public static void keepRowVisible(int row, JViewport viewport, JTable table) {
    if (row < 0 || row >= table.getRowCount())
      return;
    Rectangle r = table.getCellRect(row, 0, true);
    Rectangle view = viewport.getViewRect();
    if (view.height == 0)
      return;   // not laid out yet: the first rows show anyway
    if (r.y < view.y)
      viewport.setViewPosition(new java.awt.Point(view.x, r.y));
    else if (r.y + r.height > view.y + view.height)
      viewport.setViewPosition(new java.awt.Point(view.x, r.y + r.height - view.height));
  }

  private static void movePage(JViewport viewport, JTable table, int direction) {
    int rows = table.getRowCount();
    if (rows == 0)
      return;
    int rowHeight = Math.max(1, table.getRowHeight());
    int page = Math.max(1, viewport.getExtentSize().height / rowHeight);
    int row = table.getSelectedRow();
    if (row < 0)
      row = 0;
    row = Math.max(0, Math.min(rows - 1, row + direction * page));
    table.setRowSelectionInterval(row, row);
    keepRowVisible(row, viewport, table);
  }

  public static void movePageUp(JViewport viewport, JTable table) {
    movePage(viewport, table, -1);
  }

  public static void movePageDown(JViewport viewport, JTable table) {
    movePage(viewport, table, 1);
  }
}
