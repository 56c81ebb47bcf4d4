/*
 * Starts the application: it parses the command line, fixes the user and shared directories,
 * checks them, and then opens the main frame. main runs in strict order. setStartModes fills the
 * static userDir and shareDir (exiting on any error), the constant setters run, and the
 * directories are handed to Const. The shared UDD folder must exist, and two ini files are copied
 * into the user directory when it differs from the working directory. Only then does the
 * constructor build the control parameters and the main frame. userDir is also used by the
 * write-access probe, which creates and deletes a marker file to detect a directory whose listing
 * does not reflect deletions.
 */
package PeltaTo;

import ARTIST.Artist_ControlPar;

import BRIRIRIX.ClnBRIRIRIX_ControlPar;
import BRIRIRIX.BRIRIRIX_ControlPar;
import BRIRIRIX.Data.BRIRIRIXSpecificForge;

import General.C;
import General.CommonConst;
import General.ExecStringParam;
import General.FileRW;
import General.JavaConsole;
import General.Search;
import General.Util;

import IxreDor.Const;
import IxreDor.Data.AppSpecificForge;

import java.io.File;
import java.io.IOException;

public class PeltaTo_2 {
  private static final String APP_NAME = "PeltaTo";  
  /**
   * KEYS and KEY_TYPES are parallel arrays: entry i of KEY_TYPES gives the parameter kind for
   * KEYS[i], as passed together to checkKeyParams.
   */
  private static final String KEYS[] = {"ud","sd","h","ee"};
  private static final int KEY_TYPES[] = {2, //UD
                                          ExecStringParam.KEY_VALUE, //sd
                                          ExecStringParam.KEY_ONLY, //h
                                          2 //ee
  };
  
  static {
    // Fails class loading at once if the two arrays ever drift apart in length.
    if(KEYS.length != KEY_TYPES.length)
      throw new RuntimeException("KEYS.length != KEY_TYPES.length");
  }
  
  /**
   * Name of the marker file that the access probe creates, deletes and recreates in the user
   * directory.
   */
  private static final String CHECK_FILE = "dont_delete";

  /**
   * Set only by setStartModes; main hands it to Const, and checkFullAccessForUserDir reads it.
   */
  private static String userDir;
  /**
   * Stays null unless -sd is given; main passes it on only when it is non-null.
   */
  private static String shareDir;

  public PeltaTo_2(String[] args) {
    // Any exception while building the frame is printed, followed by a 1.5-second pause and exit
    // status 1.
    try {
      JavaConsole console = new JavaConsole();
      Util.showMsg(APP_NAME + " " + SAOXConstants.APPLICATION_VERSION + " started...");
      BRIRIRIX_ControlPar cp = new BRIRIRIX_ControlPar(new String [0], 2);
      // The created object is not kept; only its construction with cp is used.
      new ClnBRIRIRIX_ControlPar(cp, new String [0]);
    
      Artist_ControlPar ftp = new Artist_ControlPar(new String [] {"-i:ARTIST5_SAOX.ini"},true);
      new SAOX_Frame(cp, ftp, console, args);
    }catch(Exception ex) {
      Util.printThreadStackTrace(ex);
      try{Thread.sleep(1500);}catch(InterruptedException iE) {}
      System.exit(1);
    }
  }

  public static void main(String[] args) {
    setStartModes(args);
    BRIRIRIX.SetConst.set();
    SetConst.set();
    // Must follow setStartModes, which is what assigns userDir.
    Const.setUserDir(userDir);

    if(shareDir != null)
       Const.setShareResourcesDir(shareDir);
    // This runs after the shared directory is set, because the UDD folder is looked up under
    // CommonConst's shared resources directory.
    String errMsg = checkWorkEnviroment();
    if(errMsg != null){
      Util.printMessageAndExit(errMsg, 1);
    }
    // File.equals compares the path strings, not the resolved locations. Two spellings of the same
    // folder therefore count as different, and the copies still run.
    if(!(new File(CommonConst.getUserDir())).equals(new File(CommonConst.getWorkingDir()))){
      Util.copyFileFromWorkingToUserDir("PeltaTo.ini");
      Util.copyFileFromWorkingToUserDir("ARTIST5_SAOX.ini"); // the name Artist_ControlPar reads
    }
  
    // The forge is installed before the constructor creates the frame.
    AppSpecificForge.setApplicationSpecificForge(new BRIRIRIXSpecificForge());
    new PeltaTo_2(args);
  }

  //------------------------------------------------------------------------
  private static void setStartModes(String inputParam[]) {
    ExecStringParam eParam = new ExecStringParam(inputParam, false);
    // A malformed or unknown key prints the message with the help text and ends the process.
    String errMsg = eParam.checkKeyParams(KEYS, KEY_TYPES);
    if(errMsg != null)
      showHelpAndExit(errMsg);

    boolean checkFullAccessForUserDir = false;
    
    // -ud without a value means the home directory plus "PeltaTo", e.g. /home/u/PeltaTo, created
    // if absent. With a value, the directory must already exist. That folder is then made
    // canonical and access-checked.
    if(eParam.isKeyExists("ud")) {
      userDir = eParam.getKeyValue("ud");
      if(userDir == null) {
        userDir = System.getProperty("user.home") + File.separator + APP_NAME;
        if(!(new File(userDir)).exists()){
          if(!(new File(userDir)).mkdir()){
            errMsg = "Can not create directory " + userDir;
          }
        }else if(!(new File(userDir)).isDirectory()){
          errMsg = userDir + " already exists as a file";
        }
      }else {
        if((new File(userDir)).isDirectory()) {
          try {
            userDir = (new File(userDir)).getCanonicalPath();
          }catch(IOException ex) {
            errMsg = ex.toString();
          }
          checkFullAccessForUserDir = true;
        }else {
            errMsg = "directory " + userDir + " does not exist";
        }
      }
    }else {
      // Without -ud the working directory becomes the user directory, and it is access-checked as
      // well.
      userDir = System.getProperty("user.dir");
      checkFullAccessForUserDir = true;
    }
    // The shared directory is examined only when the user directory raised no error, so the first
    // error found is the one reported.
    if(errMsg == null) {
      if(eParam.isKeyExists("sd")) {
        shareDir = eParam.getKeyValue("sd");
        if((new File(shareDir)).isDirectory()) {
          try {
            shareDir = (new File(shareDir)).getCanonicalPath();
          }catch(IOException ex) {
            errMsg = ex.toString();
          }
        }
        else {
            errMsg = "Illegal directory " + shareDir + " does not exist";
        }
      }
      if(errMsg == null) {
        // An -ee value overrides the executable extension; otherwise it comes from
        // Util.getSysExeExt(). Either way the system property is always set before the access
        // check.
        if(eParam.isKeyExists("ee") && eParam.getKeyValue("ee") != null) {
          System.getProperties().setProperty("system.executable.ext", eParam.getKeyValue("ee"));
        }
        else {
          System.getProperties().setProperty("system.executable.ext", Util.getSysExeExt());
        }
        if(checkFullAccessForUserDir)
          errMsg = checkFullAccessForUserDir();
      }
    }
    if(errMsg != null)
      Util.printMessageAndExit(errMsg, 1);
    // -h is honoured only after every other parameter passed its checks.
    if(eParam.isKeyOnlyExists("h"))
      showHelpAndExit(null);

  }
  //------------------------------------------------------------------------
  private static String checkFullAccessForUserDir() {
    String errMsg = null;
    File udFile = new File(userDir);
    // Readability is tested before writability, so a directory that is neither readable nor
    // writable reports only the read problem.
    if(!udFile.canRead())
      errMsg = "Security Manager: no read access to " + userDir;
    else if(!udFile.canWrite())
      errMsg = "Security Manager: no write access to " + userDir;
    
    if(errMsg == null) {
      File checkFile = new File(userDir, CHECK_FILE);

      // The probe: ensure the marker file exists, delete it, then list the folder. If the name is
      // still listed after a successful delete, the folder's view is not real and the directory is
      // rejected. Otherwise the marker is recreated, so a passing check leaves it in place.
      if(!checkFile.isFile()) {
        errMsg = createCheckFile(checkFile);
      }
      if(errMsg == null) {
        if(checkFile.delete()) {
          String list[] = (new File(userDir)).list();
          if(list != null) {
            int idx = Search.scanStr(list, CHECK_FILE);
            if(idx >= 0) 
              errMsg = "can not work with virtualized folder " + userDir;
            else {
              errMsg = createCheckFile(checkFile);
            }
          }
          else
            errMsg = "can not get list of files from " + userDir;
        }
        else
          errMsg = "No write access to " + userDir;
      }
    }

    if(errMsg != null)
      errMsg +=  C.EOL+"Try to use parameter -ud in application call string";
    return errMsg;
  }
  
  /**
   * Creates the file by opening it in "rw" mode and closing it at once. Returns the open error's
   * text, or null. A failure on close is only printed and does not count as an error.
   */
  private static String createCheckFile(File checkFile) {
    String errMsg = null;
    FileRW cFile = null;
    try {
      cFile = new FileRW(checkFile.getAbsolutePath(), "rw");
    }
    catch(IOException ex) {
      errMsg = ex.toString();
    }
    finally {
      if(cFile != null) {
        try {
          cFile.close();
        }
        catch(IOException ex) {
          Util.printThreadStackTrace(ex);
        }
      }
    }

    return errMsg;
  }
  
  /**
   * Prints the optional error, then the usage text, and ends the process with status 0 in both
   * cases.
   */
  private static void showHelpAndExit(String errMsg) {
    if(errMsg != null) {
      System.out.println(errMsg);
      System.out.println();
    }
    System.out.println("Sample calls: ");
    System.out.println();
    System.out.println(APP_NAME);
    System.out.println(APP_NAME + " -ud");
    System.out.println(APP_NAME + " -sd:<share resources dir>");
    System.out.println();
    System.out.println("-ud         user directory assigned to User_Home_Dir/" + APP_NAME);
    System.out.println("-ud:user_dir user directory assigned to user_dir directory");
    System.out.println("  note: if do not use this key then user directory assigned to working dir");
    System.out.println("-sd         Shared resources directory, such as UDD-files, URSI data and so on");
    System.out.println("-h          print this help and terminate");
    System.out.println();
    Util.printMessageAndExit(null, 0);
  }
  private static String checkWorkEnviroment() {
    // Requires a "UDD" directory under the shared resources directory. It returns an error line
    // ending in CR LF, or null when the folder is present.
    File uddDir = new File(CommonConst.getShareResourcesDir(),"UDD");
    String retVal = null;
    if(!(uddDir.exists() && uddDir.isDirectory()))
        retVal = "UDD directory doesn\'t exist, " + uddDir.getPath()+"\r\n";
    return retVal;
  }

}
