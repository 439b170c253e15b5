package pririVex.imaging;

/**
 * Class <B>StdLUTShortFISTrasterConverter</B> is a FISTrasterOp which
 * takes byte pixels with a table of int colours (as indexed rasters give
 * them) and hands them on with the table converted to short pixels of
 * the destination format.
 *
 */
public class StdLUTShortFISTrasterConverter
	extends	BaseFISTrasterOpDest
	implements LUTIntFISTrasterDest
{
	private int			itsFormat;

	private int			itsDestFormat;

	public StdLUTShortFISTrasterConverter(
		int					format,
		int					dstFormat,
		LUTShortFISTrasterDest		dest
		)
	{
		super(64);
		itsFormat	=format;
		itsDestFormat	=dstFormat;
		setDest(dest);
	}

	protected boolean	validDest(
		FISTrasterDest			dest
		)
	{
		// setPixels casts getDest to LUTShortFISTrasterDest, so only that type may be accepted
		// here.
		return dest instanceof LUTShortFISTrasterDest;
	}

	public void	setPixels(
		int				x,
		int				y,
		int				w,
		int				h,
		int				lut[],
		byte				pix[],
		int				off,
		int				lineIncr
		)
	{
		LUTShortFISTrasterDest	dest	=(LUTShortFISTrasterDest) getDest();
		// Without a destination or a table, nothing is sent.
		if (dest == null || lut == null) return;

		// Only the colour table is converted; the byte indices pass through unchanged.
		int	num	=lut.length;
		// A new table is built on every call, the same length as the incoming one. The cast keeps
		// only the low 16 bits of each converted colour.
		short	sLut[]	=new short[num];
		for (int i=0; i<num; i++)
		{
			sLut[i]	=(short)FISTimagingUtils.convertColor(
				itsFormat,
				lut[i],
				itsDestFormat
				);
		}

		dest.setPixels(
			x,
			y,
			w,
			h,
			sLut,
			pix,
			off,
			lineIncr
			);
	}
}
