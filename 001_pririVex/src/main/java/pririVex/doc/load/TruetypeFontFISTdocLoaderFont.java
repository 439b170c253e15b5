/*
 * Presents a loaded character set and glyph set as a FISTfont, with no encoding, no region set and
 * no substitution data. The constructor calls ref on both sets, and localDestroy clears both
 * fields before the base cleanup runs. Once destroyed, resourcesAreAvailable reports false.
 */
package pririVex.doc.load;

import pririVex.BaseFIST;
import pririVex.FISTcharEncoding;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTfontCharGlyphSet;
import pririVex.imaging.FISTfontCharRegionSet;
import pririVex.imaging.FISTfontCharacterSet;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTfontSpec;

class TruetypeFontFISTdocLoaderFont extends BaseFIST implements FISTfont {
   private FISTfontCharacterSet itsCharacterSet;
   private FISTfontCharGlyphSet itsCharGlyphSet;
   TruetypeFontFISTdocLoaderFont(FISTfontCharacterSet theCharSet, FISTfontCharGlyphSet theCharGlyphSet) {
      super();
      itsCharacterSet = theCharSet;
      ref(itsCharacterSet);
      itsCharGlyphSet = theCharGlyphSet;
      ref(itsCharGlyphSet);
   }
   public FISTcharEncoding getEncoding() {
      return(null);
   }
   public boolean resourcesAreAvailable() {
      return(getCharacterSet() != null && getCharGlyphSet() != null);
   }
   public FISTfontCharacterSet getCharacterSet() {
      return(itsCharacterSet);
   }
   public FISTfontCharRegionSet getCharRegionSet() {
      return(null);
   }
   public FISTfontCharGlyphSet getCharGlyphSet() {
      return(itsCharGlyphSet);
   }
   public String getSubstFontFace() {
      return(null);
   }
   public FISTfontFamily getSubstFontFamily() {
      return(null);
   }
   /**
    * -1 and the 0.0 below serve as the no-substitution values next to the null face and family.
    */
   public int getSubstFontStyle() {
      return(-1);
   }
   public int getSubstFontSizeUnits() {
      return(-1);
   }
   public double getSubstFontSizeValue() {
      return(0.0);
   }
   public FISTfontSpec getInternalSpec() {
      return(null);
   }
   protected void localDestroy() {
      itsCharacterSet = null;
      itsCharGlyphSet = null;
      super.localDestroy();
   }
}
