package pririVex.imaging;

/**
 * Class <B>StdIntFISTrasterWriter</B>
 * is the default implementation of IntFISTrasterWriter interface.
 *
 */
public class StdIntFISTrasterWriter
	extends	BaseFISTrasterWriter
	implements IntFISTrasterWriter
{
	private IntFISTrasterDest		itsIntRasterDest;
	private	int			its1Buf[]	=null;
	private	int			itsClearBuf[]	=null;

	private	int			itsSetBuf[]	=null;

	public StdIntFISTrasterWriter(
		IntFISTraster		traster,
		IntFISTrasterDest	itsDest
		)
	{
		super(traster);
		itsIntRasterDest	=itsDest;
	}

	/**
	 * Returns a row of itsWidth ints all equal to val, reused for clear and set colours to avoid
	 * reallocating.
	 */
	protected int[]	getSetBuf(
		int			val
		)
	{
		boolean		isClear	=(val == itsClearPixVal);
		int			buf[]	=isClear	? itsClearBuf	:itsSetBuf;

		int			i;
		boolean		newBuf	=false;
		if (buf == null)
		{
			newBuf	=true;
			buf	=newIntArray(itsWidth);

			if (isClear)
			{
				itsClearBuf	=buf;
			}
			else
			{
				itsSetBuf	=buf;
			}
		}
		else
		{
			// Only the first entry is checked, since the whole buffer is always filled with one
			// value.
			if (buf[0] != val) newBuf=true;
		}

		if (newBuf)
		{
			int	l	=buf.length;
			for (i=0; i<l; i++)
			{
				buf[i]=val;
			}
		}

		return buf;
	}

	public void	setPixel(
		int			x,
		int			y,
		int			val
		)
	{
		if ( (x < 0) || (y < 0) || (x >= itsWidth) || (y >= itsHeight) )
		{
			return;
		}

		if (itsIntRasterDest != null)
		{
			if (its1Buf == null)
			{
				its1Buf	=new int[1];
			}
			// One shared one-element buffer carries single pixels, so the destination must not
			// keep the array.
			its1Buf[0]	=val;
			itsIntRasterDest.setPixels(
				x,
				y,
				1,
				1,
				its1Buf,
				0,
				0
				);
		}
	}

	public void	setPixels(
		int			x,
		int			y,
		int			w,
		int			h,
		int			val
		)
	{
		// Clips the rectangle to the raster; a negative x shrinks w by the same amount.
		if (x < 0)
		{
			w	+=x;
			x	=0;
		}
		if (y < 0)
		{
			h	+=y;
			y	=0;
		}

		if ( (x+w) > itsWidth ) w=(itsWidth-x);
		if ( (y+h) > itsHeight ) h=(itsHeight-y);
		if ( (w<=0) || (h<= 0) ) return;

		if (itsIntRasterDest != null)
		{
			// A line increment of -w makes every row reread the same row of ints, so one row
			// stands for all h rows.
			itsIntRasterDest.setPixels(
				x,
				y,
				w,
				h,
				getSetBuf(val),
				0,
				-w
				);
		}
	}

	/**
	 * Fills everything outside the box (x, y, w, h), in up to four strips: above, below, left and
	 * right.
	 */
	public void	setPixelsAround(
		int			x,
		int			y,
		int			w,
		int			h,
		int			val
		)
	{
		int right		=x + w;
		int bottom		=y + h;

		// Nothing is left outside a box covering the whole raster.
		if ((x <= 0) && (y <= 0) && (right >= itsWidth) && (bottom >= itsHeight)) {
			return;
		}

		if (itsIntRasterDest == null) return;

		int	buf[]	=getSetBuf(val);
		// if no clipping intersection simply clear all of it
		if ( (x >= itsWidth) || (right <= 0) || (y >= itsHeight) || (bottom <= 0) ) {
			itsIntRasterDest.setPixels(
				0,
				0,
				itsWidth,
				itsHeight,
				buf,
				0,
				-itsWidth
				);
			return;
		}

		// If bounding box below current image
		if (y > 0) {
			itsIntRasterDest.setPixels(
				0,
				0,
				itsWidth,
				y,
				buf,
				0,
				-itsWidth
				);
		}

		// If bounding box above current image
		if (bottom < itsHeight) {
			itsIntRasterDest.setPixels(
				0,
				bottom,
				itsWidth,
				itsHeight - bottom,
				buf,
				0,
				-itsWidth
				);
		}

		int top		=y;
		int bot		=bottom;

		// Get values into legal limits for using as height below.
		// These will not be used if the bounding box lies completely
		// outside the current image, so we know we don't erase the box
		//
		if (top < 0) top=0;
		if (bot > itsHeight) bot=itsHeight;

		// If bounding rect does not fill image and has non-zero intersection
		//
		if (top < bot) {
			if (x > 0) {
				itsIntRasterDest.setPixels(
					0,
					top,
					x,
					bot - top,
					buf,
					0,
					-x
					);
			}
			if (right < itsWidth) {
				// The increment right-itsWidth rewinds to the buffer start for each row of width
				// itsWidth-right.
				itsIntRasterDest.setPixels(
					right,
					top,
					itsWidth-right,
					bot-top,
					buf,
					0,
					right-itsWidth
					);
			}
		}
	}

	public IntFISTrasterDest	getIntRasterDest()
	{
		return itsIntRasterDest;
	}

	protected void	localDestroy()
	{
		itsIntRasterDest	=null;
		its1Buf			=null;
		itsClearBuf		=null;
		itsSetBuf		=null;

		super.localDestroy();
	}
}
