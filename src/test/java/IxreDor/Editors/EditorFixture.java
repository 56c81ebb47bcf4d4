package IxreDor.Editors;

import BRIRIRIX.BRIRIRIX_ControlPar;
import BRIRIRIX.ClnBRIRIRIX_ControlPar;
import BRIRIRIX.Control.ProgschedEditor;
import BRIRIRIX.Data.BRIRIRIXSpecificForge;
import BRIRIRIX.SetConst;

import General.TimeScale;

import IxreDor.Control.ProgSchedManager;
import IxreDor.Control.ProgschedPanels;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.AuthorTag;
import IxreDor.Data.ProgSched;
import IxreDor.Data.SST.SchedFixture;
import IxreDor.Data.SST.SchedulingRule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start-up of the editor as its host does it, and a small PROGSCHED made with the project's own
 * classes: P1 a 10 s sounding ("A", author u1), P2 a 5 s one ("B", u2), schedule 1 "S1" =
 * [P1 @0] over 60 s, schedule 2 "S2" = [P2 @0, P1 ASAP] ASAP, rules [StartUT 10:00 -> 2,
 * Default -> 1], SST starts snapped to the hour + 5 min. The tests extend it: each opens that
 * PROGSCHED's file in the editor host.
 */
public class EditorFixture {
  @TempDir
  File dir;
  BRIRIRIX_ControlPar cp;
  ProgschedEditor editor;
  ProgschedPanels pp;

  /** Online (instrument client) editor. */
  boolean online() {
    return false;
  }

  @BeforeEach
  void openEditor() throws Exception {
    cp = cp(dir, online());
    String file = new File(dir, "ps.psd").getPath();
    ProgSchedManager.write(progsched(), file);
    editor = editor(cp, file);
    pp = cp.getClnCP().getEditedProgschedPanels();
  }

  @AfterEach
  void closeEditor() throws Exception {
    onEDT(new Runnable() { public void run() { editor.dispose(); } });
  }

  /** With a station (as the sounder has one), since Const.getCP() stays this for later tests too. */
  static class CP extends BRIRIRIX_ControlPar {
    CP(String[] args, int mode) {
      super(args, mode);
      station = new CyvaVo.Station(1, "TST00", 42.6, 288.5);
    }
  }

  /** Control parameters (online or offline) whose active PROGSCHED file lies in dir. */
  public static BRIRIRIX_ControlPar cp(File dir, boolean online) throws Exception {
    SetConst.set();
    AppSpecificForge.setApplicationSpecificForge(new BRIRIRIXSpecificForge());
    File ini = new File(dir, "editor.ini");
    FileWriter w = new FileWriter(ini);
    w.write("ActiveProgschedFile=" + new File(dir, "active.psd").getPath().replace('\\', '/') + "\n"
            + "DevelopmentInterface=true\n");
    w.close();
    String[] args = {"-i:" + ini.getPath()};
    BRIRIRIX_ControlPar cp = new CP(args, online ? BRIRIRIX_ControlPar.MODE_ONLINE : BRIRIRIX_ControlPar.MODE_OFFLINE);
    new ClnBRIRIRIX_ControlPar(cp, args);
    return cp;
  }

  private static void tag(AuthorTag tag, String title, String author) {
    tag.setTitle(title);
    tag.setAuthor(author);
    tag.setDate(new TimeScale("2026.01.02 03:04:05"));
  }

  public static ProgSched progsched() throws Exception {
    ProgSched ps = new ProgSched();
    ps.getPrograms().setProgram(SchedFixture.sounding(50, 80, 0), 0);
    ps.getPrograms().setProgram(SchedFixture.sounding(25, 80, 0), 1);
    tag(ps.getPrograms().getAuthorTag(0), "A", "u1");
    tag(ps.getPrograms().getAuthorTag(1), "B", "u2");
    ps.getSchedules().setSchedule(SchedFixture.schedule(60000, new int[] {1}), 0);
    ps.getSchedules().setSchedule(SchedFixture.schedule(0, new int[] {2, 1}), 1);
    tag(ps.getSchedules().getAuthorTag(0), "S1", "u1");
    tag(ps.getSchedules().getAuthorTag(1), "S2", "u2");
    ps.getSchedulingRules().putSchedulingRules(new SchedulingRule[] {
        SchedFixture.rule("StartUT 10:00", 2), SchedFixture.rule("Default", 1)});
    ps.getSSTBuildOptions().putSnapToTimeGrid(true);
    ps.getSSTBuildOptions().putSnapOffsetFromHour_ms(300000);
    ps.calcOffset();
    return ps;
  }

  /** The editor frame on the PROGSCHED of the file, built on the event thread. */
  public static ProgschedEditor editor(final BRIRIRIX_ControlPar cp, final String file) throws Exception {
    final ProgschedEditor[] editor = new ProgschedEditor[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ProgSched ps = (ProgSched)ProgSchedManager.readWithErrorInfo(file, false)[2];
        editor[0] = new ProgschedEditor(cp, ps, file);
        editor[0].setVisible(true);
      }
    });
    return editor[0];
  }

  public static void onEDT(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Clicks, on the event thread, the button with this text once a window shows it. */
  public static void clickWhenShown(final String text) {
    Thread t = new Thread() {
      public void run() {
        for (int i = 0; i < 100; i++) {
          try {
            Thread.sleep(100);
            final AbstractButton[] b = new AbstractButton[1];
            for (Window w : Window.getWindows())
              if (w.isShowing() && b[0] == null) b[0] = find(w, text);
            if (b[0] != null) {
              SwingUtilities.invokeLater(new Runnable() { public void run() { b[0].doClick(); } });
              return;
            }
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  static AbstractButton find(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()) && child.isShowing())
        return (AbstractButton)child;
      if (child instanceof Container) {
        AbstractButton b = find((Container)child, text);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** A showing label of c has this text. */
  static boolean findLabel(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel)child).getText()) && child.isShowing())
        return true;
      if (child instanceof Container && findLabel((Container)child, text)) return true;
    }
    return false;
  }
}
