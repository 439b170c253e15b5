/*
 * Toolbar button that toggles the overlay between half transparent and fully opaque, and shows
 * itself selected while the overlay is partly transparent.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class TransparentOverlayAwtFISTbean
 extends BaseDisplayToolAwtFISTbean
{
   public TransparentOverlayAwtFISTbean()
   {
      super();
      setHelpTool("transparentoverlay");
   }
   
   protected AwtFISTuiButton makeButton()
   {
      return (new AwtFISTuiButton(new AwtFISTuiIcon("transparentoverlay")))
       .setTooltip("Make Overlay Transparent");
   }
   
   protected boolean toolEnabled(DisplayFISTclient theTclient)
   {
      return true;
   }
   
   /**
    * Any opacity strictly between 0 and 1 counts as transparent and goes to 1.0; 0, 1 or
    * out-of-range values go to 0.5. For example, 0.3 becomes 1.0, and a second click then gives
    * 0.5.
    */
   protected void performTool(DisplayFISTclient theTclient)
   {
      double aNewOpacity;
      double anOldOpacity = theTclient.getOverlayOpacity();
      
      if (anOldOpacity <= 0 || anOldOpacity >= 1)
         aNewOpacity = 0.5;
      else
         aNewOpacity = 1.0;
      
      theTclient.setOverlayOpacity(aNewOpacity);
   }
   
   /**
    * Uses the same open interval as performTool, so the selected state matches which way the next
    * click will toggle.
    */
   protected void syncTool2(DisplayFISTclient theTclient)
   {
      double anOpacity = theTclient.getOverlayOpacity();
      selectTool(anOpacity > 0.0 && anOpacity < 1.0);
   }
}
