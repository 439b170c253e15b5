/*
 * Converts int pixels to byte pixels with the raster library's intByteConvert and writes them to a
 * ByteFISTrasterDest. When the destination exposes a byte raster with a buffer, one call converts
 * straight into it. Otherwise the area is cut into tiles sized from the suggested work size; each
 * tile is converted into a shared work buffer and passed on with setPixels.
 */
package pririVex.imaging;

public class StdInt2ByteFISTrasterConverter extends BaseFISTrasterOpDest 
										implements IntFISTrasterDest {

	private int itsFormat;
	private int itsDestFormat;
	
	public StdInt2ByteFISTrasterConverter(int format, int destformat, ByteFISTrasterDest dest) {
		super(2);
		itsFormat = format;
		this.itsDestFormat = destformat;
		setDest(dest);
	}
	
	@Override
	protected boolean validDest(FISTrasterDest dest) {
		return (dest instanceof ByteFISTrasterDest);
	}

	@Override
	public void setPixels(int x, int y, int w, int h, int[] data, int dataPos,
						int linePadPixels) {
		ByteFISTrasterDest destByteRaster = (ByteFISTrasterDest) getDest();
		FISTrasterLib R = getRasterLib();
		if (destByteRaster == null || R == null) {
			return;
		}
		
		// The direct path hands over the destination's own offset, increment and size so the
		// library places the pixels at x,y.
		ByteFISTraster destByteRaster2 = destByteRaster.getDestByteRaster();
		if (destByteRaster2 != null) {
			byte[] destbuf = destByteRaster2.getByteBuffer();
			if (destbuf != null) {
				R.intByteConvert(itsFormat, data, 
										dataPos, 
										linePadPixels, 
										w, h, 
										itsDestFormat, 
										destbuf, 
										destByteRaster2.getByteBufferOffset(), 
										destByteRaster2.getByteBufferLineIncr(), 
										destByteRaster2.getWidth(), 
										destByteRaster2.getHeight(), 
										x, y);
				return;
			}
		}

		// no direct buffer: convert in tiles and pass each tile to the dest
		int suggestedChunkPixels = suggestMaxWorkBytes();

		int chunkW = suggestTileW(suggestedChunkPixels, w, h);
		int chunkH = getSuggestedTileH(suggestedChunkPixels, w, h, chunkW); 
			
		// One buffer sized for a full tile serves every tile.
		byte[] destbuf = getByteWorkBuffer(chunkW * chunkH);
		if (destbuf == null) {
			return;
		}
		
		int desty = y;
		for (int ty = 0; ty < h; ty += chunkH) {
			if (ty + chunkH > h) {
				// The last tile row is cut to the rows left.
				chunkH = h - ty;
			}
			int srcpos = dataPos;
			// Reset for each tile row so only the last column is narrowed.
			int thischunkW = chunkW;
			int destx = x;
			for (int tx = 0; tx < w; tx += chunkW) {
				if (tx + thischunkW > w) {
					thischunkW = w - tx;
				}
				
				// The source increment skips the rest of the row: with w=100, tiles 64 wide and no
				// padding, the first tile steps 36 and the second, 36 wide, steps 64.
				R.intByteConvert(itsFormat,			data, srcpos, linePadPixels + (w - thischunkW),
									thischunkW, chunkH, 		
									itsDestFormat, 		destbuf, 0, 0,
									thischunkW, chunkH, 	0, 0);
									
				// Tiles are written tightly packed, with no padding between rows.
				destByteRaster.setPixels(destx, desty, thischunkW, chunkH, destbuf, 0, 0);
				srcpos += thischunkW;
				destx += thischunkW;
			}			
			// The next tile row starts chunkH full source rows further on.
			dataPos += chunkH * (w + linePadPixels);
			desty += chunkH;
		}
	}
	
	public IntFISTraster getDestIntRaster() {
		// warning: cannot write back into the int raster...
		return null;
	}

}
