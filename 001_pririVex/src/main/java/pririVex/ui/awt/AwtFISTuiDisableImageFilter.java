/*
 * Moves each pixel's red, green and blue two thirds toward the constructor's colour, ignoring
 * position and keeping alpha.
 */
package pririVex.ui.awt;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
  Fades colours two thirds of the way toward a reference colour, for disabled buttons.
 */
class AwtFISTuiDisableImageFilter extends RGBImageFilter
{
  int ref_r, ref_g, ref_b;

  public AwtFISTuiDisableImageFilter(Color r)
  {
    ref_r = r.getRed();
    ref_g = r.getGreen();
    ref_b = r.getBlue();
    this.canFilterIndexColorModel = true;
  }

  public int filterRGB(int pX, int pY, int pColor)
  {
    int r = (pColor & 0xff0000) >> 16;
    int g = (pColor & 0xff00) >> 8;
    int b = (pColor & 0xff);
    int alpha = pColor & 0xff000000;

    // Division truncates before doubling: with reference 200 and component 100, 100 / 3 gives 33,
    // times 2 is 66, so the result is 166.
    r = ((ref_r - r) / 3 * 2) + r;
    g = ((ref_g - g) / 3 * 2) + g;
    b = ((ref_b - b) / 3 * 2) + b;

    return alpha | (r << 16) | (g << 8) | b;
  }
}
