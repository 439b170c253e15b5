/*
 * Toolbar tool that starts a filled polygon annotation. Mode 9 is also returned by the closed
 * polygon and cloud tools, so only the element made here tells this tool apart.
 */
package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a new filled polygon annotation, one point a click.
 */
public class AnnotFilledPolyToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotFilledPolyToolAwtFISTbean() {
		setHelpTool("annot_filledpoly");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("filledpolytool"),"Filled Polygon")
							.setTooltip("New Filled Polygon");
	}

	protected int getToolAnnotateMode() {
		return 9;
	}

	protected FISTannotElem makeToolAnnotElem() {
		PolyFISTannotElem elem = new PolyFISTannotElem();
		// Only filled is set, not closed.
		elem.setFilled(true);
		return elem;
	}

}
