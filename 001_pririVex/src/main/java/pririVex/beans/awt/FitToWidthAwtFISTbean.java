/*
 * Toolbar button that fits the displayed image to the width, enabled only while the display client
 * has an image.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class FitToWidthAwtFISTbean extends BaseDisplayToolAwtFISTbean
{

	public FitToWidthAwtFISTbean()				{setHelpTool("fittowidth");}
	
	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("fittowidth"),"Fit W").setTooltip("Fit to Width");
	}

	protected boolean toolEnabled(DisplayFISTclient dfc)
	{
		return dfc.hasImage();
	}

	protected void performTool(DisplayFISTclient dfc)
	{
		// Width only; the height and window tools pass (false,true) and (true,true).
		dfc.fit(true,false);
	}
}
