package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates one freehand annotation out of several strokes: each drag adds a line to the
 * same element until the tool is left.
 */
public class AnnotPencilPolyToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotPencilPolyToolAwtFISTbean() {
		setHelpTool("annot_pencilpoly");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("pencilpolytool"),"Freehand Drawing")
							.setTooltip("New Freehand Drawing");
	}

	protected int getToolAnnotateMode() {
		return 12;
	}

	protected FISTannotElem makeToolAnnotElem() {
		// Same class as the pencil and polyline tools; only mode 12 tells this tool apart.
		return new PolyFISTannotElem();
	}

}
