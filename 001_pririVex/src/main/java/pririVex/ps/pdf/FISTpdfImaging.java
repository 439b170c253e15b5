/*
 * Extends the PostScript graphics state with the state a PDF content stream needs. For both pen
 * and brush it keeps an optional colour lookup table, a pattern flag and a tint function; it also
 * keeps a pending-add flag and a clip value for paths, and a set of text values. The copy
 * constructor carries every field across after the base class copy. The format setters reset the
 * PDF extras, so a caller has to set the format before a table, pattern or function, and showText
 * turns itsTr into calls on a graphic destination.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.FISTpsImaging;

public class FISTpdfImaging extends FISTpsImaging
  {
  //----------------------------------------------------------------------------
  // Members
  //----------------------------------------------------------------------------
  private int [ ] itsCurrentPenLUT = null;
  /**
   * The pen pattern flag and tint function exclude each other: setting one clears the other, while
   * the lookup table is left alone.
   */
  private boolean itsCurrentPenIsPattern = false;
  private FISTpdfFunction itsCurrentPenFunction = null;

  /**
   * Brush counterparts of the pen fields, with the same reset and exclusion rules.
   */
  private int [ ] itsCurrentBrushLUT = null;
  private boolean itsCurrentBrushIsPattern = false;
  private FISTpdfFunction itsCurrentBrushFunction = null;

  private boolean itsPathAddPending = false;
  /**
   * Holds a clip value until resetPathClip hands it back and sets it to 0.
   */
  private int itsPathClip = 0;

  private boolean itsInText = false;
  /**
   * Selects what showText does; 0 to 7 are handled, and any other value draws nothing.
   */
  private int itsTr = 0;
  /**
   * Stored and copied values with no logic here, apart from changeTx adding to itsTx.
   */
  private double itsTfs = 0.0;
  private double itsTl = 0.0;
  private double itsTx = 0.0;

  //----------------------------------------------------------------------------
  // FISTpdfImaging()
  //----------------------------------------------------------------------------
  public FISTpdfImaging ( )
    {
    }

  //----------------------------------------------------------------------------
  // FISTpdfImaging()
  //----------------------------------------------------------------------------
  public FISTpdfImaging ( FISTpdfImaging rhs )
    {
    // The base state is copied first; the pen and brush tables and functions are then shared by
    // reference with rhs, not duplicated, so a change to a table's contents shows in both states.
    super ( rhs );

    itsCurrentPenLUT = rhs.getCurrentPenLUT ( );
    itsCurrentPenIsPattern = rhs.getCurrentPenIsPattern ( );
    itsCurrentPenFunction = rhs.getCurrentPenFunction ( );

    itsCurrentBrushLUT = rhs.getCurrentBrushLUT ( );
    itsCurrentBrushIsPattern = rhs.getCurrentBrushIsPattern ( );
    itsCurrentBrushFunction = rhs.getCurrentBrushFunction ( );

    itsPathAddPending = rhs.getPathAddPending ( );
    itsPathClip = rhs.getPathClip ( );

    itsInText = rhs.getInText ( );
    itsTr = rhs.getTr ( );
    itsTfs = rhs.getTfs ( );
    itsTl = rhs.getTl ( );
    itsTx = rhs.getTx ( );
    }

  //----------------------------------------------------------------------------
  // setCurrentPenFormat()
  //----------------------------------------------------------------------------
  public void setCurrentPenFormat ( int af )
    {
    // A new pen format drops any table, pattern or tint function left over from the previous
    // colour space, so those have to be set after the format.
    super.setCurrentPenFormat ( af );

    itsCurrentPenLUT = null;
    itsCurrentPenIsPattern = false;
    itsCurrentPenFunction = null;
    }

  //----------------------------------------------------------------------------
  // getCurrentPenLUT()
  //----------------------------------------------------------------------------
  public int [ ] getCurrentPenLUT ( )
    {
    return itsCurrentPenLUT;
    }

  //----------------------------------------------------------------------------
  // setCurrentPenLUT()
  //----------------------------------------------------------------------------
  public void setCurrentPenLUT ( int [ ] lut )
    {
    // Stores the caller's array itself; no copy is taken.
    itsCurrentPenLUT = lut;
    }

  //----------------------------------------------------------------------------
  // getCurrentPenIsPattern()
  //----------------------------------------------------------------------------
  public boolean getCurrentPenIsPattern ( )
    {
    return itsCurrentPenIsPattern;
    }

  //----------------------------------------------------------------------------
  // setCurrentPenIsPattern()
  //----------------------------------------------------------------------------
  public void setCurrentPenIsPattern ( )
    {
    // Pattern mode clears the tint function but keeps the format and any table.
    itsCurrentPenIsPattern = true;
    itsCurrentPenFunction = null;
    }

  //----------------------------------------------------------------------------
  // getCurrentPenFunction()
  //----------------------------------------------------------------------------
  public FISTpdfFunction getCurrentPenFunction ( )
    {
    return itsCurrentPenFunction;
    }

  //----------------------------------------------------------------------------
  // setCurrentPenFunction()
  //----------------------------------------------------------------------------
  public void setCurrentPenFunction ( FISTpdfFunction func )
    {
    // Setting a function, even null, clears the pattern flag.
    itsCurrentPenFunction = func;
    itsCurrentPenIsPattern = false;
    }

  //----------------------------------------------------------------------------
  // setCurrentBrushFormat()
  //----------------------------------------------------------------------------
  public void setCurrentBrushFormat ( int af )
    {
    // Same reset as for the pen, applied to the brush.
    super.setCurrentBrushFormat ( af );

    itsCurrentBrushLUT = null;
    itsCurrentBrushIsPattern = false;
    itsCurrentBrushFunction = null;
    }

  //----------------------------------------------------------------------------
  // getCurrentBrushLUT()
  //----------------------------------------------------------------------------
  public int [ ] getCurrentBrushLUT ( )
    {
    return itsCurrentBrushLUT;
    }

  //----------------------------------------------------------------------------
  // setCurrentBrushLUT()
  //----------------------------------------------------------------------------
  public void setCurrentBrushLUT ( int [ ] lut )
    {
    itsCurrentBrushLUT = lut;
    }

  //----------------------------------------------------------------------------
  // getCurrentBrushIsPattern()
  //----------------------------------------------------------------------------
  public boolean getCurrentBrushIsPattern ( )
    {
    return itsCurrentBrushIsPattern;
    }

  //----------------------------------------------------------------------------
  // setCurrentBrushIsPattern()
  //----------------------------------------------------------------------------
  public void setCurrentBrushIsPattern ( )
    {
    // Brush pattern mode clears the brush tint function, as for the pen.
    itsCurrentBrushIsPattern = true;
    itsCurrentBrushFunction = null;
    }

  //----------------------------------------------------------------------------
  // getCurrentBrushFunction()
  //----------------------------------------------------------------------------
  public FISTpdfFunction getCurrentBrushFunction ( )
    {
    return itsCurrentBrushFunction;
    }

  //----------------------------------------------------------------------------
  // setCurrentBrushFunction()
  //----------------------------------------------------------------------------
  public void setCurrentBrushFunction ( FISTpdfFunction func )
    {
    // Setting a brush function, even null, clears the brush pattern flag.
    itsCurrentBrushFunction = func;
    itsCurrentBrushIsPattern = false;
    }

  //----------------------------------------------------------------------------
  // getPathAddPending()
  //----------------------------------------------------------------------------
  public boolean getPathAddPending ( )
    {
    return itsPathAddPending;
    }

  //----------------------------------------------------------------------------
  // setPathAddPending()
  //----------------------------------------------------------------------------
  public void setPathAddPending ( boolean pap )
    {
    // Only stored here and carried into copies.
    itsPathAddPending = pap;
    }

  //----------------------------------------------------------------------------
  // getPathClip()
  //----------------------------------------------------------------------------
  public int getPathClip ( )
    {
    return itsPathClip;
    }

  //----------------------------------------------------------------------------
  // setPathClip()
  //----------------------------------------------------------------------------
  public void setPathClip ( int pc )
    {
    itsPathClip = pc;
    }

  //----------------------------------------------------------------------------
  // resetPathClip()
  //----------------------------------------------------------------------------
  public int resetPathClip ( )
    {
    // Returns the held clip value and zeroes it, so a stored 1 comes back once and a second call
    // straight after returns 0.
    int ret = itsPathClip;

    itsPathClip = 0;

    return ret;
    }

  //----------------------------------------------------------------------------
  // getInText()
  //----------------------------------------------------------------------------
  public boolean getInText ( )
    {
    return itsInText;
    }

  //----------------------------------------------------------------------------
  // setInText()
  //----------------------------------------------------------------------------
  public void setInText ( boolean it )
    {
    // Only stored and copied; showText does not consult it.
    itsInText = it;
    }

  //----------------------------------------------------------------------------
  // getTr()
  //----------------------------------------------------------------------------
  public int getTr ( )
    {
    return itsTr;
    }

  //----------------------------------------------------------------------------
  // setTr()
  //----------------------------------------------------------------------------
  public void setTr ( int t )
    {
    itsTr = t;
    }

  //----------------------------------------------------------------------------
  // showText()
  //----------------------------------------------------------------------------
  public void showText ( FISTgraphicDest gd, String text )
    {
    // A null destination or null text draws nothing.
    if ( ( gd == null ) || ( text == null ) )
      return;

    switch ( itsTr )
      {
      // Values 0 to 3 each make one call: fill, outline, fill then outline, or invisible.
      case 0: gd.fillText ( text, true ); break;

      case 1: gd.outlineText ( text, true ); break;

      case 2: gd.fillThenOutlineText ( text, true ); break;

      case 3: gd.invisibleText ( text, true ); break;

      // Values 4 to 6 repeat 0 to 2 and then also call pathText with the same text; 7 calls only
      // pathText.
      case 4: gd.fillText ( text, true ); gd.pathText ( text, true ); break;

      case 5: gd.outlineText ( text, true ); gd.pathText ( text, true ); break;

      case 6: gd.fillThenOutlineText ( text, true ); gd.pathText ( text, true ); break;

      case 7: gd.pathText ( text, true ); break;
      }
    }

  //----------------------------------------------------------------------------
  // getTfs()
  //----------------------------------------------------------------------------
  public double getTfs ( )
    {
    return itsTfs;
    }

  //----------------------------------------------------------------------------
  // setTfs()
  //----------------------------------------------------------------------------
  public void setTfs ( double tfs )
    {
    itsTfs = tfs;
    }

  //----------------------------------------------------------------------------
  // getTl()
  //----------------------------------------------------------------------------
  public double getTl ( )
    {
    return itsTl;
    }

  //----------------------------------------------------------------------------
  // setTl()
  //----------------------------------------------------------------------------
  public void setTl ( double tl )
    {
    itsTl = tl;
    }

  //----------------------------------------------------------------------------
  // getTx()
  //----------------------------------------------------------------------------
  public double getTx ( )
    {
    return itsTx;
    }

  //----------------------------------------------------------------------------
  // setTx()
  //----------------------------------------------------------------------------
  public void setTx ( double tx )
    {
    itsTx = tx;
    }

  //----------------------------------------------------------------------------
  // changeTx()
  //----------------------------------------------------------------------------
  public void changeTx ( double tx )
    {
    // Adds to the stored value instead of replacing it: 10 followed by changeTx(2.5) leaves 12.5.
    itsTx += tx;
    }


  }
