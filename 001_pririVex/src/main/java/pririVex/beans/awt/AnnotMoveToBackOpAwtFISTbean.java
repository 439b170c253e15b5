package pririVex.beans.awt;

import pririVex.client.AnnotateFISTclient;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Toolbar operation that puts the selected annotation behind the others: the others are taken out
 * and added again in their order, so it is the first drawn.
 */
public class AnnotMoveToBackOpAwtFISTbean extends BaseAnnotOpAwtFISTbean {

	public AnnotMoveToBackOpAwtFISTbean() {
		setHelpTool("annot_movetoback");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("movetobackop")).setTooltip("Move to Back");
	}

	protected boolean opEnabled(AnnotateFISTclient tclient) {
		return tclient.canDeleteAnnotateElem();
	}

	/**
	 * Only the selected element stays in the list; every other one is removed and then added back
	 * in its old order. Adding appends, so the selected one ends up first and is drawn behind the
	 * rest.
	 */
	protected void performOp(AnnotateFISTclient tclient) {
		FISTannotElem annot = tclient.getCopyableElem();
		FISTannotElem[] annots = tclient.getAnnotations();
		// With nothing selected or no annotations, nothing changes.
		if (annot == null || annots == null) {
			return;
		}
		// Elements are matched by identity, not equals.
		for (int i = 0; i < annots.length; i++) {
			if (annots[i] != annot) {
				tclient.removeAnnotation(annots[i]);
			}
		}
		for (int i = 0; i < annots.length; i++) {
			if (annots[i] != annot) {
				tclient.addAnnotation(annots[i]);
			}
		}
		// Back to mode 1, the pointer tool's select mode, with the moved element still selected.
		tclient.setAnnotateModeAndElem(1,annot);
	}

}
