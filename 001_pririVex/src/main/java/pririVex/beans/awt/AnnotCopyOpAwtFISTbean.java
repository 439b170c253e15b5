package pririVex.beans.awt;

import pririVex.beans.FISTbeanUtils;
import pririVex.client.AnnotateFISTclient;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Toolbar operation that puts a copy of the selected annotation on the clipboard.
 */
public class AnnotCopyOpAwtFISTbean extends BaseAnnotOpAwtFISTbean {

	public AnnotCopyOpAwtFISTbean() {
		setHelpTool("annot_copy");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("copyop")).setTooltip("Copy");
	}

	protected boolean opEnabled(AnnotateFISTclient tclient) {
		// The tool is on only while there is something to copy.
		return tclient.getCopyableElem() != null;
	}

	/**
	 * The clipboard gets a copy, so later edits of the annotation do not change what is pasted.
	 */
	protected void performOp(AnnotateFISTclient tclient) {
		FISTannotElem annot = tclient.getCopyableElem();
		if (annot != null) {
			// makeCopy may return null; then nothing goes to the clipboard.
			annot = annot.makeCopy();
			if (annot != null) {
				FISTbeanUtils.clipboardAddCopy("AnnotElem",annot);
			}
		}
	}

}
