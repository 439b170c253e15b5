package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a new closed polygon annotation, one point a click; the last point joins the
 * first.
 */
public class AnnotClosedPolyToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotClosedPolyToolAwtFISTbean() {
		setHelpTool("annot_closedpoly");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("closedpolytool"),"Polygon")
							.setTooltip("New Polygon");
	}

	protected int getToolAnnotateMode() {
		// Mode 9 is shared with the cloud and filled polygon tools; the element made below sets
		// them apart.
		return 9;
	}

	protected FISTannotElem makeToolAnnotElem() {
		PolyFISTannotElem elem = new PolyFISTannotElem();
		elem.setClosed(true);
		return elem;
	}

}
