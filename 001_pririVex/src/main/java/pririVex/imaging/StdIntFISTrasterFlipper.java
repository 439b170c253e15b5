package pririVex.imaging;

/**
 * Class <B>StdIntFISTrasterFlipper</B> is a FISTrasterDest which flips
 * an image, redirecting the output to another FISTrasterDest.  Flipping can be in the horizontal or
 * vertical direction, depending on what flags are set.
 *
 */
public class StdIntFISTrasterFlipper
	extends	BaseFISTrasterFlipper
	implements IntFISTrasterDest
{
	/**
	 * The 8 is passed to the base class, matching the converter.
	 */
	public StdIntFISTrasterFlipper(
		IntFISTrasterDest 		dest,
		boolean			flipH,
		boolean			flipV
		)
	{
		super(8);
		setDest(dest);
		setFlip(flipH, flipV);
	}

	protected boolean validDest(
		FISTrasterDest			dest
		)
	{
		return dest instanceof IntFISTrasterDest;
	}

	public void setPixels(
		int				x,
		int 			y,
		int				w,
		int				h,
		int 			pix[],
		int 			off,
		int				lineIncr
		)
	{

		IntFISTrasterDest	dest	=(IntFISTrasterDest) getDest();
		FISTrasterLib		lib	=getRasterLib();

		if (dest == null || lib == null) return;

		boolean	flipH	=getFlipH();
		boolean	flipV	=getFlipV();

		// Where this block lands once flipped, worked out from its position, size and the flip
		// flags.
		int outX	=getOutX(x, y, w, h);
		int outY	=getOutY(x, y, w, h);

		//get array from dest

		IntFISTraster dstRaster = dest.getDestIntRaster();

		if (dstRaster!=null)
		{
			int dPix[]	=dstRaster.getIntBuffer();

			if (dPix != null)
			{
				int dWidth	=dstRaster.getWidth();
				int dHeight	=dstRaster.getHeight();
				int dOff	=dstRaster.getIntBufferOffset();
				int dIncr	=dstRaster.getIntBufferLineIncr();

				lib.intFlip(pix,off, lineIncr, w, h, dPix, dOff, dIncr,dWidth, dHeight,outX, outY,flipH, flipV);
				return;
			}
		}

                // Well, ok, then we'll flip the pixels in small pieces.

		int maxWorkInts	=suggestMaxWorkInts();

		// Determine the maximum size of our source tiles.
		//
		int tilerW	=suggestTileW(maxWorkInts, w, h);
		int tilerH	=getSuggestedTileH(maxWorkInts, w, h, tilerW);

		int tPix[]	=getIntWorkBuffer(tilerW*tilerH);
		if (tPix == null) return;

		int oo;
		int bx;
		int by = outY;

		// Loops over tiles in source order; calcOutX and calcOutY then place each flipped tile at
		// its mirrored spot.
		for (y=0;y<h;y += tilerH){

			if ((y+tilerH) > h) tilerH=h-y;

			bx		=outX;
			int bw		=tilerW;
			oo		=off;

			for (x=0; x<w; x+=tilerW)
			{
				if ((x+bw) > w) bw=w-x;

				// Uses the same skip rule as the converter: lineIncr + (w - bw) jumps over the
				// rest of each source row.
				lib.intFlip(
					pix,
					oo,
					lineIncr + (w - bw),
					bw,
					tilerH,
					tPix,
					0, 0, bw, tilerH,
					0, 0,
					flipH,
					flipV
					);

				dest.setPixels(
					calcOutX(bx, by, bw, tilerH, outX, outY, w, h),
					calcOutY(bx, by, bw, tilerH, outX, outY, w, h),
					bw,
					tilerH,
					tPix,
					0, 0);

				/* Advance to the next x position.
				 */
				bx	+=bw;
				oo	+=bw;
				}

			/* Advance to the next y position.
			 */
			off	+=(lineIncr + w)*tilerH;
			by	+=tilerH;
			}
	}

	public IntFISTraster getDestIntRaster()
	{
		return null;
	}
}
