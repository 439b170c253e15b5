package pririVex.ps;

import pririVex.FISTcharEncoding;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTfontCharacterSet;
import pririVex.imaging.FISTfontSpec;

/**
 * Supplies the fonts a document names (the document loader keeps them as its resources).
 */
public interface FISTpsFonts {
  public FISTfont getFont(FISTfontSpec spec, FISTcharEncoding e);

  public FISTfont getFont(FISTfontSpec spec, FISTcharEncoding e, FISTfontCharacterSet chset);

  /**
   * The name variants look the font up by name; PdfReader passes the base name with any subset
   * prefix removed.
   */
  public FISTfont getFont(String name, FISTfontSpec spec, FISTcharEncoding e);

  public FISTfont getFont(String name, FISTfontSpec spec, FISTcharEncoding e,
                          FISTfontCharacterSet chset);
}
