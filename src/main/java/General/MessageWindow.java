/*
 * Shows a message in a modal dialog with no owner frame: the text is read-only and transparent
 * inside a scroll pane, with an OK button below that disposes the dialog.
 */
package General;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal window that shows a message until OK is pressed.
 */
public class MessageWindow extends JDialog {
  private static final long serialVersionUID = 1L;

  public MessageWindow(String message) {
    // Because the dialog is modal, setVisible(true) blocks the caller until the dialog is hidden
    // or disposed.
    super((java.awt.Frame) null, "Message", true);
    JTextArea text = new JTextArea(message);
    text.setEditable(false);
    text.setOpaque(false);
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout());
    buttons.add(ok);
    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    // Passing null centres the dialog on the screen; this comes after pack so that the final size
    // is used.
    setLocationRelativeTo(null);
  }
}
