package pririVex.imaging;

/**
 * Makes outline fonts from the fonts of the platform.
 */
public interface SystemFISTfonts {

    /**
     * The face names of the platform, which makeFont takes as font_name.
     */
    public String[] getFontNames();

    /**
     * A font of the named face and style (1 bold, 2 italic), with the characters of the spec (or
     * Unicode when it is null); with validate_name, null when no such face exists.
     */
    public FISTfont makeFont(FISTfontSpec intspec, String font_name, boolean validate_name,
			     int font_style);

    /** A font of a face chosen by the description (fixed pitch, serif, script). */
    public FISTfont makeFont(FISTfontSpec intspec, FISTfontDesc fntdesc, int font_style);
}
