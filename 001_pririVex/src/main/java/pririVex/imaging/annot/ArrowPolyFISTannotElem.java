/*
 * A poly annotation with an arrow head on the last segment of its last part. The head is drawn and
 * hit-tested after the base poly's own handling.
 */
package pririVex.imaging.annot;

import pririVex.FISTposition;
import pririVex.imaging.FISTgraphicDest;

public
class ArrowPolyFISTannotElem
	extends
		PolyFISTannotElem
	{
	//{{{ Constructor(s)
	public
	ArrowPolyFISTannotElem()
		{

		super();

		setTitle("Poly w/ Arrow Annot");
		}

	//}}}

	//{{{ newCopy()
	protected
	BaseFISTannotElem
	newCopy()
		{

		return new ArrowPolyFISTannotElem();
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
		int[]					arr;
		int						intX, intY;

		super.drawTo(fistgraphicdest, fistannotresources);

		fisttposition = getPos();
		// Points are x,y pairs relative to pos; the last two pairs form the final segment.
		arr = getPolyPoints(getNumPolys() - 1);
		// At least four ints are needed, that is two points; shorter parts get no head.
		if (fisttposition == null || arr == null || arr.length < 4)
			return;
		intX = fisttposition.getX();
		intY = fisttposition.getY();
		// With pos (100,50) and points {0,0,10,5,30,20}, the head segment runs from (110,55) to
		// (130,70).
		FISTannotUtils.drawArrowHead(
			this,
			intX + arr[arr.length - 4], intY + arr[arr.length - 3],
			intX + arr[arr.length - 2], intY + arr[arr.length - 1],
			fistgraphicdest);
		}

	//}}}

	//{{{ hitTo()
	public
	boolean
	hitTo(
		int				x,
		int				y,
		int				hitExtra)
		{
		FISTposition				fisttposition;
		int[]					arr;
		int						intX, intY;

		// A hit on the poly body wins before the head is tested.
		if (super.hitTo(x, y, hitExtra))
			return true;
		fisttposition = getPos();
		arr = getPolyPoints(getNumPolys() - 1);
		if (fisttposition == null || arr == null || arr.length < 4)
			return false;
		intX = fisttposition.getX();
		intY = fisttposition.getY();
		// Same last-segment offsets as drawTo, so the hit area matches what was drawn.
		return
			FISTannotUtils.hitArrowHead(
			this,
			intX + arr[arr.length - 4], intY + arr[arr.length - 3],
			intX + arr[arr.length - 2], intY + arr[arr.length - 1],
			x, y, hitExtra);
		}

	//}}}
	}
