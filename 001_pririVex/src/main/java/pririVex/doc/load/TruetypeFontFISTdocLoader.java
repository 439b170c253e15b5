/*
 * Recognizes a font stream by its first five bytes and turns it into a font resource.
 * TruetypeFontReader pulls its bytes back through readByte, which works because this loader is its
 * ByteFISTreader. Named glyphs are gathered into a character set keyed by code point and a glyph
 * set keyed by glyph name. Both are wrapped in a TruetypeFontFISTdocLoaderFont and registered
 * under the font's PostScript name.
 */
package pririVex.doc.load;

import pririVex.ByteFISTreader;
import pririVex.FISTpropsObj;
import pririVex.imaging.FISTfontGlyph;
import pririVex.imaging.StdFISTfontCharGlyphSet;
import pririVex.imaging.StdFISTfontCharacterSet;
import pririVex.imaging.font.TruetypeFontReader;

public class TruetypeFontFISTdocLoader extends BaseFISTdocLoader implements ByteFISTreader {
   public TruetypeFontFISTdocLoader() {
      super();
   }
   protected boolean bufIsCompatible(byte[] theBuf, int theStart, int theLen) {
      // The buffer must hold at least five bytes, starting 0, 1, 0, 0, 0.
      if (theLen < 5 || theBuf[theStart] != 0 || theBuf[theStart + 1] != 1 ||
             theBuf[theStart + 2] != 0 || theBuf[theStart + 3] != 0 ||
            theBuf[theStart + 4] != 0)
         return(false);
      return(true);
   }
   protected void mainDocLoad(FISTpropsObj theInfo) {
      theInfo.addStringProp("File Format", "Truetype Font");
      TruetypeFontReader theTTFr = new TruetypeFontReader(this);
      String theFontName = theTTFr.getPostscriptName();
      int theNumGlyphs = theTTFr.getNumGlyphs();
      // Without a PostScript name or with no glyphs, no resource is added, but the reader is still
      // destroyed and validate still runs.
      if (theFontName != null && theNumGlyphs > 0) {
         StdFISTfontCharacterSet theCharSet = new StdFISTfontCharacterSet();
         for (int i = 0; i < theNumGlyphs; i++) {
            String theGlyphName = theTTFr.getGlyphName(i);
            if (theGlyphName != null) {
               int theUnicode = theTTFr.getGlyphUnicode(i);
               // A glyph without a code point is keyed by its own index, so glyph 5 with no
               // mapping is added as character 5.
               if (theUnicode < 0)
                  theUnicode = i;
               if (theUnicode >= 0)
                  theCharSet.addCharacter(theUnicode, theGlyphName);
            }
         }
         StdFISTfontCharGlyphSet theCharGlyphSet = new StdFISTfontCharGlyphSet();
         theCharGlyphSet.setMaxAscent(theTTFr.getMaxAscent());
         theCharGlyphSet.setMaxDescent(theTTFr.getMaxDescent());
         int theUpe = theTTFr.getUnitsPerEm();
         // Glyph coordinates are in font units, so with 2048 units per em each one is scaled by
         // 1/2048; a zero or negative value leaves the scale unset.
         if (theUpe > 0)
            theCharGlyphSet.setGlyphsScale(1.0 / theUpe);
         for (int i = 0; i < theNumGlyphs; i++) {
            String theGlyphName = theTTFr.getGlyphName(i);
            FISTfontGlyph theGlyph = theTTFr.getGlyph(i);
            if (theGlyphName != null && theGlyph != null)
               theCharGlyphSet.addGlyph(theGlyphName, theGlyph);
         }
         if (theCharSet != null && theCharGlyphSet != null)
            addResource(theFontName, new TruetypeFontFISTdocLoaderFont(theCharSet, theCharGlyphSet));
      }
      // The reader is destroyed only after every glyph has been copied out.
      theTTFr.destroy();
      validate();
   }
   public int readByte() {
      return(readC());
   }
}
