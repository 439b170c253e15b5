package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.OvalFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a new oval annotation, drawn in the box dragged out.
 */
public class AnnotOvalToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotOvalToolAwtFISTbean() {
		setHelpTool("annot_oval");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("ovaltool"),"Oval")
							.setTooltip("New Oval");
	}

	protected int getToolAnnotateMode() {
		return 5;
	}

	/**
	 * A new element for each use, so two ovals never share one object.
	 */
	protected FISTannotElem makeToolAnnotElem() {
		return new OvalFISTannotElem();
	}

}
