package pririVex.imaging;

/**
 * Class <B>StdByteFISTrasterWriter</B>
 * is the default implementation of ByteFISTrasterWriter interface.
 *
 */
public class StdByteFISTrasterWriter
	extends	BaseFISTrasterWriter
	implements ByteFISTrasterWriter
{
	/**
	 * Pixel writes go only to this destination; with none set they do nothing.
	 */
	private ByteFISTrasterDest		itsByteRasterDest;
	private	byte		its1Buf[]	=null;
	private	byte		itsClearBuf[]	=null;

	private	byte		itsSetBuf[]	=null;

	public StdByteFISTrasterWriter(
		ByteFISTraster		traster,
		ByteFISTrasterDest	itsDest
		)
	{
		super(traster);
		itsByteRasterDest	=itsDest;
	}

	/**
	 * Returns a row of itsWidth bytes all equal to val, reused for clear and set colours to avoid
	 * reallocating.
	 */
	protected byte[]	getSetBuf(
		int			val
		)
	{
		// The clear value has its own buffer, so switching between it and one set colour needs no
		// refill. Other colours share itsSetBuf, which is refilled when the colour changes.
		boolean		isClear	=(val == itsClearPixVal);
		byte		buf[]	=isClear	? itsClearBuf	:itsSetBuf;

		int			i;
		boolean		newBuf	=false;
		if (buf == null)
		{
			newBuf	=true;
			// One row as wide as the raster; clipped rectangles are never wider.
			buf	=newByteArray(itsWidth);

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
			if (buf[0] != (byte)val) newBuf=true;
		}

		if (newBuf)
		{
			int	l	=buf.length;
			for (i=0; i<l; i++)
			{
				buf[i]=(byte)val;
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
		// Pixels outside the raster are ignored.
		if ( (x < 0) || (y < 0) || (x >= itsWidth) || (y >= itsHeight) )
		{
			return;
		}

		if (itsByteRasterDest != null)
		{
			if (its1Buf == null)
			{
				its1Buf	=new byte[1];
			}
			// One shared one-byte buffer carries single pixels, so the destination must not
			// keep the array.
			its1Buf[0]	=(byte)val;
			// A 1-by-1 rectangle with a line increment of 0.
			itsByteRasterDest.setPixels(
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
			// For example, x -3 and w 10 become x 0 and w 7.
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
		// Nothing is sent, and no buffer is made, for an empty or fully outside rectangle.
		if ( (w<=0) || (h<= 0) ) return;

		if (itsByteRasterDest != null)
		{
			// A line increment of -w makes every row reread the same row of bytes, so one row
			// stands for all h rows.
			itsByteRasterDest.setPixels(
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

		if (itsByteRasterDest == null) return;

		byte	buf[]	=getSetBuf(val);
		// if no clipping intersection simply clear all of it
		if ( (x >= itsWidth) || (right <= 0) || (y >= itsHeight) || (bottom <= 0) ) {
			itsByteRasterDest.setPixels(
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
			// Rows 0 to y-1 across the full width.
			itsByteRasterDest.setPixels(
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
			// Rows from bottom to the last row, across the full width.
			itsByteRasterDest.setPixels(
				0,
				bottom,
				itsWidth,
				itsHeight - bottom,
				buf,
				0,
				-itsWidth
				);
		}

		// Clamping keeps the side strips to the rows between the top and bottom strips, so no row
		// is filled twice.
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
				// With a line increment of -x, each row of x bytes rereads the buffer start.
				itsByteRasterDest.setPixels(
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
				itsByteRasterDest.setPixels(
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

	public ByteFISTrasterDest	getByteRasterDest()
	{
		return itsByteRasterDest;
	}

	/**
	 * Drops the destination and the row buffers, so later writes do nothing.
	 */
	protected void	localDestroy()
	{
		itsByteRasterDest	=null;
		its1Buf			=null;
		itsClearBuf		=null;
		itsSetBuf		=null;

		super.localDestroy();
	}
}
