package General;

import java.awt.BorderLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A small window that shows the progress of a long job.
 */
public class WaitWindow extends JFrame {
  private static final long serialVersionUID = 1L;

  private final JProgressBar bar = new JProgressBar(0, 1000);

  public WaitWindow(String title, String message) {
    super(title);
    bar.setStringPainted(true);
    getContentPane().add(new JLabel(message), BorderLayout.NORTH);
    getContentPane().add(bar, BorderLayout.CENTER);
    pack();
    setLocationRelativeTo(null);
  }

  /** @param fraction done part of the job, 0 to 1 */
  public void setProgressBarValue(double fraction) {
    bar.setValue((int) Math.round(Math.max(0.0, Math.min(1.0, fraction)) * 1000));
  }
}
