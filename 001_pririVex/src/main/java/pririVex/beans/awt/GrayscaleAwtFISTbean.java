/*
 * Makes a toolbar button that toggles grayscale on the main display client: performTool flips the
 * flag, and syncTool2 keeps the button's selected state equal to the client's flag, so changes
 * made elsewhere also show on the button.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class GrayscaleAwtFISTbean extends BaseDisplayToolAwtFISTbean
{
	//
	// GrayscaleAwtFISTbean()
	//

	public GrayscaleAwtFISTbean()
	{
		setHelpTool("grayscale");
	}


	//
	// Core methods
	//

	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("grayscale")).setTooltip("Grayscale");
	}


	protected boolean toolEnabled(DisplayFISTclient theClient)
	{
		return true;
	}


	protected void performTool(DisplayFISTclient theClient)
	{
		boolean b=theClient.getGrayscale();
		theClient.setGrayscale(!b);
	}


	protected void syncTool2(DisplayFISTclient theClient)
	{
		boolean b=theClient.getGrayscale();
		selectTool(b);
	}
}
