/*
 * Rasterizes single characters for one face, style and point size into an offscreen ARGB image and
 * wraps each one as a bitmap char. The owning renderer sets font_face, font_style and point_size,
 * keeps rendered chars in chars, and calls newChar. The first call creates the font and fills the
 * metric fields that the renderer's line-height, ascent and width queries read. The offscreen
 * image, its pixel array and its graphics are reused from call to call.
 */
package pririVex.imaging.awt;

import pririVex.IntObjFISThashtable;
import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTfontChar;
import pririVex.imaging.StdFISTregion;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.Enumeration;

/**
 * <p>Keeps a set of rendered characters for a given font renderer.</p>
 * 
 */
class Java2AwtSimpleFISTfontRendererCharSet
extends BaseFISTimaging {
  
  String font_face;
  int font_style;
  int point_size;

  int itsOffscreenW, itsOffscreenH;
  Image itsOffscreen;
  int itsOffscreenPixels [];
  Graphics itsOffscreenG;
  Font itsFont;
  FontMetrics itsFontMetrics;
  int itsHeight;
  int itsAscent;
  int itsDescent;
  IntObjFISThashtable chars;

  // --------------------------------------------------------------------
  
  FISTfontChar newChar (char c) {
    
    int W, H;
    // A zero or negative point size yields no char. For 12pt, W becomes 24+32=56 and H becomes 24.
    if ((W = point_size*2) <= 0 || (H = (point_size*2)) <= 0) return null;
    
    // set up offscreen bitmap for unscaled rendering of the specified char
    W += 32; // extra horizontal room
    // The buffer is reallocated only when a larger one is needed, so a smaller size keeps the
    // bigger image.
    if (
      itsOffscreen == null
      || W > itsOffscreenW
      || H > itsOffscreenH
    ) {
      itsOffscreenW = W;
      itsOffscreenH = H;
      itsOffscreen = new BufferedImage (
        itsOffscreenW, itsOffscreenH,
        BufferedImage.TYPE_INT_ARGB);
      if (itsOffscreen == null) return null;
      itsOffscreenPixels = new int [itsOffscreenW * itsOffscreenH];
    }
    if (itsOffscreenG == null) itsOffscreenG = itsOffscreen.getGraphics ();
    itsOffscreenG.setColor (Color.black);
    // Clearing to black removes the previous char's pixels, since every char is drawn into the
    // same buffer in white.
    itsOffscreenG.fillRect (0, 0, itsOffscreenW, itsOffscreenH);
    
    if (itsFont == null) {
      // Masking with 3 keeps only the AWT bold and italic bits. Bits 2 and 3 are not passed to AWT
      // and are drawn below as underline and strike-through.
      itsFont = new Font (font_face, font_style&3, point_size);
      if (itsFont == null) return null;
    }

    if (itsFontMetrics == null) {
      itsFontMetrics = itsOffscreenG.getFontMetrics (itsFont);
      itsHeight = itsFontMetrics.getHeight ();
      itsAscent = itsFontMetrics.getAscent ();
      itsDescent = itsFontMetrics.getDescent ();
    }
    
    int cw = itsFontMetrics.charWidth (c);
    // The glyph is inset and padded by a quarter of its width, rounded up: cw=10 gives xoff=3 and
    // xtra_clip=3, for a region width of 16.
    int xoff = (cw+3)/4;
    int xtra_clip = (cw+3)/4;
    // Shrinks the right padding so the region never runs past the offscreen width.
    if (xoff+cw+xtra_clip > itsOffscreenW) xtra_clip = itsOffscreenW - (xoff+cw);
    
    itsOffscreenG.setColor (Color.white);
    itsOffscreenG.setFont (itsFont);
    
    // Check for under-line soft attribute
    if ((font_style&(1<<2)) != 0) {
      // 12pt gives line_w=1 and a one-pixel line; 24pt gives 2 and a 24x2 filled bar.
      int line_w = point_size/12;
      if (line_w <= 1)
        itsOffscreenG.drawLine (
          xoff, itsAscent + 1,
          xoff+cw-1, itsAscent+1);
      else
        itsOffscreenG.fillRect (
          xoff, itsAscent + line_w,
          cw, line_w);
    }

    // Render actual character
    itsOffscreenG.drawString ("" + c, xoff, itsAscent);
    
    // Check for strike-thru soft attribute
    if ((font_style&(1<<3)) != 0) {
      int line_w = point_size/12;
      if (line_w <= 1)
        itsOffscreenG.drawLine (
          xoff, (itsAscent/2) + 1,
          xoff+cw-1, (itsAscent/2)+1);
      else
        itsOffscreenG.fillRect (
          xoff, (itsAscent/2) + line_w,
          cw, line_w);
    }
    
    // Copies the whole offscreen into itsOffscreenPixels, row stride itsOffscreenW.
    PixelGrabber pg = new PixelGrabber (
      itsOffscreen,
      0, 0, itsOffscreenW, itsOffscreenH,
      itsOffscreenPixels, 0, itsOffscreenW
    );
    
    try {
      pg.grabPixels ();

      // Cook up the char definition for this entry
      Java2AwtSimpleFISTfontRendererChar jasfistrc
        = new Java2AwtSimpleFISTfontRendererChar ();
      jasfistrc.h_advance = cw;
      // The origin offsets put the drawing point (xoff, baseline) at region origin. The scanline
      // advance is the part of each buffer row left after the region width.
      jasfistrc.rgn = new StdFISTregion (
        -xoff, -itsAscent,
        xoff+cw+xtra_clip, itsHeight,
        itsOffscreenPixels, 0, itsOffscreenW-(xoff+cw+xtra_clip)/*scanline advance*/,
        0xFFFFFF, 0
      );
      ref (jasfistrc.rgn);
      
      return jasfistrc;

    } catch (InterruptedException ie) {return null;}
    
  } // newChar()
  
  // --------------------------------------------------------------------
  
  protected void localDestroy () {
    if (itsOffscreenG != null) {
      itsOffscreenG.dispose ();
      itsOffscreenG = null;
    }
    itsOffscreenPixels = null;
    if (itsOffscreen != null) {
      itsOffscreen.flush ();
      itsOffscreen = null;
    }
    // Each cached char has its region reference dropped before the table is emptied.
    if (chars != null) {
      for (Enumeration e = chars.elements (); e.hasMoreElements ();) {
        Object ee = e.nextElement ();
        if (ee instanceof Java2AwtSimpleFISTfontRendererChar)
          ((Java2AwtSimpleFISTfontRendererChar)ee).rgn = null;
      }
      chars.clear ();
      chars = null;
    }
    super.localDestroy ();
  } // localDestroy
  
  
} // Java2AwtSimpleFISTfontRendererCharSet
