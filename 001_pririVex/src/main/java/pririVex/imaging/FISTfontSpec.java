package pririVex.imaging;

import pririVex.FISTcharEncoding;
import pririVex.FISTobj;

/**
 * The metrics and files of a font as a document defines it: encoding, character set, ascent and
 * descent, the width of each named character and of characters without a name (by code), and the
 * files that hold its outlines.
 */
public interface FISTfontSpec extends FISTobj {

    public FISTcharEncoding getEncoding();

    public FISTfontCharacterSet getCharacterSet();

    public double getMaxAscent();

    public double getMaxDescent();

    public double getCharacterWidth(String name);

    /**
     * Characters without a name are looked up by code here; named ones go through
     * getCharacterWidth.
     */
    public double getNullWidth(int code);

    /** The width of every character of a fixed-pitch font at the given size; -1 when not fixed. */
    public double getFixedCharacterWidth(double size);

    /** The file with the given tag (name and extension), or null. */
    public String getFontFile(String tag);
}
