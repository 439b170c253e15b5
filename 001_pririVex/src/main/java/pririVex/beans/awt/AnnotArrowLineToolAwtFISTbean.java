package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.ArrowLineFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a new straight line annotation with an arrow head at its end.
 */
public class AnnotArrowLineToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotArrowLineToolAwtFISTbean() {
		setHelpTool("annot_arrowline");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("arrowlinetool"),"Arrow")
							.setTooltip("New Arrow");
	}

	protected int getToolAnnotateMode() {
		// This tool's mode is used by no other tool in this package.
		return 8;
	}

	protected FISTannotElem makeToolAnnotElem() {
		// Each call returns a new element, so no two annotations share one.
		return new ArrowLineFISTannotElem();
	}

}
