/*
 * Writes into an indexed raster by turning ARGB colors into palette indexes and sending byte
 * blocks to an IndexedFISTrasterDest. A single pixel goes through a reusable one-byte buffer. A
 * rectangle uses a raster-wide row buffer filled with the index and passed with a line increment
 * of minus its width, so the destination reads the same bytes again for every row. Two row buffers
 * are cached, one for the clear color's index and one for any other index, so alternating between
 * clearing and one drawing color avoids refilling.
 */
package pririVex.imaging;

public class StdIndexedFISTrasterWriter extends BaseFISTrasterWriter 
										implements IndexedFISTrasterWriter {

	private int[] itsPalette;
	private int itsClearPixIndex;
	private IndexedFISTrasterDest itsIndexedRasterDest;
	private byte[] its1Buf = null;
	private byte[] itsClearBuf = null;
	private byte[] itsSetBuf = null;
	
	public StdIndexedFISTrasterWriter(IndexedFISTraster raster, IndexedFISTrasterDest dest) {
		super(raster);
		itsPalette = raster.getPalette();
		// Computed once from the inherited clear color and the palette at construction; a later
		// palette change is not reflected.
		itsClearPixIndex = getPixIndex(itsClearPixVal);
		itsIndexedRasterDest = dest;
	}
	
	/**
	 * Returns a raster-width buffer in which every byte equals the index, creating the buffer
	 * lazily and refilling it when it holds another index, e.g. a set buffer of 5s asked for 7.
	 */
	protected byte[] getSetBuf(int index) {
		boolean fill = false;
		boolean usebuf = false;
		byte[] buf;
		if (index == itsClearPixIndex) {
			if (itsClearBuf == null) {
				itsClearBuf = newByteArray(itsWidth);
				fill = true;
			} else {
				usebuf = true;
			}
			buf = itsClearBuf;
		} else {
			if (itsSetBuf == null) {
				itsSetBuf = newByteArray(itsWidth);
				fill = true;
			} else {
				usebuf = true;
			}
			buf = itsSetBuf;
		}
		// Checking the first byte is enough because buffers are only ever filled whole.
		if (usebuf && buf[0] != (byte) index) {
			fill = true;
		}
		if (fill) {
			int w = buf.length;
			for (int i = 0; i < w; i++) {
				buf[i] = (byte) index;
			}
		}
		return buf;
	}
	
	protected int getPixIndex(int value) {
		int[] palette = itsPalette;
		if (palette != null) {
			for (int i = 0; i < palette.length; i++) {
				if (palette[i] == value) {
					return i;
				}
			}
		}
		return -1; 
	}

	@Override
	public void setPixel(int x, int y, int argb) {
		// A color missing from the palette gives -1, which is stored as byte 0xFF.
		setIndex(x, y, getPixIndex(argb));		
	}

	@Override
	public void setPixels(int x, int y, int w, int h, int argb) {
		setIndexes(x, y, w, h, getPixIndex(argb));
	}

	@Override
	public void setPixelsAround(int x, int y, int w, int h, int argb) {
		setIndexesAround(x, y, w, h, getPixIndex(argb));
	}

	@Override
	public void setIndex(int x, int y, int index) {
		// Pixels outside the raster are dropped.
		if (x >= 0 && y >= 0 && x < itsWidth && y < itsHeight) {
			if (itsIndexedRasterDest != null) {
				if (its1Buf == null) {
					its1Buf = new byte[1];
				}
				its1Buf[0] = (byte) index;
				itsIndexedRasterDest.setIndexes(x, y, 1, 1, its1Buf, 0, 0);
			}
		}		
	}

	@Override
	public void setIndexes(int sx, int sy, int w, int h, int index) {
		if (sx < 0) {
			w += sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			sy = 0;
		}
		if (sx + w > itsWidth) {
			w = itsWidth - sx;
		}
		if (sy + h > itsHeight) {
			h = itsHeight - sy;
		}
		if (w <= 0 || h <= 0) {
			return;
		}
		if (itsIndexedRasterDest != null) {
			itsIndexedRasterDest.setIndexes(sx, sy, w, h,
					getSetBuf(index), 0, -w);
		}
	}

	@Override
	public void setIndexesAround(int x, int y, int w, int h, int index) {
		int x2 = x + w;
		int y2 = y + h;
		// A rectangle covering the whole raster leaves nothing outside it to paint.
		if (x <= 0 && y <= 0 && x2 >= itsWidth && y2 >= itsHeight) {
			return;
		}
		if (itsIndexedRasterDest != null) {
			byte[] pixbuf = getSetBuf(index);
			// A rectangle entirely off the raster means the whole raster lies outside it.
			if (x >= itsWidth || x2 <= 0 || y >= itsHeight || y2 <= 0) {
				itsIndexedRasterDest.setIndexes(0, 0, itsWidth, itsHeight, pixbuf, 0, -itsWidth);
				return;
			}
			// Full-width bands above and below come first, then left and right strips within the
			// clamped rows; on 100x50 with x=10, y=20, w=30, h=10 that is rows 0-19, rows 30-49,
			// then columns 0-9 and 40-99 of rows 20-29.
			if (y > 0) {
				itsIndexedRasterDest.setIndexes(0, 0, itsWidth, y, pixbuf, 0, -itsWidth);
			}
			if (y2 < itsHeight) {
				itsIndexedRasterDest.setIndexes(0, y2, itsWidth, itsHeight - y2, pixbuf, 0, -itsWidth);
			}
			if (y < 0) {
				y = 0;
			}
			if (y2 > itsHeight) {
				y2 = itsHeight;
			}
			if (y < y2) {
				if (x > 0) {				
					itsIndexedRasterDest.setIndexes(0, y, x, y2 - y, pixbuf, 0, -x);
				}
				if (x2 < itsWidth) {
					itsIndexedRasterDest.setIndexes(x2, y, itsWidth - x2, y2 - y, 
										pixbuf, 0, -(itsWidth-x2));
				}
			}
		}
	}

	public IndexedFISTrasterDest getIndexedRasterDest() {
		return itsIndexedRasterDest;
	}
	
	protected void localDestroy() {
		itsPalette = null;
		itsIndexedRasterDest = null;
		its1Buf = null;
		itsClearBuf = null;
		itsSetBuf = null;
		super.localDestroy();
	}
	
}
