/*
 * X annotation tool bean: it sets its help key, shows an X icon button, reports annotate mode 6
 * and hands out a new XFISTannotElem on every makeToolAnnotElem call.
 */
package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.XFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class AnnotXToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotXToolAwtFISTbean() {
		setHelpTool("annot_x");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("xtool"),"X")
							.setTooltip("New X");
	}

	protected int getToolAnnotateMode() {
		return 6;
	}

	protected FISTannotElem makeToolAnnotElem() {
		return new XFISTannotElem();
	}

}
