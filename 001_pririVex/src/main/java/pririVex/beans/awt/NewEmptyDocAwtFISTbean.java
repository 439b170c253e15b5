/*
 * A button, always enabled, that adds a new CreatedFISTdoc named "New" to the docview client on
 * each press, so repeated presses add separate documents with the same name.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.doc.CreatedFISTdoc;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class NewEmptyDocAwtFISTbean
	extends BaseDocviewToolAwtFISTbean {

	public NewEmptyDocAwtFISTbean() {
		setHelpTool("newemptydoc");
		}
	
	// COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////
	
	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("newdoc")).setTooltip("New Doc");
		}

	protected boolean toolEnabled(DocviewFISTclient client) {
		return true;
		}
	
	protected void performTool(DocviewFISTclient client) {
		client.addDoc(new CreatedFISTdoc("New"));
		}
	
	}


// end of file
