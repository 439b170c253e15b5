package pririVex.imaging.annot;

/**
 * What the annotation client hands to elements when they draw: the colour used to show a
 * selected element and the scale that icons are drawn at.
 */
public class FISTannotResources
{
	private int itsSelectionRGB;
	private double itsIconScale;

	public FISTannotResources (int selectionRGB, double iconScale)
	{
		itsSelectionRGB = selectionRGB;
		itsIconScale = iconScale;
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
