package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.LineFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a new straight line annotation from the point pressed to the point released.
 */
public class AnnotLineToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotLineToolAwtFISTbean() {
		setHelpTool("annot_line");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("linetool"),"Line")
							.setTooltip("New Line");
	}

	protected int getToolAnnotateMode() {
		// Each line gets a new element from the call below.
		return 7;
	}

	protected FISTannotElem makeToolAnnotElem() {
		// Each call returns a new element, so no two annotations share one.
		return new LineFISTannotElem();
	}

}
