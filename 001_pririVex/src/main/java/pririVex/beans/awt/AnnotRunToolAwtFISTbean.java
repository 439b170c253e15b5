/*
 * Run tool bean: it is flagged mode-only and reports annotate mode 0 with a Run button, and unlike
 * the drawing tools here its makeToolAnnotElem returns null, so no element is created.
 */
package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class AnnotRunToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotRunToolAwtFISTbean() {
		setModeOnlyTool(true);
		setHelpTool("annot_run");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("runtool"),"Run")
							.setTooltip("Run Annotations (Normal Mode)");
	}

	protected int getToolAnnotateMode() {
		return 0;
	}

	protected FISTannotElem makeToolAnnotElem() {
		return null;
	}

}
