/*
 * Text tool bean: it turns on the base-class font and rotation flags, shows a Text icon button,
 * reports annotate mode 2 and creates a new text element per call.
 */
package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.TextFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class AnnotTextToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotTextToolAwtFISTbean() {
		setSetFontProps(true);
		setForceCurrentRotation(true);
		setHelpTool("annot_text");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("texttool"),"Text")
							.setTooltip("New Text");
	}

	protected int getToolAnnotateMode() {
		return 2;
	}

	protected FISTannotElem makeToolAnnotElem() {
		TextFISTannotElem elem = new TextFISTannotElem();
		// Editable, so AnnotTextPropAwtFISTbean accepts it for reading and writing.
		elem.setTextIsEditable(true);
		return elem;
	}

}
