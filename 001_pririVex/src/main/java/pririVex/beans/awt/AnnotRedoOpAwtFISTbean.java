/*
 * Redo button bean: the button's enabled state follows canRedo on the annotate client it is
 * handed, and performing the operation calls doRedo on that same client.
 */
package pririVex.beans.awt;

import pririVex.client.AnnotateFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class AnnotRedoOpAwtFISTbean extends BaseAnnotOpAwtFISTbean {

	public AnnotRedoOpAwtFISTbean() {
		setHelpTool("annot_redo");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("redoop")).setTooltip("Redo");
	}

	protected boolean opEnabled(AnnotateFISTclient tclient) {
		return tclient.canRedo();
	}

	protected void performOp(AnnotateFISTclient tclient) {
		tclient.doRedo();
	}

}
