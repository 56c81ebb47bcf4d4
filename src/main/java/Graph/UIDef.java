package Graph;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colours of the current look and feel, with a fallback where the look and feel has none.
 */
public class UIDef {

    public static Color getTextFieldSelectionForeground(Color defaultColor){
        Color c = UIManager.getColor("TextField.selectionForeground");
        return c == null ? defaultColor : c;
    }

    public static Color getTextFieldSelectionBackground(Color defaultColor){
        Color c = UIManager.getColor("TextField.selectionBackground");
        return c == null ? defaultColor : c;
    }
}
