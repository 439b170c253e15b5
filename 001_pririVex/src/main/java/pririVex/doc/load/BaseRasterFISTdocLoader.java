package pririVex.doc.load;

import pririVex.ByteFISTreader;
import pririVex.FISTprogress;
import pririVex.decompress.BlockFISTdecompressor;
import pririVex.decompress.DCTBlockFISTdecompSink;
import pririVex.decompress.FISTdecompressor;
import pririVex.decompress.RLEBitFISTdecompSink;
import pririVex.decompress.RLEBitFISTdecompressor;
import pririVex.doc.FISTdocImage;
import pririVex.imaging.FISTraster;
import pririVex.imaging.StdBitFISTraster;
import pririVex.imaging.StdByteFISTraster;
import pririVex.imaging.StdIntFISTraster;
import pririVex.imaging.StdRLEBitFISTraster;

//=====================================================================================================
// CLASS:       BaseRasterFISTdocLoader
/**
 * Base of the loaders of raster images. The loader creates a raster, reads its lines or blocks,
 * plain or through an attached decompressor (which then also serves readC()), and adds it to the
 * document as an image part with the DPI and pixel aspect ratio found.
 */
public abstract class BaseRasterFISTdocLoader extends BaseFISTdocLoader {

	//-----------------------------------------------------------------------------------------
	// INSTANCE VARIABLES
	private FISTdecompressor	itsDecomp = null;
	private FISTraster			itsRaster = null;
	private double				itsRasterDPI = 0.0;
	private double				itsRasterPixelAspectRatio = 0.0;
	
	/** The compressed bytes a decompressor reads: the input, before decompression. */
	private final ByteFISTreader itsRawReader = new ByteFISTreader() {
		// Reads readRawC(), never readC(), so an attached decompressor takes the compressed bytes
		// and never its own output.
		public int readByte() { return readRawC(); }
	};


	//-----------------------------------------------------------------------------------------
	// CONSTRUCT
	protected BaseRasterFISTdocLoader() {}
	
	protected BaseRasterFISTdocLoader(BaseFISTdocLoader toInheritFrom) {
		super(toInheritFrom);
	}


	//=========================================================================================
	// DECOMPRESSOR
	/** Read the input through <code>decomp</code> until it is removed. */
	protected void attachDecompressor(FISTdecompressor decomp) {
		// Any earlier decompressor is released first, so attaching null only removes the current
		// one.
		removeDecompressor();
		if (decomp == null) return;
		// The reference taken here is released by removeDecompressor().
		ref(decomp);
		decomp.setSource(itsRawReader);
		itsDecomp = decomp;
	}
	
	protected FISTdecompressor getDecompressor() { return itsDecomp; }
	
	protected void removeDecompressor() {
		FISTdecompressor decomp = itsDecomp;
		// The field is cleared before the release, so readC() reads raw bytes from here on.
		itsDecomp = null;
		deref(decomp);
	}
	
	/** Next byte, decompressed if a decompressor is attached. */
	protected int readC() {
		FISTdecompressor decomp = itsDecomp;
		return (decomp != null) ? decomp.readByte() : readRawC();
	}


	//=========================================================================================
	// RASTER
	protected void setCreatedRaster(FISTraster raster) {
		itsRaster = raster;
		// A raster whose memory failed marks the whole load as failed, but it stays the created
		// raster.
		if (raster != null && raster.getMemoryFailed()) setMemFailed();
	}
	
	protected FISTraster getCreatedRaster() { return itsRaster; }
	protected boolean hasCreatedRaster() { return itsRaster != null; }
	
	/** A bilevel raster, white with black. */
	protected void createBitRaster(int width, int height) {
		setCreatedRaster(new StdRLEBitFISTraster(width, height, getMemPolicy()));
	}
	
	/** A bilevel raster, white with the RGB color <code>rgb</code>. */
	protected void createBitRaster(int width, int height, int rgb) {
		setCreatedRaster(new StdBitFISTraster(1, width, height, 0xffffff, rgb, getMemPolicy()));
	}
	
	protected void createByteRaster(int format, int width, int height) {
		setCreatedRaster(new StdByteFISTraster(format, width, height, getMemPolicy()));
	}
	
	protected void createIntRaster(int format, int width, int height) {
		setCreatedRaster(new StdIntFISTraster(format, width, height, getMemPolicy()));
	}
	
	protected void setRasterDPI(double dpi) { itsRasterDPI = dpi; }
	/** Height over width of a pixel. */
	protected void setRasterPixelAspectRatio(double ratio) { itsRasterPixelAspectRatio = ratio; }
	
	/** Add the created raster to the document as an image part; null if there is none. */
	protected FISTdocImage addCreatedRaster() {
		FISTraster raster = itsRaster;
		if (raster == null) return null;
		// Raster, DPI and ratio are all reset, so a second call returns null and the next raster
		// starts without the old values.
		itsRaster = null;
		double dpi = itsRasterDPI, par = itsRasterPixelAspectRatio;
		itsRasterDPI = 0.0;
		itsRasterPixelAspectRatio = 0.0;
		// A DPI of zero or less leaves the raster's own; only the four standard raster types take
		// it.
		if (dpi > 0.0) {
			if (raster instanceof StdRLEBitFISTraster) ((StdRLEBitFISTraster) raster).setDPI(dpi);
			else if (raster instanceof StdBitFISTraster) ((StdBitFISTraster) raster).setDPI(dpi);
			else if (raster instanceof StdByteFISTraster) ((StdByteFISTraster) raster).setDPI(dpi);
			else if (raster instanceof StdIntFISTraster) ((StdIntFISTraster) raster).setDPI(dpi);
		}
		if (par > 0.0) {
			if (raster instanceof StdRLEBitFISTraster) ((StdRLEBitFISTraster) raster).setPixelAspectRatio(par);
			else if (raster instanceof StdBitFISTraster) ((StdBitFISTraster) raster).setPixelAspectRatio(par);
			else if (raster instanceof StdByteFISTraster) ((StdByteFISTraster) raster).setPixelAspectRatio(par);
			else if (raster instanceof StdIntFISTraster) ((StdIntFISTraster) raster).setPixelAspectRatio(par);
		}
		return addRaster(raster);
	}


	//=========================================================================================
	// LINES
	
	/** Put one line, given as runs (white first, ended by -1), into a bilevel raster. */
	protected void setLineRuns(int y, short[] runs, int offset, int len) {
		FISTraster raster = itsRaster;
		if (raster instanceof StdRLEBitFISTraster) {
			((StdRLEBitFISTraster) raster).setLineRuns(y, runs, offset, len, false);
		}
		else if (raster instanceof StdBitFISTraster) {
			StdBitFISTraster bits = (StdBitFISTraster) raster;
			int w = raster.getWidth();
			boolean black = false;
			// Runs alternate white and black, starting white, until the -1 mark, len entries or
			// the width. White runs only move x: only black bits are written. Runs 3,2,-1 set bits
			// 3 and 4.
			for (int i = offset, x = 0; i < offset + len && runs[i] >= 0 && x < w; i++, black = !black) {
				// A run that passes the width is cut at the width.
				int end = Math.min(x + runs[i], w);
				if (black) for (; x < end; x++) bits.setBit(x, y, true);
				else x = end;
			}
		}
	}
	
	/** The runs of <code>width</code> bits of <code>line</code>, MSB first, white (0) first. */
	private static int bitsToRuns(byte[] line, int width, short[] runs) {
		int n = 0, run = 0;
		boolean black = false;
		for (int x = 0; x < width; x++) {
			// Pixel x is in byte x/8, high bit first: x = 10 is bit 0x20 of byte 1.
			boolean bit = ((line[x >> 3] >> (7 - (x & 7))) & 1) != 0;
			if (bit != black) {
				// A line starting black gives a first run of 0, keeping white first; the runs need
				// at most width + 2 entries.
				runs[n++] = (short) run;
				run = 0;
				black = bit;
			}
			run++;
		}
		runs[n++] = (short) run;
		runs[n++] = -1;
		return n;
	}
	
	/**
	 * Read <code>numLines</code> lines into the created raster from line <code>startLine</code>:
	 * through an attached bilevel decompressor, or as plain rows (1 bit or, in a byte raster,
	 * 8 bits a pixel) padded to a multiple of <code>padBytes</code> bytes.
	 * @return The number of lines read.
	 */
	protected int readRasterLines(int startLine, int numLines, int padBytes, FISTprogress progress) {
		FISTraster raster = itsRaster;
		if (raster == null || numLines <= 0) return 0;
		// A bilevel decompressor delivers whole lines, so padBytes does not apply.
		if (itsDecomp instanceof RLEBitFISTdecompressor) {
			LineSink sink = new LineSink(startLine, progress);
			((RLEBitFISTdecompressor) itsDecomp).readLines(numLines, sink);
			return sink.itsLines;
		}
		int w = raster.getWidth();
		boolean bytes = raster instanceof StdByteFISTraster;
		// Bits are packed 8 a byte: a width of 100 needs 13 bytes.
		int bpl = bytes ? w : ((w + 7) >> 3);
		// Rounded up to a multiple of padBytes: 13 with padBytes 4 gives 16.
		if (padBytes > 1) bpl = ((bpl + padBytes - 1) / padBytes) * padBytes;
		byte[] line = new byte[bpl];
		short[] runs = bytes ? null : new short[w + 3];
		int lines = 0;
		for (int y = startLine; lines < numLines; y++, lines++) {
			// A short read ends the loop; only the complete lines are counted.
			if (readBytes(line, 0, bpl) < bpl) break;
			if (bytes) ((StdByteFISTraster) raster).setPixels(0, y, w, 1, line, 0, 0);
			else setLineRuns(y, runs, 0, bitsToRuns(line, w, runs));
			if (progress != null) progress.increment();
		}
		return lines;
	}
	
	/**
	 * Lines go on from the start line, one per blastRuns() call.
	 */
	private class LineSink implements RLEBitFISTdecompSink {
		int itsY;
		int itsLines = 0;
		FISTprogress itsProgress;
		LineSink(int y, FISTprogress progress) { itsY = y; itsProgress = progress; }
		public void blastRuns(int len, short[] runs, int offset) {
			setLineRuns(itsY++, runs, offset, len);
			itsLines++;
			if (itsProgress != null) itsProgress.increment();
		}
	}


	//=========================================================================================
	// BLOCKS AND CHANNELS
	
	/** Read the image of an attached block decompressor (JPEG) into the created raster at x,y. */
	protected void readRasterBlocks(int x, int y) {
		// Nothing is read without a created raster and an attached block decompressor.
		if (itsRaster != null && itsDecomp instanceof BlockFISTdecompressor)
			((BlockFISTdecompressor) itsDecomp).readData(new BlockSink(x, y));
	}
	
	/**
	 * Set <code>bitsPerSample</code> bits at <code>bitOffset</code> of <code>width</code> pixels of
	 * line y from x on, in an int raster, from the samples.
	 */
	protected void setChannelPixels(int x, int y, int width, int bitsPerSample, int bitOffset, short[] samples, int offset) {
		if (!(itsRaster instanceof StdIntFISTraster)) return;
		StdIntFISTraster ras = (StdIntFISTraster) itsRaster;
		// 5 bits at offset 10 give vmask 0x1f and mask 0x7c00.
		int vmask = (1 << bitsPerSample) - 1;
		int mask = vmask << bitOffset;
		for (int i = 0; i < width; i++) {
			int pix = ras.getPixel(x + i, y);
			// The other bits of the pixel are kept, so the channels can be set one call at a time.
			ras.setPixel(x + i, y, (pix & ~mask) | ((samples[offset + i] & vmask) << bitOffset));
		}
	}
	
	/** Takes the decoded samples into the created raster; gray 0, RGB 10-12, YCC 20-22, CMYK 30-33, YCCK 40-43. */
	private class BlockSink implements DCTBlockFISTdecompSink {
		int itsX0, itsY0;
		BlockSink(int x0, int y0) { itsX0 = x0; itsY0 = y0; }
		
		public void blastChannel(int component, int x, int y, int xsf, int ysf, int w, int h, short[] data, int offset, int dim) {
			FISTraster raster = itsRaster;
			// The last digit picks the channel within its group: RGB 11 is channel 1.
			int idx = component % 10;
			// CMYK has four channels from bit 24 down, the others three from bit 16: RGB 10, 11,
			// 12 go to 16, 8, 0; CMYK 30 to 33 to 24, 16, 8, 0.
			int shift = (component >= 30) ? (24 - 8 * idx) : (16 - 8 * idx);
			// For a byte raster one row of w * xsf samples is built and then written ysf times.
			byte[] row = (raster instanceof StdByteFISTraster) ? new byte[w * xsf] : null;
			for (int j = 0; j < h; j++) {
				int py = itsY0 + y + j * ysf;
				for (int i = 0; i < w; i++) {
					// Rows of the sample data are w + dim entries apart.
					int v = data[offset + j * (w + dim) + i] & 0xff;
					for (int dx = 0; dx < xsf; dx++) {
						// Each sample fills xsf pixels across and ysf lines down.
						int px = itsX0 + x + i * xsf + dx;
						if (row != null) row[i * xsf + dx] = (byte) v;
						else if (raster instanceof StdIntFISTraster) {
							for (int dy = 0; dy < ysf; dy++) {
								StdIntFISTraster ras = (StdIntFISTraster) raster;
								// Gray in an int raster sets red, green and blue alike.
								if (component < 10) ras.setPixel(px, py + dy, (v << 16) | (v << 8) | v);
								else if (component == 20) ras.setPixel(px, py + dy, (ras.getPixel(px, py + dy) & 0xffff) | ((v << 4 | v >> 4) << 16));	// Y of YCC has 12 bits
								else ras.setPixel(px, py + dy, (ras.getPixel(px, py + dy) & ~(0xff << shift)) | (v << shift));
							}
						}
					}
				}
				// The same row is written on each of the ysf lines it covers.
				for (int dy = 0; row != null && dy < ysf; dy++)
					((StdByteFISTraster) raster).setPixels(itsX0 + x, py + dy, row.length, 1, row, 0, 0);
			}
		}
		/**
		 * Only decoded samples are taken, so the DCT calls do nothing.
		 */
		public boolean wantsDCTs() { return false; }
		public void initDCTs(int nc) {}
		public void initDCTchannel(int c, int xsize, int ysize, int[] iquants) {}
		public void blastDCTchannel(int c, int x, int y, short[] data) {}
	}
	
	
	//-----------------------------------------------------------------------------------------
	// LOCAL DESTROY
	protected void localDestroy() {
		itsDecomp = null;
		itsRaster = null;
		super.localDestroy();
	}

}//END of CLASS
