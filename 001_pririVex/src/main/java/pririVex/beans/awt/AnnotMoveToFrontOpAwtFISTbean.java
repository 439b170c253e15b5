package pririVex.beans.awt;

import pririVex.client.AnnotateFISTclient;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Toolbar operation that brings the selected annotation in front of the others: taken out and
 * added again, it is the last drawn.
 */
public class AnnotMoveToFrontOpAwtFISTbean extends BaseAnnotOpAwtFISTbean {

	public AnnotMoveToFrontOpAwtFISTbean() {
		setHelpTool("annot_movetofront");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("movetofrontop")).setTooltip("Move to Front");
	}

	protected boolean opEnabled(AnnotateFISTclient tclient) {
		return tclient.canDeleteAnnotateElem();
	}

	protected void performOp(AnnotateFISTclient tclient) {
		FISTannotElem annot = tclient.getCopyableElem();
		if (annot != null) {
			// The same object is removed and added again. Adding appends it at the end, so it is
			// drawn last.
			tclient.removeAnnotation(annot);
			tclient.addAnnotation(annot);
			// Mode 1, the pointer tool's select mode, keeps it selected.
			tclient.setAnnotateModeAndElem(1,annot);
		}
	}

}
