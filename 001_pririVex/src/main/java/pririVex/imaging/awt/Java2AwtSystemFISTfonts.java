package pririVex.imaging.awt;

import pririVex.FISTcharEncoding;
import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTfontCharacterSet;
import pririVex.imaging.FISTfontDesc;
import pririVex.imaging.FISTfontGlyph;
import pririVex.imaging.FISTfontSpec;
import pririVex.imaging.StdFISTfont;
import pririVex.imaging.StdFISTfontCharGlyphSet;
import pririVex.imaging.StdFISTfontGlyph;
import pririVex.imaging.SystemFISTfonts;
import pririVex.imaging.UnicodeFISTfontCharacterSet;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.PathIterator;

/**
 * <p>Handles manufacturing of <code>{@link FISTfont}</code>
 * objects from native system fonts in Java/AWT environment.</p>
 * 
 */
public class Java2AwtSystemFISTfonts extends BaseFISTimaging
implements SystemFISTfonts {

  /**
   * Filled lazily on first use and reused by later name checks.
   */
  private String itsFontNames [] = null;
  
  // --------------------------------------------------------------------

  private String[] getAvailableFontFamilyNames () {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment ();
    if (ge != null) return ge.getAvailableFontFamilyNames ();
    else return null;
  }
  
  // --------------------------------------------------------------------
  
  private FISTfontGlyph makeGlyph (Shape glyph_shape, GlyphMetrics gm) {

    PathIterator pi = glyph_shape.getPathIterator (null);
    if (pi == null) return null;
    
    StdFISTfontGlyph glyph = new StdFISTfontGlyph ();
    double cx = 0, cy = 0;
    // True while an outline is being drawn; each MOVETO or CLOSE lifts the pen before the next
    // segment.
    boolean path_down = false;
    double olcoords [] = new double [6];
    double nlcoords [] = new double [4];
    
    while (!pi.isDone ()) {
      
      int cseg_type = pi.currentSegment (olcoords);
      
      switch (cseg_type) {
        
        case PathIterator.SEG_MOVETO:
          if (path_down) {
            glyph.pathUp ();
            path_down = false;
          }
          // Glyph commands take offsets from the current point, so every absolute coordinate has
          // the last point subtracted.
          glyph.move (olcoords [0] - cx, olcoords [1] - cy);
          cx = olcoords [0]; cy = olcoords [1];
          break;
        
        case PathIterator.SEG_LINETO:
          if (!path_down) {
            glyph.pathDownAdd ();
            path_down = true;
          }
          glyph.move (olcoords [0] - cx, olcoords [1] - cy);
          cx = olcoords [0]; cy = olcoords [1];
          break;
        
        case PathIterator.SEG_QUADTO:
          nlcoords [0] = olcoords [0] - cx;
          nlcoords [1] = olcoords [1] - cy;
          // The quadratic end point is stored relative to its control point, not to the start.
          nlcoords [2] = olcoords [2] - olcoords [0];
          nlcoords [3] = olcoords [3] - olcoords [1];
          if (!path_down) {
            glyph.pathDownAdd ();
            path_down = true;
          }
          glyph.bspline (nlcoords);
          cx = olcoords [2]; cy = olcoords [3];
          break;
        
        case PathIterator.SEG_CUBICTO:
          if (!path_down) {
            glyph.pathDownAdd ();
            path_down = true;
          }
          // Each cubic point is relative to the one before it: control 1 to start, control 2 to
          // control 1, end to control 2.
          glyph.bezier (
            olcoords [0] - cx, olcoords [1] - cy,
            olcoords [2] - olcoords [0], olcoords [3] - olcoords [1],
            olcoords [4] - olcoords [2], olcoords [5] - olcoords [3]
          );
          cx = olcoords [4]; cy = olcoords [5];
          break;
        
        case PathIterator.SEG_CLOSE:
          if (path_down) {
            glyph.pathUp ();
            path_down = false;
          }
          // CLOSE does not move the current point, so the next segment is still measured from the
          // last end point.
          glyph.closePath ();
          break;
        
      } // switch
      
      pi.next ();
      
    } // while
    
    // Lift the pen if the path ended without a CLOSE.
    if (path_down) glyph.pathUp ();
    glyph.lockdown ();
    // Advance is in 288pt units, like the outline, and is scaled by the glyph set.
    if (gm != null) glyph.setWidth (gm.getAdvance ());
    return glyph;
    
  } // makeGlyph()
  
  // --------------------------------------------------------------------
  
  private String validateName (String font_name) {
    if (font_name != null) {
      // enum font names if we haven't done yet
      if (itsFontNames == null) itsFontNames = getAvailableFontFamilyNames ();
      if (itsFontNames != null)
        for (int i = 0; i < itsFontNames.length; i++)
          if (font_name.equalsIgnoreCase (itsFontNames [i])) return itsFontNames [i];
    }
    return null;
  } // validateName
  
  // --------------------------------------------------------------------
  
  private FISTfont doMakeFont (
    FISTfontSpec intspec,
    String valid_font_name,
    int font_style
  ) {
    
    // `intspec' may be null, if so create defaults
    FISTcharEncoding enc = null;
    FISTfontCharacterSet cset = null;
    StdFISTfontCharGlyphSet cgs = null; // see if we'll create this
    // Outlines are taken at 288pt for precision and scaled back by 1/288 below.
    Font f = new Font (valid_font_name, font_style, 288); // 4x the size
    if (intspec != null) {
      enc = intspec.getEncoding ();
      cset = intspec.getCharacterSet ();
    }
    if (cset == null) cset = new UnicodeFISTfontCharacterSet ();
    // now render all the characters in the font's character set ...
    int[] ccodes = cset.getAllCharacterCodes ();
    if (ccodes != null) {
      // Identity transform, no antialiasing, fractional metrics, so advances are not rounded to
      // whole pixels.
      FontRenderContext frc
        = new FontRenderContext (null/*identity*/, false, true);
      for (int i = 0; i < ccodes.length; i++) {
        char chr = (char) ccodes [i];
        // if a character encoding is specified for the font being
        //   generated, we will need to extract each character based on
        //   the rules of that font ...
        if (enc != null) chr = (char)enc.getUnicode (chr);
        GlyphVector gv = f.createGlyphVector (frc, "" + chr);
        Shape sh = gv.getGlyphOutline (0);
        // Characters with no outline are skipped and left out of the glyph set.
        if (sh == null) continue;
        FISTfontGlyph fg = makeGlyph (sh, gv.getGlyphMetrics (0));
        if (fg != null) {
          if (cgs == null) {
            cgs = new StdFISTfontCharGlyphSet ();
            // unfortunately we need to compute ascent and
            //   descent metrics on the fly.
            // glyphs were rendered at 288pt, so scale them by 1/288
            LineMetrics lm = f.getLineMetrics ("Wy", frc);
            cgs.setMaxAscent (d2i_ceil (lm.getAscent ()));
            cgs.setMaxDescent (d2i_ceil (lm.getDescent ()));
            cgs.setGlyphsScale (1.0D/288.0D);
          }
          cgs.addGlyph (cset.getCharacterName (ccodes [i]), fg);
        }
      } // for each character in the font
    }
     
    // finally, if everything went ok, create the new font
    if (cset != null && cgs != null) {
      StdFISTfont fnew = new StdFISTfont (cset, cgs);
      if (enc != null) fnew.setEncoding (enc);
      fnew.setSubstFontFace (valid_font_name);
      fnew.setSubstFontStyle (font_style);
      // Glyphs are already scaled to unit size, so the substitute size is 1.
      fnew.setSubstFontSize (1, 1.0D);
      if (intspec != null) fnew.setInternalSpec (intspec);
      return fnew;
    }
    
    return null;

  } // doMakeFont()
  
  // ====================================================================
  //   INTERFACE: SystemFISTfonts
  // --------------------------------------------------------------------
  
  
  public String[] getFontNames () {
    if (itsFontNames == null) itsFontNames = getAvailableFontFamilyNames ();
    return itsFontNames;
  }
  
  /**
   * NOTE: `font_style' is loosely according to Java/AWT font style spec.
   */
  public FISTfont makeFont (
    FISTfontSpec intspec,
    String font_name,
    boolean validate_name,
    int font_style
  ) {
    
    // With validation, a name not among the system family names gives null.
    if (validate_name) font_name = validateName (font_name);
    if (font_name == null) return null;
    
    FISTcharEncoding enc = null;
    FISTfontCharacterSet cset = null;
    StdFISTfontCharGlyphSet cgs = null; // see if we'll create this
    // Same build as doMakeFont(): 288pt outlines, later scaled by 1/288.
    Font f = new Font (font_name, font_style, 288); // 4x the size
    if (intspec != null) {
      enc = intspec.getEncoding ();
      cset = intspec.getCharacterSet ();
    }
    if (cset == null) cset = new UnicodeFISTfontCharacterSet ();
    // now render all the characters in the font's character set ...
    int[] ccodes = cset.getAllCharacterCodes ();
    if (ccodes != null) {
      FontRenderContext frc
        = new FontRenderContext (null/*identity*/, false, true);
      for (int i = 0; i < ccodes.length; i++) {
        char chr = (char) ccodes [i];
        // if a character encoding is specified for the font being
        //   generated, we will need to extract each character based on
        //   the rules of that font ...
        if (enc != null) chr = (char)enc.getUnicode (chr);
        GlyphVector gv = f.createGlyphVector (frc, "" + chr);
        Shape sh = gv.getGlyphOutline (0);
        if (sh == null) continue;
        FISTfontGlyph fg = makeGlyph (sh, gv.getGlyphMetrics (0));
        if (fg != null) {
          if (cgs == null) {
            cgs = new StdFISTfontCharGlyphSet ();
            // unfortunately we need to compute ascent and
            //   descent metrics on the fly.
            // glyphs were rendered at 288pt, so scale them by 1/288
            LineMetrics lm = f.getLineMetrics ("Wy", frc);
            cgs.setMaxAscent (d2i_ceil (lm.getAscent ()));
            cgs.setMaxDescent (d2i_ceil (lm.getDescent ()));
            cgs.setGlyphsScale (1.0D/288.0D);
          }
          cgs.addGlyph (cset.getCharacterName (ccodes [i]), fg);
        }
      } // for each character in the font
    }
     
    // finally, if everything went ok, create the new font
    if (cset != null && cgs != null) {
      StdFISTfont fnew = new StdFISTfont (cset, cgs);
      if (enc != null) fnew.setEncoding (enc);
      fnew.setSubstFontFace (font_name);
      fnew.setSubstFontStyle (font_style);
      fnew.setSubstFontSize (1, 1.0D);
      if (intspec != null) fnew.setInternalSpec (intspec);
      return fnew;
    }
    
    return null;
    
  } // makeFont()
  
  public FISTfont makeFont (
    FISTfontSpec intspec,
    FISTfontDesc fntdesc,
    int font_style
  ) {
    
    // Set a tentative font name depending on fntdesc
    String font_name = (String) null;
    if (fntdesc != null) {
      // Only serif fonts are checked for fixed pitch, so a sans-serif fixed-pitch request still
      // maps to SansSerif.
      if (fntdesc.getSerif ()) {
        if (fntdesc.getFixedPitch ()) {
          font_name = "Monospaced";
        } else {
          font_name = "Serif";
        }
      } else {
        font_name = "SansSerif";
      }
    }
    
    // A null description yields no font.
    if (font_name != null) {
      return doMakeFont (intspec, font_name, font_style);
    } else return null;
    
  } // makeFont()
  
  // --------------------------------------------------------------------
  
  protected void localDestroy () {
    // Forces a fresh family-name query if the object is used again.
    itsFontNames = null;
    super.localDestroy ();
  }

  
} // Java2AwtSystemFISTfonts
