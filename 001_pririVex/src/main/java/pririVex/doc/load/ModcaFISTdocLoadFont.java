/*
 * Describes a font that a document loads: it stores names of a base font, a character set and a
 * character region set, plus local substitution settings. Each setter for a name also passes that
 * name to addExtResource. Each getter resolves its value when called: it first uses its own named
 * resource or local field, then asks the base font found by name, and otherwise returns a null, -1
 * or 0 default. Because bases are followed through their own getters, a chain of fonts can be
 * built. setFixedCharWidth builds the only spec this font returns.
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

public class ModcaFISTdocLoadFont extends BaseFISTdocResource implements FISTfont {

    /**
     * Changed only through setEncoding, which keeps ref and deref balanced for this field.
     */
    private FISTcharEncoding    itsEncoding       = null;
    private String              itsBaseName       = null;
    private String              itsCsName         = null;
    private String              itsCrsName        = null;
    private double              itsVertSize       = 0;
    private double              itsHorizScale     = 0;
    private int                 itsSection        = 0;
    private String              itsSubstFontFace  = null;
    private FISTfontFamily      itsSubstFontFamily= null;
    /**
     * A value of -1 means "not set here", so getSubstFontStyle falls through to the base font.
     */
    private int                 itsSubstFontStyle = -1;
    /**
     * A value of -1 means "not set here". getSubstFontSizeValue also checks this field, so a size
     * value set with negative units is ignored.
     */
    private int                 itsSubstFontSizeUnits = -1;
    private double              itsSubstFontSizeValue = 0;
    private FISTfontSpec        itsSpec           = null;

    /**
     * Resolves the base name on every call, so a base that is registered later is still found.
     * Returns the first FISTfont among the results. It returns null if the name resolves to
     * nothing or to no font, and then every delegating getter falls back to its own default.
     */
    private FISTfont getBase() {
        Object[] oa = resolveResources(itsBaseName);
        if (oa != null)
            for (int i = 0;i<oa.length;i++)
                if (oa[i] instanceof FISTfont)
                    return (FISTfont)oa[i];
        return null;
    }

    public void setEncoding(FISTcharEncoding aEncoding) {
        // The new encoding is passed to ref before the old one goes to deref, so setting the same
        // object again never leaves it dereferenced in between.
        ref(aEncoding);
        FISTcharEncoding old = itsEncoding;
        itsEncoding = aEncoding;
        deref(old);
    }

    public void setBase(String aName) {
        itsBaseName = aName;
        // The name is registered so that a later call to resolveResources can find the resource.
        addExtResource(itsBaseName,true);
    }

    public void setCharacterSet(String aName) {
        itsCsName = aName;
        addExtResource(itsCsName,true);
    }

    public void setCharRegionSet(String aName) {
        itsCrsName = aName;
        addExtResource(itsCrsName,true);
    }

    public void setVerticalSize(double aVerticalSize) {
        itsVertSize = aVerticalSize;
    }


    public void setHorizontalScale(double aHorizontalScale) {
        itsHorizScale = aHorizontalScale;
    }

    public void setSection(int aSection) {
        itsSection = aSection;
    }

    public void setSubstFont(String aSubstFontFace,FISTfontFamily aSubstFontFamily,int aSubstFontStyle,
                                   int aSubstFontSizeUnits,double aSubstFontSizeValue) {
        itsSubstFontFace = aSubstFontFace;
        itsSubstFontFamily = aSubstFontFamily;
        ref(itsSubstFontFamily);
        itsSubstFontStyle = aSubstFontStyle;
        itsSubstFontSizeUnits = aSubstFontSizeUnits;
        itsSubstFontSizeValue = aSubstFontSizeValue;
    }

    public void setFixedCharWidth(int aUnits, double aValue) {
        itsSpec = new ModcaFISTdocLoadFontSpec(aUnits,aValue);
        ref(itsSpec);
    }

    public FISTcharEncoding getEncoding() {
        return itsEncoding;
    }

    public boolean resourcesAreAvailable() {
        // Both sets may come from this font or from its base chain. A missing base makes this
        // false unless the font names both sets itself.
        return (getCharacterSet() != null && getCharRegionSet() != null);
    }

    public FISTfontCharacterSet getCharacterSet() {
        // The first match of the right type wins. For example, if the name resolves only to
        // objects of other types, the loop finds nothing and the base font's character set is used
        // instead.
        Object[] oa = resolveResources(itsCsName);
        if (oa != null)
            for (int i = 0;i<oa.length;i++)
                if (oa[i] instanceof FISTfontCharacterSet)
                    return (FISTfontCharacterSet)oa[i];
        FISTfont base = getBase();
        if (base != null)
            return base.getCharacterSet();
        return null;
    }

    public FISTfontCharRegionSet getCharRegionSet() {
        Object[] oa = resolveResources(itsCrsName);
        if (oa != null)
            for (int i = 0;i<oa.length;i++)
                if (oa[i] instanceof FISTfontCharRegionSet)
                    return (FISTfontCharRegionSet)oa[i];
        FISTfont base = getBase();
        if (base != null)
            return base.getCharRegionSet();
        return null;
    }

    public FISTfontCharGlyphSet getCharGlyphSet() {
        // This font never supplies a glyph set and does not ask its base for one.
        return null;
    }

    public String getSubstFontFace() {
        if (itsSubstFontFace != null)
            return itsSubstFontFace;
        FISTfont base = getBase();
        if (base != null)
            return base.getSubstFontFace();
        return null;
    }

    public FISTfontFamily getSubstFontFamily() {
        if (itsSubstFontFamily != null)
            return itsSubstFontFamily;
        FISTfont base = getBase();
        if (base != null)
            return base.getSubstFontFamily();
        return null;
    }

    public int getSubstFontStyle() {
        // A style of 0 counts as set. Only a negative value defers to the base.
        if (itsSubstFontStyle >= 0)
            return itsSubstFontStyle;
        FISTfont base = getBase();
        if (base != null)
            return base.getSubstFontStyle();
        return -1;
    }

    public int getSubstFontSizeUnits() {
        if (itsSubstFontSizeUnits >= 0)
            return itsSubstFontSizeUnits;
        FISTfont base = getBase();
        if (base != null)
            return base.getSubstFontSizeUnits();
        return -1;
    }

    public double getSubstFontSizeValue() {
        // the size value is only meaningful together with its units
        if (itsSubstFontSizeUnits >= 0)
            return itsSubstFontSizeValue;
        FISTfont base = getBase();
        if (base != null)
            return base.getSubstFontSizeValue();
        return 0;
    }

    /**
     * Stays null until setFixedCharWidth is called, and is not inherited from the base font.
     */
    public FISTfontSpec getInternalSpec() {
        return itsSpec;
    }

    protected void localDestroy() {
        // The fields are cleared before super.localDestroy runs, so no getter can reach these
        // values after the font is destroyed.
        itsEncoding = null;
        itsBaseName = null;
        itsCsName = null;
        itsCrsName = null;
        itsSubstFontFace = null;
        itsSubstFontFamily = null;
        itsSpec = null;
        super.localDestroy();
    }
}
