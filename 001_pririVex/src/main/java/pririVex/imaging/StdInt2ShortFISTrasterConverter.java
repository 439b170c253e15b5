/*
 * Converts blocks of int pixels in one format into short pixels in another and passes them to a
 * short-pixel destination. setPixels first tries to convert straight into the destination's own
 * short buffer. When the destination exposes no such buffer, it converts the block tile by tile
 * into a work buffer and hands each tile to the destination's setPixels.
 */
package pririVex.imaging;

/** Memory-based implementation class
	for converting <var>int</var> pixels to <var>short</var> pixels.*/

public class StdInt2ShortFISTrasterConverter extends BaseFISTrasterOpDest implements IntFISTrasterDest
	{
	private int					itsFormat;
	private int					itsDestFormat;
	
	public StdInt2ShortFISTrasterConverter(int fromFormat, int toFormat,
						ShortFISTrasterDest dest)
		{
		super(4);
		itsFormat = fromFormat;
		itsDestFormat = toFormat;
		setDest(dest);
		}
	
	protected boolean validDest(FISTrasterDest dest)
		{
		return (dest instanceof ShortFISTrasterDest);
		}

	public void setPixels(int x, int y, int width, int height,
			int pixels[], int pixOffset, int pixLineIncr)
		{
		ShortFISTrasterDest	destDest = (ShortFISTrasterDest)getDest();
		FISTrasterLib			lib = getRasterLib();
		
		if (destDest == null || lib == null)
			return;
		
		ShortFISTraster destRaster;
		
		// Direct path: when the destination exposes a short raster with a buffer, one conversion
		// writes the whole block into it at x,y, and no work buffer is used.
		if ((destRaster = destDest.getDestShortRaster()) != null)
			{
			short[] destBuf;
			if ((destBuf = destRaster.getShortBuffer()) != null)
				{
				int destWidth = destRaster.getWidth();
				int destHeight = destRaster.getHeight();
				int destOffset = destRaster.getShortBufferOffset();
				int destLineIncr = destRaster.getShortBufferLineIncr();
				
				lib.intShortConvert(
					itsFormat, pixels, pixOffset, pixLineIncr,
					width, height,
					itsDestFormat, destBuf, destOffset, destLineIncr,
					destWidth, destHeight, x, y);
				return;
				}
			}
		
		// Fallback path: the tile size comes from the suggested work-buffer capacity. A null work
		// buffer drops the block without writing anything.
		int		numWorkShorts = suggestMaxWorkShorts();
		int		tileW = suggestTileW(numWorkShorts, width, height);
		int		tileH = getSuggestedTileH(numWorkShorts, width, height, tileW);
		short[] workBuf = getShortWorkBuffer(tileW * tileH);
		if (workBuf == null)
			return;
		
		int curPixOffset;
		int curX;
		int curWidth;
		int curY = y;

		for (int sy = 0; sy < height; sy += tileH)
			{
			// The last band of rows may be shorter than tileH, so tileH is cut down to the rows
			// that remain.
			if ((sy + tileH) > height)
				tileH = height - sy;
				
			curPixOffset = pixOffset;
			curWidth = tileW;
			curX = x;
	
			for (int sx = 0; sx < width; sx += tileW)
				{
				if ((curWidth + sx) > width)
					curWidth = width - sx;
					
				// Source rows keep their full stride of width+pixLineIncr, so the skip after each
				// tile row is pixLineIncr plus the columns outside the tile. For example, width
				// 100, tile width 64 and pixLineIncr 0 give a skip of 36 for the first tile and 64
				// for the 36-wide last tile.
				lib.intShortConvert(
					itsFormat, pixels, curPixOffset, pixLineIncr + (width - curWidth),
					curWidth, tileH,
					itsDestFormat, workBuf, 0, 0,
					curWidth, tileH, 0, 0);

				destDest.setPixels(curX, curY, curWidth, tileH, workBuf, 0, 0);
				
				curPixOffset += curWidth;
				curX += curWidth;
				}
				
			// Moves the source offset down by tileH whole source rows, each width+pixLineIncr
			// long.
			pixOffset += tileH * (width + pixLineIncr);
			curY += tileH;
			}
		}

		
	public IntFISTraster getDestIntRaster()
		{
		return null;
		}

	}
