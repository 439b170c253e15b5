package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.ArrowPolyFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a new polyline annotation, one point a click, with an arrow head at its last
 * point.
 */
public class AnnotArrowPolyToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotArrowPolyToolAwtFISTbean() {
		setHelpTool("annot_arrowpoly");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("arrowpolytool"),"Arrow Polyline")
							.setTooltip("New Arrow Polyline");
	}

	protected int getToolAnnotateMode() {
		// This mode is its own; the closed, cloud and filled polygon tools all share 9.
		return 10;
	}

	protected FISTannotElem makeToolAnnotElem() {
		// Each call returns a new element, so no two annotations share one.
		return new ArrowPolyFISTannotElem();
	}

}
