/*
 * Zoom In button. When the client has an image, a click asks the transform writer to scale the
 * zoom by 200.0, the counterpart of the Zoom Out tool's 50.0.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class ZoomInAwtFISTbean
 extends BaseDisplayToolAwtFISTbean
{
   public ZoomInAwtFISTbean()
   {
      super();
      setHelpTool("zoomin");
   }
   
   protected AwtFISTuiButton makeButton()
   {
      return (new AwtFISTuiButton(new AwtFISTuiIcon("zoomin"), "Zoom In"))
       .setTooltip("Zoom In to Image");
   }
   
   protected boolean toolEnabled(DisplayFISTclient theTclient)
   {
      return theTclient.hasImage();
   }
   
   protected void performTool(DisplayFISTclient theTclient)
   {
      // Does nothing when the client offers no transform writer.
      FISTrasterTransformWriter aWriter = theTclient.getTransformWriter();
      if (aWriter != null)
         aWriter.scaleZoom(200.0);
   }
}
