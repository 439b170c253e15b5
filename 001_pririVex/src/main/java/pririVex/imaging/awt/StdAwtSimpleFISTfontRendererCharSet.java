package pririVex.imaging.awt;

import pririVex.FISTawtUtils;
import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTfontChar;
import pririVex.imaging.StdFISTregion;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

/** A Character Set represents all the character data gathered
    for one font face.  This class is for internal use only. */

class StdAwtSimpleFISTfontRendererCharSet extends BaseFISTimaging {
   String font_face;
   int font_style;
   int point_size;
   int itsOffscreenW;
   int itsOffscreenH;
   Image itsOffscreen;
   int[] itsOffscreenPixels;
   Graphics itsOffscreenG;
   Font itsFont;
   FontMetrics itsFontMetrics;
   int itsHeight;
   int itsAscent;
   int itsDescent;
   FISTfontChar[] chars;


/** Creates and returns a character glyph.  Called when the character
    set object hasn't seen a request for this character before. */

FISTfontChar newChar(char c) {
   int w, h;
   // The scratch image is twice the point size square plus 32 extra pixels of width; for 12 points
   // that is 56 by 24. A size of zero or less gives no glyph.
   w = point_size * 2;
   h = w;
   if (w <= 0 || h <= 0) return null;
   w += 32;
   // The image is only ever grown, never shrunk, and the pixel array is reallocated to match it.
   if (itsOffscreen == null || w > itsOffscreenW || h > itsOffscreenH) {
      itsOffscreenW = w;
      itsOffscreenH = h;
      itsOffscreen = FISTawtUtils.createOffscreenImage(itsOffscreenW,itsOffscreenH);
      if (itsOffscreen == null) return null;
      itsOffscreenPixels = new int[itsOffscreenW*itsOffscreenH]; }
   if (itsOffscreenG == null) itsOffscreenG = itsOffscreen.getGraphics();
   itsOffscreenG.setColor(Color.black);
   // The whole image is cleared to black for every character, so no pixels from the previous glyph
   // remain.
   itsOffscreenG.fillRect(0,0,itsOffscreenW,itsOffscreenH);
   if (itsFont == null) {
      /* Only the plain, bold and italic bits go to the AWT font;
         underline and strike-thru are drawn by hand below. */
      itsFont = new Font(font_face,font_style & 3,point_size);
      if (itsFont == null) return null; }
   if (itsFontMetrics == null) {
      itsFontMetrics = itsOffscreenG.getFontMetrics(itsFont);
      // Height, ascent and descent are read once per set and shared with the renderer's
      // line-height and ascent queries.
      itsHeight = itsFontMetrics.getHeight();
      itsAscent = itsFontMetrics.getAscent();
      itsDescent = itsFontMetrics.getDescent();
   }
   int charWidth = itsFontMetrics.charWidth(c);
   // About a quarter of the char width is padded on each side, rounded up; width 10 gives 3, so
   // the region is 16 wide. The right pad shrinks if the total would exceed the image width.
   int bufferH = (charWidth + 3) / 4;
   int bufferW = (charWidth + 3) / 4;
   if (bufferH + charWidth + bufferW > itsOffscreenW)
      bufferW = itsOffscreenW - (bufferH + charWidth);
   itsOffscreenG.setColor(Color.white);
   itsOffscreenG.setFont(itsFont);

   /* Underline (style bit 4) is drawn before the character,
      strike-thru (style bit 8) after it. */

   if ((font_style & 0X04) != 0) {
      int tp = point_size / 12;
      if (tp <= 1)
         itsOffscreenG.drawLine(bufferH,itsAscent+1,bufferH+charWidth-1,itsAscent+1);
      else
         itsOffscreenG.fillRect(bufferH,itsAscent+tp,charWidth,tp); }
   // The baseline sits at itsAscent, so the glyph top meets row 0, and the region origin of
   // (-bufferH, -itsAscent) puts the pen position at the baseline start.
   itsOffscreenG.drawString((new StringBuffer()).append("").append(c).toString(),bufferH,itsAscent);
   if ((font_style & 0X08) != 0) {
      // Bars are a single pixel line up to 23 points (point_size/12 of 1 or less) and rectangles
      // of that thickness above.
      int tp = point_size / 12;
      if (tp <= 1)
         itsOffscreenG.drawLine(bufferH,(itsAscent/2)+1,bufferH+charWidth-1,(itsAscent/2)+1);
      else
         itsOffscreenG.fillRect(bufferH,(itsAscent/2)+tp,charWidth,tp); }
   PixelGrabber g = new PixelGrabber(itsOffscreen,0,0,itsOffscreenW,itsOffscreenH,
      itsOffscreenPixels,0,itsOffscreenW);
   try {
      g.grabPixels();
      StdAwtSimpleFISTfontRendererChar sc = new StdAwtSimpleFISTfontRendererChar();
      sc.h_advance = charWidth;
      sc.rgn = new StdFISTregion(
        -bufferH,-itsAscent, /* origin */
        bufferH+charWidth+bufferW,itsHeight, /* size */
        itsOffscreenPixels,
        0, /* offset */
        itsOffscreenW-(bufferH+charWidth+bufferW), /* delta */
        0X00FFFFFF,
        0X00000000);
      // The region is referenced by this set so its lifetime follows the set's.
      ref(sc.rgn);
      return sc; }
   catch (InterruptedException itsException) { return null; }
}


/** The base-class has not yet freed its memory.  Release offscreen
    resources and the like. */

protected void localDestroy() {
   if (itsOffscreenG != null) {
      itsOffscreenG.dispose();
      itsOffscreenG = null; }
   itsOffscreenPixels = null;
   if (itsOffscreen != null) {
      itsOffscreen.flush();
      itsOffscreen = null; }
   if (chars != null) {
      for (int i = 0; i < chars.length; i++) {
         if (chars[i] != null) {
            if (chars[i] instanceof StdAwtSimpleFISTfontRendererChar)
               ((StdAwtSimpleFISTfontRendererChar) chars[i]).rgn = null;
            // Dropping the region links lets the pixel array be reclaimed after the base class
            // releases its references.
            chars[i] = null; }}
      itsOffscreenG = null; }
   super.localDestroy();
}


}
