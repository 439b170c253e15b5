package pririVex.imaging;

import pririVex.FISTobj;

/**
 * Renders the characters of a system font face as regions, at whole point sizes and the fixed DPI
 * of the platform.
 */
public interface SimpleFISTfontRenderer extends FISTobj {

    /**
     * The fixed resolution at which point sizes are measured; callers scale their sizes to it.
     */
    public int getDPI();

    public void setFontFace(String face);

    public void setFontStyle(int style);

    /**
     * Whole points only, so any fraction is lost before rendering.
     */
    public void setPointSize(int size);

    public FISTfontChar renderChar(char c);

    public int getLineHeight();

    public int getMaxAscent();

    public int getStringWidth(String s);

    /**
     * The largest point size at which the sample text fits max_w by max_h, within the given
     * ascent and descent; -1 when none does.
     */
    public int getBestPointSize(int max_ascent, int max_descent, String sample_txt, int max_w,
				int max_h);
}
