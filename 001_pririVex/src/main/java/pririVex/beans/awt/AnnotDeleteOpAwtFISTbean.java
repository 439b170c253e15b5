/*
 * Toolbar button that deletes the chosen annotation: it is enabled only while the client says a
 * delete is possible, and a press asks the client to delete, with nothing put on the clipboard.
 */
package pririVex.beans.awt;

import pririVex.client.AnnotateFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Toolbar operation that deletes the selected annotation.
 */
public class AnnotDeleteOpAwtFISTbean extends BaseAnnotOpAwtFISTbean {

	public AnnotDeleteOpAwtFISTbean() {
		setHelpTool("annot_delete");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("deleteop")).setTooltip("Delete");
	}

	protected boolean opEnabled(AnnotateFISTclient tclient) {
		return tclient.canDeleteAnnotateElem();
	}

	protected void performOp(AnnotateFISTclient tclient) {
		tclient.deleteAnnotateElem();
	}

}
