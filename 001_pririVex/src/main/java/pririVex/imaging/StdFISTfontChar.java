/*
 * Holds one font character's advances, leads, outline region and glyph, each with its own scale,
 * and the glyph's rotation. The set..() methods store values and the get..() methods hand them
 * back unchanged. Region and glyph are kept with ref() and deref() from the base class, while the
 * numbers are plain fields.
 */
package pririVex.imaging;

class StdFISTfontChar
    extends BaseFISTimaging
    implements FISTfontChar
{

/**
 * internals
 */
private double itsHAdvance = 0.;
private double itsVAdvance = 0.;
private double itsHLead = 0.;
private double itsVLead = 0.;
private FISTregion itsRegion = null;
/**
 * Scales start at 1 and rotation at 0, so a char with nothing set uses its region and glyph
 * unchanged.
 */
private double itsRegionScale = 1.;
private FISTfontGlyph itsGlyph = null;
private double itsGlyphScale = 1.;
private double itsGlyphRotation = 0.;

/**
 * set..() methods record the metrics, region and glyph of this char
 */
public void setHAdvance(double parmAdvance)
{
	itsHAdvance = parmAdvance;
}
public void setVAdvance(double parmAdvance)
{
	itsVAdvance = parmAdvance;
}
public void setHLead(double parmLead)
{
	itsHLead = parmLead;
}
public void setVLead(double parmLead)
{
	itsVLead = parmLead;
}
public void setRegion(FISTregion parmRegion)
{
	// Taking the new reference before dropping the old one means that passing in the current
	// region again never leaves it without a reference in between.
	ref(parmRegion);
	FISTregion oldRegion = itsRegion;
	itsRegion = parmRegion;
	deref(oldRegion);
}
public void setRegionScale(double parmRegionScale)
{
	itsRegionScale = parmRegionScale;
}
public void setGlyph(FISTfontGlyph parmGlyph)
{
	// Same ref-then-deref order as setRegion(), for the same reason.
	ref(parmGlyph);
	FISTfontGlyph oldGlyph = itsGlyph;
	itsGlyph = parmGlyph;
	deref(oldGlyph);
}
public void setGlyphScale(double parmGlyphScale)
{
	itsGlyphScale = parmGlyphScale;
}
public void setGlyphRotation(double parmGlyphRotation)
{
	itsGlyphRotation = parmGlyphRotation;
}

/**
 * get..() methods return the values recorded by the set..() methods
 */
public double getHAdvance()
{
	return(itsHAdvance);
}
public double getVAdvance()
{
	return(itsVAdvance);
}
public double getHLead()
{
	return(itsHLead);
}
public double getVLead()
{
	return(itsVLead);
}
public FISTregion getRegion()
{
	return(itsRegion);
}
public double getRegionScale()
{
	return(itsRegionScale);
}
public FISTfontGlyph getGlyph()
{
	return(itsGlyph);
}
public double getGlyphScale()
{
	return(itsGlyphScale);
}
public double getGlyphRotation()
{
	return(itsGlyphRotation);
}

/**
 * localDestroy() must disconnect things we're referencing that came from
 * outside this object
 */
protected void localDestroy()
{
	itsRegion = null;
	itsGlyph = null;
	super.localDestroy();
}

}
