package pririVex.imaging;

import pririVex.*;

/**
 * Single glyph that exposes its width, whether it is a path, its graphic, and a way to emit it
 * into a FISTgraphicDest.
 */
public interface FISTfontGlyph
       extends FISTobj
{
    public double getGlyphWidth();
    public boolean getGlyphIsPath();
    public FISTgraphic getGlyphGraphic();
    public void getGlyph(FISTgraphicDest dest);
}
