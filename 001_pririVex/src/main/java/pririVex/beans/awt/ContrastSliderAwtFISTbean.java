package pririVex.beans.awt;

import pririVex.imaging.StdFISTrasterMap;

/**
* FISTbean that loads a Contrast slider.  This
*      slider gives the user the ability to adjust the contrast of
*      images displayed in Image Clients; it works as the brightness
*      slider does, on the contrast of the image map.
*/
public class ContrastSliderAwtFISTbean extends BrightnessSliderAwtFISTbean
{
public ContrastSliderAwtFISTbean()
   {
   super();
   setHelpTool("contrast");
   }

/**
 * Only the map value read and written, and the thumb icon, differ from the brightness slider.
 */
protected int getMapValue(StdFISTrasterMap map) { return map.getContrast(); }

protected void setMapValue(StdFISTrasterMap map, int value) { map.setContrast(value); }

protected String getThumbIconName() { return "contrastthumb"; }

}  // ContrastSliderAwtFISTbean
