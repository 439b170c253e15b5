package pririVex.imaging;

/**
 * A graphic destination that also takes the composite commands: text (plain, styled, or styled
 * with text variables such as a page count) laid out in a box or at the current point by an
 * alignment code (1-9 row by row from the top left), the border of the text, its padding, the
 * font sized to the text, and the text variables. Destinations without these get them through a
 * ComplexFISTgraphicConverter.
 */
public interface ComplexFISTgraphicDest extends FISTgraphicDest {

    /**
     * Padding and font sizing go with the box forms of cStrokeText and the border that
     * cStrokeBorder draws.
     */
    public void cTextPadding(int whatBox, double overflowDPI);

    public void cFontSizeStyledText(String text, int percWidth, int percHeight, int percSpace);

    public void cSetTextVar(String name, String value);

    /**
     * The three-argument forms lay the text out at the current point by the alignment code; the
     * others lay it out in the box x, y, w, h.
     */
    public void cStrokeText(String text, int align, boolean rotate);

    public void cStrokeStyledText(String text, int align, boolean rotate);

    /**
     * The Var forms put in the values given through cSetTextVar, such as a page count.
     */
    public void cStrokeStyledVarText(String text, int align, boolean rotate);

    public void cStrokeText(String text, int x, int y, int w, int h, int align,
			    boolean rotate, boolean dynamic);

    public void cStrokeStyledText(String text, int x, int y, int w, int h, int align,
				  boolean rotate, boolean dynamic);

    public void cStrokeStyledVarText(String text, int x, int y, int w, int h, int align,
				     boolean rotate, boolean dynamic);

    public void cStrokeBorder();
}
