package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
* FISTbean -- toggle the Bitmap state of the client.
*/
public class BitmapAwtFISTbean extends BaseDisplayToolAwtFISTbean
{
public BitmapAwtFISTbean()
   {
   super();
   setHelpTool("bitmap");
   }

// insert the appropriate button into the window

protected AwtFISTuiButton makeButton()
   {
   return new AwtFISTuiButton(new AwtFISTuiIcon("bitmap")).
           setTooltip("Bitmap");
   }

// set the enable state of the tool

protected boolean toolEnabled(DisplayFISTclient who)
   {
   return true;
   }

// toggle the bitmap state

protected void performTool(DisplayFISTclient who)
   {
   // Flips whatever the client currently reports, so repeated clicks alternate even if the state
   // was changed elsewhere.
   who.setBitmap(!who.getBitmap());
   }

// reflect a client state change in the button state

protected void syncTool2(DisplayFISTclient who)
   {
   // The button's selected look follows the client's bitmap flag, not the last click.
   selectTool(who.getBitmap());
   }

}
