package pririVex.imaging;

import pririVex.FISTobj;

/**
 * Looks up characters by name, with the DPI, pixel aspect ratio and maximum ascent and descent
 * they share.
 */
public interface FISTfontCharRegionSet
       extends FISTobj
{
    public double getDPI();
    public double getPixelAspectRatio();
    public int getMaxAscent();
    public int getMaxDescent();
    public FISTfontChar getCharacter(String name);
}
