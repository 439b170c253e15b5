/*
 * A line annotation that adds an arrow head, drawn and hit-tested from its first and second
 * positions. The head comes after the plain line's own drawing and hit test.
 */
package pririVex.imaging.annot;

import pririVex.FISTposition;
import pririVex.imaging.FISTgraphicDest;

public
class ArrowLineFISTannotElem
	extends
		LineFISTannotElem
	{
	//{{{ Constructor(s)
	public
	ArrowLineFISTannotElem()
		{

		super();

		setTitle("Line w/ Arrow Annot");
		}

	//}}}

	//{{{ newCopy()
	protected
	BaseFISTannotElem
	newCopy()
		{

		return new ArrowLineFISTannotElem();
		}

	//}}}

	//{{{ drawTo()
	public
	void
	drawTo(
		FISTgraphicDest			fistgraphicdest,
		FISTannotResources		fistannotresources)
		{
		FISTposition				fisttposition1, fisttposition2;

		// The line is drawn first, so the head is painted over it.
		super.drawTo(fistgraphicdest, fistannotresources);

		fisttposition1 = getPos();
		fisttposition2 = get2ndPos();
		// Without both endpoints only the line, if any, is drawn.
		if (fisttposition1 == null || fisttposition2 == null)
			return;
		// The first position is passed before the second; swapping them changes the segment the
		// head is built on.
		FISTannotUtils.drawArrowHead(
			this, fisttposition1.getX(), fisttposition1.getY(),
			fisttposition2.getX(), fisttposition2.getY(),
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
		FISTposition				fisttposition1, fisttposition2;

		// A hit on the line itself settles it; the head is tested only on a miss.
		if (super.hitTo(x, y, hitExtra))
			return true;
		fisttposition1 = getPos();
		fisttposition2 = get2ndPos();
		if (fisttposition1 == null || fisttposition2 == null)
			return false;
		return
			FISTannotUtils.hitArrowHead(
			this,
			fisttposition1.getX(), fisttposition1.getY(), fisttposition2.getX(),
			fisttposition2.getY(), x, y, hitExtra);
		}

	//}}}
	}
