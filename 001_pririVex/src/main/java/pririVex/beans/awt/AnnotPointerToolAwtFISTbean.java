package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Mode-only tool: selecting it puts the client in select mode, where annotations are picked,
 * moved and sized; it places no element.
 */
public class AnnotPointerToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotPointerToolAwtFISTbean() {
		// Mode-only, so makeToolAnnotElem returning null is expected.
		setModeOnlyTool(true);
		setHelpTool("annot_pointer");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("pointertool"),"Pointer")
							.setTooltip("Select Annotations");
	}

	protected int getToolAnnotateMode() {
		// Mode 1 is also the mode the move, paste and order operations return to.
		return 1;
	}

	protected FISTannotElem makeToolAnnotElem() {
		return null;
	}

}
