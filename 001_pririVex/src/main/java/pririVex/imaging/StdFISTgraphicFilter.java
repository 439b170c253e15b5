package pririVex.imaging;

import pririVex.IntFISThashtable;

//
// StdFISTgraphicFilter class
//
/**
	* StdFISTgraphicFilter class
	*
	*/
public class StdFISTgraphicFilter
	extends BaseFISTgraphicFilter
	implements FISTrasterFilter
{

// Public constructor

/**
	* Create a new StdFISTgraphicFilter.
	*
	*/
public StdFISTgraphicFilter()
{
	// Initialize
	super();
	itsReplaceColors = null;
	itsGray2Color = false;
}



// Replace colors

/**
	* Optional replace colors. This is an IntFISThashtable from color to color.
	*
	*/
private IntFISThashtable itsReplaceColors;

/**
	* True if have gray to color conversion.
	*
	*/
private boolean itsGray2Color;



// Methods

public FISTrasterFilter getRasterFilter()
{
	// This object serves as the raster filter only once a replace color has been added.
	if (itsReplaceColors != null)
	{
		return this;
	}
	else
	{
		return super.getRasterFilter();
	}
}

public int filterPenColor(int theFormat, int thePenColor, int theDestFormat)
{
	// Check for replace color
	if (itsReplaceColors != null)
	{
		// Lookup is by the color converted to format 1, so any colors mapping to the same format 1
		// value share one replacement.
		int penGray = FISTimagingUtils.convertColor(theFormat, thePenColor, 1);
		int foundColor = itsReplaceColors.get(penGray);
		// A negative result from the table means no entry, and the color passes to the base
		// filter.
		if (foundColor >= 0)
		{
			return FISTimagingUtils.convertColor(
				1,
				foundColor,
				theDestFormat);
		}
	}

	return super.filterPenColor(theFormat, thePenColor, theDestFormat);
}

public int filterBrushColor(int theFormat, int theBrushColor, int theDestFormat)
{
	// Check for replace color
	if (itsReplaceColors != null)
	{
		int brushGray = FISTimagingUtils.convertColor(theFormat, theBrushColor, 1);
		int foundColor = itsReplaceColors.get(brushGray);
		if (foundColor >= 0)
		{
			return FISTimagingUtils.convertColor(
				1,
				foundColor,
				theDestFormat);
		}
	}

	return super.filterBrushColor(theFormat, theBrushColor, theDestFormat);
}

public void addReplaceColor(int theFormat, int theOldColor, int theNewColor)
{
	// Create replace colors if not defined
	if (itsReplaceColors == null)
	{
		itsReplaceColors = new IntFISThashtable();
	}

	// Add color
	int oldGray = FISTimagingUtils.convertColor(theFormat, theOldColor, 1);
	int newGray = FISTimagingUtils.convertColor(theFormat, theNewColor, 1);
	// A later mapping for the same converted old color replaces the earlier one.
	itsReplaceColors.put(oldGray, newGray);

	// Check for gray to color conversion
	if (
		(FISTimagingUtils.isGray(theFormat, theOldColor)
		&&
		(FISTimagingUtils.isGray(theFormat, theNewColor) == false)))
	{
		itsGray2Color = true;
	}
}

public int getReplaceColor(int theFormat, int theColor)
{
	// If no replace colors, return none
	if (itsReplaceColors == null)
	{
		// Minus one means no replacement for this color.
		return -1;
	}

	// Find replace color
	int theGray = FISTimagingUtils.convertColor(theFormat, theColor, 1);
	int foundColor = itsReplaceColors.get(theGray);
	if (foundColor < 0)
	{
		return -1;
	}
	return FISTimagingUtils.convertColor(1, foundColor, theFormat);
}



// Raster filter methods

public int filterPixel(int theFormat, int theColor, int theDestFormat)
{
	// Check for replace color
	if (itsReplaceColors != null)
	{
		int pixGray = FISTimagingUtils.convertColor(theFormat, theColor, 1);
		int foundColor = itsReplaceColors.get(pixGray);
		if (foundColor >= 0)
		{
			return FISTimagingUtils.convertColor(
				1,
				foundColor,
				theDestFormat);
		}
	}

	// Unmapped pixels are still converted to the destination format.
	return FISTimagingUtils.convertColor(theFormat, theColor, theDestFormat);
}

public int filterFormat(int theFormat)
{
	if (itsReplaceColors != null)
	{
		// Promote format 100 to format 1 when gray is replaced by color
		if ((itsGray2Color) && (theFormat == 100))
		{
			return 1;
		}
	}
	return theFormat;
}



// Destroy

protected void localDestroy()
{
	if (itsReplaceColors != null)
	{
		itsReplaceColors.clear();
		itsReplaceColors = null;
	}

	super.localDestroy();
}

}
//
// End StdFISTgraphicFilter class
//
