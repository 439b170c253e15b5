package pririVex.imaging;

import pririVex.FISTobj;

/**
 * Changes what a graphic destination puts out: whether it draws at all, whether it draws text in
 * fonts, the colors of pen and brush (given in one color format, returned in another), and the
 * pixels of rasters (through a raster filter, or null for none).
 */
public interface FISTgraphicFilter extends FISTobj {

    /**
     * Given whether output is on, returns whether to draw.
     */
    public boolean filterDoOutput(boolean doOutput);

    public boolean filterDoFontsTextOutput(boolean doFontsTextOutput);

    /**
     * color comes in format and must be returned in destFormat, e.g. format 1 in and 4 out for a
     * CMYK destination.
     */
    public int filterPenColor(int format, int color, int destFormat);

    public int filterBrushColor(int format, int color, int destFormat);

    public FISTrasterFilter getRasterFilter();
}
