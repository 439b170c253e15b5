/*
 * Toolbar button that asks the doc client to go to the next marker. It is enabled only while
 * canNextMarker reports that it can.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class FindNextAwtFISTbean extends BaseDocviewToolAwtFISTbean
{

	public FindNextAwtFISTbean()				{setHelpTool("findnext");}

	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("findnext")).setTooltip("Find Next");
	}
	
	protected boolean toolEnabled(DocviewFISTclient dvfc)
	{
		return dvfc.canNextMarker();
	}

	protected void performTool(DocviewFISTclient dvfc)
	{
		dvfc.nextMarker();
	}

}
