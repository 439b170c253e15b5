/*
 * Slider that sets the zoom percent on a nonlinear scale. syncTool2 sets the slider range to the
 * transform's minimum and maximum zoom and maps the current zoom to a position. customEvent maps a
 * moved position back to a zoom through the inverse mapping. Below the range midpoint the mapping
 * is linear toward 100 percent, at the midpoint it is exactly 100, and above it the mapping is
 * quadratic up to the maximum. Positions are reflected about the range because makeCustom sets the
 * inverted flag.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.awt.AwtFISTuiSlider;
import pririVex.ui.awt.AwtFISTuiUtils;

import java.awt.Event;

public class ZoomSliderAwtFISTbean
 extends BaseDisplayToolAwtFISTbean
{
   private AwtFISTuiSlider itsZoomSlider;
   /**
    * Set true in makeCustom; both directions of the mapping reflect the position when it is set.
    */
   private boolean         itsZoomSliderInverted;
   
   public ZoomSliderAwtFISTbean()
   {
      super();
      setHelpTool("zoomslider");
   }
   
   protected synchronized AwtFISTuiSlider getSlider()
   {
      return itsZoomSlider;
   }
   
   protected boolean makeCustom()
   {
      itsZoomSlider = new AwtFISTuiSlider(
       AwtFISTuiUtils.getIcon("zoomthumb.gif"));
      
      itsZoomSlider.setRolloverThumbIcon(
       AwtFISTuiUtils.getIcon("zoomthumbH.gif"));
      
      itsZoomSliderInverted = true;
      
      add("Center", itsZoomSlider);
      return true;
   }
   
   protected void customSetHelp()
   {
      AwtFISTuiSlider aSlider = getSlider();
      if (aSlider != null)
         aSlider.setHelp(this);
   }
   
   protected void customEnable(boolean theFlag)
   {
      AwtFISTuiSlider aSlider = getSlider();
      if (aSlider != null)
      {
         if (theFlag)
            aSlider.enable();
         else
            aSlider.disable();
      }
   }
   
   /**
    * The event mapping relies on the slider range set by syncTool2, which equals the transform's
    * zoom limits.
    */
   protected boolean customEvent(Event theEvent)
   {
      int anAwtEvent = theEvent.id;
      
      if (anAwtEvent != Event.SCROLL_LINE_UP &&
       anAwtEvent != Event.SCROLL_LINE_DOWN &&
       anAwtEvent != Event.SCROLL_PAGE_UP &&
       anAwtEvent != Event.SCROLL_PAGE_DOWN &&
       anAwtEvent != Event.SCROLL_ABSOLUTE)
         return false;

      FISTrasterTransformWriter aWriter = null;
      DisplayFISTclient aTPclient = getDisplayClient();
      AwtFISTuiSlider aSlider = getSlider();

      if (aTPclient != null)
         aWriter = aTPclient.getTransformWriter();
      
      if (aWriter != null)
      {
         if (theEvent.target != aSlider)
            return false;
         
         int aSliderValue = aSlider.getValue();
         int aSliderMin = aSlider.getMinimum();
         int aSliderMax = aSlider.getMaximum();
         int aSliderNominalValue;
         int aSliderMid;
         int aNewZoom;
         
         // Reflection about the range: with a range of 10 to 810, position 10 reads as 810 and 810
         // reads as 10.
         if (itsZoomSliderInverted)
            // invert value if requested
            aSliderValue = aSliderMax -
             (aSliderValue - aSliderMin);
         
         aSliderNominalValue = 100;
         // A range of 10 to 810 gives midpoint 410. Below the midpoint the zoom rises linearly
         // from the minimum to 100, so position 210 gives 10 + 200 * 90 / 400 = 55 in integer
         // arithmetic.
         aSliderMid = (aSliderMin + aSliderMax) / 2;
         
         //
         // linear interpolate between min and mid nominal values
         //
         if (aSliderValue < aSliderMid)
            aNewZoom = aSliderMin + 
             (aSliderValue - aSliderMin) * (aSliderNominalValue - aSliderMin) /
              (aSliderMid - aSliderMin);
            
         else if (aSliderValue == aSliderMid)
            aNewZoom = aSliderNominalValue;
         
         //
         // quadratic interpolate between nominal and max values
         //
         else
         {
            double a;
            double b;
            
            // Quadratic part: zoom = max - sqrt((max - value) * (max - 100)^2 / (max - mid)). With
            // a range of 10 to 810, position 610 gives b = 200 and a = 710, and sqrt(200 * 504100
            // / 400) is about 502.0, so the zoom is 307 after truncation. Position 410 gives
            // exactly 100, which meets the linear part.
            a = (double)aSliderMax - (double)aSliderNominalValue;
            b = (double)aSliderMax - (double)aSliderValue;
            
            aNewZoom = (int)
             (aSliderMax -
              Math.sqrt(
               (b * a * a) /
               (aSliderMax - aSliderMid)
              )
             );
         } // FINISH: if checking which region
         

         aWriter.setZoom(aNewZoom);
         
      } // FINISH: if have a writer
      
      return true;
   } // FINISH: customEvent()
   
   /**
    * Releases the slider so getSlider returns null and the other custom methods skip it.
    */
   protected void customDestroy()
   {
      if (itsZoomSlider != null)
      {
         itsZoomSlider.destroy();
         itsZoomSlider = null;
      } // FINISH: if have zoom slider
   }
   
   protected boolean toolEnabled(DisplayFISTclient theTclient)
   {
      return true;
   }
   
   protected void syncTool2(DisplayFISTclient theTclient)
   {
      AwtFISTuiSlider aSlider = getSlider();
      if (aSlider != null)
      {
         FISTrasterTransform aXform = theTclient.getTransform();
         if (aXform != null)
         {
            // The zoom limits become the slider range; fractional percents are truncated.
            int minvalue = (int)aXform.getMinZoomPercent();
            int maxvalue = (int)aXform.getMaxZoomPercent();
            int midvalue;
            int nominalvalue = 100;
            
            // Starts as the whole zoom percent and becomes a slider position through the inverse
            // of customEvent's mapping. Below 100 the mapping is linear, so zoom 55 with a range
            // of 10 to 810 gives 10 + 45 * 400 / 90 = 210.
            int valueD = (int)aXform.getZoomPercent();

            double a, b, c;
            
            //
            // compute slider position from opposite functions
            // as computed before on event because the NEW value
            // is the SLIDER position
            //
            
            midvalue = (minvalue + maxvalue) / 2;

            //
            // linear interpolate between min and mid nominal values
            //
            if (valueD < nominalvalue)
               valueD = minvalue +
                (valueD - minvalue) * (midvalue - minvalue) /
                 (nominalvalue - minvalue);
               
            else if (valueD == nominalvalue)
               valueD = midvalue;
            
            //
            // quadratic interpolate between nominal and max values
            //
            else
            {
               // Inverting the quadratic: zoom 307 with a range of 10 to 810 gives a = 503, b =
               // 710 and c = 400. The position is 810 - 503^2 * 400 / 710^2, about 609, close to
               // the 610 that produced it since both directions truncate.
               a = (double)maxvalue - (double)valueD;
               b = (double)maxvalue - (double)nominalvalue;
               c = (double)maxvalue - (double)midvalue;
               
               //
               // q = max - (a * a * (max - mid)) / ((max - nominal) * (max - nominal))
               //
               valueD = (int)
                (maxvalue - (a * a * c) / (b * b));
            } // FINISH: if checking which region

            
            //
            // reflect off middle if inverted
            //
            
            if (itsZoomSliderInverted)
            {
               // invert the slider
               valueD = maxvalue - (valueD - minvalue);
            } // FINISH: if slider is inverted
            
            // Reflection is applied last here and first in customEvent, so each undoes the other:
            // position 609 is stored as 211.
            aSlider.setValues(valueD, minvalue, maxvalue);
         } // FINISH: if can get xform
      } // FINISH: if have zoom slider
   }
   
}
