package pririVex.ui.awt;

import java.awt.Component;

/**
 *
 *	An AWT button with a format (text style) change function
 *	designed to work with an AwtFISTuiTextField.
 *
 *	Each button represents a Styled Text property
 *	(bold, italic, underline, strikeout) and shows as pressed
 *	while that style is selected in the text field.
 *	When the user releases the mouse on the button, the
 *	style is toggled in the text field that has the enduring focus.
 *
 */

public class AwtFISTuiTextFieldStyleButton extends AwtFISTuiButton {

	/**
	 * Indexed by the style bit value, so only 0, 1, 2, 4 and 8 have icons; other indexes hold
	 * null, and values above 8 go past the array's end.
	 */
	private static String[]	itsIcons = {
		"plain",
		"bold",
		"italic",
		null,
		"underline",
		null, null, null,
		"strikeout"
	};

	private	int			itsStyle;		//	my STYLE flag

	public	AwtFISTuiTextFieldStyleButton(int style) {
		super(new AwtFISTuiIcon(itsIcons[style]));
		itsStyle = style;
	}

	protected void readStyle(AwtFISTuiTextField field) {
		// The button shows as pressed only when every bit of its style is set in the field's
		// selected style.
		setPermaPressed((field.getSelectedStyle() & itsStyle) == itsStyle);
	}

	protected void mouseButtonDown(int x, int y) {
	}

	protected boolean mouseButtonUp() {
		Component editor = getEnduringFocus();

		if (editor instanceof AwtFISTuiTextField) {
			AwtFISTuiTextField field = (AwtFISTuiTextField)editor;

			//	style bits: 1 = bold, 2 = italic, 4 = underline, 8 = strikeout
			field.toggleStyles(
				(itsStyle&1)!=0,
				(itsStyle&2)!=0,
				(itsStyle&4)!=0,
				(itsStyle&8)!=0
			);

			// Reading back from the field makes the pressed state match the actual result of the
			// toggle.
			readStyle(field);	//	force update from text field
		}

		return false;
	}

	public void sync2(AwtFISTuiTextField tf) {
		if (tf != null)
			readStyle(tf);
	}

}
