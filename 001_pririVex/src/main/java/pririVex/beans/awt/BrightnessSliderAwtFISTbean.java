package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.StdFISTrasterMap;
import pririVex.ui.awt.AwtFISTuiSlider;
import pririVex.ui.awt.AwtFISTuiUtils;

import java.awt.Event;

/**
* FISTbean that loads a Brightness slider.  This
*      slider gives the user the ability to adjust the brightness of
*      images displayed in Image Clients.
*/
public class BrightnessSliderAwtFISTbean extends BaseDisplayToolAwtFISTbean
{
private AwtFISTuiSlider     itsBrightnessSlider;

public BrightnessSliderAwtFISTbean()
   {
   super();
   setHelpTool("brightness");
   }

/**
 * Synchronized so the slider reference is read under the same lock as other synchronized access.
 */
protected synchronized AwtFISTuiSlider getSlider() { return itsBrightnessSlider; }


// the setting of the image map that the slider shows, and its thumb's icon; the contrast slider
// takes other ones

protected int getMapValue(StdFISTrasterMap map) { return map.getBrightness(); }

protected void setMapValue(StdFISTrasterMap map, int value) { map.setBrightness(value); }

protected String getThumbIconName() { return "brightnessthumb"; }


// load the slider

protected boolean makeCustom()
   {
   itsBrightnessSlider = new AwtFISTuiSlider(true,
              AwtFISTuiUtils.getIcon(getThumbIconName() + ".gif"));
   itsBrightnessSlider.setRolloverThumbIcon(AwtFISTuiUtils.getIcon(getThumbIconName() + "H.gif"));
   add("Center",itsBrightnessSlider);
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
            // With no map yet, a standard map is created and installed after the brightness is set
            // on it.
            if (map == null) { map = new StdFISTrasterMap(); set = true; }
            // A non-standard map the client already holds is left unchanged, though the event is
            // still consumed.
            if (map instanceof StdFISTrasterMap) setMapValue((StdFISTrasterMap)map, slider.getValue());
            if (set) who.setImageMap(map);
            }
         return true;
         }
      }
   return false;
   }

protected void customDestroy()
   {
   if (itsBrightnessSlider != null)
      {
      itsBrightnessSlider.destroy();
      itsBrightnessSlider = null;
      }
   }

// set the enable state of the slider

protected boolean toolEnabled(DisplayFISTclient who)
   {
   return true;
   }

// reflect the current brightness in the slider

protected void syncTool2(DisplayFISTclient who)
   {
   AwtFISTuiSlider slider = getSlider();
   if (slider != null)
      {
      FISTrasterMap map = who.getImageMap();
      // Any map that is not a standard raster map shows as 0, the middle of the -100..100 range.
      int brightness = 0;
      if (map instanceof StdFISTrasterMap) brightness = getMapValue((StdFISTrasterMap)map);
      slider.setValues(brightness,-100,100);
      }
   }

}  // BrightnessSliderAwtFISTbean
