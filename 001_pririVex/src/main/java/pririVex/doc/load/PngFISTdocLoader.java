/*
 * Reads a PNG chunk by chunk in mainDocLoad, keeping the header, palette, palette alphas and DPI,
 * and turns the first IDAT after IHDR into a raster through readImage. The pixels are pulled
 * through a zlib decompressor over the IDAT data. When expandMaxRead meets a chunk that is not
 * IDAT, it leaves that chunk's length and type in itsPendingLength and itsPendingType, and the
 * main loop takes them up instead of reading a new header. An IDAT seen before a valid IHDR is
 * skipped.
 */
package pririVex.doc.load;

import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.decompress.ZlibFISTdecompressor;
import pririVex.imaging.FISTraster;
import pririVex.imaging.StdByteFISTraster;
import pririVex.imaging.StdIntFISTraster;

//=====================================================================================================
// CLASS:       PngFISTdocLoader
/**
 * Loads PNG images: grey, RGB, palette, grey and RGB with alpha (laid on white), 1 to 16 bits a
 * sample, plain or Adam7 interlaced. The IDAT chunks are read as one zlib stream: when one ends,
 * expandMaxRead() steps over its CRC to the next. Grey images become byte rasters, the others
 * RGB rasters, with the DPI of the pHYs chunk.
 */
public class PngFISTdocLoader extends BaseRasterFISTdocLoader {

	/**
	 * Each pass as x start, y start, x step, y step, used as a[0]..a[3] in readImage.
	 */
	private static final int[][] ADAM7 = {
		{0, 0, 8, 8}, {4, 0, 8, 8}, {0, 4, 4, 8}, {2, 0, 4, 4}, {0, 2, 2, 4}, {1, 0, 2, 2}, {0, 1, 1, 2} };
	
	private boolean	itsInIDAT = false;		// reading IDAT data: expandMaxRead goes on to the next
	private int		itsPendingType = 0;		// type of the chunk after the last IDAT
	/**
	 * -1 when no chunk header is waiting for the main loop.
	 */
	private int		itsPendingLength = -1;
	private int		itsWidth, itsHeight, itsDepth, itsColorType, itsInterlace;
	private int[]	itsPalette = null;
	private int[]	itsAlphas = null;


	public PngFISTdocLoader() {}
	
	protected boolean bufIsCompatible(byte[] buf, int off, int len) {
		return len >= 8 && (buf[off] & 0xff) == 0x89 && buf[off + 1] == 'P' && buf[off + 2] == 'N' && buf[off + 3] == 'G'
			&& buf[off + 4] == 13 && buf[off + 5] == 10 && buf[off + 6] == 26 && buf[off + 7] == 10;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// EXPAND MAX READ: the data of the next IDAT chunk
	protected void expandMaxRead() {
		if (!itsInIDAT) return;
		// Lifts the limit so the raw reads reach past this chunk's CRC, which the first rawDWord
		// drops, to the next chunk's length and type.
		setMaxRead(-1);
		rawDWord();
		int len = rawDWord(), type = rawDWord();
		if (type == 0x49444154 && len >= 0) setMaxRead(len);
		else {
			// Any other chunk ends the image data: setMaxRead(0) lets no more be read, and its
			// header is handed back to mainDocLoad.
			itsInIDAT = false;
			itsPendingType = type;
			itsPendingLength = len;
			setMaxRead(0);
		}
	}
	
	
	/** 32 bits of the input itself, not of the decompressor reading it. */
	private int rawDWord() {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			int c = readRawC();
			if (c < 0) return -1;
			v = (v << 8) | c;
		}
		return v;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// MAIN DOC LOAD
	protected void mainDocLoad(FISTpropsObj docProps) {
		setBigEndian(true);
		skipBytes(8);
		docProps.addStringProp("File Format", "PNG");
		setFileExt("PNG");
		FISTprogress docProgress = getDocProgress();
		if (docProgress != null) docProgress.start(1);
		boolean header = false, done = false;
		while (!done) {
			int len, type;
			// Takes up a header already read by expandMaxRead, so it is not read twice.
			if (itsPendingLength >= 0) {
				len = itsPendingLength;
				type = itsPendingType;
				itsPendingLength = -1;
			}
			else {
				len = readDWord();
				type = readDWord();
			}
			if (len < 0 || type == -1) {
				addLoadError("PNG TRUNCATED");
				break;
			}
			switch (type) {
			case 0x49484452:		// IHDR
				itsWidth = readDWord();
				itsHeight = readDWord();
				itsDepth = readC();
				itsColorType = readC();
				readC();
				readC();
				itsInterlace = readC();
				// The compression and filter method bytes are ignored; skips any IHDR bytes past
				// 13 plus the 4 byte CRC.
				skipBytes(len - 13 + 4);
				header = itsWidth > 0 && itsHeight > 0;
				if (!header) {
					addLoadError("PNG BAD HEADER");
					return;
				}
				break;
			case 0x504c5445:		// PLTE
				itsPalette = new int[len / 3];
				for (int i = 0; i < itsPalette.length; i++) itsPalette[i] = read24Word();
				skipBytes(len - 3 * itsPalette.length + 4);
				break;
			case 0x74524e53:		// tRNS of a palette
				if (itsColorType == 3) {
					itsAlphas = new int[len];
					for (int i = 0; i < len; i++) itsAlphas[i] = readC();
					skipBytes(4);
				}
				else skipBytes(len + 4);
				break;
			case 0x70485973: {		// pHYs
				int x = readDWord(), y = readDWord(), unit = readC();
				skipBytes(len - 9 + 4);
				if (unit == 1 && x > 0 && y > 0) {
					// Unit 1 is pixels per metre, so 2835 gives 2835 × 0.0254 ≈ 72 DPI; the higher
					// axis sets the DPI and the ratio the pixel aspect.
					double xdpi = x * 0.0254, ydpi = y * 0.0254;
					setRasterDPI(Math.max(xdpi, ydpi));
					if (x != y) setRasterPixelAspectRatio(ydpi / xdpi);
				}
				break;
			}
			case 0x49444154:		// IDAT: all of them make the image, read once
				if (!header) {
					skipBytes(len + 4);
					break;
				}
				// Clearing the flag makes any later IDAT run skip, so the image is read once.
				header = false;
				itsInIDAT = true;
				setMaxRead(len);
				readImage();
				itsInIDAT = false;
				removeDecompressor();
				finishMaxRead(true);
				// The CRC of the last IDAT is still unread only when expandMaxRead did not step on
				// to a following chunk.
				if (itsPendingLength < 0) skipBytes(4);
				addCreatedRaster();
				break;
			case 0x49454e44:		// IEND
				done = true;
				break;
			default:
				// A short skip means the input ended inside this chunk.
				if (skipBytes(len + 4) < len + 4) {
					addLoadError("PNG TRUNCATED");
					done = true;
				}
				break;
			}
		}
		if (docProgress != null) docProgress.increment();
	}
	
	//-----------------------------------------------------------------------------------------
	// IMAGE: the filtered rows of the zlib stream
	private void readImage() {
		boolean grey = (itsColorType == 0);
		if (grey) createByteRaster(100, itsWidth, itsHeight);
		else createIntRaster(1, itsWidth, itsHeight);
		if (!hasCreatedRaster() || getMemFailed()) return;
		attachDecompressor(new ZlibFISTdecompressor());
		// Colour types 2, 4 and 6 carry 3, 2 and 4 samples; grey and palette carry 1.
		int channels = (itsColorType == 2) ? 3 : (itsColorType == 4) ? 2 : (itsColorType == 6) ? 4 : 1;
		// Bytes a whole pixel takes for the filters, at least 1: 16-bit RGB gives 6, 1-bit grey
		// gives 0 and so 1.
		int bpp = Math.max(1, channels * itsDepth / 8);
		FISTprogress progress = getPageProgress();
		if (progress != null) progress.start(itsHeight);
		int passes = (itsInterlace == 1) ? 7 : 1;
		for (int p = 0; p < passes; p++) {
			int[] a = (itsInterlace == 1) ? ADAM7[p] : new int[] {0, 0, 1, 1};
			// Pixels of the pass rounded up: width 10 with x start 0 and step 8 gives (10 + 7) / 8
			// = 2, columns 0 and 8.
			int pw = (itsWidth - a[0] + a[2] - 1) / a[2], ph = (itsHeight - a[1] + a[3] - 1) / a[3];
			// A small image leaves some passes empty.
			if (pw <= 0 || ph <= 0) continue;
			int rowLen = (pw * channels * itsDepth + 7) / 8;
			// prev starts as zeros for each pass, as the filters take the row above the first to
			// be zero.
			byte[] prev = new byte[rowLen], row = new byte[rowLen];
			for (int j = 0; j < ph; j++) {
				int filter = readC();
				if (filter < 0 || readBytes(row, 0, rowLen) < rowLen) {
					addLoadError("PNG DATA ENDS AT LINE " + (a[1] + j * a[3]));
					return;
				}
				unfilter(filter, row, prev, bpp);
				putRow(row, a[1] + j * a[3], a[0], a[2], pw, channels);
				byte[] t = prev; prev = row; row = t;
				// Progress counts rows only when not interlaced, matching start(itsHeight).
				if (progress != null && passes == 1) progress.increment();
			}
		}
	}
	
	private static void unfilter(int filter, byte[] row, byte[] prev, int bpp) {
		for (int i = 0; i < row.length; i++) {
			// a is the byte one pixel left, b the byte above, c above-left, with 0 past the left
			// edge.
			int a = (i >= bpp) ? row[i - bpp] & 0xff : 0, b = prev[i] & 0xff, c = (i >= bpp) ? prev[i - bpp] & 0xff : 0;
			int pred;
			switch (filter) {
			case 1: pred = a; break;
			case 2: pred = b; break;
			case 3: pred = (a + b) >> 1; break;
			case 4: {
				int p = a + b - c, pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
				pred = (pa <= pb && pa <= pc) ? a : (pb <= pc) ? b : c;
				break;
			}
			// Filter 0 and unknown types add nothing.
			default: pred = 0; break;
			}
			// The sum wraps modulo 256 through the byte cast.
			row[i] = (byte) (row[i] + pred);
		}
	}
	
	/** Sample i of a row, scaled to 8 bits. */
	private int sample(byte[] row, int i) {
		if (itsDepth == 8) return row[i] & 0xff;
		// 16-bit samples keep their high byte.
		if (itsDepth == 16) return row[2 * i] & 0xff;
		int bit = i * itsDepth;
		// For depth 2 and i = 5: bit 10, byte 1, shift 8 − 2 − 2 = 4, mask 3.
		int v = ((row[bit >> 3] & 0xff) >> (8 - itsDepth - (bit & 7))) & ((1 << itsDepth) - 1);
		// Palette indices stay raw; grey levels stretch to 255, so 15 at depth 4 gives 255.
		return (itsColorType == 3) ? v : v * 255 / ((1 << itsDepth) - 1);
	}
	
	/**
	 * Lays the value on white: alpha 255 keeps c, alpha 0 gives 255, and c = 0 with alpha 128
	 * gives 127.
	 */
	private static int blend(int c, int alpha) { return (c * alpha + 255 * (255 - alpha)) / 255; }
	
	private void putRow(byte[] row, int y, int x0, int dx, int n, int channels) {
		FISTraster raster = getCreatedRaster();
		if (raster instanceof StdByteFISTraster) {
			byte[] g = new byte[1];
			for (int i = 0; i < n; i++) {
				g[0] = (byte) sample(row, i);
				((StdByteFISTraster) raster).setPixels(x0 + i * dx, y, 1, 1, g, 0, 0);
			}
			return;
		}
		StdIntFISTraster ras = (StdIntFISTraster) raster;
		for (int i = 0; i < n; i++) {
			int rgb;
			switch (itsColorType) {
			case 3: {
				int v = sample(row, i);
				// An index without a palette entry is black.
				rgb = (itsPalette != null && v < itsPalette.length) ? itsPalette[v] : 0;
				if (itsAlphas != null && v < itsAlphas.length) {
					int al = itsAlphas[v];
					rgb = (blend(rgb >> 16 & 0xff, al) << 16) | (blend(rgb >> 8 & 0xff, al) << 8) | blend(rgb & 0xff, al);
				}
				break;
			}
			case 4: {
				// Grey with alpha: sample 2i is the level, 2i + 1 its alpha.
				int v = blend(sample(row, 2 * i), sample(row, 2 * i + 1));
				rgb = (v << 16) | (v << 8) | v;
				break;
			}
			default: {
				// Types 2 and 6; only 6 has the fourth, alpha, sample.
				int r = sample(row, channels * i), g = sample(row, channels * i + 1), b = sample(row, channels * i + 2);
				if (channels == 4) {
					int al = sample(row, 4 * i + 3);
					r = blend(r, al); g = blend(g, al); b = blend(b, al);
				}
				rgb = (r << 16) | (g << 8) | b;
				break;
			}
			}
			ras.setPixel(x0 + i * dx, y, rgb);
		}
	}

}//END of CLASS
