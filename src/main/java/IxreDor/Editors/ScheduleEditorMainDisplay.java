/*
 * Paints the time line of ScheduleEditorPanel's schedule: a white area inside a 2-pixel margin and
 * one coloured bar per entry that has a program, labelled with its zero-padded program number.
 * Bars are scaled so the longer of the nominal and actual duration fills the width.
 */
package IxreDor.Editors;

import General.FC;

import IxreDor.Data.AllPrograms;
import IxreDor.Data.Schedule.Schedule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The time line of the schedule being edited: one bar per program entry, from its actual offset
 * over its length, scaled to the schedule's duration.
 */
public class ScheduleEditorMainDisplay extends JComponent {
  private final ScheduleEditorPanel editorPanel;

  public ScheduleEditorMainDisplay(ScheduleEditorPanel editorPanel) {
    this.editorPanel = editorPanel;
    setPreferredSize(new Dimension(400, 36));
  }

  protected void paintComponent(Graphics g) {
    // ScheduleEditorPanel creates this display in a field initializer before its table, so the
    // table can still be null when painting starts.
    Schedule schedule = editorPanel.getMainTable() == null ? null : editorPanel.getSchedule();
    int w = getWidth() - 4;
    int h = getHeight() - 4;
    g.setColor(Color.WHITE);
    g.fillRect(2, 2, w, h);
    if (schedule == null || schedule.getNumberOfEntries() == 0) return;
    AllPrograms programs = editorPanel.getProgsched().getPrograms();
    int[][] od = schedule.getActualOffsetsDurations_ms(programs);
    // Example: width 396 px, total 1000 ms, an entry at 250 ms lasting 100 ms is drawn at x = 2 +
    // 99 = 101, 39 px long; the 1 ms floor avoids dividing by zero.
    double total = Math.max(1.0, Math.max(schedule.getDuration_ms(programs), schedule.getActualDuration_ms(programs)));
    for (int i = 0; i < od.length; i++) {
      // Entries with program number 0 are skipped but still count for the alternating colour.
      if (schedule.getProgNumber(i) == 0) continue;
      int x = 2 + (int)(w * od[i][0] / total);
      int len = Math.max(1, (int)(w * od[i][1] / total));
      g.setColor(i % 2 == 0 ? new Color(90, 140, 220) : new Color(60, 170, 110));
      g.fillRect(x, 4, len, h - 4);
      g.setColor(Color.BLACK);
      g.drawString("P" + FC.padLeft("" + schedule.getProgNumber(i), 3, '0'), x + 2, h - 2);
    }
  }
}
