/*
 * Sits between a pixel producer and an IntFISTrasterDest, rewriting int pixels from itsFormat to
 * itsDestFormat before passing them on. setPixels forwards the block untouched when both formats
 * match, converts it straight into the destination's in-memory buffer when one is exposed, and
 * otherwise converts it tile by tile through a shared work buffer and forwards each tile. DWT
 * channel calls are relayed to the destination unchanged. finishDWTchannels then converts the
 * destination buffer in place after the destination has finished its channels.
 */
package pririVex.imaging;

/**
 * Class <B>StdIntFISTrasterConverter</B> is a FISTrasterOp which
 * converts pixel values from one format to another.
 *
 */
public class StdIntFISTrasterConverter
	extends	BaseFISTrasterOpDest
	implements IntFISTrasterDest,
		   FISTchannelDest
{
	private int			itsFormat;

	private int			itsDestFormat;

	public StdIntFISTrasterConverter(
		int					format,
		int					dstFormat,
		IntFISTrasterDest		dest
		)
	{
		super(8);
		itsFormat	=format;
		itsDestFormat	=dstFormat;
		setDest(dest);
	}

	/**
	 * Accepts only IntFISTrasterDest, the type every getDest() cast in this class expects.
	 */
	protected boolean validDest(
		FISTrasterDest			dest
		)
	{
		return dest instanceof IntFISTrasterDest;
	}

	public void setPixels(
		int				x,
		int				y,
		int				w,
		int				h,
		int				pix[],
		int				off,
		int				lineIncr
		)
	{
		IntFISTrasterDest	dest	=(IntFISTrasterDest) getDest();
		if (dest == null) return;

		//
		// Check if anything to do
		//
		if (itsFormat == itsDestFormat)
		{
			// With matching formats the block passes through with its original offset and stride.
			dest.setPixels(
				x,
				y,
				w,
				h,
				pix,
				off,
				lineIncr
				);
			return;
		}

		//
		// Get the raster library
		//
		FISTrasterLib	lib	=getRasterLib();
		if (lib == null) return;

		// Direct path: when the destination exposes its whole int buffer, one intConvert call
		// writes the converted block at (x, y) inside that buffer, bounded by the destination's
		// width and height.
		IntFISTraster	dstRaster	=dest.getDestIntRaster();
		if (dstRaster != null)
		{
			int		dPix[]		=dstRaster.getIntBuffer();
			if (dPix != null)
			{
				// We have the whole destination in memory, so
				// let's convert it all.
				//
				int dWidth		=dstRaster.getWidth();
				int dHeight		=dstRaster.getHeight();
				int dOff		=dstRaster.getIntBufferOffset();
				int dIncr		=dstRaster.getIntBufferLineIncr();

				lib.intConvert(
					itsFormat,
					pix,
					off,
					lineIncr,
					w,
					h,
					itsDestFormat,
					dPix,
					dOff,
					dIncr,
					dWidth,
					dHeight,
					x,
					y
					);
				return;
			}
		}

		// Well, ok, then we'll convert the pixels in small pieces.
		//
		int maxWorkInts		=suggestMaxWorkInts();

		// Fallback path: the block is split into tiles no larger than the suggested work size, and
		// each tile is converted into tPix and forwarded at its own coordinates.
		int tilerW		=suggestTileW(maxWorkInts, w, h);
		int tilerH		=getSuggestedTileH(
			maxWorkInts,
			w,
			h,
			tilerW
			);

		int tPix[]		=getIntWorkBuffer(tilerW*tilerH);
		if (tPix == null) return;

		// by keeps the destination row of the current band, because y is reused as the band
		// counter from 0 to h. The last band is shortened to the rows that are left.
		int by		=y;
		for (y=0; y<h; y+=tilerH)
		{
			if ((y+tilerH) > h) tilerH=h-y;

			int bx		=x;
			int bw		=tilerW;
			int oo		=off;
			for (int tx=0; tx<w; tx+=tilerW)
			{
				if ((tx+bw) > w) bw=w-tx;

				// The source stride adds w - bw to lineIncr so each tile row skips the rest of the
				// block row; e.g. w = 10, bw = 4, lineIncr = 0 gives a gap of 6. The tile is
				// written packed into tPix with no gap.
				lib.intConvert(
					itsFormat,
					pix,
					oo,
					lineIncr + (w - bw),
					bw,
					tilerH,
					itsDestFormat,
					tPix,
					0,
					0,
					bw,
					tilerH,
					0,
					0
					);
				dest.setPixels(
					bx,
					by,
					bw,
					tilerH,
					tPix,
					0,
					0
					);

				// bx moves in destination columns and oo in source ints by the same width, because
				// conversion keeps the tile size.
				bx	+=bw;
				oo	+=bw;
				}

			// Steps the source offset down a full band: each row spans w pixels plus lineIncr
			// extra ints.
			off	+=(lineIncr+w)*tilerH;
			by	+=tilerH;
			}
	}

	public IntFISTraster getDestIntRaster()
	{
		return null;
	}

	public void setChannel(
		int		image,
		int		channel,
		int		x,
		int		y,
		int		w,
		int		h,
		short []	buffer,
		int		padX,
		int		padY
		)
	{
	}

	public boolean wantsDWTchannels(
		int				format
		)
	{
		// Channels are taken only in this converter's source format, and only when the destination
		// wants them in the target format and holds its whole raster in an int buffer, because
		// finishDWTchannels converts that buffer afterwards.
		if (format != itsFormat) return false;

		IntFISTrasterDest	dest	=(IntFISTrasterDest) getDest();
		if (dest == null) return false;

		if (!(dest instanceof FISTchannelDest) ||
			!((FISTchannelDest) dest).wantsDWTchannels(itsDestFormat))
		{
			return false;
		}

		// Do we have an output image in memory?
		//
		IntFISTraster	rast	=dest.getDestIntRaster();
		return	(
			(rast != null) &&
			(rast.getIntBuffer() != null)
			) ?	true	:false;
	}

	public void startDWTchannels(
		int				w,
		int				h,
		int				channels,
		int				levels
		)
	{
		IntFISTrasterDest dest = (IntFISTrasterDest) getDest();
		if (dest instanceof FISTchannelDest) {
			((FISTchannelDest) dest).startDWTchannels(w, h, channels, levels);
		}
	}

	public void setDWTchannel(
		int				level,
		int				part,
		float				buffer[],
		int				dataW,
		int				dataH,
		int				w,
		int				h,
		int				channels,
		int				channel,
		int				xoff,
		int				yoff
		)
	{
		IntFISTrasterDest dest = (IntFISTrasterDest) getDest();
		if (dest instanceof FISTchannelDest) {

            ((FISTchannelDest) dest).setDWTchannel(
                    level,
                    part,
                    buffer,
                    dataW,
                    dataH,
                    w,
                    h,
                    channels,
                    channel,
                    xoff,
                    yoff
            );
		}
	}

	public void finishDWTchannels()
	{
		IntFISTrasterDest	dest	=(IntFISTrasterDest) getDest();
		if (dest == null) return;

		if (dest instanceof FISTchannelDest) {
			((FISTchannelDest) dest).finishDWTchannels();
		}

		// After the destination finishes its channels, its whole buffer is converted in place from
		// itsFormat to itsDestFormat, using the same array, offset and stride as both source and
		// target.
		IntFISTraster	dstRaster	=dest.getDestIntRaster();
		if (dstRaster == null) return;

		int			pix[]		=dstRaster.getIntBuffer();
		FISTrasterLib		lib		=getRasterLib();

		if ( (pix != null) && (lib != null) ) {
			int	w	=dstRaster.getWidth();
			int	h	=dstRaster.getHeight();
			int	off	=dstRaster.getIntBufferOffset();
			int	incr	=dstRaster.getIntBufferLineIncr();

			lib.intConvert(
				itsFormat,
				pix,
				off,
				incr,
				w,
				h,
				itsDestFormat,
				pix,
				off,
				incr,
				w,
				h,
				0,
				0
				);
		}
	}
}
