package IxreDor.Control;

import General.C;
import General.IllegalDataFieldException;
import General.Util;

import IxreDor.ClnIxreDor_ControlPar;
import IxreDor.Const;
import IxreDor.Data.ErrorsInProgSched;
import IxreDor.Data.ProgSched;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes PROGSCHED files: a 4-byte big-endian length, then the PROGSCHED structure
 * packed in that many bytes. An instance (clnCP.clnProgSchedManager) stores the PROGSCHED of the
 * client's edited ProgschedPanels into a file or as the active PROGSCHED.
 */
public class ProgSchedManager {
  private final ClnIxreDor_ControlPar clnCP;

  public ProgSchedManager(ClnIxreDor_ControlPar clnCP) {
    this.clnCP = clnCP;
  }

  /**
   * Commits the pending edits of the edited panels and writes their PROGSCHED into the file; the
   * panels then take it as their new baseline.
   * @return null when written, else why not
   */
  public String store(String filename) {
    ProgschedPanels pp = clnCP.getEditedProgschedPanels();
    if (!pp.saveEditedFields())
      return "Edited fields are not valid";
    try {
      write(pp.getProgsched(), filename);
    } catch (IOException e) {
      return e.toString();
    } catch (IllegalDataFieldException e) {
      return e.getMessage();
    }
    stored(pp, new ProgSchedStorageEvent(this, pp.getProgsched(), false));
    return null;
  }

  /** Tells the panels that their PROGSCHED was stored (new baseline) or another one retrieved. */
  private static void stored(ProgschedPanels pp, ProgSchedStorageEvent e) {
    pp.getProgramsPanel().reset(e);
    pp.getSchedulesPanel().reset(e);
    pp.getSSTsPanel().reset(e);
    pp.getSSTBuildOptionsPanel().reset(e);
  }

  /**
   * Makes the edited PROGSCHED the active one: commits the edits, verifies the PROGSCHED and
   * queues its activation (saving it as the active PROGSCHED file, and with sendToDesc sending it
   * to DESC) on the command processor.
   * @return true if the activation was started
   */
  public boolean activateCD(final boolean sendToDesc) {
    final ProgschedPanels pp = clnCP.getEditedProgschedPanels();
    if (pp.getProgsched().isReadonly() || !pp.saveEditedFields())
      return false;
    ErrorsInProgSched errors = pp.verify();
    if (errors.getNumberOfErrors() > 0) {
      Util.showError("PROGSCHED is not activated:" + C.EOL + errors);
      return false;
    }
    final ProgSched copy = pp.getProgsched().clone();
    final CommandProcessor proc = Const.getCP().proc;
    proc.putToCommandQueue(new Thread() {
      public void run() {
        try {
          if (proc.setSystemProgsched(0, copy, sendToDesc))
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                stored(pp, new ProgSchedStorageEvent(ProgSchedManager.this, pp.getProgsched(), false));
              }
            });
        } catch (InterruptedException e) {
          Util.showWarn("ProgSchedManager.activateCD(): interrupted");
        }
      }
    });
    return true;
  }

  /**
   * Reads a PROGSCHED file.
   * @param incompletePossible the file may still be arriving (e.g. through the file channel):
   *        a file shorter than its length says is then left for a later retry
   * @return {error message or null, Boolean leave the file and retry later, ProgSched or null}
   */
  public static Object[] readWithErrorInfo(String filename, boolean incompletePossible) {
    String errPrefix = "ProgSchedManager.readWithErrorInfo(): " + filename + ": ";
    File file = new File(filename);
    if (!file.isFile())
      return new Object[] {errPrefix + "no such file", Boolean.FALSE, null};
    long fileLength = file.length();
    DataInputStream in = null;
    try {
      in = new DataInputStream(new FileInputStream(file));
      if (fileLength < 4)
        return new Object[] {errPrefix + "file is too short", Boolean.valueOf(incompletePossible), null};
      int length = in.readInt();
      if (length <= 0 || length > ProgSched.getMaxLength())
        return new Object[] {errPrefix + "illegal PROGSCHED length " + length, Boolean.FALSE, null};
      if (fileLength < 4L + length)
        return new Object[] {errPrefix + "file is shorter than PROGSCHED length " + length, Boolean.valueOf(incompletePossible), null};
      if (fileLength > 4L + length)
        return new Object[] {errPrefix + "extra bytes after PROGSCHED", Boolean.FALSE, null};
      byte[] data = new byte[length];
      in.readFully(data);
      ProgSched progsched = new ProgSched();
      String errMsg = progsched.extract(data, 0, 0);
      if (errMsg == null) errMsg = progsched.check();
      if (errMsg != null)
        return new Object[] {errPrefix + errMsg, Boolean.FALSE, null};
      progsched.calcOffset();
      return new Object[] {null, Boolean.FALSE, progsched};
    } catch (IOException e) {
      return new Object[] {errPrefix + e.toString(), Boolean.FALSE, null};
    } catch (IllegalDataFieldException e) {
      return new Object[] {errPrefix + e.getMessage(), Boolean.FALSE, null};
    } catch (RuntimeException e) {
      return new Object[] {errPrefix + "damaged PROGSCHED, " + e.toString(), Boolean.FALSE, null};
    } finally {
      if (in != null) try { in.close(); } catch (IOException e) { }
    }
  }

  /** Writes the PROGSCHED; throws if it does not pass its check. */
  public static void write(ProgSched progsched, String filename) throws IOException, IllegalDataFieldException {
    progsched.calcOffset();
    String errMsg = progsched.check();
    if (errMsg != null) throw new IllegalDataFieldException(errMsg);
    byte[] data = progsched.getBytes();
    DataOutputStream out = new DataOutputStream(new FileOutputStream(filename));
    try {
      out.writeInt(data.length);
      out.write(data);
    } finally {
      out.close();
    }
  }
}
