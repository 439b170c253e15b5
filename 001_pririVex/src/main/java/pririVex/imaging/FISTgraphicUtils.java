package pririVex.imaging;

/**
 * Graphics made from text.
 */
public class FISTgraphicUtils {

    // a graphic of the styled text at the DPI in the face and size, placed at the origin by the
    // alignment code
    private static StdFISTgraphic styledText(double dpi, String face, int units, double size,
					     String text, int align) {
	StdFISTgraphic g = new StdFISTgraphic();
	g.setDPI(dpi);
	g.fontFace(face);
	g.fontSize(units, size);
	g.moveTo(0, 0);
	// Null text draws as empty text, so the destination never gets null.
	g.cStrokeStyledText((text != null) ? text : "", align, false);
	g.lockdown();
	return g;
    }

    /**
     * A graphic showing the styled text, its point (0, 0) at the place of the text that the
     * alignment code (1-9 row by row from the top left) names.
     */
    public static FISTgraphic getS(String text, int align) {
	// 96 DPI, Helvetica, units code 1 (pixels), size 12.
	return styledText(96.0, "Helvetica", 1, 12.0, text, align);
    }

    /**
     * The width and height in pixels at refDPI of the styled text in the face and size, laid out
     * with the alignment; null when it draws nothing.
     */
    public static int[] getStyledTextDims(double refDPI, String face, int units, double size,
					  String text, int align) {
	StdFISTgraphic g = styledText(refDPI, face, units, size, text, align);
	// Measured at refDPI so that the width and height are pixels at that DPI.
	g.setMeasureOutputDPI(refDPI);
	int[] dims = new int[] { g.getWidth(), g.getHeight() };
	// The graphic is used only for its bounds and is destroyed before returning.
	g.destroy();
	// Text that draws nothing, or draws no area, gives null rather than a zero size.
	return (dims[0] > 0 && dims[1] > 0) ? dims : null;
    }
}
