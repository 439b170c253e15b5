package pririVex.ui.awt;

/**
 * Toolbar laying its tools out in a column, top to bottom, or row by row in a grid of
 * setNumCols columns; otherwise as AwtFISTuiHorizToolbar, with top and bottom in place of left
 * and right.
 */
public class AwtFISTuiVertToolbar extends AwtFISTuiHorizToolbar
{
	public AwtFISTuiVertToolbar()
	{
		super(true);
	}

	public AwtFISTuiVertToolbar setAlignment(int alignment)
	{
		super.setAlignment(alignment);
		return this;
	}

	/** Lays the tools out row by row in cols columns (1 for a plain column). */
	public AwtFISTuiVertToolbar setNumCols(int cols)
	{
		// A count below 1 is taken as 1; invalidate makes the next layout use the new count.
		itsNumCols = cols < 1 ? 1 : cols;
		invalidate();
		return this;
	}
}
