/*
 * Toolbar button that fits the displayed image to the window, enabled only while the display
 * client has an image.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class FitToWindowAwtFISTbean extends BaseDisplayToolAwtFISTbean
{

	public FitToWindowAwtFISTbean()				{setHelpTool("fittowindow");}
	
	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("fittowindow"),"Fit").setTooltip("Fit to Window");
	}
	
	protected boolean toolEnabled(DisplayFISTclient dfc)
	{
		return dfc.hasImage();
	}

	protected void performTool(DisplayFISTclient dfc)
	{
		// Both flags are set, unlike the width-only (true,false) and height-only (false,true)
		// tools.
		dfc.fit(true,true);
	}
	
}
