package pririVex.imaging;

/**
 * A graphic destination that also takes the composite commands: text laid out in a box by a
 * style id (plain, styled, or styled with text variables such as a page count), the box border,
 * the padding of the text box, the font sized to a share of the box, and the text variables.
 * Destinations without these get them through a ComplexFISTgraphicConverter.
 */
public interface ComplexFISTgraphicDest extends FISTgraphicDest {

    public void cTextPadding(int whatBox, double overflowDPI);

    public void cFontSizeStyledText(String text, int percWidth, int percHeight, int percSpace);

    public void cSetTextVar(String name, String value);

    public void cStrokeText(String text, int styleId, boolean rotate);

    public void cStrokeStyledText(String text, int styleId, boolean rotate);

    public void cStrokeStyledVarText(String text, int styleId, boolean rotate);

    public void cStrokeText(String text, int styleId, int x, int y, int w, int h,
			    boolean rotate, boolean dynamic);

    public void cStrokeStyledText(String text, int styleId, int x, int y, int w, int h,
				  boolean rotate, boolean dynamic);

    public void cStrokeStyledVarText(String text, int styleId, int x, int y, int w, int h,
				     boolean rotate, boolean dynamic);

    public void cStrokeBorder();
}
