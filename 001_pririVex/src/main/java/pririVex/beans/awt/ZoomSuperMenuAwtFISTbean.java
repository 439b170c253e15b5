/*
 * Zoom menu tool whose button text shows the current zoom. doZoom turns a menu label into a fit
 * request or a percent, scaled by the client's zoom scale, and writes it through the transform
 * writer. syncTool2 divides the scale back out to label the button. The 1:1 and fit entries are
 * added as transient items, the percents as ordinary ones.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiChoice;

public class ZoomSuperMenuAwtFISTbean
 extends BaseDisplayToolAwtFISTbean
{
   public ZoomSuperMenuAwtFISTbean()
   {
      super();
      setHelpTool("zoommenu");
   }

   /**
    * A null spec or client is ignored. Matching is by substring after trimming and lower-casing,
    * and order matters. "fit width" and "fit height" contain "fit", so width and height are tested
    * first, and only "Fit Window" reaches the both-ways fit.
    */
   protected void doZoom(String theZoomSpec, DisplayFISTclient theZclient)
   {
      if (theZoomSpec==null || theZclient==null)
         return;

      double zoom = 0.0;
      boolean fitWidth = false;
      boolean fitHeight = false;

      String zoomSpec = theZoomSpec.trim().toLowerCase();

      if (zoomSpec.indexOf("1:1") >= 0)
         zoom = 100;
      else if (zoomSpec.indexOf("width") >= 0)
         fitWidth = true;
      else if (zoomSpec.indexOf("height") >= 0)
         fitHeight = true;
      else if (zoomSpec.indexOf("fit") >= 0)
         fitWidth = fitHeight = true;
      else
      {
         // A trailing percent sign is dropped and the rest is parsed as a double, so "150%" gives
         // 150.0. Unparsable text leaves zoom at 0, and nothing happens.
         if (zoomSpec.charAt(zoomSpec.length() - 1) == '%')
            zoomSpec = zoomSpec.substring(0, zoomSpec.length() - 1);

         try
         {
            zoom = Double.valueOf(zoomSpec);
         } catch (NumberFormatException tnfe) {}

         if (zoom > 0)
         {
            double relativeScale = theZclient.getZoomScale();

            // For example, "200%" with a scale of 1.5 sets zoom to 300.0; the value stays a
            // double, so nothing is truncated.
            if (relativeScale > 0)
               zoom *= relativeScale;
         } // FINISH: if got a relative scaling
      }

      if (fitWidth || fitHeight)
         theZclient.fit(fitWidth, fitHeight);

      else if (zoom > 0.0)
      {
         FISTrasterTransformWriter transformWriter =
          theZclient.getTransformWriter();

         if (transformWriter != null)
            transformWriter.setZoom(zoom);
      }
   }

   protected AwtFISTuiButton makeButton()
   {
      AwtFISTuiChoice zoomMenu = new AwtFISTuiChoice(
       6, 2, "100%");

      zoomMenu.addItem("25%");
      zoomMenu.addItem("50%");
      zoomMenu.addItem("75%");
      zoomMenu.addItem("100%");
      zoomMenu.addItem("150%");
      zoomMenu.addItem("200%");
      zoomMenu.addItem("400%");
      zoomMenu.addItem("800%");
      zoomMenu.addItem("1600%");

      zoomMenu.addSeparator();

      zoomMenu.addTransientItem("1:1 Pixels");

      zoomMenu.addSeparator();

      zoomMenu.addTransientItem("Fit Width");
      zoomMenu.addTransientItem("Fit Height");
      zoomMenu.addTransientItem("Fit Window");

      return zoomMenu.setTooltip("Zoom Menu");
   }

   protected boolean toolEnabled(DisplayFISTclient theZclient)
   {
      return true;
   }

   protected void performTool(DisplayFISTclient theZclient)
   {
      // Only a choice button has a selected item; any other button type makes the click a no-op.
      AwtFISTuiButton the_zoombtn = getButton();

      if (the_zoombtn instanceof AwtFISTuiChoice)
         doZoom(((AwtFISTuiChoice)the_zoombtn).getSelectedItem(), theZclient);
   }

   protected void syncTool2(DisplayFISTclient theZclient)
   {
      AwtFISTuiButton the_zoombtn = getButton();

      if (the_zoombtn == null)
         return;

      FISTrasterTransform trasterXform = theZclient.getTransform();

      if (trasterXform != null)
      {
         double zoomPct = trasterXform.getZoomPercent();

         double dZoomDim = theZclient.getZoomScale();

         if (dZoomDim > 0)
            zoomPct /= dZoomDim;

         // Rounds to the nearest whole percent: zoom 300 with scale 1.5 shows "200%". A missing
         // transform leaves the text unchanged.
         the_zoombtn.setText(String.valueOf((int)(zoomPct + 0.5)) + "%");
      }
   }
}
