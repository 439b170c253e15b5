package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.TextFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that places a note on the page: an editable text in a bordered box filled with the second
 * color.
 */
public class AnnotNoteToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotNoteToolAwtFISTbean() {
		setSetFontProps(true);
		setForceCurrentRotation(true);
		setHelpTool("annot_note");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("notetool"),"Note")
							.setTooltip("New Note");
	}

	protected int getToolAnnotateMode() {
		return 3;
	}

	protected FISTannotElem makeToolAnnotElem() {
		// Editable, so text can be typed into the note once it is placed. Filled shows the second
		// color; bordered draws the outline.
		TextFISTannotElem elem = new TextFISTannotElem();
		elem.setTextIsEditable(true);
		elem.setFilled(true);
		elem.setBordered(true);
		return elem;
	}

}
