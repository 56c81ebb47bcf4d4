package General;

import java.awt.event.KeyEvent;

/**
 * A component that handles the key events its host forwards to it (e.g. from a frame-level
 * key dispatcher), usually by passing them on to its selected part.
 */
public interface KeyPressedAware {
  void keyTyped(KeyEvent e);

  void keyPressed(KeyEvent e);

  void keyReleased(KeyEvent e);
}
