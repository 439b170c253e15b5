/*
 * Undo button bean: the button's enabled state follows canUndo on the annotate client it is
 * handed, and performing the operation calls doUndo on that same client.
 */
package pririVex.beans.awt;

import pririVex.client.AnnotateFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class AnnotUndoOpAwtFISTbean extends BaseAnnotOpAwtFISTbean {

	public AnnotUndoOpAwtFISTbean() {
		setHelpTool("annot_undo");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("undoop")).setTooltip("Undo");
	}

	protected boolean opEnabled(AnnotateFISTclient tclient) {
		return tclient.canUndo();
	}

	protected void performOp(AnnotateFISTclient tclient) {
		tclient.doUndo();
	}

}
