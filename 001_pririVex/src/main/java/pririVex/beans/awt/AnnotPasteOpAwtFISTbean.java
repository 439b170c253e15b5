package pririVex.beans.awt;

import pririVex.FISTposition;
import pririVex.beans.FISTbeanUtils;
import pririVex.client.AnnotateFISTclient;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Toolbar operation that adds a copy of the annotation on the clipboard and selects it; it follows
 * the clipboard to know whether there is anything to paste.
 */
public class AnnotPasteOpAwtFISTbean extends BaseAnnotOpAwtFISTbean {

	public AnnotPasteOpAwtFISTbean() {
		setHelpTool("annot_paste");
		// Follows clipboard changes so the enabled state stays current. localDestroy must remove
		// this monitor again.
		FISTbeanUtils.clipboardAddMonitor(this);
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("pasteop")).setTooltip("Paste");
	}

	protected boolean opEnabled(AnnotateFISTclient tclient) {
		return FISTbeanUtils.clipboardGetNumCopied("AnnotElem") > 0;
	}

	/**
	 * Each paste adds a new copy, moved down and right by 16,16 until its position matches no
	 * annotation's, so pastes do not hide each other.
	 */
	protected void performOp(AnnotateFISTclient tclient) {
		Object clipValue = FISTbeanUtils.clipboardGetCopied("AnnotElem");
		if (!(clipValue instanceof FISTannotElem)) {
			return;
		}
		// Pastes a copy, so repeated pastes add separate elements and the clipboard entry stays
		// untouched.
		FISTannotElem annot = ((FISTannotElem) clipValue).makeCopy();
		if (annot == null) {
			return;
		}
		FISTannotElem[] annots = tclient.getAnnotations();
		// After each move the scan starts over, because the new spot may match another annotation.
		// With copies at 0,0 and 16,16, the next paste lands at 32,32.
		boolean adjusted = annots != null;
		while (adjusted) {
			adjusted = false;
			FISTposition annotPos = annot.getPos();
			if (annotPos != null) {
				for (int i = 0; i < annots.length; i++) {
					// Only the first position is compared. The second position moves by the same
					// step, so the size stays the same.
					if (annotPos.equals(annots[i].getPos())) {
						annotPos.move(16,16);
						FISTposition annotPos2 = annot.get2ndPos();
						if (annotPos2 != null) {
							annotPos2.move(16,16);
						}
						adjusted = true;
						break;
					}
				}
			}
		}
		tclient.addAnnotation(annot);
		tclient.setAnnotateModeAndElem(1,annot);
	}

	protected void notifyClipboard() {
		reconcile();
	}

	protected void localDestroy() {
		FISTbeanUtils.clipboardRemoveMonitor(this);
		super.localDestroy();
	}

}
