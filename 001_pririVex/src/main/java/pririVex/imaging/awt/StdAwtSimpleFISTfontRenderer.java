package pririVex.imaging.awt;

import pririVex.FISTawtUtils;
import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTfontChar;
import pririVex.imaging.SimpleFISTfontRenderer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

/** A simple FISTfontRenderer implementation for AWT. 
    Glyph images are white pixels on a black background. */


public class StdAwtSimpleFISTfontRenderer 
       extends BaseFISTimaging
       implements SimpleFISTfontRenderer 
{
   /**
    * Font face, style and point size together select the active character set; changing any of
    * them clears itsActiveSet so the next lookup finds or builds the matching set.
    */
   private String itsFontFace = "Helvetica";
   private int itsFontStyle = 0;
   private int itsPointSize = 12;
   private Vector itsCharSets;
   private StdAwtSimpleFISTfontRendererCharSet itsActiveSet;
   private Image itsTestOffscreen;
   private Graphics itsTestOffscreenG;
   private FontMetrics[] itsTestFontMetrics;


/** A utility that searches for and possibly creates the active character
    set.  The font described by the font face, style, and point size
    variables is always the active character set.  This procedure retrieves
    a reference to (and creates if necessary) that font's character set. */

private StdAwtSimpleFISTfontRendererCharSet getCharSet() {
   // The cached active set is returned without a search; every setter that changes face, style or
   // size must null it, or a stale set would be served.
   if (itsActiveSet != null) return itsActiveSet;
   StdAwtSimpleFISTfontRendererCharSet s;
   if (itsCharSets == null)
      itsCharSets = new Vector();
   else
      for (int i = 0; i < itsCharSets.size(); i++) {
         s = (StdAwtSimpleFISTfontRendererCharSet) itsCharSets.elementAt(i);
         // Face names match without regard to case, the same test setFontFace uses, so "helvetica"
         // and "Helvetica" share one set.
         if (s.font_face.equalsIgnoreCase(itsFontFace) &&
             s.font_style == itsFontStyle &&
             s.point_size == itsPointSize)
         {
            itsActiveSet = s;
            return s;
         }
      }
   // Sets are never removed before localDestroy, so each distinct face, style and size combination
   // ever used stays cached.
   s = new StdAwtSimpleFISTfontRendererCharSet();
   s.font_face = itsFontFace;
   s.font_style = itsFontStyle;
   s.point_size = itsPointSize;
   itsCharSets.addElement(s);
   itsActiveSet = s;
   return s;
}


/** Returns the dots-per-inch value for which these glyphs were designed. */

public int getDPI() { return 72; }


/** Specifies the font face (family) for the following glyphs. */

public void setFontFace(String fontFace) {
   // A null face is ignored and the previous face stays in effect.
   if (fontFace == null) return;
   if (!fontFace.equalsIgnoreCase(itsFontFace)) {
      itsFontFace = new String(fontFace);
      itsTestFontMetrics = null;
      itsActiveSet = null;
   }
}


/** Specifies the text styles, such as bold, italic, or strike-thru for
    the following glyphs. */

public void setFontStyle(int fontStyle) {
   if (fontStyle != itsFontStyle) {
      itsFontStyle = fontStyle;
      itsTestFontMetrics = null;
      itsActiveSet = null; }
}


/** Sets the point size for the following glyphs. */

public void setPointSize(int pointSize) {
   if (pointSize != itsPointSize) {
      itsPointSize = pointSize;
      itsActiveSet = null; }
}


/** Retrieves metrics information and an imbedded glyph image for the
    desired text character, using the previously supplied font face, style,
    and pointsize.  If null is returned, no font or character image is
    available. */

public FISTfontChar renderChar(char c) {
   // Only characters 0 to 255 are cached and rendered; anything above returns null, just like a
   // failed render.
   if (c >= 0 && c < 256) {
      StdAwtSimpleFISTfontRendererCharSet s = getCharSet();
      if (s.chars == null) {
         s.chars = new FISTfontChar[256];
         for (int i = 0; i < 256; i++) s.chars[i] = null; }
      // Glyphs are built lazily on first request, and a null result from newChar is stored as
      // null, so the next request tries again.
      if (s.chars[c] == null) s.chars[c] = s.newChar(c);
      return s.chars[c]; }
   return null;
}


/** Returns the number of pixels from one centerline to the next
    when spacing text vertically.  The font information is taken
    from the current setting. */

public int getLineHeight() {
   StdAwtSimpleFISTfontRendererCharSet s = getCharSet();
   // Metrics are filled in only by newChar, so rendering a sample character forces them to load;
   // if that fails, 0 is returned.
   if (s.itsFontMetrics == null) renderChar('e');
   return s.itsHeight;
}


/** Returns the ascent of the current font.  This may be useful in
    determining the "drop" value when laying out text.  Uses current
    settings. */

public int getMaxAscent() {
   StdAwtSimpleFISTfontRendererCharSet s = getCharSet();
   if (s.itsFontMetrics == null) renderChar('e');
   return s.itsAscent;
}


/** Measures the horizontal pixel width of a given string in the
    present font, style and size. */

public int getStringWidth(String s) {
   if (s == null || s.length() <= 0) return 0;
   StdAwtSimpleFISTfontRendererCharSet cs = getCharSet();
   if (cs.itsFontMetrics == null) { renderChar('e');
      // Renders 'e' to load metrics and returns 0 when no font could be set up.
      if (cs.itsFontMetrics == null) return 0; }
   return cs.itsFontMetrics.stringWidth(s);
}


/** Returns the best point-size for a given string, for a given
    rectangle, for a given ascent and descent.  This calculation
    is based on the current face and style.  The return value is
    positive (points) if a best size was found that met all given
    bounds, or negative (error) if no best could be found. */

public int getBestPointSize(int ascent, int descent, String s, int maxW, int maxH) {
   // The probe image is only a source of a Graphics for measuring; its 32x32 size does not limit
   // the sizes tested.
   if (itsTestOffscreen == null) {
      itsTestOffscreen = FISTawtUtils.createOffscreenImage(32,32);
      if (itsTestOffscreen == null) return -1; }
   if (itsTestOffscreenG == null) itsTestOffscreenG = itsTestOffscreen.getGraphics();
   if (itsTestFontMetrics == null) itsTestFontMetrics = new FontMetrics[72];
   // maxH is raised to at least ascent plus descent, so the height test never rejects a size that
   // already passes both the ascent and descent tests.
   if (maxH < ascent + descent) maxH = ascent + descent;
   int i, ptSize = -1;
   // Tests point sizes 6 through 77 in increasing order and stops at the first size that fails,
   // assuming the metrics grow with size; -1 means even 6 points fails.
   for (i = 0 ; i < itsTestFontMetrics.length; i++) {
      int pointSize = i + 6;
      if (itsTestFontMetrics[i] == null) {
         Font testFont = new Font(itsFontFace,itsFontStyle,pointSize);
         // Metrics are cached per slot for the face and style in effect when first measured; later
         // face or style changes clear this cache.
         itsTestFontMetrics[i] = itsTestOffscreenG.getFontMetrics(testFont); }
      if (
         itsTestFontMetrics[i] == null
         ||
         itsTestFontMetrics[i].stringWidth(s) > maxW
         ||
         itsTestFontMetrics[i].getHeight() > maxH
         ||
         itsTestFontMetrics[i].getAscent() > ascent
         ||
         itsTestFontMetrics[i].getDescent() > descent
      ) break;
      ptSize = pointSize; }
   return ptSize;
}


/** Frees the character sets and other entities before the base-class
    frees. */

protected void localDestroy() {
   // Each set is destroyed before the base-class cleanup runs.
   itsActiveSet = null;
   if (itsCharSets != null) {
      for (int i = 0; i < itsCharSets.size(); i++) {
         StdAwtSimpleFISTfontRendererCharSet s = (StdAwtSimpleFISTfontRendererCharSet) itsCharSets.elementAt(i);
         if (s != null) s.destroy(); }
      itsCharSets.removeAllElements();
      itsCharSets = null; }
   super.localDestroy();
}


}
