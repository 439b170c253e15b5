/*
 * Zoom Out button. When the client has an image, a click asks the transform writer to scale the
 * zoom by 50.0, the counterpart of the Zoom In tool's 200.0.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class ZoomOutAwtFISTbean
 extends BaseDisplayToolAwtFISTbean
{
   public ZoomOutAwtFISTbean()
   {
      super();
      setHelpTool("zoomout");
   }
   
   protected AwtFISTuiButton makeButton()
   {
      return (new AwtFISTuiButton(new AwtFISTuiIcon("zoomout"),"Zoom Out"))
       .setTooltip("Zoom Out from Image");
   }
   
   protected boolean toolEnabled(DisplayFISTclient theTclient)
   {
      return theTclient.hasImage();
   }
   
   protected void performTool(DisplayFISTclient theTclient)
   {
      // A missing transform writer makes the click a no-op.
      FISTrasterTransformWriter aWriter = theTclient.getTransformWriter();
      if (aWriter != null)
         aWriter.scaleZoom(50.0);
   }
}
