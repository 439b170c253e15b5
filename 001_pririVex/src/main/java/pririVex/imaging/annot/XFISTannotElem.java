package pririVex.imaging.annot;

import pririVex.FISTdimension;
import pririVex.FISTgeomUtils;
import pririVex.FISTposition;
import pririVex.imaging.FISTgraphicDest;

/**
 * An X (two crossed diagonals) across the element's box.
 */
public class XFISTannotElem
	extends BaseFISTannotElem
{
	public XFISTannotElem ()
	{
		super();
		setTitle("X Annot");
	}

	protected BaseFISTannotElem newCopy ()
	{
		// Only the title is set in a new element.
		return new XFISTannotElem();
	}

	public void drawTo (FISTgraphicDest fistGDest, FISTannotResources mre)
	{
		FISTposition at = getPos();
		FISTdimension dim = getDim();
		if (at == null || dim == null)
			return;
		int x = at.getX(), y = at.getY();
		// r and b are the last pixels inside the box: width 10 from x 0 ends at 9.
		int r = x + dim.getWidth() - 1, b = y + dim.getHeight() - 1;
		fistGDest.penColor(1, getRGBcolor());
		fistGDest.penWidth(0, getLineWidth());
		fistGDest.strokeLine(x, y, r, b);
		fistGDest.strokeLine(r, y, x, b);
	}

	/**
	 * A hit on either diagonal, which is as thick as the line plus tol on each side.
	 */
	public boolean hitTo (int ptX, int ptY, int tol)
	{
		FISTposition at = getPos();
		FISTdimension dim = getDim();
		if (at == null || dim == null)
			return false;
		int x = at.getX(), y = at.getY();
		int r = x + dim.getWidth() - 1, b = y + dim.getHeight() - 1;
		// The width is the line plus tol on both sides, matching how wide the line is drawn.
		int wide = getLineWidth() + 2 * tol;
		return FISTgeomUtils.ptOnThickLine(x, y, r, b, ptX, ptY, wide)
			|| FISTgeomUtils.ptOnThickLine(r, y, x, b, ptX, ptY, wide);
	}
}
