/*
 * Toolbar button that asks the doc client to go to the previous marker. It is enabled only while
 * canPrevMarker reports that it can.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class FindPrevAwtFISTbean extends BaseDocviewToolAwtFISTbean
{

	public FindPrevAwtFISTbean()				{setHelpTool("findprev");}

	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("findprev")).setTooltip("Find Previous");
	}
	
	protected boolean toolEnabled(DocviewFISTclient dvfc)
	{
		return dvfc.canPrevMarker();
	}

	protected void performTool(DocviewFISTclient dvfc)
	{
		dvfc.prevMarker();
	}

}
