package pririVex.imaging.awt;

import pririVex.FISTawtUtils;
import pririVex.IntObjFISThashtable;
import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTfontChar;
import pririVex.imaging.SimpleFISTfontRenderer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

/**
 * <p>A <code>{@link SimpleFISTfontRenderer}</code> for
 * Java/AWT environment.</p>
 * 
 */
public class Java2AwtSimpleFISTfontRenderer extends BaseFISTimaging
implements SimpleFISTfontRenderer {

  // Default font characteristics
  
  private String itsFontFace = "Helvetica";
  /**
   * Style bits 0-1 are the AWT plain/bold/italic flags; the char set also reads bit 2 as underline
   * and bit 3 as strike-thru.
   */
  private int itsFontStyle = 0;
  private int itsPointSize = 12;

  /**
   * One char set per distinct face/style/size seen so far; sets are never evicted until destroy.
   */
  private Vector itsCharSets;
  /**
   * Cached lookup result; every setter that changes face, style or size nulls it so the next
   * getCharSet() searches again.
   */
  private Java2AwtSimpleFISTfontRendererCharSet itsActiveSet;
  
  private Image itsTestOffscreen; // for measurement tests
  private Graphics itsTestOffscreenG;
  /**
   * Index i holds metrics for point size i+6, filled lazily and kept until face or style changes.
   */
  private FontMetrics itsTestFontMetrics[];

  // --------------------------------------------------------------------

  private Java2AwtSimpleFISTfontRendererCharSet getCharSet() {

    // Shortcut if still using current font face/style/size set
    if (itsActiveSet != null) return itsActiveSet;
    
    // No sets at all yet?
    if (itsCharSets == null) itsCharSets = new Vector();
    else // Actually search through existing sets to find best one
    for (int i = 0; i < itsCharSets.size (); i++) {
      // Face is matched case-insensitively, so "helvetica" and "Helvetica" share one set.
      Java2AwtSimpleFISTfontRendererCharSet myset = (Java2AwtSimpleFISTfontRendererCharSet)
        itsCharSets.elementAt (i);
      if (myset.font_face.equalsIgnoreCase (itsFontFace)
        && myset.font_style == itsFontStyle
        && myset.point_size == itsPointSize) {
        // matched, make it the active set and return
        itsActiveSet = myset;
        return myset;
      }
    }
    
    // still here? then we need to be configured for a new set ...
    Java2AwtSimpleFISTfontRendererCharSet nset
      = new Java2AwtSimpleFISTfontRendererCharSet ();
    // The new set starts with no font, metrics or chars; these are filled by the first newChar()
    // call.
    nset.font_face = itsFontFace;
    nset.font_style = itsFontStyle;
    nset.point_size = itsPointSize;
    itsCharSets.addElement (nset);
    
    // Lastly, make this new set active and return
    itsActiveSet = nset;
    return nset;
  
  }

  // --------------------------------------------------------------------
  
  /** Get effective number of dots-per-inch of this device for
   * scalable fonts.*/
  public int getDPI () {
    // Fixed at 72, so one point maps to one pixel for scalable fonts.
    return 72;
  } // getDPI()
  
  // --------------------------------------------------------------------
  
  /** Set active font face.*/
  public void setFontFace (String face) {
    // A null face leaves the current face unchanged.
    if (face == null) return;
    // A case-only change keeps the current set, matching the case-insensitive lookup in
    // getCharSet().
    if (!face.equalsIgnoreCase (itsFontFace)) {
      itsFontFace = new String (face); // force copy
      itsTestFontMetrics = null;
      itsActiveSet = null;
    }
  } // setFontFace()

  // --------------------------------------------------------------------
  
  /** Set active font style.*/
  public void setFontStyle (int style) {
    if (style != itsFontStyle) {
      itsFontStyle = style;
      itsTestFontMetrics = null;
      itsActiveSet = null;
    }
  } // setFontStyle()
  
  // --------------------------------------------------------------------
  
  /** Set active font point size.*/
  public void setPointSize (int psize) {
    if (psize != itsPointSize) {
      itsPointSize = psize;
      itsActiveSet = null;
    }
  } // setPointSize()
  
  // --------------------------------------------------------------------
  
  /** <p>Render a given character, return a new raster image of
   * it.</p>
   * <p>If the character was already rendered in the current font
   * face/style/size, a reference to an existing image will be
   * returned.</p>*/
  public FISTfontChar renderChar (char c) {

    // A char is unsigned, so this test never succeeds.
    if (c < 0) return null;
    FISTfontChar fc = null;
    
    // Is this a new font to us?
    Java2AwtSimpleFISTfontRendererCharSet myset = getCharSet ();
    // if set completely empty yet ...
    if (myset.chars == null) myset.chars = new IntObjFISThashtable ();
    else // search set to see if this char already rendered
    fc = (FISTfontChar) myset.chars.get ((int)c);
    
    // If not already rendered, rasterize and make into a new char
    if (fc == null) {
      // newChar() returns null when point size is not positive or pixel grabbing is interrupted;
      // such results are not cached, so the next call retries.
      fc = myset.newChar (c);
      if (fc != null) myset.chars.put ((int)c, fc); // remember!
    }
    
    // Done, return resulting character definition
    return fc;
    
  } // renderChar()
  
  // --------------------------------------------------------------------
  
  public int getLineHeight () {
    Java2AwtSimpleFISTfontRendererCharSet myset = getCharSet ();
    // Metrics are only filled by newChar(), so render a sample char to force them; on failure the
    // fields stay 0.
    if (myset.itsFontMetrics == null) renderChar ('e');
    return myset.itsHeight;
  }
  
  public int getMaxAscent () {
    Java2AwtSimpleFISTfontRendererCharSet myset = getCharSet ();
    if (myset.itsFontMetrics == null) renderChar ('e');
    return myset.itsAscent;
  }
  
  public int getStringWidth (String s) {
    if (s == null || s.length () <= 0) return 0;
    Java2AwtSimpleFISTfontRendererCharSet myset = getCharSet ();
    if (myset.itsFontMetrics == null) {
      renderChar ('e');
      // Still null means rendering failed (e.g. point size not positive); report zero width rather
      // than dereference null.
      if (myset.itsFontMetrics == null) return 0;
    }
    return myset.itsFontMetrics.stringWidth (s);
  }

  // --------------------------------------------------------------------
  
  /** Given a constraint max ascent value, a constraint max descent
   * value, a sample text, a max width allowed, and a max height
   * (raised to the sum of max ascent/descent values if smaller),
   * find which point size would fit all the constraints if drawn
   * in current font face/style characteristics for this renderer.*/
  public int getBestPointSize (int max_ascent, int max_descent,
    String sample_txt, int max_w, int max_h) {
    
    // set up measuring canvas
    if (itsTestOffscreen == null) {
      // A 32x32 image is enough because it only supplies a Graphics for font metrics; nothing is
      // drawn on it.
      itsTestOffscreen =
        FISTawtUtils.createOffscreenImage (32, 32);
      // -1 doubles as "no point size fits".
      if (itsTestOffscreen == null) return -1;
    }
    if (itsTestOffscreenG == null) {
      itsTestOffscreenG = itsTestOffscreen.getGraphics ();
    }
    
    // set up measuring fonts
    if (itsTestFontMetrics == null)
      itsTestFontMetrics = new FontMetrics [72]; // 6pt - 77pt
    // check max height
    if (max_h < max_ascent + max_descent) max_h = max_ascent + max_descent;
    
    // go looking
    int best_psize = -1;
    // Sizes are tried upward from 6pt to 77pt, and the scan stops at the first size that breaks a
    // limit, so the answer is the largest size below the first failure.
    for (int i = 0; i < itsTestFontMetrics.length; i++) {
      // E.g. index 0 is 6pt and index 71 is 77pt.
      int psize = i + 6;
      if (itsTestFontMetrics [i] == null) {
        Font myfont = new Font (itsFontFace, itsFontStyle, psize);
        itsTestFontMetrics [i] = itsTestOffscreenG.getFontMetrics (myfont);
      }
      // A missing metrics object ends the scan as if the maximum had been reached.
      if (itsTestFontMetrics [i] == null) break; // max
      if (
        itsTestFontMetrics [i].stringWidth (sample_txt) <= max_w &&
        itsTestFontMetrics [i].getHeight () <= max_h &&
        itsTestFontMetrics [i].getAscent () <= max_ascent &&
        itsTestFontMetrics [i].getDescent () <= max_descent
      ) best_psize = psize; else break;
    }
    
    // -1 when even 6pt breaks a constraint.
    return best_psize;

  } // getBestPointSize()
  
  // --------------------------------------------------------------------
  
  protected void localDestroy () {
    // Clear the cached set first so nothing returns a set about to be destroyed.
    itsActiveSet = null;
    if (itsCharSets != null) {
      for (int i = 0; i < itsCharSets.size (); i++) {
        Java2AwtSimpleFISTfontRendererCharSet s
          = (Java2AwtSimpleFISTfontRendererCharSet) itsCharSets.elementAt(i);
        if (s != null) s.destroy ();
      }
      itsCharSets.removeAllElements ();
      itsCharSets = null;
    }
    super.localDestroy ();
  } // localDestroy()
 
  
} // Java2AwtSimpleFISTfontRenderer
