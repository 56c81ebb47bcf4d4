package IxreDor.Display;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Compact variants of Swing controls for the editor panels.
 */
public class FineControls {

  /** A scroll pane with a thin border whose view uses a smaller font. */
  public static class ScrollPane extends JScrollPane {
    public ScrollPane() {
      super();
      setBorder(BorderFactory.createEtchedBorder());
      Font font = getFont();
      if (font != null)
        getViewport().setFont(font.deriveFont(font.getSize2D() - 1f));
    }
  }
}
