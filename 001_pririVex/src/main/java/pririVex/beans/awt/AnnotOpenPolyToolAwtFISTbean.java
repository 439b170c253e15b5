/*
 * Provides the polyline tool's button, help key and annotate mode, plus a new PolyFISTannotElem as
 * the element the base tool places.
 */
package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a new open polygon (polyline) annotation, one point a click.
 */
public class AnnotOpenPolyToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotOpenPolyToolAwtFISTbean() {
		setHelpTool("annot_openpoly");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("openpolytool"),"Polyline")
							.setTooltip("New Polyline");
	}

	/**
	 * The pencil tools make the same element class, so this mode number is what sets this tool
	 * apart.
	 */
	protected int getToolAnnotateMode() {
		return 9;
	}

	protected FISTannotElem makeToolAnnotElem() {
		return new PolyFISTannotElem();
	}

}
