package pririVex.imaging;

import pririVex.FISTcharEncoding;
import pririVex.FISTobj;

/**
 * Renders the characters of one font at one DPI as regions, and measures text: the font is either
 * a document font (setFont, with setFontScale) or a face, style and point size, with an optional
 * font spec for the metrics.
 */
public interface FISTfontRenderer extends FISTobj {

    public double getDPI();

    public void setFontFace(String face);

    public void setFontStyle(int style);

    /** The point size, drawn at the given scale (1 for the DPI of the renderer). */
    public void setPointSize(double size, double scale);

    /**
     * The spec gives the metrics of a font chosen by face, style and point size.
     */
    public void setFontSpec(FISTfontSpec spec);

    public void setFont(FISTfont font);

    /**
     * The scale applies to the document font given by setFont.
     */
    public void setFontScale(double scale);

    /** The encoding of the characters the renderer takes, or null for Unicode. */
    public FISTcharEncoding getEncoding();

    public FISTfontChar renderChar(char ch);

    public FISTfontChar renderRotChar(char ch, double rot);

    public double getLineHeight();

    public int getMaxAscent();

    public double getStringWidth(String str);

    /** The largest point size at which str fits max_width by max_height pixels at dpi. */
    public int getBestPointSize(int max_height, int max_width, String str, int dpi,
				int precision);
}
