package General;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * A JTable whose own key bindings can be switched off for chosen keystrokes, so that they reach
 * the handlers of its host instead.
 */
public class KRTable extends JTable {

  /**
   * Binds the keystrokes to no action in the table's focused and ancestor-of-focused input maps;
   * the look-and-feel maps shared by all tables stay untouched.
   */
  public void excludeKeystrokes(KeyStroke[] keystrokes) {
    for (int i = 0; i < keystrokes.length; i++) {
      getInputMap(JComponent.WHEN_FOCUSED).put(keystrokes[i], "none");
      getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keystrokes[i], "none");
    }
  }
}
