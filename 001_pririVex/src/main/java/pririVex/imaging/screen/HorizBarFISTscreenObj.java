/*
 * Draws the thumb of a horizontal scroll bar inside its enclosure and turns thumb drags into
 * values for a controller. setValues sizes and places the thumb from the value range. A drag moves
 * the thumb and maps its x back to a value. In global mode, drag offsets are added to the x that
 * was recorded on press.
 */
package pririVex.imaging.screen;

public class HorizBarFISTscreenObj extends BaseBarFISTscreenObj
{
	// private
	private int itsMinimum =0;
	private int itsMaximum =100;
	private int itsValue =50;
	private boolean itsGlobal;
	private int itsGlobalX;

	// life
	public HorizBarFISTscreenObj(boolean aIsGlobal)
	{
		super(true);
		setBorder(8);
		setMouseable(true);
		itsGlobal =aIsGlobal;
	}

	protected void enclChanged()
	{
		setValues(itsValue,itsMinimum,itsMaximum);
	}

	private void doDrag(int aX)
	{
		FISTscreenBarController controller;

		controller =getController();
		if(controller!=null)
		{
			int x,width,left,right;

			x =aX;
			width =getWidth();
			left =0;
			// right is the thumb's free travel, and x in 0..right maps linearly onto min..max. For
			// example, with encl 200, thumb 40 and range 0..100, right is 160 and x 80 gives 50.
			right =getEnclWidth() -width;
			if(right>0)
				controller.barValueChanging(itsMinimum +(x -left) *(itsMaximum -itsMinimum) /right);
		}
	}

	protected boolean globalDrag(int aX,int aY)
	{
		if(itsGlobal)
		{
			doDrag(itsGlobalX +aX);
			return true;
		}
		return false;
	}

	protected boolean drag(int aX,int aY)
	{
		changePos(aX,0);
		doDrag(getX());
		return true;
	}

	protected void stateChanged(boolean aHilightChanged,boolean aPressChanged)
	{
		super.stateChanged(aHilightChanged,aPressChanged);
		if(aPressChanged)
		{
			// On release the thumb snaps back to the stored value. On press its x becomes the base
			// for global drag offsets.
			if(!getPressed())
				setValues(itsValue,itsMinimum,itsMaximum);
			else
				itsGlobalX =getX();
		}
	}

	// public
	public void setValues(int aValue,int aMinimum,int aMaximum)
	{
		if(aMinimum!=itsMinimum || aMaximum!=itsMaximum)
		{
			itsMinimum =aMinimum;
			itsMaximum =aMaximum;
		}
		itsValue =aValue;
		// A pressed non-global thumb follows the mouse, so a value set now is stored but does not
		// move it.
		if(!itsGlobal && getPressed())
			return;
		int encl_w,encl_h;
		encl_w =getEnclWidth();
		encl_h =getEnclHeight();
		int thumb_w,thumb_min;
		thumb_min =24;
		int left,right;
		left =0;
		right =encl_w -2 *left;
		if(right>0 && itsMaximum>itsMinimum)
		{
			// The thumb shrinks as the range grows. With right 200, a range of 100 gives 40000/300
			// = 133, and a range of 1000 gives 33, never below thumb_min 24.
			thumb_w =right *right /(right +itsMaximum -itsMinimum);
			if(thumb_w<thumb_min)
				thumb_w =thumb_min;
			// x is the value's share of the travel that is left, and y keeps the 16-pixel bar on
			// the enclosure's bottom edge.
			setPos(left +(encl_w -thumb_w) *(itsValue -itsMinimum) /(itsMaximum -itsMinimum),encl_h -16);
			setDim(thumb_w,16);
		}
		else
			setDim(0,0);
	}

	protected void localDestroy()
	{
		super.localDestroy();
	}
}
