/*
 * Stands in as a font for the PDF loader and forwards most queries to a base font that is looked
 * up when needed. That base font is found first by the font's name and otherwise by the spec's
 * "urw" font file. Both are registered as external resources in the constructor. augment adds
 * extra character sets, which getCharacterSet merges ahead of the main set into a cached
 * multi-set. The cache is rebuilt whenever the main set returned changes identity. Accessors
 * return null, -1 or 0.0 when no base font resolves.
 */
package pririVex.doc.load;

import pririVex.FISTcharEncoding;
import pririVex.doc.BaseFISTdocResource;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTfontCharGlyphSet;
import pririVex.imaging.FISTfontCharRegionSet;
import pririVex.imaging.FISTfontCharacterSet;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTfontSpec;
import pririVex.imaging.MultiFISTfontCharacterSet;

import java.util.Vector;

public class PsFISTdocLoadFont extends BaseFISTdocResource implements FISTfont
{
	private String itsName=null;

	private FISTfontSpec itsSpec=null;

	private FISTcharEncoding itsEncoding=null;

	/**
	 * Holds the sets in the order they were added; each is ref'd on entry.
	 */
	private Vector itsAugmentCharSets=null;

	private MultiFISTfontCharacterSet itsMultiCharSet=null;

	/**
	 * The main set the cached multi-set was built from, compared by identity to detect a stale
	 * cache.
	 */
	private FISTfontCharacterSet itsCachedMainCharSet=null;

	/**
	 * The name is registered with flag false and the "urw" font file with true. The spec must not
	 * be null, because getFontFile is called on it unconditionally.
	 */
	public PsFISTdocLoadFont(String itsName,FISTfontSpec itsSpec,FISTcharEncoding itsEncoding)
	{
		String itsFirstFontFile;

		if (itsName != null)
		{
			addExtResource(itsName,false);
			this.itsName=itsName;
		}
		this.itsSpec=itsSpec;
		this.itsEncoding=itsEncoding;
		if ((itsFirstFontFile=itsSpec.getFontFile("urw")) != null)
		{
			addExtResource(itsFirstFontFile,true);
		}
	}

	/**
	 * A null set is ignored. Returning this lets callers chain augment after the constructor, as
	 * the loader's getFont overloads do.
	 */
	public PsFISTdocLoadFont augment(FISTfontCharacterSet chset)
	{
		if (chset != null)
		{
			ref(chset);
			if (itsAugmentCharSets == null)
			{
				itsAugmentCharSets=new Vector();
			}
			itsAugmentCharSets.addElement(chset);
		}
		return this;
	}

	private String getName()
	{
		return itsName;
	}

	private FISTfontSpec getSpec()
	{
		return itsSpec;
	}

	/**
	 * Returns the first FISTfont among the resources resolved for the name, skipping resources of
	 * other types; it returns null when there is no name.
	 */
	private FISTfont getNamed()
	{
		String s;
		Object[] resources;
		FISTfont font;
		int i;

		if ((s=getName()) != null)
		{
			if ((resources=resolveResources(s)) != null)
			{
				for (i=0;i < resources.length;i++)
				{
					if (resources[i] instanceof FISTfont)
					{
						font=(FISTfont)resources[i];
						return font;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Name lookup wins; the "urw" font file from the spec is tried only when that gives no
	 * FISTfont.
	 */
	private FISTfont getBase()
	{
		FISTfont font;
		String itsFontFile;
		FISTfontSpec spec;
		Object[] resources;
		int i;

		if ((font=getNamed()) != null)
		{
			return font;
		}
		if ((spec=getSpec()) != null)
		{
			if ((itsFontFile=spec.getFontFile("urw")) != null)
			{
				if ((resources=resolveResources(itsFontFile)) != null)
				{
					for (i=0;i < resources.length;i++)
					{
						if (resources[i] instanceof FISTfont)
						{
							font=(FISTfont)resources[i];
							return font;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Falls back to the spec's own character set when no base font exists or the base font has
	 * none.
	 */
	private FISTfontCharacterSet getMainCharSet()
	{
		FISTfont font;
		FISTfontSpec spec;
		FISTfontCharacterSet chset;

		if ((font=getBase()) != null)
		{
			if ((chset=font.getCharacterSet()) != null)
			{
				return chset;
			}
		}
		if ((spec=getSpec()) != null)
		{
			return spec.getCharacterSet();
		}
		return null;
	}

	/**
	 * An encoding given at construction overrides the base font's encoding.
	 */
	public FISTcharEncoding getEncoding()
	{
		FISTfont font;

		if (itsEncoding != null)
		{
			return itsEncoding;
		}
		if ((font=getBase()) != null)
		{
			return font.getEncoding();
		}
		return null;
	}

	public boolean resourcesAreAvailable()
	{
		if ((getCharacterSet() != null) && (getCharGlyphSet() != null))
		{
			return true;
		}
		return false;
	}

	public FISTfontCharacterSet getCharacterSet()
	{
		MultiFISTfontCharacterSet rslt;
		FISTfontCharacterSet mainchset;
		int i;

		// get main character set
		mainchset=getMainCharSet();

		// return if no augmentation
		if (itsAugmentCharSets == null)
		{
			return mainchset;
		}

		// check if cached results are invalid
		if ((itsMultiCharSet != null) && (mainchset != itsCachedMainCharSet))
		{
			deref(itsMultiCharSet);
			itsMultiCharSet=null;
		}

		// build new set
		if (itsMultiCharSet == null)
		{
			// construct new multi-set
			rslt=new MultiFISTfontCharacterSet();

			// add augmented content
			for (i=0;i < itsAugmentCharSets.size();i++)
			{
				rslt.addCharacterSet((FISTfontCharacterSet)itsAugmentCharSets.elementAt(i));
			}

			// add main content
			if (mainchset != null)
			{
				rslt.addCharacterSet(mainchset);
			}

			// save new multi-set
			ref(itsMultiCharSet=rslt);
			itsCachedMainCharSet=mainchset;
		}

		// return result
		return itsMultiCharSet;
	}

	public FISTfontCharRegionSet getCharRegionSet()
	{
		FISTfont font;
		if ((font=getBase()) != null)
		{
			return font.getCharRegionSet();
		}
		return null;
	}

	public FISTfontCharGlyphSet getCharGlyphSet()
	{
		FISTfont font;
		if ((font=getBase()) != null)
		{
			return font.getCharGlyphSet();
		}
		return null;
	}

	public String getSubstFontFace()
	{
		FISTfont font;
		if ((font=getBase()) != null)
		{
			return font.getSubstFontFace();
		}
		return null;
	}

	public FISTfontFamily getSubstFontFamily()
	{
		FISTfont font;
		if ((font=getBase()) != null)
		{
			return font.getSubstFontFamily();
		}
		return null;
	}

	public int getSubstFontStyle()
	{
		// -1 marks that no base font was resolved.
		FISTfont font;
		if ((font=getBase()) != null)
		{
			return font.getSubstFontStyle();
		}
		return -1;
	}

	public int getSubstFontSizeUnits()
	{
		FISTfont font;
		if ((font=getBase()) != null)
		{
			return font.getSubstFontSizeUnits();
		}
		return -1;
	}

	public double getSubstFontSizeValue()
	{
		FISTfont font;
		if ((font=getBase()) != null)
		{
			return font.getSubstFontSizeValue();
		}
		return 0.0;
	}

	/**
	 * Uses only the name lookup, not the font-file fallback, and otherwise returns the spec given
	 * at construction.
	 */
	public FISTfontSpec getInternalSpec()
	{
		FISTfont font;
		if ((font=getNamed()) != null)
		{
			return font.getInternalSpec();
		}
		return itsSpec;
	}

	/**
	 * Drops the spec, encoding, augment sets and cache before the base routine; itsName is left as
	 * is.
	 */
	protected void localDestroy()
	{
		// reset fields
		itsSpec=null;
		itsEncoding=null;
		if (itsAugmentCharSets != null)
		{
			itsAugmentCharSets.removeAllElements();
			itsAugmentCharSets=null;
		}
		itsMultiCharSet=null;
		itsCachedMainCharSet=null;

		// run default routine
		super.localDestroy();
	}
}
