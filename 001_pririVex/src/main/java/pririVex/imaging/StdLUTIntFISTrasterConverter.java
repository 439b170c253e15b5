/*
 * Converts palette-indexed pixels between colour formats by converting the lookup table rather
 * than the pixels. Each setPixels call passes the byte indices through unchanged. When itsFormat
 * differs from itsDestFormat, it forwards a new table built entry by entry with
 * FISTimagingUtils.convertColor.
 */
package pririVex.imaging;

/**
 * Class <B>StdLUTIntFISTrasterConverter</B> is a FISTrasterOp which
 * converts pixel values from one format to another.
 *
 */
public class StdLUTIntFISTrasterConverter
	extends	BaseFISTrasterOpDest
	implements LUTIntFISTrasterDest
{
	private int			itsFormat;

	private int			itsDestFormat;

	public StdLUTIntFISTrasterConverter(
		int					format,
		int					dstFormat,
		LUTIntFISTrasterDest		dest
		)
	{
		super(64);
		itsFormat	=format;
		itsDestFormat	=dstFormat;
		setDest(dest);
	}

	private int[]	makeLUT(
		int			format,
		int			lut[],
		int			destFormat
		)
	{
		// A null table stays null and is forwarded as is. Otherwise a fresh array of the same
		// length is built on every call, e.g. 256 conversions for a 256-entry table.
		if (lut == null) return null;

		// Number of entries in LUT.
		//
		int	num	=lut.length;
		int	dLut[]	=new int[num];
		int	i;
		for (i=0; i<num; i++)
		{
			dLut[i]	=FISTimagingUtils.convertColor(
				format,
				lut[i],
				destFormat
				);
		}

		return dLut;
	}

	protected boolean	validDest(
		FISTrasterDest			dest
		)
	{
		return dest instanceof LUTIntFISTrasterDest;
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
		LUTIntFISTrasterDest	dest	=(LUTIntFISTrasterDest) getDest();
		if (dest == null) return;

		if (itsFormat != itsDestFormat)
		{
			lut	=makeLUT(
				itsFormat,
				lut,
				itsDestFormat
				);
		}

		dest.setPixels(
			x,
			y,
			w,
			h,
			lut,
			pix,
			off,
			lineIncr
			);
	}
}
