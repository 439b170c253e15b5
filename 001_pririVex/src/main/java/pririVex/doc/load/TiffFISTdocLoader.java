/*
 * Reads a TIFF file's header to get the byte order, then walks the chain of image file directories
 * and collects each directory's offset once. Each directory is then loaded as a page.
 * readDirectory fills two tables keyed by tag id, and every later tag lookup goes through seekTag,
 * which either pushes the entry's inline bytes or positions at the values' offset. From the tags
 * it picks a bit, byte or int raster and reads each strip or tile through PackBits, LZW, Deflate,
 * CCITT or JPEG decoding. The itsTags and itsTagData tables are replaced for each directory, and
 * the PackBits state is reset for each segment.
 */
package pririVex.doc.load;

import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.decompress.CcittFISTdecompressor;
import pririVex.decompress.JpegFISTdecompressor;
import pririVex.decompress.TiffLzwFISTdecompressor;
import pririVex.decompress.ZlibFISTdecompressor;
import pririVex.doc.FISTdocImage;
import pririVex.doc.StdFISTdocViewPage;
import pririVex.imaging.FISTraster;
import pririVex.imaging.StdByteFISTraster;
import pririVex.imaging.StdIntFISTraster;

import java.util.Hashtable;
import java.util.Vector;

//=====================================================================================================
// CLASS:       TiffFISTdocLoader
/**
 * Loads TIFF files, one image part for each image file directory: bilevel images (uncompressed,
 * CCITT modified Huffman, group 3 and 4, PackBits, LZW, Deflate), grey, palette and RGB images of
 * 8 bits a sample (also 4 bit grey and palette; uncompressed, PackBits, LZW, Deflate with the
 * horizontal predictor, and JPEG with its tables), in strips or tiles. The tags of the extensions
 * given (TiffFISTdocLoadExtension) go to a slave of each for each page, whose annotations start
 * that page.
 */
public class TiffFISTdocLoader extends BaseBitRasterFISTdocLoader {

	//-----------------------------------------------------------------------------------------
	// INSTANCE VARIABLES
	private Vector		itsExtensions = null;
	private Hashtable	itsTags = null;			// tag id to TiffFISTdocLoaderPosWatch
	/**
	 * The four bytes are kept raw, in file byte order: they hold the values themselves when those
	 * fit, otherwise the file offset of the values.
	 */
	private Hashtable	itsTagData = null;		// tag id to its 4 value bytes
	// the image file directory being read
	private int			itsWidth, itsHeight, itsBits, itsSamples, itsCompression, itsPhotometric;
	/**
	 * Only predictor 2 has an effect, and only for 8 bit samples in readPixelSegment.
	 */
	private int			itsPredictor;
	/**
	 * True when tag 266 (FillOrder) is 2, meaning the bits of each byte are stored least
	 * significant first.
	 */
	private boolean		itsReverseBits;
	/**
	 * One packed 0xRRGGBB entry for each of the 1 << bits indexes; null unless photometric is 3.
	 */
	private int[]		itsPalette;
	/**
	 * word4 uses this to decode raw value bytes, which bypass the reader's own byte order.
	 */
	private boolean		itsBigEndianFile = true;
	// PackBits state
	private int			itsPackCount = 0;
	/**
	 * True for a replicated run of itsPackByte, false for a literal run whose bytes are read one
	 * by one.
	 */
	private boolean		itsPackRepeat = false;
	private int			itsPackByte = 0;


	//-----------------------------------------------------------------------------------------
	// CONSTRUCT
	public TiffFISTdocLoader() {}
	
	
	//-----------------------------------------------------------------------------------------
	// EXTENSIONS
	public boolean addExtension(Object extension) {
		if (!(extension instanceof TiffFISTdocLoadExtension)) return false;
		if (itsExtensions == null) itsExtensions = new Vector();
		itsExtensions.addElement(extension);
		usesViews();
		return true;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// FORMAT: "II*\0" or "MM\0*"
	protected boolean bufIsCompatible(byte[] buf, int off, int len) {
		// Eight bytes cover the byte order mark, the number 42 and the offset of the first
		// directory. The 42 is checked in the byte order the mark names.
		if (len < 8) return false;
		if (buf[off] == 'I' && buf[off + 1] == 'I' && buf[off + 2] == 42 && buf[off + 3] == 0) return true;
		return buf[off] == 'M' && buf[off + 1] == 'M' && buf[off + 2] == 0 && buf[off + 3] == 42;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// MAIN DOC LOAD
	protected void mainDocLoad(FISTpropsObj docProps) {
		itsBigEndianFile = readC() == 'M';
		setBigEndian(itsBigEndianFile);
		// Skips the second byte of the order mark; a bad magic number leaves the document without
		// pages and without an error.
		readC();
		if (readWord() != 42) return;
		docProps.addStringProp("File Format", "TIFF");
		setFileExt("TIF");
		
		//	the chain of directories, no directory twice
		Vector ifds = new Vector();
		int off = readDWord();
		// The chain ends at offset 0. A repeated offset also ends it, so a directory chain that
		// loops back on itself cannot load pages forever.
		while (off > 0 && !ifds.contains(new Integer(off))) {
			if (!position(off)) {
				addLoadError("TIFF TRUNCATED: directory at " + off);
				break;
			}
			int n = readWord();
			if (n <= 0) break;
			ifds.addElement(new Integer(off));
			// The next offset follows the 2 byte count and 12 bytes per entry. For example, 9
			// entries at offset 8 put it at 8 + 2 + 108 = 118.
			if (!position(off + 2 + 12 * n)) break;
			off = readDWord();
		}
		FISTprogress docProgress = getDocProgress();
		if (docProgress != null) docProgress.start(ifds.size());
		for (int i = 0; i < ifds.size(); i++) {
			loadPage(((Integer) ifds.elementAt(i)).intValue());
			if (docProgress != null) docProgress.increment();
			// A memory failure stops the load; the pages already added stay.
			if (getMemFailed()) break;
		}
	}
	
	
	//-----------------------------------------------------------------------------------------
	// DIRECTORY
	private boolean readDirectory(int off) {
		// New tables for each directory, so a tag of an earlier page never answers for this one.
		itsTags = new Hashtable();
		itsTagData = new Hashtable();
		if (!position(off)) return false;
		int n = readWord();
		for (int i = 0; i < n; i++) {
			TiffFISTdocLoaderPosWatch w = new TiffFISTdocLoaderPosWatch();
			w.itsId = readWord();
			w.itsType = readWord();
			w.itsCount = readDWord();
			byte[] v = new byte[4];
			if (readBytes(v, 0, 4) < 4) {
				addLoadError("TIFF TRUNCATED: directory entry " + i);
				return false;
			}
			// When an id appears twice, the later entry replaces the earlier one.
			Integer key = new Integer(w.itsId);
			itsTags.put(key, w);
			itsTagData.put(key, v);
		}
		return true;
	}
	
	/**
	 * Bytes per value for TIFF field types 1 to 12. Unknown types count as one byte, so their
	 * values are read as bytes.
	 */
	private static final int[] TYPE_SIZES = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
	
	private static int typeSize(int type) { return (type > 0 && type < TYPE_SIZES.length) ? TYPE_SIZES[type] : 1; }
	
	/** Position at the values of a tag; its count, or -1 if it is not there. */
	private int seekTag(int id) {
		Integer key = new Integer(id);
		TiffFISTdocLoaderPosWatch w = (TiffFISTdocLoaderPosWatch) itsTags.get(key);
		if (w == null) return -1;
		byte[] v = (byte[]) itsTagData.get(key);
		// Values of four bytes or fewer sit in the entry itself and are pushed as input for the
		// reads that follow. For example, two SHORTs take 2 x 2 = 4 bytes and stay inline.
		int size = typeSize(w.itsType) * w.itsCount;
		if (size <= 4) {
			for (int i = 0; i < size; i++) pushByte(v[i]);
		}
		else {
			int pos = word4(v);
			if (!position(pos)) return -1;
		}
		return w.itsCount;
	}
	
	private int word4(byte[] v) {
		int a = v[0] & 0xff, b = v[1] & 0xff, c = v[2] & 0xff, d = v[3] & 0xff;
		return itsBigEndianFile ? ((a << 24) | (b << 16) | (c << 8) | d) : ((d << 24) | (c << 16) | (b << 8) | a);
	}
	
	/** The values of a tag as ints (rationals as their numerator, then denominator), or null. */
	private int[] getTag(int id) {
		TiffFISTdocLoaderPosWatch w = (TiffFISTdocLoaderPosWatch) itsTags.get(new Integer(id));
		int n = seekTag(id);
		if (n < 0) return null;
		// Rationals (types 5 and 10) are two LONGs each, so a count of 1 yields two ints:
		// numerator then denominator.
		boolean rational = (w.itsType == 5 || w.itsType == 10);
		int[] ret = new int[rational ? 2 * n : n];
		for (int i = 0; i < ret.length; i++) {
			switch (w.itsType) {
			// SHORT and SSHORT are read as words; LONG, SLONG and the rationals as double words;
			// every other type one byte per value.
			case 3: case 8: ret[i] = readWord(); break;
			case 4: case 9: case 5: case 10: ret[i] = readDWord(); break;
			default: ret[i] = readC(); break;
			}
		}
		return ret;
	}
	
	private int getTag(int id, int def) {
		int[] v = getTag(id);
		return (v != null && v.length > 0) ? v[0] : def;
	}
	
	private double getRational(int id) {
		int[] v = getTag(id);
		// Both halves are taken as unsigned 32 bit values. 300/1 gives 300.0, and a zero
		// denominator or a missing tag gives 0.0.
		return (v != null && v.length >= 2 && v[1] != 0) ? ((v[0] & 0xffffffffL) / (double) (v[1] & 0xffffffffL)) : 0.0;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// LOAD PAGE
	private void loadPage(int ifdOff) {
		if (!readDirectory(ifdOff)) return;
		// Tags 256 and 257 give the width and length. 258 gives the first sample's bits, 277 the
		// samples per pixel, 259 the compression (1, none, by default), 262 the photometric
		// interpretation (RGB for three or more samples, otherwise white is zero), 317 the
		// predictor and 266 the fill order.
		itsWidth = getTag(256, 0);
		itsHeight = getTag(257, 0);
		int[] bps = getTag(258);
		itsBits = (bps != null && bps.length > 0) ? bps[0] : 1;
		itsSamples = getTag(277, 1);
		itsCompression = getTag(259, 1);
		itsPhotometric = getTag(262, (itsSamples >= 3) ? 2 : 0);
		itsPredictor = getTag(317, 1);
		itsReverseBits = getTag(266, 1) == 2;
		if (itsWidth <= 0 || itsHeight <= 0) {
			addLoadError("TIFF BAD IMAGE SIZE");
			return;
		}
		// Tag 284 (PlanarConfiguration) must be 1, interleaved samples, whenever a pixel has more
		// than one sample.
		if (getTag(284, 1) != 1 && itsSamples > 1) {
			addLoadError("UNSUPPORTED TIFF PLANAR CONFIGURATION");
			return;
		}
		
		//	resolution: the larger DPI, with the pixel aspect ratio
		double xres = getRational(282), yres = getRational(283);
		int unit = getTag(296, 2);
		// Tag 296 unit 3 is centimetres; the factor 2.54 turns pixels per centimetre into pixels
		// per inch. Unit 1 (no unit) leaves the DPI unset.
		if (unit == 3) { xres *= 2.54; yres *= 2.54; }
		if (unit != 1 && (xres > 0.0 || yres > 0.0)) {
			setRasterDPI(Math.max(xres, yres));
			// For example, 200 by 100 DPI sets a raster DPI of 200 and an aspect ratio of 0.5.
			if (xres > 0.0 && yres > 0.0 && xres != yres) setRasterPixelAspectRatio(yres / xres);
		}
		
		//	palette: 16 bit red, green, blue tables
		itsPalette = null;
		if (itsPhotometric == 3) {
			int[] map = getTag(320);
			// For example, 4 bits give 16 entries and need 48 colormap values. Each 16 bit value
			// keeps its high byte, so 0xFFFF becomes 0xFF.
			int n = 1 << itsBits;
			if (map == null || map.length < 3 * n) {
				addLoadError("TIFF MISSING COLORMAP");
				return;
			}
			itsPalette = new int[n];
			for (int i = 0; i < n; i++)
				itsPalette[i] = ((map[i] >> 8) << 16) | ((map[n + i] >> 8) << 8) | (map[2 * n + i] >> 8);
		}
		
		//	segments: strips or tiles
		int segW = itsWidth, segH = getTag(278, itsHeight);
		int[] offsets = getTag(273), counts = getTag(279);
		// Without strip offsets, the tile tags are used: 322 and 323 for the tile size, 324 and
		// 325 for the offsets and byte counts.
		if (offsets == null) {
			segW = getTag(322, 0);
			segH = getTag(323, 0);
			offsets = getTag(324);
			counts = getTag(325);
		}
		if (offsets == null || segW <= 0 || segH <= 0) {
			addLoadError("TIFF MISSING IMAGE DATA");
			return;
		}
		// Rows per strip larger than the image are clamped, so a single strip reads only the
		// image's rows.
		if (segH > itsHeight && segW == itsWidth) segH = itsHeight;
		byte[] jpegTables = null;
		if (itsCompression == 7) {
			// JPEGTables (tag 347) are read in full after seekTag positions at them; four bytes or
			// fewer are not used as tables.
			int n = seekTag(347);
			if (n > 4) {
				jpegTables = new byte[n];
				readBytes(jpegTables, 0, n);
			}
		}
		// Extension tags are read while this page's directory is current, before any image data
		// moves the read position.
		Vector extAnnots = readExtensionTags();
		
		// Bilevel means one 1 bit sample with photometric 0 or 1. Those images are decoded to
		// runs; every other image is decoded to byte or int pixels.
		boolean bilevel = itsBits == 1 && itsSamples == 1 && itsPhotometric <= 1;
		if (bilevel && segW < itsWidth) createBitRaster(itsWidth, itsHeight, 0);
		else if (bilevel) createBitRaster(itsWidth, itsHeight);
		else if (itsCompression == 7) {
			if (itsSamples == 1) createByteRaster(100, itsWidth, itsHeight);
			else createIntRaster((itsPhotometric == 6) ? 3 : 1, itsWidth, itsHeight);
		}
		else if (itsPhotometric <= 1 && itsSamples == 1 && (itsBits == 8 || itsBits == 4)) createByteRaster(100, itsWidth, itsHeight);
		else if ((itsPhotometric == 3 && itsBits <= 8) || (itsPhotometric == 2 && itsBits == 8 && itsSamples >= 3)) createIntRaster(1, itsWidth, itsHeight);
		else {
			addLoadError("UNSUPPORTED TIFF IMAGE: bits=" + itsBits + " samples=" + itsSamples + " photometric=" + itsPhotometric);
			return;
		}
		if (!hasCreatedRaster() || getMemFailed()) return;
		
		FISTprogress pageProgress = getPageProgress();
		if (pageProgress != null) pageProgress.start(itsHeight);
		// Segments per row of the image, rounded up. With a width of 32 and tiles of 16 there are
		// 2, so tile s = 3 starts at x0 = 16, y0 = 16. Strips always give 1.
		int across = (itsWidth + segW - 1) / segW;
		for (int s = 0; s < offsets.length; s++) {
			int x0 = (s % across) * segW, y0 = (s / across) * segH;
			if (y0 >= itsHeight) break;
			// A missing byte count gives -1, and then no read limit is set.
			int count = (counts != null && s < counts.length) ? counts[s] : -1;
			if (!position(offsets[s])) {
				addLoadError("TIFF TRUNCATED: strip " + s + " at " + offsets[s]);
				break;
			}
			if (count > 0) setMaxRead(count);
			boolean ok;
			if (itsCompression == 7) ok = readJpegSegment(x0, y0, jpegTables, count);
			else if (bilevel) ok = readBitSegment(x0, y0, segW, Math.min(segH, itsHeight - y0), pageProgress);
			else ok = readPixelSegment(x0, y0, segW, segH, pageProgress);
			// The decompressor goes after each segment, so every strip or tile starts a fresh
			// compressed stream.
			removeDecompressor();
			finishMaxRead(false);
			// The first failing segment ends the reading, but the raster is still added with the
			// rows read so far.
			if (!ok) break;
		}
		FISTdocImage image = addCreatedRaster();
		// With extensions, the image is also put on a view page, which receives the annotations
		// the slaves produced from this page's tags.
		if (itsExtensions != null && image != null) {
			StdFISTdocViewPage page = new StdFISTdocViewPage();
			page.addPagePart(image, null);
			addPage(page);
			addLoadedAnnots(page, extAnnots);
		}
	}
	
	
	//-----------------------------------------------------------------------------------------
	// EXTENSION TAGS: the data of each supported tag to a slave of its extension
	private Vector readExtensionTags() {
		if (itsExtensions == null) return null;
		Vector annots = new Vector();
		for (int e = 0; e < itsExtensions.size(); e++) {
			// A new slave per extension and page keeps tag data from one page apart from the next.
			TiffFISTdocLoadExtension slave = ((TiffFISTdocLoadExtension) itsExtensions.elementAt(e)).makeSlave();
			int[] ids = (slave != null) ? slave.getSupportedTagIds() : null;
			for (int i = 0; ids != null && i < ids.length; i++) {
				TiffFISTdocLoaderPosWatch w = (TiffFISTdocLoaderPosWatch) itsTags.get(new Integer(ids[i]));
				if (w == null) continue;
				// The tag's size in bytes; the raw bytes go to the slave in file byte order,
				// without decoding.
				int size = typeSize(w.itsType) * w.itsCount;
				if (seekTag(ids[i]) < 0) continue;
				byte[] data = new byte[size];
				readBytes(data, 0, size);
				slave.processExtTagData(ids[i], data);
			}
			Vector v = (slave != null) ? slave.getAnnotations() : null;
			for (int i = 0; v != null && i < v.size(); i++) annots.addElement(v.elementAt(i));
		}
		return annots;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// BYTES: through PackBits, or the decompressor of the segment
	private void startSegment() {
		// The PackBits count is reset so no run carries over between segments. LZW (5) and the two
		// Deflate codes (8 and 32946) get a decompressor; every other code is read raw here.
		itsPackCount = 0;
		switch (itsCompression) {
		case 5: attachDecompressor(new TiffLzwFISTdecompressor()); break;
		case 8: case 32946: attachDecompressor(new ZlibFISTdecompressor()); break;
		default: break;
		}
	}
	
	private int segC() {
		if (itsCompression != 32773) return readC();
		// A header n below 128 copies the next n + 1 bytes; n above 128 repeats the next byte 257
		// - n times; 128 is skipped. For example, 0xFE followed by 0xAA yields three 0xAA bytes.
		while (itsPackCount == 0) {
			int n = readC();
			if (n < 0) return -1;
			if (n < 128) { itsPackCount = n + 1; itsPackRepeat = false; }
			else if (n > 128) { itsPackCount = 257 - n; itsPackRepeat = true; itsPackByte = readC(); }
		}
		itsPackCount--;
		return itsPackRepeat ? itsPackByte : readC();
	}
	
	private boolean readRow(byte[] row) {
		for (int i = 0; i < row.length; i++) {
			int c = segC();
			if (c < 0) return false;
			row[i] = (byte) c;
		}
		return true;
	}
	
	private static byte reverse(byte b) {
		// Integer.reverse reverses all 32 bits, which leaves the byte in the top 8; the shift by
		// 24 brings it back down, so 0x01 becomes 0x80.
		return (byte) (Integer.reverse(b & 0xff) >>> 24);
	}
	
	
	//-----------------------------------------------------------------------------------------
	// BILEVEL SEGMENT
	private boolean readBitSegment(int x0, int y0, int segW, int rows, FISTprogress progress) {
		if (itsCompression >= 2 && itsCompression <= 4) {
			// Compression 2 (modified Huffman, rows byte aligned) and 3 are decoded as group 3; 4
			// is decoded as group 4. The decoder always gets the full image width.
			CcittFISTdecompressor decomp = new CcittFISTdecompressor((itsCompression == 4) ? 4 : 3, itsReverseBits, itsWidth);
			if (itsCompression == 2) decomp.setEncodedByteAlign(true);
			if (itsCompression == 3) {
				// Tag 292 (T4Options): bit 0 marks two dimensional coding, and bit 2 marks fill
				// bits that byte align each line.
				int opts = getTag(292, 0);
				if ((opts & 1) != 0) decomp.setK(1);
				if ((opts & 4) != 0) decomp.setEncodedByteAlign(true);
			}
			decomp.setRows(rows);
			attachDecompressor(decomp);
			int n = readRasterLines(y0, rows, 1, progress);
			if (n < rows) addLoadError("TIFF CCITT DATA ENDS AT LINE " + (y0 + n));
			return n == rows;
		}
		if (itsCompression != 1 && itsCompression != 5 && itsCompression != 8 && itsCompression != 32946 && itsCompression != 32773) {
			addLoadError("UNSUPPORTED TIFF COMPRESSION " + itsCompression);
			return false;
		}
		startSegment();
		// Rows are padded to whole bytes: a width of 17 takes 3 bytes.
		byte[] row = new byte[(segW + 7) >> 3];
		// The runs alternate white and black, starting with white and ending with -1. The width
		// plus 3 leaves room for one run per pixel, an opening empty white run, the last run and
		// the terminator.
		short[] runs = new short[itsWidth + 3];
		for (int y = y0; y < y0 + rows; y++) {
			if (!readRow(row)) {
				addLoadError("TIFF DATA ENDS AT LINE " + y);
				return false;
			}
			// The first run starts at x0, so a tile at x0 = 16 that is all black gives the runs
			// 16, 16, -1.
			int n = 0, run = x0;
			boolean black = false;
			for (int x = 0; x < Math.min(segW, itsWidth - x0); x++) {
				int b = itsReverseBits ? reverse(row[x >> 3]) : row[x >> 3];
				// A set bit is black, except with photometric 1 (black is zero), where a set bit
				// is white.
				boolean bit = (((b >> (7 - (x & 7))) & 1) != 0) != (itsPhotometric == 1);
				// Because the first run is white, a row starting with black first stores an empty
				// white run of 0.
				if (bit != black) { runs[n++] = (short) run; run = 0; black = bit; }
				run++;
			}
			runs[n++] = (short) run;
			runs[n++] = -1;
			setLineRuns(y, runs, 0, n);
			// Only segments in the first column count progress, so tiled images step once per
			// image row.
			if (progress != null && x0 == 0) progress.increment();
		}
		return true;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// PIXEL SEGMENT: grey, palette or RGB rows of a strip or tile
	private boolean readPixelSegment(int x0, int y0, int segW, int segH, FISTprogress progress) {
		if (itsCompression != 1 && itsCompression != 5 && itsCompression != 8 && itsCompression != 32946 && itsCompression != 32773) {
			addLoadError("UNSUPPORTED TIFF COMPRESSION " + itsCompression);
			return false;
		}
		startSegment();
		FISTraster raster = getCreatedRaster();
		// Only RGB rows interleave several samples; grey and palette rows have one sample per
		// pixel.
		int spp = (itsPhotometric == 2) ? itsSamples : 1;
		// Row bytes round up: 24 RGB pixels of 8 bits take 72 bytes, and 5 pixels of 4 bits take
		// 3.
		byte[] row = new byte[(segW * spp * itsBits + 7) >> 3];
		int w = Math.min(segW, itsWidth - x0);
		byte[] grey = new byte[segW];
		int[] rgb = new int[segW];
		for (int j = 0; j < segH; j++) {
			int y = y0 + j;
			// Data that ends below the image's last row is not an error. Ending inside the image
			// logs the line and fails the segment.
			if (!readRow(row)) {
				if (y < itsHeight) addLoadError("TIFF DATA ENDS AT LINE " + y);
				return y >= itsHeight;
			}
			if (y >= itsHeight) continue;
			// The horizontal predictor adds the same sample of the previous pixel, wrapping modulo
			// 256: stored 10, 5, 5 become 10, 15, 20.
			if (itsPredictor == 2 && itsBits == 8)
				for (int i = spp; i < segW * spp; i++) row[i] = (byte) (row[i] + row[i - spp]);
			for (int x = 0; x < w; x++) {
				int v;
				if (itsBits == 8) v = row[x * spp] & 0xff;
				else {
					int bit = x * itsBits;
					// For 4 bits at x = 3, bit = 12 selects byte 1 with a shift of 8 - 4 - 4 = 0,
					// which gives the low nibble.
					v = ((row[bit >> 3] & 0xff) >> (8 - itsBits - (bit & 7))) & ((1 << itsBits) - 1);
				}
				// An index past the palette takes its last entry.
				if (itsPalette != null) rgb[x] = itsPalette[Math.min(v, itsPalette.length - 1)];
				else if (spp >= 3) rgb[x] = (v << 16) | ((row[x * spp + 1] & 0xff) << 8) | (row[x * spp + 2] & 0xff);
				else {
					// Multiplying by 17 spreads 4 bit grey over 0 to 255 (15 becomes 255).
					// Photometric 0 (white is zero) is inverted.
					if (itsBits == 4) v = v * 17;
					grey[x] = (byte) ((itsPhotometric == 0) ? 255 - v : v);
				}
			}
			if (raster instanceof StdByteFISTraster) ((StdByteFISTraster) raster).setPixels(x0, y, w, 1, grey, 0, 0);
			else if (raster instanceof StdIntFISTraster) ((StdIntFISTraster) raster).setPixels(x0, y, w, 1, rgb, 0, 0);
			if (progress != null && x0 == 0) progress.increment();
		}
		return true;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// JPEG SEGMENT: the tables (without their end) in front of the data (without its start)
	private boolean readJpegSegment(int x0, int y0, byte[] tables, int count) {
		if (tables != null) {
			// For example, a segment of 1000 bytes with 300 bytes of tables gives a read limit of
			// 998 + 298 = 1296 bytes.
			if (readC() != 0xff || readC() != 0xd8) {
				addLoadError("TIFF BAD JPEG DATA");
				return false;
			}
			for (int i = 0; i < tables.length - 2; i++) pushByte(tables[i]);
			if (count > 0) setMaxRead(count - 2 + tables.length - 2);
		}
		JpegFISTdecompressor decomp = new JpegFISTdecompressor();
		attachDecompressor(decomp);
		if (!decomp.readHeader()) {
			addLoadError("TIFF BAD JPEG DATA");
			return false;
		}
		readRasterBlocks(x0, y0);
		return true;
	}

}//END of CLASS
