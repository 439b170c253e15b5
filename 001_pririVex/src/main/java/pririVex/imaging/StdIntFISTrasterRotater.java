/*
 * Rotates int pixel blocks and DWT channel data by the stored rotation before passing them to the
 * destination. setPixels rotates the whole block into the destination's in-memory buffer when one
 * is exposed. Otherwise it rotates work-sized tiles into a shared buffer and sends each tile to
 * the position that calcOutX and calcOutY give for it. The channel calls are forwarded, and
 * startDWTchannels and setDWTchannel first map their rectangles and data through the rotation, so
 * the destination receives channel data in rotated layout.
 */
package pririVex.imaging;

/**
 * Class <B>StdIntFISTrasterRotater</B> is a FISTrasterDest which rotates
 * an image, redirecting the output to another FISTrasterDest.
 *
 */
public class StdIntFISTrasterRotater
	extends	BaseFISTrasterRotater
	implements IntFISTrasterDest,
		   FISTchannelDest
{
	public StdIntFISTrasterRotater(
		IntFISTrasterDest 		dest,
		int				rotation
		)
	{
		super(8);
		setDest(dest);
		setRotation(rotation);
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

		if ( (dest == null) || (lib == null) ) return;

		int	rotation	=getRotation();

		// outX and outY place the whole rotated block in the destination; the tiled path derives
		// each tile's output corner from them.
		int outX = getOutX(x, y, w, h);
		int outY = getOutY(x, y, w, h);

		IntFISTraster dstRaster = dest.getDestIntRaster();

		if(dstRaster != null){
			int dPix[] = dstRaster.getIntBuffer();

            if(dPix != null){
                int dWidth		= dstRaster.getWidth();
                int dHeight		= dstRaster.getHeight();
                int dOff		= dstRaster.getIntBufferOffset();
                int dIncr		= dstRaster.getIntBufferLineIncr();

				lib.intRotate(
						pix,
						off,
						lineIncr,
						w,
						h,
						dPix,
						dOff,
						dIncr,
						dWidth,
						dHeight,
						outX,
						outY,
						rotation);
				return;
            }
		}

		int		maxWorkInts	=suggestMaxWorkInts();

		// Determine the maximum size of our source tiles.
		//
		int tilerW	=suggestTileW(maxWorkInts, w, h);
		int tilerH	=getSuggestedTileH(maxWorkInts, w, h, tilerW);

		int tPix[]	=getIntWorkBuffer(tilerW*tilerH);
		if (tPix == null) return;

		int oo;
		int bx;
		int bw;
		int ow;
		int oh;

		int by = outY;

		/* Loop through the image top to bottom.
		 */
		for (y=0; y<h; y+=tilerH)
		{
			if ((y+tilerH) > h) tilerH=h-y;
			bx		=outX;
			bw		=tilerW;
			oo		=off;


			/* Loop through the image left to right.
			 */
			for (x=0; x<w; x+=tilerW){

				if ((x+bw) > w) bw=w-x;

				// Size of the rotated tile
				ow = calcOutW(bw, tilerH);
				// The rotated tile's width and height come from calcOutW and calcOutH, and they
				// size both the tPix write and the forwarded rectangle.
				oh = calcOutH(bw, tilerH);

				lib.intRotate(
						pix,
						oo,
						lineIncr + (w - bw),
						bw,
						tilerH,
						tPix,
						0, 0, ow, oh,
						0, 0,
						rotation
					);
					// bx and by track the tile's unrotated position inside the block, starting at
					// outX, outY. calcOutX and calcOutY map that position, with the block extent w
					// by h, to where the rotated tile lands.
					dest.setPixels(
							calcOutX(bx, by, bw, tilerH, outX, outY, w, h),
							calcOutY(bx, by, bw, tilerH, outX, outY, w, h),
							ow,
							oh,
							tPix,
							0, 0);


				bx	+=bw;
				oo	+=bw;

			}

			off	+=tilerH*(w + lineIncr);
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

	/**
	 * Channels are accepted exactly when the destination is a FISTchannelDest that wants this
	 * format; the format is passed through unchanged.
	 */
	public boolean wantsDWTchannels(
		int				format
		)
	{
		IntFISTrasterDest	dest	=(IntFISTrasterDest) getDest();

        if (dest != null && dest instanceof FISTchannelDest) {
            if(((FISTchannelDest) dest).wantsDWTchannels(format)){
                return true;
            }
        }
        return false;
	}

	public void startDWTchannels(
		int				x,
		int				y,
		int				w,
		int				h
		)
	{
		IntFISTrasterDest dest = (IntFISTrasterDest) getDest();

        // The destination is started with the rectangle mapped through the rotation instead of the
        // incoming one.
        if (dest instanceof FISTchannelDest) {
			((FISTchannelDest) dest).startDWTchannels(getOutX(x, y, w, h),
													  getOutY(x, y, w, h),
													  calcOutW(w, h),
													  calcOutH(w, h));

        }
	}

	public void setDWTchannel(
		int				x,
		int				y,
		float				buffer[],
		int				dataW,
		int				dataH,
		int				scaleX,
		int				scaleY,
		int				channels,
		int				channel,
		int				xoff,
		int				yoff
		)
	{
		IntFISTrasterDest dest = (IntFISTrasterDest) getDest();
		if (dest instanceof FISTchannelDest) {
			int		rotation	= getRotation();
            // Each data value covers scaleX by scaleY image pixels, so mw by mh is the image
            // extent the buffer spans; e.g. dataW 10 with scaleX 2 gives mw 20.
            int 		mw			= dataW * scaleX;
            int 		mh			= dataH * scaleY;

            int			outX		= getOutX(x,y,mw,mh);
            int			outY		= getOutY(x,y,mw,mh);

			int maxWorkInts	=suggestMaxWorkInts();

			int tilerW		= suggestTileW(maxWorkInts, dataW, dataH);
			int tilerH		= getSuggestedTileH(
				maxWorkInts,
				dataW,
				dataH,
				tilerW
			);

			float fPix[]	=getFloatWorkBuffer(tilerW*tilerH);
			FISTrasterLib rasterLib = getRasterLib();

			if (fPix == null || rasterLib == null) return;

			// Scale factors after rotation
			int outScaleX		= calcOutW(scaleX,scaleY);
			// The scale factors also go through calcOutW and calcOutH, so they follow the rotated
			// axes.
			int outScaleY		= calcOutH(scaleX,scaleY);
			int rowOff			= 0;

			int oo;
			int bx;
			int by				=outY;
			int bw;
			int ow;
			int oh;

			for(int ty = 0; ty < dataH; ty += tilerH){

				if((ty + tilerH) > dataH) tilerH = dataH - ty;

				oo				= rowOff;
				bx 				= outX;
				bw				= tilerW;

				for(int tx = 0; tx < dataW; tx += tilerW){

					if((tx+bw) > dataW) bw = dataW - tx;

					ow 				= calcOutW(bw,tilerH);
					oh 				= calcOutH(bw,tilerH);


					// Rows of buffer are packed dataW floats apart, so a tile of width bw skips
					// dataW - bw values per row, and rowOff advances by tilerH rows of dataW.
					rasterLib.floatRotate(
						buffer,
						oo,
						dataW - bw,
						bw,
						tilerH,
						fPix,
						0, 0, ow, oh,
						0, 0, rotation
					);

                    ((FISTchannelDest)dest).setDWTchannel(
						calcOutX(bx, by, bw*scaleX, tilerH*scaleY, outX, outY, mw, mh),
						calcOutY(bx, by, bw*scaleX, tilerH*scaleY, outX, outY, mw, mh),
						fPix,
						ow,
						oh,
						outScaleX,
						outScaleY,
						channels,
						channel,
						xoff,
						yoff
					);
					// Advance to the next x pos
					oo 				+= bw;
					// Positions handed to calcOutX and calcOutY are in image pixels, so bx and by
					// step by tile size times the scale, while oo steps in data values.
					bx 				+= bw*scaleX;

				}
				// Advance to the next y pos
				rowOff 		+= tilerH * dataW;
				by			+= tilerH*scaleY;


			}

		}

	}





	/**
	 * Only forwards the finish call; no pixel work is done here.
	 */
	public void finishDWTchannels()
	{
		IntFISTrasterDest dest = (IntFISTrasterDest) getDest();

		if (dest instanceof FISTchannelDest) {
			((FISTchannelDest) dest).finishDWTchannels();
		}
	}


}
