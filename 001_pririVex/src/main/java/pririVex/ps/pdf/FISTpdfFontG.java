/*
 * Wraps a drawn graphic so that it can serve as a font glyph with a fixed advance width. The
 * constructor takes a reference on the graphic and falls back to the graphic's own width when the
 * width passed in is negative. getGlyph draws the graphic into a destination inside a saved,
 * vertically flipped state and restores that state afterwards, and localDestroy clears the field
 * before the base class teardown.
 */
package pririVex.ps.pdf;

import pririVex.FISTmatrixUtils;
import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTfontGlyph;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicDest;

//----------------------------------------------------------------------------
// FISTpdfFontG
//----------------------------------------------------------------------------
class FISTpdfFontG extends BaseFISTimaging implements FISTfontGlyph
  {
  //----------------------------------------------------------------------------
  // Members
  //----------------------------------------------------------------------------
  private FISTgraphic itsG;
  private double itsW;

  //----------------------------------------------------------------------------
  // FISTpdfFontG()
  //----------------------------------------------------------------------------
  FISTpdfFontG ( FISTgraphic g, double w )
    {
    itsG = g;
    ref ( itsG );

    // A negative width, such as -1, stands for no explicit width, so the graphic's own width is
    // used.
    if ( w < 0.0 )
      w = itsG.getWidth ( );

    itsW = w;
    }

  //----------------------------------------------------------------------------
  // getGlyphWidth()
  //----------------------------------------------------------------------------
  public double getGlyphWidth ( )
    {
    return itsW;
    }

  //----------------------------------------------------------------------------
  // getGlyphIsPath()
  //----------------------------------------------------------------------------
  public boolean getGlyphIsPath ( )
    {
    // Always reports that the glyph is not a path; its content is the graphic from
    // getGlyphGraphic.
    return false;
    }

  //----------------------------------------------------------------------------
  // getGlyphGraphic()
  //----------------------------------------------------------------------------
  public FISTgraphic getGlyphGraphic ( )
    {
    return itsG;
    }

  //----------------------------------------------------------------------------
  // getGlyph()
  //----------------------------------------------------------------------------
  public void getGlyph ( FISTgraphicDest d )
    {
    // Position, transform and raster are saved in that order and loaded back in reverse order, so
    // the destination returns to the caller's state once the glyph is drawn.
    d.savePos ( -1 );

    d.saveTransform ( -1 );
    d.makePosTransformOrigin ( );
    d.setVerticalFlip ( true );
    // The y axis is mirrored about the current position, which has just become the transform
    // origin, and the vertical flip flag is set alongside it.
    d.applyTransform ( FISTmatrixUtils.makeScaleXform ( 1.0, -1.0 ) );
	
	d.saveRaster ( -1 );
    d.brushRaster ( true );
    itsG.getGraphic ( d );
    d.loadRaster ( -2 );

    d.setVerticalFlip ( false );
    d.loadTransform ( -2 );
    d.loadPos ( -2 );
    }

  //----------------------------------------------------------------------------
  // localDestroy()
  //----------------------------------------------------------------------------
  protected void localDestroy ( )
    {
    itsG = null;
    super.localDestroy ( );
    }

  }
