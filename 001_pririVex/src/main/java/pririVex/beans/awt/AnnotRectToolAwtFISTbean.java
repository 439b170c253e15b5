/*
 * Rectangle annotation tool bean: it sets its help key, shows a Rectangle icon button, reports
 * annotate mode 4 and hands out a new RectFISTannotElem on every makeToolAnnotElem call.
 */
package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.RectFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class AnnotRectToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotRectToolAwtFISTbean() {
		setHelpTool("annot_rect");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("recttool"),"Rectangle")
							.setTooltip("New Rectangle");
	}

	protected int getToolAnnotateMode() {
		return 4;
	}

	protected FISTannotElem makeToolAnnotElem() {
		return new RectFISTannotElem();
	}

}
