package pririVex.beans.awt;

import pririVex.beans.FISTbeanUtils;
import pririVex.client.AnnotateFISTclient;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Toolbar operation that puts a copy of the selected annotation on the clipboard and deletes it.
 */
public class AnnotCutOpAwtFISTbean extends BaseAnnotOpAwtFISTbean {

	public AnnotCutOpAwtFISTbean() {
		setHelpTool("annot_cut");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("cutop")).setTooltip("Cut");
	}

	protected boolean opEnabled(AnnotateFISTclient tclient) {
		// The tool is on when deletion is allowed; if nothing is copyable, performOp does nothing.
		return tclient.canDeleteAnnotateElem();
	}

	/**
	 * The annotation is deleted only once its copy is on the clipboard.
	 */
	protected void performOp(AnnotateFISTclient tclient) {
		FISTannotElem annot = tclient.getCopyableElem();
		if (annot != null) {
			annot = annot.makeCopy();
			if (annot != null) {
				FISTbeanUtils.clipboardAddCopy("AnnotElem",annot);
				// The deletion comes after the clipboard add, so a failed copy never deletes.
				tclient.deleteAnnotateElem();
			}
		}
	}

}
