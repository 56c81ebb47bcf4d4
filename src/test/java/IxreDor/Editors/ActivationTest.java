/*
 * Tests the online editor's activation: the edited PROGSCHED becomes the active one in cp.proc and
 * in the active file, and an outside overwrite of the active one is announced and can be shown
 * read-only. An editor started through main sends the PROGSCHED, then the SST table, to a
 * DescStandIn. online() returns true, so EditorFixture opens the editor with online control
 * parameters before each test. Clicks run on the event thread through onEDT, and
 * waitForCommandQueue lets cp.proc finish queued commands before results are checked.
 */
package IxreDor.Editors;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Control.ProgschedEditor;

import DESC.DescStandIn;

import IxreDor.Comm.Payload;
import IxreDor.Const;
import IxreDor.Control.ProgSchedManager;
import IxreDor.Control.ProgschedPanels;
import IxreDor.Data.ProgSched;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Online: "Activate changes" stores the edited PROGSCHED as the active one; the active one can be shown. */
public class ActivationTest extends EditorFixture {
  /**
   * Makes EditorFixture.openEditor build cp in MODE_ONLINE.
   */
  boolean online() {
    return true;
  }

  /**
   * Polls at most 100 times at 50 ms, about 5 s, while cp.proc has a command queue, then runs an
   * empty task on the event thread so UI updates posted before it have run. A time-out doesn't
   * fail here; the assertions after it do.
   */
  void waitForCommandQueue() throws Exception {
    for (int i = 0; i < 100 && cp.proc.commandQueueExists(); i++)
      Thread.sleep(50);
    onEDT(new Runnable() { public void run() { } });
  }

  @Test
  void saveAsActiveStoresTheEditedProgsched() throws Exception {
    onEDT(new Runnable() { public void run() {
      // EditorFixture has two rules, so after this addition and the save the active PROGSCHED must
      // hold three.
      pp.getSSTsPanel().getListPanel().add(IxreDor.Data.SST.SchedFixture.rule("StartUT 12:00", 1));
      find(pp, "Save as active").doClick();
    }});
    waitForCommandQueue();
    assertEquals(3, cp.proc.getActiveProgsched().getSchedulingRules().getNumberOfRules());
    // Element 2 of readWithErrorInfo's result is the PROGSCHED read from the active file, which
    // must equal the one cp.proc holds.
    assertEquals(cp.proc.getActiveProgsched(), ProgSchedManager.readWithErrorInfo(cp.getActiveProgschedFile(), false)[2]);
  }

  @Test
  void activateChangesStoresTheEditedProgschedAsTheActiveOne() throws Exception {
    assertTrue(cp.proc.getActiveProgsched().isEmpty());
    onEDT(new Runnable() { public void run() {
      JTable cells = (JTable)pp.getSchedulesPanel().getEditorPanel().getMainTable().getViewport().getView();
      // Entry row 1 of schedule 1 gets program 2; after activation the active file holds program 2
      // at entry 1.
      cells.getModel().setValueAt("P002 B", 1, 1);
      find(pp, "Activate changes").doClick();
    }});
    waitForCommandQueue();
    ProgSched active = (ProgSched)ProgSchedManager.readWithErrorInfo(cp.getActiveProgschedFile(), false)[2];
    assertEquals(2, active.getSchedules().getSchedule(0).getProgNumber(1));
    assertEquals(active, cp.proc.getActiveProgsched());
    onEDT(new Runnable() { public void run() {
      // After activation the edited PROGSCHED counts as unchanged and the label names the active
      // file.
      assertFalse(pp.isChanged());
      assertTrue(findLabel(pp, "  File: Active PROGSCHED"));
    }});
    // A changed clone stored with setSystemProgsched is announced as an overwrite. Show Active
    // PROGSCHED then gives a read-only view whose first tab tip says Active, offers Show Edited
    // PROGSCHED and hides Activate changes.
    ProgSched outside = cp.proc.getActiveProgsched().clone();
    outside.getSchedules().getSchedule(0).putDuration_ms(90000);
    assertTrue(cp.proc.setSystemProgsched(1, outside, false));   // as the file channel does it
    onEDT(new Runnable() { public void run() {
      assertTrue(findLabel(pp, " Active PROGSCHED has been overwritten through FTP"));
      find(pp, "Show Active PROGSCHED").doClick();
      assertTrue(pp.getProgsched().isReadonly());
      assertTrue(((javax.swing.JTabbedPane)pp.getComponent(0)).getToolTipTextAt(0).contains("Active"));
      assertFalse(find(pp, "Show Edited PROGSCHED") == null);
      assertNull(find(pp, "Activate changes"));
    }});
  }

  @Test
  void onlineEditorSendsTheActivatedProgschedAndItsSSTsToTheDesc() throws Exception {
    // The DescStandIn's port, read with getPort(), goes as DescPort into a separate ini that also
    // names its own active file, and the editor is started through main.
    DescStandIn desc = new DescStandIn(0);
    desc.start();
    File ini = new File(dir, "online.ini");
    FileWriter w = new FileWriter(ini);
    w.write("ActiveProgschedFile=" + new File(dir, "online.psd").getPath().replace('\\', '/') + "\nDescPort=" + desc.getPort() + "\n");
    w.close();
    ProgschedEditor.main(new String[] {"-i:" + ini.getPath(), "-online", new File(dir, "ps.psd").getPath()});
    onEDT(new Runnable() { public void run() { } });            // the editor is up
    // Const.getCP() gives the control parameters main created, whose edited panels are clicked.
    final ProgschedPanels online = Const.getCP().getClnCP().getEditedProgschedPanels();
    onEDT(new Runnable() { public void run() { find(online, "Activate changes").doClick(); } });
    // Waits at most about 5 s for two messages, then closes the window and the DescStandIn before
    // checking the order PROGSCHED, then SST table.
    for (int i = 0; i < 100 && desc.getReceived().size() < 2; i++) Thread.sleep(50);
    onEDT(new Runnable() { public void run() { javax.swing.SwingUtilities.getWindowAncestor(online).dispose(); } });
    desc.close();
    assertEquals(2, desc.getReceived().size());
    assertEquals(Payload.PROGSCHED, desc.getReceived().get(0).type);
    assertEquals(Payload.SST_TABLE, desc.getReceived().get(1).type);
  }
}
