package General;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A question window with Yes / No / Cancel buttons (Yes / No in two buttons mode).
 * getExitCode() gives 0 for Yes, 1 for No, 2 for Cancel; a window closed without an answer
 * gives its last button's code (No in two buttons mode, else Cancel).
 */
public class ThreeBtnMsgWin extends JDialog {
  private static final long serialVersionUID = 1L;

  private int exitCode = 2;
  private final JButton cancel;

  public ThreeBtnMsgWin(Frame owner, String title, boolean modal, String message) {
    super(owner, title, modal);
    JTextArea text = new JTextArea(message);
    text.setEditable(false);
    text.setOpaque(false);
    JPanel buttons = new JPanel(new FlowLayout());
    buttons.add(button("Yes", 0));
    buttons.add(button("No", 1));
    cancel = button("Cancel", 2);
    buttons.add(cancel);
    getContentPane().add(text, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(owner);
  }

  private JButton button(String label, final int code) {
    JButton b = new JButton(label);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exitCode = code;
        dispose();
      }
    });
    return b;
  }

  /** Only Yes and No are offered. */
  public void setTwoButtonsMode() {
    cancel.setVisible(false);
    exitCode = 1;
  }

  public int getExitCode() {
    return exitCode;
  }
}
