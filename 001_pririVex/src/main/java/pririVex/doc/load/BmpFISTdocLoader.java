/*
 * Loads a BMP file into one raster image and adds it to the document. It reads the 14 byte file
 * header, then a 12 byte core header or a longer info header, then any bit field masks and, for 8
 * bits a pixel or fewer, the palette that follows the headers. Those values choose the raster type
 * and set the DPI and aspect ratio before the raster is created. It then seeks to the pixel data
 * and fills one row array at a time, either from plain padded rows or from an RLE image decoded in
 * full beforehand. putRow turns each row into bilevel runs, grey bytes or RGB.
 */
package pririVex.doc.load;

import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.imaging.FISTraster;
import pririVex.imaging.StdByteFISTraster;
import pririVex.imaging.StdIntFISTraster;

//=====================================================================================================
// CLASS:       BmpFISTdocLoader
/**
 * Loads Windows bitmaps (BMP): 1, 4, 8, 16, 24 and 32 bits a pixel, uncompressed, RLE8, RLE4 or
 * with bit field masks, bottom-up or top-down, with the OS/2 core header too. Two color black
 * and white bitmaps become bilevel rasters, bitmaps with a grey palette byte rasters, the others
 * RGB rasters.
 */
public class BmpFISTdocLoader extends BaseRasterFISTdocLoader {

	public BmpFISTdocLoader() {}
	
	/**
	 * Only the "BM" signature is tested; 26 bytes is the smallest file header plus core header.
	 */
	protected boolean bufIsCompatible(byte[] buf, int off, int len) {
		return len >= 26 && buf[off] == 'B' && buf[off + 1] == 'M';
	}
	
	protected void mainDocLoad(FISTpropsObj docProps) {
		// BMP fields are little-endian, so this must precede every multi-byte read.
		setBigEndian(false);
		if (readC() != 'B' || readC() != 'M') return;
		docProps.addStringProp("File Format", "BMP");
		setFileExt("BMP");
		// Skips the file size and the reserved field; dataOff is the offset of the pixels from the
		// start of the file.
		readDWord();
		readDWord();
		int dataOff = readDWord();
		int hdr = readDWord();
		int width, height, bpp, comp = 0, xppm = 0, yppm = 0, colors = 0;
		if (hdr == 12) {
			width = readWord();
			// The core header stores height as 16 bits, so the short cast keeps the sign that
			// marks a top-down bitmap.
			height = (short) readWord();
			readWord();
			bpp = readWord();
		}
		else {
			width = readDWord();
			height = readDWord();
			readWord();
			bpp = readWord();
			comp = readDWord();
			readDWord();
			xppm = readDWord();
			yppm = readDWord();
			colors = readDWord();
			readDWord();
		}
		boolean topDown = height < 0;
		height = Math.abs(height);
		if (width <= 0 || height <= 0 || bpp <= 0) {
			addLoadError("BMP BAD HEADER");
			return;
		}
		// The default masks split 24 and 32 bit pixels into 8-8-8; 16 bit pixels without bit
		// fields use 5-5-5.
		int[] masks = {0xff0000, 0xff00, 0xff};
		if (comp == 3) {
			if (hdr == 40) { masks[0] = readDWord(); masks[1] = readDWord(); masks[2] = readDWord(); }
			else { position(14 + 40); masks[0] = readDWord(); masks[1] = readDWord(); masks[2] = readDWord(); }
		}
		else if (bpp == 16) masks = new int[] {0x7c00, 0x3e0, 0x1f};
		
		//	palette after the header
		int[] palette = null;
		if (bpp <= 8) {
			// Core header entries are 3 bytes; other headers add one reserved byte, which the
			// extra readC skips. The palette always has 1 << bpp entries, so any index fits, and
			// unread entries stay 0.
			if (!position(14 + hdr)) return;
			int n = (colors > 0) ? colors : (1 << bpp);
			palette = new int[1 << bpp];
			for (int i = 0; i < n && i < palette.length; i++) {
				palette[i] = read24Word();
				if (hdr != 12) readC();
			}
		}
		if (xppm > 0 || yppm > 0) {
			// Pixels per meter times 0.0254 gives DPI: 3780 gives 96.012.
			double xdpi = xppm * 0.0254, ydpi = yppm * 0.0254;
			setRasterDPI(Math.max(xdpi, ydpi));
			if (xppm > 0 && yppm > 0 && xppm != yppm) setRasterPixelAspectRatio(ydpi / xdpi);
		}
		boolean bilevel = bpp == 1 && ((palette[0] & 0xffffff) == 0xffffff && (palette[1] & 0xffffff) == 0
			|| (palette[0] & 0xffffff) == 0 && (palette[1] & 0xffffff) == 0xffffff);
		boolean grey = palette != null && !bilevel;
		// The palette is grey only if every entry has equal red, green and blue.
		for (int i = 0; grey && i < palette.length; i++) {
			int c = palette[i];
			grey = ((c >> 16) & 0xff) == (c & 0xff) && ((c >> 8) & 0xff) == (c & 0xff);
		}
		if (bilevel) createBitRaster(width, height);
		else if (grey) createByteRaster(100, width, height);
		else createIntRaster(1, width, height);
		if (!hasCreatedRaster() || getMemFailed()) return;
		if (!position(dataOff)) {
			addLoadError("BMP TRUNCATED");
			addCreatedRaster();
			return;
		}
		
		FISTprogress progress = getPageProgress();
		if (progress != null) progress.start(height);
		int[] idx = new int[width];
		// Rows are padded to 32 bits: width 10 at 4 bpp is 40 bits, so 8 bytes.
		int rowLen = ((width * bpp + 31) / 32) * 4;
		byte[] row = new byte[rowLen];
		int[] rle = (comp == 1 || comp == 2) ? new int[width * height] : null;
		if (rle != null && !readRle(rle, width, height, comp == 1 ? 8 : 4)) addLoadError("BMP TRUNCATED");
		for (int j = 0; j < height; j++) {
			// Bottom-up rows fill the raster from the end: with height 100, j = 0 goes to y = 99.
			int y = topDown ? j : height - 1 - j;
			if (rle != null) System.arraycopy(rle, j * width, idx, 0, width);
			else {
				if (readBytes(row, 0, rowLen) < rowLen) {
					addLoadError("BMP DATA ENDS AT LINE " + j);
					break;
				}
				for (int x = 0; x < width; x++) {
					if (bpp <= 8) {
						int bit = x * bpp;
						// Pixels are packed MSB first: at 4 bpp, x = 3 is bit 12, byte 1, shifted
						// by 0, so it is the low nibble.
						idx[x] = ((row[bit >> 3] & 0xff) >> (8 - bpp - (bit & 7))) & ((1 << bpp) - 1);
					}
					else if (bpp == 24) idx[x] = ((row[3 * x + 2] & 0xff) << 16) | ((row[3 * x + 1] & 0xff) << 8) | (row[3 * x] & 0xff);
					else {
						int v = (bpp == 16) ? ((row[2 * x] & 0xff) | ((row[2 * x + 1] & 0xff) << 8))
							: ((row[4 * x] & 0xff) | ((row[4 * x + 1] & 0xff) << 8) | ((row[4 * x + 2] & 0xff) << 16) | ((row[4 * x + 3] & 0xff) << 24));
						idx[x] = (channel(v, masks[0]) << 16) | (channel(v, masks[1]) << 8) | channel(v, masks[2]);
					}
				}
			}
			putRow(y, idx, palette, bilevel, grey);
			if (progress != null) progress.increment();
		}
		addCreatedRaster();
	}
	
	/** The 8 bit value of the bits of <code>mask</code> in v. */
	private static int channel(int v, int mask) {
		if (mask == 0) return 0;
		int shift = Integer.numberOfTrailingZeros(mask), bits = Integer.bitCount(mask);
		int c = (v & mask) >>> shift;
		// For mask 0x7c00 the shift is 10 and the width is 5 bits, so 31 scales to 31 * 255 / 31 =
		// 255; masks of 8 bits or more keep their top 8 bits.
		return (bits >= 8) ? (c >> (bits - 8)) : (c * 255 / ((1 << bits) - 1));
	}
	
	private void putRow(int y, int[] idx, int[] palette, boolean bilevel, boolean grey) {
		FISTraster raster = getCreatedRaster();
		int w = idx.length;
		if (bilevel) {
			short[] runs = new short[w + 3];
			int n = 0, run = 0;
			boolean black = false;
			for (int x = 0; x < w; x++) {
				// A pixel is black where its palette color is 0, which works for either palette
				// order.
				boolean b = (palette[idx[x]] & 0xffffff) == 0;
				if (b != black) { runs[n++] = (short) run; run = 0; black = b; }
				run++;
			}
			runs[n++] = (short) run;
			runs[n++] = -1;
			setLineRuns(y, runs, 0, n);
		}
		else if (grey) {
			byte[] g = new byte[w];
			// Each grey byte is the low 8 bits of the palette entry, which equal the other two
			// channels.
			for (int x = 0; x < w; x++) g[x] = (byte) palette[idx[x]];
			((StdByteFISTraster) raster).setPixels(0, y, w, 1, g, 0, 0);
		}
		else {
			int[] rgb = new int[w];
			for (int x = 0; x < w; x++) rgb[x] = (palette != null) ? palette[idx[x]] : idx[x];
			((StdIntFISTraster) raster).setPixels(0, y, w, 1, rgb, 0, 0);
		}
	}
	
	/** Decode RLE8 or RLE4 into the indexes of the rows, in file order (bottom-up). */
	private boolean readRle(int[] out, int width, int height, int bits) {
		int x = 0, y = 0;
		while (y < height) {
			// Each byte pair is a count and a value. A zero count is an escape: 0 ends the line, 1
			// ends the bitmap, 2 moves by a delta, and a larger value starts an absolute run of
			// that many pixels.
			int n = readC(), c = readC();
			if (c < 0) return false;
			if (n > 0) {
				for (int i = 0; i < n; i++, x++)
					if (x < width) out[y * width + x] = (bits == 8) ? c : ((i & 1) == 0 ? c >> 4 : c & 15);
			}
			else if (c == 0) { x = 0; y++; }
			else if (c == 1) return true;
			else if (c == 2) { x += readC(); y += readC(); }
			else {
				int v = 0;
				for (int i = 0; i < c; i++, x++) {
					if (bits == 8 || (i & 1) == 0) { v = readC(); if (v < 0) return false; }
					if (x < width && y < height) out[y * width + x] = (bits == 8) ? v : ((i & 1) == 0 ? v >> 4 : v & 15);
				}
				// Absolute runs are padded to an even byte count: an RLE4 run of 5 pixels uses 3
				// bytes, so one pad byte is read.
				int used = (bits == 8) ? c : (c + 1) / 2;
				if ((used & 1) != 0) readC();
			}
		}
		return true;
	}

}//END of CLASS
