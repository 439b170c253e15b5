/*
 * Toolbar button that fits the displayed image to the height, enabled only while the display
 * client has an image.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class FitToHeightAwtFISTbean extends BaseDisplayToolAwtFISTbean
{

	public FitToHeightAwtFISTbean()				{setHelpTool("fittoheight");}
	
	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("fittoheight"),"Fit H").setTooltip("Fit to Height");
	}
	
	protected boolean toolEnabled(DisplayFISTclient dfc)
	{
		return dfc.hasImage();
	}

	protected void performTool(DisplayFISTclient dfc)
	{
		// Height only; the width and window tools in this package pass (true,false) and
		// (true,true).
		dfc.fit(false,true);
	}
}
