package IxreDor.Editors;

import static org.junit.jupiter.api.Assertions.*;

import IxreDor.Control.ProgSchedManager;
import IxreDor.Data.ProgSched;

import java.io.File;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Online: "Activate changes" stores the edited PROGSCHED as the active one; the active one can be shown. */
public class ActivationTest extends EditorFixture {
  boolean online() {
    return true;
  }

  void waitForCommandQueue() throws Exception {
    for (int i = 0; i < 100 && cp.proc.commandQueueExists(); i++)
      Thread.sleep(50);
    onEDT(new Runnable() { public void run() { } });
  }

  @Test
  void saveAsActiveStoresTheEditedProgsched() throws Exception {
    onEDT(new Runnable() { public void run() {
      pp.getSSTsPanel().getListPanel().add(IxreDor.Data.SST.SchedFixture.rule("StartUT 12:00", 1));
      find(pp, "Save as active").doClick();
    }});
    waitForCommandQueue();
    assertEquals(3, cp.proc.getActiveProgsched().getSchedulingRules().getNumberOfRules());
    assertEquals(cp.proc.getActiveProgsched(), ProgSchedManager.readWithErrorInfo(cp.getActiveProgschedFile(), false)[2]);
  }

  @Test
  void activateChangesStoresTheEditedProgschedAsTheActiveOne() throws Exception {
    assertTrue(cp.proc.getActiveProgsched().isEmpty());
    onEDT(new Runnable() { public void run() {
      JTable cells = (JTable)pp.getSchedulesPanel().getEditorPanel().getMainTable().getViewport().getView();
      cells.getModel().setValueAt("P002 B", 1, 1);
      find(pp, "Activate changes").doClick();
    }});
    waitForCommandQueue();
    ProgSched active = (ProgSched)ProgSchedManager.readWithErrorInfo(cp.getActiveProgschedFile(), false)[2];
    assertEquals(2, active.getSchedules().getSchedule(0).getProgNumber(1));
    assertEquals(active, cp.proc.getActiveProgsched());
    onEDT(new Runnable() { public void run() {
      assertFalse(pp.isChanged());
      assertTrue(findLabel(pp, "  File: Active PROGSCHED"));
    }});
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
}
