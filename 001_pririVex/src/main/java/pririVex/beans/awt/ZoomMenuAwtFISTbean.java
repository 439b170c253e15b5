/*
 * Zoom drop-down offering preset percents, a 1:1 pixel entry and three fit modes. performTool
 * turns the selected label into either a fit request or a percent written to the transform,
 * scaling the percent by the client's zoom scale. syncTool2 divides that scale back out and
 * selects the matching preset. itsLastMenuZoom keeps the menu from being reselected unless the
 * displayed percent changes.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.awt.AwtFISTuiChoice;

public class ZoomMenuAwtFISTbean
 extends BaseDisplayToolAwtFISTbean
{
   /**
    * The rounded percent last reflected in the menu; -1 guarantees the first sync selects an
    * entry.
    */
   private int itsLastMenuZoom;

   public ZoomMenuAwtFISTbean()
   {
      super();
      itsLastMenuZoom = -1;
      setHelpTool("zoommenu");
   }
   
   protected AwtFISTuiChoice makeChoice()
   {
      AwtFISTuiChoice aChoice = new AwtFISTuiChoice();
      
      // Index 0 is a heading shown when the zoom matches no preset. It and the "-" separators fail
      // to parse, so choosing them does nothing.
      aChoice.addItem(" Zoom ");

      aChoice.addItem("25%");
      aChoice.addItem("50%");
      aChoice.addItem("75%");
      aChoice.addItem("100%");
      aChoice.addItem("150%");
      aChoice.addItem("200%");
      aChoice.addItem("400%");
      aChoice.addItem("800%");

      aChoice.addItem("-");

      aChoice.addItem("1:1 Pixels");

      aChoice.addItem("-");

      aChoice.addItem("Fit Width");
      aChoice.addItem("Fit Height");
      aChoice.addItem("Fit All");
      
      return aChoice;
   }
   
   
   protected boolean toolEnabled(DisplayFISTclient theTclient)
   {
      return true;
   }
   
   protected void performTool(DisplayFISTclient theTclient)
   {
      AwtFISTuiChoice aChoice = getChoice();
      if (aChoice != null)
      {
         int aPercent = 0;
         boolean aFitWidthFlag = false;
         boolean aFitHeightFlag = false;

         String aTok = aChoice.getSelectedItem();
         if (aTok != null)
         {
            aTok.trim();
            
            // Labels are matched ignoring case, so "1:1 Pixels" matches here and sets 100 percent;
            // "Fit All" sets both fit flags.
            if (aTok.equalsIgnoreCase("1:1 pixels"))
               aPercent = 100;
            else if (aTok.equalsIgnoreCase("fit width"))
               aFitWidthFlag = true;
            else if (aTok.equalsIgnoreCase("fit height"))
               aFitHeightFlag = true;
            else if (aTok.equalsIgnoreCase("fit all"))
               aFitWidthFlag = aFitHeightFlag = true;
            else
            {
               // Strips a trailing percent sign so "200%" parses as 200; a parse failure leaves
               // aPercent at 0.
               if (aTok.charAt(aTok.length() - 1) == '%')
                  aTok = aTok.substring(0, aTok.length() - 1);
               
               try { aPercent = Integer.parseInt(aTok); }
               catch (NumberFormatException anExc) {}
               
               if (aPercent > 0)
               {
                  double aRelativeScale =
                   theTclient.getZoomScale();
                  
                  // A non-positive scale leaves the percent as is. For example, "200%" with a
                  // scale of 1.5 becomes 300. The int cast truncates, so 75% with a scale of 1.3
                  // gives 97.
                  if (aRelativeScale > 0)
                     // scale the percent as specified
                     // relative to the relative scale
                     aPercent = (int)(aPercent * aRelativeScale);
               } // FINISH: if got them some zoom
            } // FINISH: if parsed some tok
         } // FINISH: if have a selection

         // Fit requests take priority; a percent is applied only when one was parsed.
         if (aFitWidthFlag || aFitHeightFlag)
            theTclient.fit(aFitWidthFlag, aFitHeightFlag);
         else if (aPercent > 0)
         {
            FISTrasterTransformWriter aWriter =
             theTclient.getTransformWriter();

            if (aWriter != null)
               aWriter.setZoom(aPercent);
         } // FINISH: if know what to do
      } // FINISH: if got a choice
   }
   
   protected void syncTool2(DisplayFISTclient theTclient)
   {
      AwtFISTuiChoice aChoice = getChoice();
      if (aChoice != null)
      {
         FISTrasterTransform aXform = theTclient.getTransform();
         if (aXform != null)
         {
            double aPercentD = aXform.getZoomPercent();
            double aRelativeScale = theTclient.getZoomScale();
            
            if (aRelativeScale > 0)
               // adjust percent as specified relative to relative
               // scale
               aPercentD /= aRelativeScale;
            
            // Rounds to the nearest whole percent: zoom 300 with scale 1.5 gives 200, which
            // selects "200%".
            int aPercent = (int)(aPercentD + 0.5);
            
            if (aPercent != itsLastMenuZoom)
            {
               itsLastMenuZoom = aPercent;
               
               // These values match the preset items; anything else, such as 120, selects the
               // heading at index 0.
               if (aPercent == 25 || aPercent == 50 ||
                aPercent == 75 || aPercent == 100 ||
                aPercent == 150 || aPercent == 200 ||
                aPercent == 400 || aPercent == 800)
                  aChoice.select(String.valueOf(aPercent)+ "%");
               else
                  aChoice.select(0);
            } // FINISH: if zoom percent has changed
         } // FINISH: if can get the transform
      } // FINISH: if got a choice
   }
}
