package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.StdFISTrasterMap;
import pririVex.ui.awt.AwtFISTuiSlider;
import pririVex.ui.awt.AwtFISTuiUtils;

import java.awt.Event;

/**
* FISTbean that loads a Contrast slider.  This
*      slider gives the user the ability to adjust the contrast of
*      images displayed in Image Clients.
*/
public class ContrastSliderAwtFISTbean extends BaseDisplayToolAwtFISTbean
{
private AwtFISTuiSlider     itsContrastSlider;

public ContrastSliderAwtFISTbean()
   {
   super();
   setHelpTool("contrast");
   }

/**
 * Synchronized so the slider reference is read under the same lock as other synchronized access.
 */
protected synchronized AwtFISTuiSlider getSlider() { return itsContrastSlider; }


// load the slider

protected boolean makeCustom()
   {
   itsContrastSlider = new AwtFISTuiSlider(true,
              AwtFISTuiUtils.getIcon("contrastthumb.gif"));
   itsContrastSlider.setRolloverThumbIcon(AwtFISTuiUtils.getIcon("contrastthumbH.gif"));
   add("Center",itsContrastSlider);
   return true;
   }

protected void customEnable(boolean enable)
   {
   AwtFISTuiSlider slider = getSlider();
   // The slider is null before makeCustom and after customDestroy.
   if (slider != null)
      {
      if (enable) slider.enable(); else slider.disable();
      }
   }

// trap slider events
protected boolean customEvent(Event event)
   {
   if (event.id == Event.SCROLL_ABSOLUTE ||
       event.id == Event.SCROLL_LINE_UP ||
       event.id == Event.SCROLL_LINE_DOWN ||
       event.id == Event.SCROLL_PAGE_UP ||
       event.id == Event.SCROLL_PAGE_DOWN)
      {
      AwtFISTuiSlider slider = getSlider();
      // Scroll events from other components are not handled here and return false.
      if (event.target == slider)
         {
         DisplayFISTclient who = getDisplayClient();
         if (who != null)
            {
            FISTrasterMap map = who.getImageMap();
            boolean set = false;
            // With no map yet, a standard map is created and installed after the contrast is set on
            // it.
            if (map == null) { map = new StdFISTrasterMap(); set = true; }
            // A non-standard map the client already holds is left unchanged, though the event is
            // still consumed.
            if (map instanceof StdFISTrasterMap) ((StdFISTrasterMap)map).setContrast(slider.getValue());
            if (set) who.setImageMap(map);
            }
         return true;
         }
      }
   return false;
   }

protected void customDestroy()
   {
   if (itsContrastSlider != null)
      {
      itsContrastSlider.destroy();
      itsContrastSlider = null;
      }
   }

// set the enable state of the slider

protected boolean toolEnabled(DisplayFISTclient who)
   {
   return true;
   }

// reflect the current contrast in the slider

protected void syncTool2(DisplayFISTclient who)
   {
   AwtFISTuiSlider slider = getSlider();
   if (slider != null)
      {
      FISTrasterMap map = who.getImageMap();
      // Any map that is not a standard raster map shows as 0, the middle of the -100..100 range.
      int contrast = 0;
      if (map instanceof StdFISTrasterMap) contrast = ((StdFISTrasterMap)map).getContrast();
      slider.setValues(contrast,-100,100);
      }
   }

}  // ContrastSliderAwtFISTbean
