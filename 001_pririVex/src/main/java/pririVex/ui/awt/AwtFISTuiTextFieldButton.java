package pririVex.ui.awt;

import java.awt.Component;

/**
 *
 *	An AWT button with a text insert function
 *	designed to work with an AwtFISTuiTextField.
 *
 *	When the user releases the mouse on the button, the
 *	button's text block is inserted, wrapped in an ATOM tag,
 *	into the text field that has the enduring focus.
 *
 */

public class AwtFISTuiTextFieldButton extends AwtFISTuiButton {

	private	String		itsTextBlock	= null;		//	string to insert whenever user presses on this button

	public	AwtFISTuiTextFieldButton(String iconName, String textBlock) {
		super(iconName);
		itsTextBlock = textBlock;
	}

	protected void mouseButtonDown(int x, int y) {
	}

	protected boolean mouseButtonUp() {
		// Uses the field holding the enduring focus, which keeps focus while this button is
		// pressed.
		Component editor = getEnduringFocus();

		if (editor instanceof AwtFISTuiTextField) {
			AwtFISTuiTextField field = (AwtFISTuiTextField)editor;

			// With a null block nothing is inserted; otherwise "x" goes in as "<ATOM>x</ATOM>".
			if (itsTextBlock != null)
				field.insert("<ATOM>"+itsTextBlock+"</ATOM>");
		}

		// Always returns false.
		return false;
	}

}
