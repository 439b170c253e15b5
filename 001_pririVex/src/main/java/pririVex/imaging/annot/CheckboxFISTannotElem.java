/*
 * Draws a checkbox annotation inside its pos and dim box. When filled, it paints an inset square
 * in the second color. When checked, it draws a check mark in the main color with a pen width
 * scaled to the box. Nothing is drawn without both a position and a dimension.
 */
package pririVex.imaging.annot;

import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.imaging.FISTgraphicDest;

public
class CheckboxFISTannotElem
	extends
		BaseFISTannotElem
	{
	//{{{ Constructor(s)
	public
	CheckboxFISTannotElem()
		{

		super();

		setTitle("Checkbox Annot");
		}

	//}}}

	//{{{ newCopy()
	protected
	BaseFISTannotElem
	newCopy()
		{

		return new CheckboxFISTannotElem();
		}

	//}}}

	//{{{ drawTo()
	public
	void
	drawTo(
		FISTgraphicDest			fistgraphicdest,
		FISTannotResources		fistannotresources)
		{
		FISTposition				fisttposition;
		FISTdimension				fisttdimension;
		int					intWidth, intHeight, intMarginX, intMarginY, intLineWidth;

		fisttposition = getPos();
		fisttdimension = getDim();
		if (fisttposition == null || fisttdimension == null)
			return;
		intWidth = fisttdimension.getWidth();
		intHeight = fisttdimension.getHeight();
		// The pen width is a sixth of the smaller side; a 30x24 box gives 24/6 = 4.
		if (intWidth <= intHeight)
			intLineWidth = intWidth / 6;
		else
			intLineWidth = intHeight / 6;
		// The margins are a quarter of each side; for 30x24 they are 7 and 6.
		intMarginX = intWidth / 4;
		intMarginY = intHeight / 4;
		if (getFilled())
			{
			fistgraphicdest.brushColor(1, get2ndRGBcolor());
			// The fill is inset by half a margin: for 30x24 at (0,0) it is at (3,3), sized 23x18,
			// so integer division leaves it a pixel off centre.
			fistgraphicdest.fillRect(
				fisttposition.getX() + intMarginX / 2, fisttposition.getY() + intMarginY / 2,
				intWidth - intMarginX, intHeight - intMarginY);
			}
		if (getChecked())
			{
			// check mark: left middle, down to bottom centre, up to top right
			fistgraphicdest.penColor(1, getRGBcolor());
			fistgraphicdest.penWidth(0, intLineWidth);
			// For 30x24 at (0,0) the mark runs (7,12) to (15,18) to (23,6).
			fistgraphicdest.moveTo(fisttposition.getX() + intMarginX, fisttposition.getY() + intHeight / 2);
			fistgraphicdest.penDown();
			fistgraphicdest.moveTo(fisttposition.getX() + intWidth / 2, fisttposition.getY() + intHeight - intMarginY);
			fistgraphicdest.moveTo(fisttposition.getX() + intWidth - intMarginX, fisttposition.getY() + intMarginY);
			// Lifting the pen ends the stroke so later moves by the destination's next user do not
			// draw.
			fistgraphicdest.penUp();
			}
		}

	//}}}
	}
