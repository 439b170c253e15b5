package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.OvalFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a new filled oval annotation; it shares the oval mode and is told apart by
 * its creatorID.
 */
public class AnnotFilledOvalToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotFilledOvalToolAwtFISTbean() {
		setHelpTool("annot_filledoval");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("filledovaltool"),"Filled Oval")
							.setTooltip("New Filled Oval");
	}

	protected int getToolAnnotateMode() {
		return 5;
	}

	protected FISTannotElem makeToolAnnotElem() {
		OvalFISTannotElem elem = new OvalFISTannotElem();
		elem.setFilled(true);
		return elem;
	}

}
