package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that rings an area, one point a click. There is no cloud-edged element, so the ring is a
 * closed polygon; the tool keeps its own button and creatorID.
 */
public class AnnotCloudToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotCloudToolAwtFISTbean() {
		setHelpTool("annot_cloud");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("cloudtool"),"Cloud")
							.setTooltip("New Cloud");
	}

	protected int getToolAnnotateMode() {
		// This is the same mode and element as the closed polygon tool; only the help name, label
		// and icon differ.
		return 9;
	}

	protected FISTannotElem makeToolAnnotElem() {
		PolyFISTannotElem elem = new PolyFISTannotElem();
		elem.setClosed(true);
		return elem;
	}

}
