/*
 * A "Reset" button that sets the chosen settings of a raster map back to their neutral values.
 * Each constructor flag picks which map and which settings are affected. The tool is enabled only
 * when one of those settings differs from neutral, and pressing it clears only the flagged ones.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.StdFISTrasterMap;
import pririVex.ui.awt.AwtFISTuiButton;

public class ResetMapAwtFISTbean
  extends BaseDisplayToolAwtFISTbean
{
  private boolean itsImage, itsInvert, itsBrightness, itsContrast;

  /**
   * image picks the image map over the display map; i, b and c choose whether invert, brightness
   * and contrast are reset.
   */
  public ResetMapAwtFISTbean(boolean image, boolean i, boolean b, boolean c)
  {
    itsImage = image;
    itsInvert = i;
    itsBrightness = b;
    itsContrast = c;
  }

  protected FISTrasterMap getMap(DisplayFISTclient dc) {
    return
      itsImage ?
      dc.getImageMap() :
      dc.getDisplayMap();
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiButton("<B>Reset</B>");
  }

  /**
   * Example: with only the brightness flag set, brightness 5 enables the tool, while an inverted
   * map with brightness 0 leaves it disabled.
   */
  protected boolean toolEnabled(DisplayFISTclient dc) {
    FISTrasterMap map = getMap(dc);
    // Maps that are not StdFISTrasterMap are never reset, so the tool stays disabled for them.
    if (map instanceof StdFISTrasterMap) {
      StdFISTrasterMap smap = (StdFISTrasterMap)map;
      return (
        (itsInvert && smap.getInvert()) ||
        (itsBrightness && smap.getBrightness() != 0) ||
        (itsContrast && smap.getContrast() != 0));
    }
    return false;
  }

  protected void performTool(DisplayFISTclient dc) {
    FISTrasterMap map = getMap(dc);
    if (map instanceof StdFISTrasterMap) {
      StdFISTrasterMap smap = (StdFISTrasterMap)map;
      if (itsInvert)
        smap.setInvert(false);
      if (itsBrightness)
        smap.setBrightness(0);
      if (itsContrast)
        smap.setContrast(0);
    }
  }

}
