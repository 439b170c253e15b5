package pririVex.imaging.annot;

import pririVex.imaging.SharedFISTfonts;

/**
 * What the annotation client hands to elements when they draw: the colour used to show a
 * selected element, the scale that icons are drawn at and the fonts of the viewer.
 */
public class FISTannotResources
{
	private int itsSelectionRGB;
	private double itsIconScale;
	private SharedFISTfonts itsFonts;

	public FISTannotResources (int selectionRGB, double iconScale)
	{
		// Without fonts, text elements set only the font face on the destination.
		this(selectionRGB, iconScale, null);
	}

	public FISTannotResources (int selectionRGB, double iconScale, SharedFISTfonts fonts)
	{
		itsSelectionRGB = selectionRGB;
		itsIconScale = iconScale;
		itsFonts = fonts;
	}

	/**
	 * The fonts text is drawn in, or null for the destination's own.
	 */
	public SharedFISTfonts getFonts ()
	{
		return itsFonts;
	}

	public int getSelectionRGB ()
	{
		return itsSelectionRGB;
	}

	public double getIconScale ()
	{
		return itsIconScale;
	}
}
