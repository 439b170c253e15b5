/*
 * Holds an image as one palette index byte per pixel and maps indexes to ARGB through an int
 * palette. Every accessor finds pixel (x,y) at offset + y*(width + lineIncr) + x, so the offset
 * and the extra per-row increment must describe the buffer. A raster either allocates its own
 * buffer, wraps a caller's buffer, or views a sub-rectangle of another indexed raster, sharing
 * that raster's buffer when the rectangle fits. Reads clip the requested rectangle and hand the
 * buffer slice straight to the destination; writes go through the raster library's byteBlt or
 * through the writer made by newWriter.
 */
package pririVex.imaging;

import pririVex.FISTmemoryPolicy;

public class StdIndexedFISTraster extends BaseExtFISTraster 
			implements	IndexedFISTraster, 
						IndexedFISTrasterDest {

	/**
	 * May be null, in which case getPixel and the LUT getPixels produce nothing.
	 */
	protected int[] itsPalette;
	protected byte[] itsBuffer;		
	protected int itsBufferOffset;
	/**
	 * Extra bytes after each row, so the row stride is width plus this value.
	 */
	protected int itsBufferLineIncr;
	
	public StdIndexedFISTraster(int format, int width, int height,
			int[] palette) {
		this(format, width, height, palette, null);
	}
	
	public StdIndexedFISTraster(int format, int width, int height, 
										int[] palette,
										FISTmemoryPolicy mempolicy) {
		super(format, width, height);
		setMemPolicy(mempolicy);
		itsPalette = palette;
		makeBuffer();
		// Runs after makeBuffer, so it receives the new buffer, or null when width*height is not
		// positive.
		constructSetPixelsLock(itsBuffer);
	}

	public StdIndexedFISTraster(IndexedFISTraster src, int sx, int sy, int w, int h) {
		super(src.getFormat(), w, h);
		itsPalette = src.getPalette();
		
		int srcw = src.getWidth();
		int srch = src.getHeight();
		byte[] buffer = src.getIndexBuffer();
		
		// A rectangle that leaves the source, or a source without a direct buffer, gets a private
		// buffer; getIndexes clips, so pixels it cannot cover keep their fresh values.
		if (sx < 0 || sy < 0 || sx + w > srcw || sy + h > srch || buffer == null) {
			makeBuffer();
			src.getIndexes(sx, sy, w, h, this, 0, 0);
		} else {
			int bufferOffset = src.getIndexBufferOffset();
			int linePad = src.getIndexBufferLineIncr();
			itsBuffer = buffer;
			// With source width 100, line increment 4, sx=10 and sy=5, the view starts 5*104+10 =
			// 530 bytes past the source offset.
			itsBufferOffset = bufferOffset + sy * (srcw + linePad) + sx;
			// Keeps the source stride: for w=40 the increment is 4+60 = 64, so 40+64 = 104 bytes
			// per row, as in the source.
			itsBufferLineIncr = linePad + (srcw - itsWidth);
			// The buffer is shared, so the source is referenced and this raster is tied to it.
			this.ref(src);
			this.setLive(src);
		}
	}
	
	public StdIndexedFISTraster(int rasterformat, int width, int height, 
									int[] palette,
									byte[] buffer, int bufferpos, int linepixels) {
		super(rasterformat, width, height);
		itsPalette = palette;
		itsBuffer = buffer;
		itsBufferOffset = bufferpos;
		// The last argument is the extra per-row increment, not the full row length.
		itsBufferLineIncr = linepixels;		
	}	
	
	@Override
	public StdIndexedFISTraster setDPI(double dpi) {
		super.baseSetDPI(dpi);
		return this;
	}

	@Override
	public StdIndexedFISTraster setPixelAspectRatio(double pixelAspectRatio) {
		super.baseSetPixelAspectRatio(pixelAspectRatio);
		return this;
	}
	
	protected void makeBuffer() {
		int bytesize = itsWidth * itsHeight;
		// A non-positive size allocates nothing and leaves itsBuffer null, which makes reads
		// return -1 and writes do nothing.
		if (bytesize > 0) {
			itsBuffer = newByteArray(bytesize);
			itsBufferOffset = 0;
			itsBufferLineIncr = 0;
		}
	}
	
	/**
	 * Linear search that returns the first matching entry, or -1 when there is no palette or no
	 * match.
	 */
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
	
	protected FISTrasterWriter newWriter() {
		return new StdIndexedFISTrasterWriter(this, this);
	}
	
	@Override
	public void setIndex(int x, int y, int index) {
		byte[] buffer = itsBuffer;
		if (x >= 0 && y >= 0 && x < itsWidth && y < itsHeight && buffer != null) {
			int linePad = itsWidth + itsBufferLineIncr;
			int pos = itsBufferOffset + y * linePad + x;
			// Only the low 8 bits are stored, so index 256 becomes 0; coordinates outside the
			// raster are ignored.
			buffer[pos] = (byte) ( index & 0xff );
		}
	}

	@Override
	public int getPixel(int x, int y) {
		byte[] buffer = itsBuffer;
		int[] palette = itsPalette;
		if (x >= 0 && y >= 0 && x < itsWidth && y < itsHeight &&
				buffer != null && palette != null) {
			int linePad = itsWidth + itsBufferLineIncr;
			int pos = itsBufferOffset + y * linePad + x;
			int index = buffer[pos] & 0xff;
			// A byte past the palette's end, such as 200 with a 16-entry palette, yields -1.
			return index < palette.length ? palette[index] : -1;
		} else {
			return -1;
		}
	}

	public int getDestTypes() {
		return 64;
	}
	
	@Override
	public int getPixels(int x, int y, int w, int h, FISTrasterDest dest, int destx, int desty) {
		// Only LUT-int destinations are served; any other destination gets nothing and 0 is
		// returned.
		if (dest instanceof LUTIntFISTrasterDest) {
			return getPixels(x, y, w, h, (LUTIntFISTrasterDest) dest, destx, desty);
		} else { 
			return 0;
		}
	}

	@Override
	public int[] getPalette() {
		return itsPalette;
	}

	public int getIndex(int x, int y) {
		byte[] buffer = itsBuffer;
		if (x >= 0 && y >= 0 && x < itsWidth && y < itsHeight && buffer != null) {
			int linePad = itsWidth + itsBufferLineIncr;
			int pos = itsBufferOffset + y * linePad + x;
			return buffer[pos] & 0xff;
		} else {
			return -1;
		}		
	}

	@Override
	public int getIndexes(int sx, int sy, int w, int h,
							IndexedFISTrasterDest dest, int destx, int desty) {
		// Clipping moves the destination with the source, e.g. sx=-3, w=10, destx=0 becomes sx=0,
		// w=7, destx=3.
		if (sx < 0) {
			w += sx;
			destx -= sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			desty -= sy;
			sy = 0;
		}
		if (sx + w > itsWidth) {
			w = itsWidth - sx;
		}
		if (sy + h > itsHeight) {
			h = itsHeight - sy;
		}
		byte[] buffer = itsBuffer;
		if (w > 0 && h > 0 && buffer != null && dest != null) {
			int linePad = itsWidth + itsBufferLineIncr;
			int bufferSrcPosition = itsBufferOffset + sy * linePad + sx;
			// The last argument is the gap after each w-byte row, the stride minus w.
			dest.setIndexes(destx, desty, w, h, buffer, 
					bufferSrcPosition, linePad - w);
		}
		// Returns 2 whether or not anything was copied.
		return 2;
	}

	public int getPixels(int sx, int sy, int w, int h,
							LUTIntFISTrasterDest dest, int destx, int desty) {
		if (sx < 0) {
			w += sx;
			destx -= sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			desty -= sy;
			sy = 0;
		}
		if (sx + w > itsWidth) {
			w = itsWidth - sx;
		}
		if (sy + h > itsHeight) {
			h = itsHeight - sy;
		}
		int[] palette = itsPalette;
		byte[] buffer = itsBuffer;
		if (w > 0 && h > 0 && palette != null && buffer != null && dest != null) {
			int linePad = itsWidth + itsBufferLineIncr;
			int bufferSrcPosition = itsBufferOffset + sy * linePad + sx;
			// The palette travels with the index bytes so the destination can turn them into
			// colors.
			dest.setPixels(destx, desty, w, h, palette, buffer, 
					bufferSrcPosition, linePad - w); 
		}
		return 2;
	}

	@Override
	public byte[] getIndexBuffer() {
		return itsBuffer;
	}
	
	@Override
	public int getIndexBufferOffset() {
		return itsBufferOffset;
	}
	
	@Override
	public int getIndexBufferLineIncr() {
		return itsBufferLineIncr;
	}
	
	public void setIndexes(int x, int y, int w, int h,
						byte[] indexbuf, int indexbufpos, int linepixels) {
		byte[] idxdata = itsBuffer;
		FISTrasterLib R = getRasterLib();
		// No clipping here: byteBlt receives the raster size and target position and is left to
		// bound the copy, applying the pattern mask.
		if (indexbuf != null && idxdata != null && R != null) {
			R.byteBlt(indexbuf, indexbufpos, linepixels, w, h, 
					idxdata, itsBufferOffset, itsBufferLineIncr, 
					itsWidth, itsHeight, x, y, getPatternMask());
		}
	}

	public void changePalette(int[] rgbCubeBox) {
		// Only the palette reference changes, so the same index bytes now map to the new colors.
		itsPalette = rgbCubeBox;
	}
	
	protected void localDestroy() {
		itsPalette = null;
		itsBuffer = null;
		super.localDestroy();
	}

}
