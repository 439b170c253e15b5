/*
 * Shrinks int pixel blocks by an integer reduction factor before handing them to an
 * IntFISTrasterDest. The component bit counts and shifts of itsDestFormat tell intReduce how pixel
 * components are packed. The block is reduced straight into the destination's in-memory buffer
 * when one is exposed. Otherwise, source tiles of reduction times the work-tile size are reduced
 * into a shared work buffer and forwarded one by one.
 */
package pririVex.imaging;

/**
 * Class <B>StdIntFISTrasterReducer</B> is a FISTrasterDest which reduces
 * an image, redirecting the output to another FISTrasterDest.
 *
 */
public class StdIntFISTrasterReducer
	extends	BaseFISTrasterReducer
	implements IntFISTrasterDest
{
	private int			itsDestFormat;

	public StdIntFISTrasterReducer(
		int					destFormat,
		IntFISTrasterDest 		dest,
		int				reduction
		)
	{
		super(8);
		itsDestFormat	=destFormat;
		setDest(dest);
		setReduction(reduction);
	}

	protected boolean validDest(
		FISTrasterDest			dest
		)
	{
		return dest instanceof IntFISTrasterDest;
	}

	public void setPixels(
		int				x,
		int 				y,
		int				w,
		int				h,
		int 			pix[],
		int 			off,
		int				lineIncr
		)
	{
		IntFISTrasterDest	dest	=(IntFISTrasterDest) getDest();
		FISTrasterLib		lib	=getRasterLib();


		if ( (dest == null) || (lib == null) ) return;

		int	bits[]	=FISTimagingUtils.getComponentBits(itsDestFormat);
		int	shift[]	=FISTimagingUtils.getComponentShifts(itsDestFormat);
		int	reduction	=getReduction();

		int outX = getOutX(x);
		int outY = getOutY(y);

		IntFISTraster dstRaster = dest.getDestIntRaster();
		if(dstRaster != null){
			int dPix[]	= dstRaster.getIntBuffer();
			if(dPix != null){
				int dWidth		= dstRaster.getWidth();
				int dHeight		= dstRaster.getHeight();
				int dOff		= dstRaster.getIntBufferOffset();
				int dIncr		= dstRaster.getIntBufferLineIncr();

				lib.intReduce(
						pix,
						off,
						lineIncr,
						w,
						h,
						bits,
						shift,
						dPix,
						dOff,
						dIncr,
						dWidth,
						dHeight,
						outX,
						outY,
						reduction
				);
				return;
			}
		}


		int maxWorkInts		= suggestMaxWorkInts();

		int tilerW		= suggestReducedTileW(maxWorkInts, w, h);
		int tilerH		= getSuggestedReducedTileH(
							maxWorkInts,
							w,
							h,
							tilerW
		);

		int tPix[]		= getIntWorkBuffer(tilerW*tilerH);

		if (tPix == null) return;

		// Source tile sizes
		int sTilerW		= tilerW * reduction;
		// Source tiles are reduction times larger than the reduced work tile, so each reduced tile
		// fits in tPix.
		int sTilerH		= tilerH * reduction;

		int bx;
		int by		=outY;
		int bw;
		int bh;
		int rw;
		int oo;

		for (y=0; y<h; y+=sTilerH)
		{
			if ((y + sTilerH) > h) sTilerH=h-y;

			bx	=outX;
			bw	=sTilerW;
			// Reduced sizes round up so a partial source edge still yields a pixel; e.g. reduction
			// 2 with 5 source rows gives 3 output rows, and the same holds for rw across columns.
			bh	=(sTilerH + reduction - 1)/reduction;
			oo	=off;
			for (x=0; x<w; x+=sTilerW)
			{
				if ((x+bw) > w) bw=w-x;


				rw	=(bw + reduction - 1)/reduction;

            	lib.intReduce(
					pix,
					oo,
					lineIncr + (w - bw),
					bw,
					sTilerH,
					bits,
					shift,
					tPix,
					0, 0, rw, bh,
					0, 0,
					reduction
					);

				dest.setPixels(
					bx, by, rw, bh,
					tPix, 0, 0
				);

				// bx and by advance in reduced output pixels, while oo and off advance in source
				// ints.
				bx	+=rw;
				oo	+=bw;

			}

			off	+=sTilerH*(w + lineIncr);
			by	+=bh;

		}
	}

	public IntFISTraster getDestIntRaster()
	{
		return null;
	}
}
