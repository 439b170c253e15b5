/*
 * Toolbar button that switches the display client into drag-zoom mode.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class DragZoomAwtFISTbean extends BaseDisplayToolAwtFISTbean
{

	public DragZoomAwtFISTbean()				{setHelpTool("dragzoom");}
	
	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("dragzoom"),"Drag Zoom").setTooltip("Drag Zoom Mode");
	}
	
	protected boolean toolEnabled(DisplayFISTclient dfc) {return true;}

	protected void performTool(DisplayFISTclient dfc)
	{
		dfc.setDragZoomMode(true);
	}
	
	protected void syncTool2(DisplayFISTclient dfc)
	{
		// Syncing shows the button as selected exactly when the client reports drag-zoom mode as
		// on.
		selectTool(dfc.getDragZoomMode());
	}

}
