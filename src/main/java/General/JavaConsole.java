/*
 * Mirrors everything written to System.out and System.err into a read-only text area of a frame
 * that starts hidden. The constructor swaps both streams for auto-flushing PrintStreams over
 * AreaStream. AreaStream first writes each chunk to the stream it replaced, then queues the
 * chunk's text to be appended on the Swing event thread.
 */
package General;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A window that shows what the program writes to System.out and System.err
 * (the console streams keep getting it too). It is created hidden.
 */
public class JavaConsole extends JFrame {
  private static final long serialVersionUID = 1L;

  private final JTextArea text = new JTextArea(25, 80);

  public JavaConsole() {
    super("Java Console");
    text.setEditable(false);
    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    pack();
    // Each new console wraps whatever streams are current, so a second console would wrap the
    // first one's streams and both areas would receive the text.
    System.setOut(new PrintStream(new AreaStream(System.out), true));
    System.setErr(new PrintStream(new AreaStream(System.err), true));
  }

  private final class AreaStream extends OutputStream {
    private final OutputStream console;

    AreaStream(OutputStream console) {
      this.console = console;
    }

    public void write(int b) throws IOException {
      write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
      console.write(buf, off, len);
      // The text is decoded with the platform default charset and turned into a String now,
      // because the caller may reuse buf before the queued append runs.
      final String s = new String(buf, off, len);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          text.append(s);
        }
      });
    }

    public void flush() throws IOException {
      console.flush();
    }
  }
}
