/*
 * Fades each pixel's RGB channels toward a fixed light grey (0xC0) by a percentage and keeps its
 * alpha; a percent of zero or below turns every pixel into transparent black.
 */
package pririVex.ui.awt;

import java.awt.image.RGBImageFilter;

class AwtFISTuiMeltImageFilter
  extends RGBImageFilter
{
  private int itsPercent;


  public AwtFISTuiMeltImageFilter(int amount)
  {
    itsPercent = amount;
    canFilterIndexColorModel = true;
  }


  public int
  filterRGB(int x,int y,int source)
  {
    if (itsPercent <= 0)
      return 0;
    
    int red   = (source & 0x00FF0000) >> 16;
    int green = (source & 0x0000FF00) >> 8;
    int blue  = (source & 0x000000FF);

    int backRed = 0xC0;
    int backGreen = 0xC0;
    int backBlue = 0xC0;

    // This is a linear blend: at 50 percent, red 0x40 gives (64-192)*50/100+192 = 128.
    red   = (red   - backRed)   * itsPercent / 100 + backRed;
    green = (green - backGreen) * itsPercent / 100 + backGreen;
    blue  = (blue  - backBlue)  * itsPercent / 100 + backBlue;
       

    return (source & 0xFF000000 ) |
           ( red << 16)           |
           ( green << 8)          |
           ( blue);
 }
}
