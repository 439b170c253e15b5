package pririVex.imaging;

import pririVex.BaseFIST;
import pririVex.FISTcharEncoding;

/**
 * StdFISTfont holds the character set and glyph set of a font together
 * with its encoding and the substitution info
 */
public class StdFISTfont
    extends BaseFIST
    implements FISTfont
{

/**
 * internals
 */
private FISTfontCharacterSet itsCharacterSet;
private FISTfontCharGlyphSet itsCharGlyphSet;
private FISTcharEncoding itsEncoding = null;
private String itsSubstFontFace = null;
/**
 * -1 and 0 mean no substitution info has been recorded.
 */
private int itsSubstFontStyle = -1;
private int itsSubstFontSizeUnits = -1;
private double itsSubstFontSizeValue = 0;
private FISTfontSpec itsInternalSpec = null;

/**
 * constructor, takes the character set and glyph set of this font
 */
public StdFISTfont(FISTfontCharacterSet parmCharSet, FISTfontCharGlyphSet parmCharGlyphSet)
{
	// Both sets get a ref() when stored; destroy only clears the fields.
	itsCharacterSet = parmCharSet;
	ref(itsCharacterSet);
	itsCharGlyphSet = parmCharGlyphSet;
	ref(itsCharGlyphSet);
}

/**
 * setEncoding() sets the char encoding that is being used to encode strings
 * for display using this font
 */
public void setEncoding(FISTcharEncoding parmEncoding)
{
	// Setting the encoding again refs the new one without dereferencing the old one.
	itsEncoding = parmEncoding;
	ref(itsEncoding);
}

/**
 * setSubstFontFace() records the source real font facename prior to
 * substitution
 */
public void setSubstFontFace(String parmFac)
{
	itsSubstFontFace = parmFac;
}

/**
 * setSubstFontStyle() records the source real font style prior to
 * substitution
 */
public void setSubstFontStyle(int parmTypo)
{
	itsSubstFontStyle = parmTypo;
}

/**
 * setSubstFontSize() records the source real font size prior to
 * substitution
 */
public void setSubstFontSize(int parmSizeUnits, double parmSizeValue)
{
	itsSubstFontSizeUnits = parmSizeUnits;
	itsSubstFontSizeValue = parmSizeValue;
}

/**
 * setInternalSpec() records the internal fontspec
 */
public void setInternalSpec(FISTfontSpec parmSpec)
{
	// Setting the spec again refs the new one without dereferencing the old one.
	itsInternalSpec = parmSpec;
	ref(itsInternalSpec);
}

/**
 * getEncoding() returns the internal encoding being used
 */
public FISTcharEncoding getEncoding()
{
	return(itsEncoding);
}

/**
 * resourcesAreAvailable() returns true if both the character set and
 * the glyph set are present
 */
public boolean resourcesAreAvailable()
{
	// Goes through the getters, so a subclass overriding them changes this test.
	return(((getCharacterSet() != null)&&
		(getCharGlyphSet() != null)));
}

/**
 * getCharacterSet(), getCharRegionSet(), getCharGlyphSet() return the
 * sets of character data; no region set is held here
 */
public FISTfontCharacterSet getCharacterSet()
{
	return(itsCharacterSet);
}
public FISTfontCharRegionSet getCharRegionSet()
{
	// Always null: this font has glyphs only and never regions.
	return(null);
}
public FISTfontCharGlyphSet getCharGlyphSet()
{
	return(itsCharGlyphSet);
}

/**
 * getSubstFontFace(), getSubstFontStyle(), getSubstFontSize...() return
 * the substitution info recorded by the set..() methods
 */
public String getSubstFontFace()
{
	return(itsSubstFontFace);
}
public FISTfontFamily getSubstFontFamily()
{
	// Always null: only the face name, style and size of the substituted font are kept.
	return(null);
}
public int getSubstFontStyle()
{
	return(itsSubstFontStyle);
}
public int getSubstFontSizeUnits()
{
	return(itsSubstFontSizeUnits);
}
public double getSubstFontSizeValue()
{
	return(itsSubstFontSizeValue);
}
public FISTfontSpec getInternalSpec()
{
	return(itsInternalSpec);
}

/**
 * localDestroy() drops the references held, then calls super's
 */
protected void localDestroy()
{
	itsCharacterSet = null;
	itsCharGlyphSet = null;
	itsEncoding = null;
	itsSubstFontFace = null;
	itsInternalSpec = null;
	super.localDestroy();
}

}
