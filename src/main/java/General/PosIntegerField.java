/*
 * Limits a text field to digits by giving it a document whose insertString drops any insertion,
 * typed or pasted, that contains a non-digit character.
 */
package General;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes only digits, for entering non-negative whole numbers.
 */
public class PosIntegerField extends JTextField {

	private static final long serialVersionUID = 1L;

	public PosIntegerField() {
		setDocument(new PlainDocument() {
			private static final long serialVersionUID = 1L;

			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// The whole string is refused, not only its bad characters, so pasting "12a"
				// inserts nothing.
				if (str == null) return;
				for (int i = 0; i < str.length(); i++) {
					if (!Character.isDigit(str.charAt(i))) return;
				}
				super.insertString(offs, str, a);
			}
		});
	}
}
