/*
 * Runs an external program with either one parameter string or a token array in a working
 * directory, draining its output and error streams on daemon threads. It polls for the exit code
 * every 200 ms and kills the process once the wait time is exceeded, returning an exit code or one
 * of two negative sentinel values.
 */
package General;

import java.io.File;
import java.io.IOException;

public class Exec {
  /**
   * Sentinels returned instead of an exit code; isExternalError separates them from real codes.
   */
  public static final int PROGRAM_HUNG_ERROR = -999999;
  public static final int IO_ERROR = -999998;
  private static final Runtime rt = Runtime.getRuntime();
  private static final File wDir = new File(CommonConst.getWorkingDir());
  
  /**
   * Time in milliseconds before a still-running process is killed.
   */
  private int waitTimeInMillisec = 5000;
  private String fullExeName = "";
  private String paramDefault = "";
  private String exeName = ""; 
  
  public Exec(String fullExeName, int waitTimeInMillisec) {
    this(fullExeName,waitTimeInMillisec,"");
  }
  
  public Exec(String fullExeName, int waitTimeInMillisec, String paramDefault) {
    this.fullExeName = fullExeName;
    this.waitTimeInMillisec = waitTimeInMillisec;
    this.paramDefault = paramDefault;
    this.exeName = new File(fullExeName).getName();
  }
  
  public int run() {
    return run(null);
  }
  
  public int run(String param) {
    return run(param,wDir);
  }
  
  public int run(Object params, File workingDir) {
    // Only null, String or String[] are accepted; null means the default parameter string.
    if (params != null && !(params instanceof String) && !(params instanceof String[])) {
      throw new IllegalArgumentException("params is type of " + params.getClass().getName() + 
          ", but should be either " + String.class + " or " + String[].class);
    }
    
    String strParams = null;
    String[] paramTokens = null;
    
    if (params == null) {
      strParams = paramDefault;
    } else if (params instanceof String) {
      strParams = (String)params;
    } else {
      paramTokens = (String[])params;
    }
    
    int exitValue = 0; // exit value
    Process proc = null;
    long execTime = 0;
    try {
      if (strParams != null) {
        // String form: name, a space only when parameters are non-empty, then the parameters;
        // Runtime.exec splits this on whitespace.
        proc = rt.exec(fullExeName + (strParams.equals("")? "":" ") + strParams,null,workingDir); 
      } else { 
        // Array form: the program name is put before the tokens so each token stays one argument.
        if (paramTokens == null || paramTokens.length == 0) {
          paramTokens = new String[] { fullExeName };
        } else {  
          String[] allTokens = new String[paramTokens.length+1];
          allTokens[0] = fullExeName;
          for (int i=0; i<paramTokens.length; i++) {
            allTokens[i+1] = paramTokens[i];
          }
          paramTokens = allTokens;
        }
        proc = rt.exec(paramTokens,null,workingDir);
      }
      
      // the child's output is read and dropped, so that it never blocks on a full pipe
      discard(proc.getInputStream());
      discard(proc.getErrorStream());
      // poll until the process ends or the wait time is exceeded
      for (;;) {
        try {
          exitValue = proc.exitValue();
          break; 
        }
        catch (IllegalThreadStateException e) {
          try {
            Thread.sleep(200);
          } catch (InterruptedException e1) { Thread.currentThread().interrupt(); }
          execTime += 200;
          if (execTime > waitTimeInMillisec) {
            proc.destroy();
            exitValue = PROGRAM_HUNG_ERROR;
            System.out.println(exeName + " is running more than " + 
                FC.doubleToString(waitTimeInMillisec/1000.0,3,true) + 
                " sec - killed!"); // kill process.
            break;
          }
        }
      }
      proc.getOutputStream().close();
      proc.getInputStream().close();
      proc.getErrorStream().close();
    } catch (IOException e) {
      System.out.println(e.toString());
      exitValue = IO_ERROR;
    }
    return exitValue;
  }
  
  /**
   * Daemon thread, so a reader still blocked on the stream does not keep the JVM alive.
   */
  private static void discard(final java.io.InputStream in) {
    Thread reader = new Thread() {
      public void run() {
        byte[] buffer = new byte[4096];
        try {
          while (in.read(buffer) >= 0) { }
        } catch (IOException e) { }
      }
    };
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * True for a real exit code, false for the two sentinels.
   */
  public static boolean isExternalError(int errorCode) {
    return !(errorCode == IO_ERROR ||
      errorCode == PROGRAM_HUNG_ERROR);
  }
  
}
