package pririVex.imaging;

/**
 * Hands the colors of another pixel function on in another color format.
 */
public class ConvertFISTpixelFunc implements FISTpixelFunc {

    private int itsFormat;
    private FISTpixelFunc itsFunc;
    private int itsFuncFormat;

    public ConvertFISTpixelFunc(int format, FISTpixelFunc func, int funcFormat) {
	itsFormat = format;
	itsFunc = func;
	itsFuncFormat = funcFormat;
    }

    public int getPixel(int x, int y) {
	int c = itsFunc.getPixel(x, y);
	// -1 marks a pixel the function leaves unpainted, so it is handed on as it is rather than
	// converted as a color.
	if (c == -1)
	    return c;
	return FISTimagingUtils.convertColor(itsFuncFormat, c, itsFormat);
    }
}
