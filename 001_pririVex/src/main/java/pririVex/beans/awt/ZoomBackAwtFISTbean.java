/*
 * Zoom Back tool that keeps a history of zoom percents for the current image. reconcile records
 * each new zoom level. performTool steps back one entry and sets that older zoom on the transform.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class ZoomBackAwtFISTbean
 extends BaseDisplayToolAwtFISTbean
{
   /**
    * Fixed 100-slot history. itsZoomIndex is the count of valid entries, and the last entry is the
    * current zoom.
    */
   private double [] itsZoomBuffer   = new double[100];
   private int itsZoomIndex          = 0;
   /**
    * The image the history belongs to, compared by identity.
    */
   private Object itsZoomImage       = null;
   
   public ZoomBackAwtFISTbean()
   {
      super();
      setHelpTool("zoomback");
   }
   
   protected AwtFISTuiButton makeButton()
   {
      return (new AwtFISTuiButton(new AwtFISTuiIcon("zoomback"), "Zoom Back"))
       .setTooltip("Zoom Back to Previous");
   }
   
   protected void performTool(DisplayFISTclient theTclient)
   {
      FISTrasterTransformWriter aWriter = theTclient.getTransformWriter();
      if (aWriter != null)
      {
         // Needs at least two entries. With [100, 200, 400] and index 3, the index drops to 2 and
         // zoom 200 is set. The next reconcile sees 200 equal to the last entry and does not push
         // it again.
         if (itsZoomIndex > 1)
         {
            --itsZoomIndex;
            aWriter.setZoom(itsZoomBuffer[itsZoomIndex - 1]);
         } // FINISH: if can go back
      } // FINISH: if can get transform writer
   }
   
   public void reconcile(DisplayFISTclient theTclient)
   {
      boolean anEnabledFlag = false;
      if (theTclient != null)
      {
         Object anImage = theTclient.getImageObject();
         // A null image also clears the history, so the tool stays disabled without an image.
         if (anImage == null || anImage != itsZoomImage)
         {
            itsZoomIndex = 0;
            itsZoomImage = anImage;
         } // FINISH: if have a new image
         
         FISTrasterTransform aXform = theTclient.getTransform();
         if (aXform != null)
         {
            // When the index reaches 99, entries shift down one, dropping the oldest. The index
            // becomes 98, leaving room for the push below.
            if (itsZoomIndex >= itsZoomBuffer.length - 1)
            {
               // scroll buffer down
               System.arraycopy(itsZoomBuffer, 1, itsZoomBuffer, 0,
                itsZoomBuffer.length - 1);
               
               itsZoomIndex = itsZoomBuffer.length - 2;
            } // FINISH: if zoom stack full
            
            double aNewZoom = aXform.getZoomPercent();
            // Only a zoom different from the last entry is appended, so repeated reconciles with
            // an unchanged zoom add nothing.
            if (itsZoomIndex == 0 ||
             aNewZoom != itsZoomBuffer[itsZoomIndex - 1])
               // FINISH: if zoom different from last
               
            itsZoomBuffer[itsZoomIndex++] = aNewZoom;
         } // FINISH: if can get transform
         
         anEnabledFlag = itsZoomIndex > 1;
      } // FINISH: if have a client
      
      enableTool(anEnabledFlag);
   }
}
