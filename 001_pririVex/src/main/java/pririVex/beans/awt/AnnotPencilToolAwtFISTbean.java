package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a freehand line annotation: the points the mouse passes while dragged.
 */
public class AnnotPencilToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotPencilToolAwtFISTbean() {
		setHelpTool("annot_pencil");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("penciltool"),"Pencil")
							.setTooltip("New Freehand Line");
	}

	protected int getToolAnnotateMode() {
		return 11;
	}

	protected FISTannotElem makeToolAnnotElem() {
		// Shares PolyFISTannotElem with the polyline tools; mode 11 sets it apart.
		return new PolyFISTannotElem();
	}

}
