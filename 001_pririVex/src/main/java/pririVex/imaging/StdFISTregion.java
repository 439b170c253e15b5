/*
 * Builds run-length regions from bit rasters, int pixel buffers (optionally scaled up) and RLE bit
 * rasters. Each building constructor sets the position, allocates line storage with createData,
 * turns each source row into runs with a raster-library blit, stores them with setLineRuns and
 * then calls lockdown. An RLE source used without flipping shares its run buffers instead of being
 * copied, and is ref'd to keep it alive. While a flipped RLE source is being built, the region is
 * its own BitFISTrasterDest: getBits calls back into setBits, which converts one row using a run
 * buffer that exists only during that construction.
 */
package pririVex.imaging;

public class StdFISTregion extends BaseFISTregion 
				implements BitFISTrasterDest {

	/**
	 * Prefers the RLE constructor when the source reports line types, and otherwise falls back to
	 * the bit-buffer constructor, reading from the source's buffer offset with a bit position of
	 * 0.
	 */
	public static StdFISTregion sNew(BitFISTraster bitraster, boolean flipBits) {
		if (bitraster instanceof RLEBitFISTraster) {
			RLEBitFISTraster rleraster = (RLEBitFISTraster) bitraster;
			if (rleraster.getRLELineTypes() != null) {
				return new StdFISTregion(0, 0, rleraster, flipBits);
			}
		}
		// else not RLE...
		int[] bitbuffer = bitraster.getBitBuffer();
		if (bitbuffer != null) {
			return new StdFISTregion(0, 0,
					bitraster.getWidth(), bitraster.getHeight(),
					bitbuffer, bitraster.getBitBufferOffset(),
					0,
					bitraster.getBitBufferLineInts(),
					flipBits);
		}
		
		// Reached when the raster offers neither RLE line types nor a bit buffer.
		return null;
	}

	/**
	 * Non-null only during flipped RLE construction, so setBits does nothing before or after it.
	 */
	private short[] itsBitDestRunBuf;
	/**
	 * Inversion flag passed to bitRunBlt by setBits; it is set only on the flipped RLE path.
	 */
	private boolean itsBitDestInvert;
	
	/**
	 * The flag is ignored: the region is always empty and locked.
	 */
	public StdFISTregion(boolean doEmpty) {
		this.setEmpty();
		this.lockdown();
	}
	
	public StdFISTregion(int ox, int oy, int w, int h) {
		this.setPos(ox, oy);
		this.setRect(w, h);
		this.lockdown();
	}
	
	public StdFISTregion(int ox, int oy, int w, int h,
					int[] bitbuf, int bitbufpos,
					int srcRasterPixel,
					int bitbuflinebits,
					boolean flipBits) {
		this.setPos(ox, oy);
		FISTrasterLib R = getRasterLib();
		// Without a raster library, or when createData fails, the region is left unlocked and
		// without line data.
		if (R == null || !this.createData(w, h)) {
			return;
		}
		short[] runbuf = new short[w * 2];
		for (int y = 0; y < h; y++) {
			int runcount = R.bitRunBlt(bitbuf, bitbufpos, srcRasterPixel, w,
							runbuf, 0, w,
							0, flipBits);
			// Rows that yield no runs are not written and keep the state createData gave them.
			if (runcount > 0) {
				this.setLineRuns(y, runbuf, 0, runcount);
			}
			// The per-row step is added to the int index as given; sNew passes
			// getBitBufferLineInts here.
			bitbufpos += bitbuflinebits;
		}
		this.lockdown();
	}
	
	public StdFISTregion(int ox, int oy, int w, int h, 
						int[] intbuf, int intbufpos, int linepadpixels, 
						int minint, int maxint) {
		this.setPos(ox, oy);
		FISTrasterLib R = getRasterLib();
		if (R == null || !this.createData(w, h)) {
			return;
		}
		short[] runbuf = new short[w * 2];
		for (int y = 0; y < h; y++) {
			int runcount = R.intRunBlt(intbuf, intbufpos, w,
							minint, maxint,
							runbuf, 0, w,
							0);
			if (runcount > 0) {
				this.setLineRuns(y, runbuf, 0, runcount);
			}
			// Row stride is width plus padding, so w=100 with linepadpixels=28 puts the next row
			// 128 ints further on.
			intbufpos += w + linepadpixels;
		}
		this.lockdown();				
	}

	public StdFISTregion(int ox, int oy, int w, int h, 
						int[] intbuf, int intbufpos, int linepadpixels, 
						int minint, int maxint, int xscale, int yscale) {
		this.setPos(ox, oy);
		FISTrasterLib R = getRasterLib();
		// Storage covers the scaled size, e.g. w=10, xscale=3, h=4, yscale=2 gives a 30 by 8
		// region.
		if (R == null || !this.createData(w * xscale, h * yscale)) {
			return;
		}
		int[] rowbuf = null;
		if (xscale > 1) {
			rowbuf = new int[w * xscale];
		}
		short[] runbuf = new short[w * xscale * 2];
		for (int y = 0; y < h; y++) {
			int runcount;
			if (xscale > 1) {
				// Each source pixel is repeated xscale times, so a row A,B with xscale 3 becomes
				// A,A,A,B,B,B before runs are extracted.
				int dstpixel = 0;
				int srcpixel = intbufpos;
				for (int i = 0; i < w; i++) {
					int color = intbuf[srcpixel++];
					for (int j = 0; j < xscale; j++) {
						rowbuf[dstpixel++] = color;
					}
				}				
				runcount = R.intRunBlt(rowbuf, 0, w * xscale,
						minint, maxint, runbuf, 0, w * xscale, 0);
			} else {
				runcount = R.intRunBlt(intbuf, intbufpos, w,
								minint, maxint, runbuf, 0, w, 0);
			}
			if (runcount > 0) {
				// The remaining yscale-1 output rows point at the stored runs instead of copying
				// them; with y=2 and yscale=3, row 6 stores the runs and rows 7 and 8 reuse them.
				int pos = this.setLineRuns(y * yscale, runbuf, 0, runcount);
				for (int i = 1; i < yscale; i++) {
					this.setLineRunsOffset(y * yscale + i, pos);
				}
			}
			intbufpos += w + linepadpixels;
		}
		this.lockdown();
	}
	
	public StdFISTregion(int ox, int oy, RLEBitFISTraster src,
						boolean flipBits) {
		this.setPos(ox, oy);
		int w = src.getWidth();
		int h = src.getHeight();
		byte[] linetypes = src.getRLELineTypes();
		// Without line types, only the position is set: there is no data and no lockdown.
		if (linetypes == null) { 
			return;
		}
		if (flipBits) {
			if (this.createData(w, h)) {
				this.itsBitDestRunBuf = new short[w * 2];
				itsBitDestInvert = true;
				for (int y = 0; y < h; y++) {
					// Type 4 rows are pulled through getBits, which calls setBits on this region
					// with inversion on; type 2 rows are set empty and type 1 rows full; any other
					// value leaves the row as created.
					switch(linetypes[y]) {
					case 4:
						src.getBits(0, y, w, 1, this, 0, y);
						break;
					case 2:
						this.setLineEmpty(y);
						break;
					case 1:
						this.setLineFull(y);
						break;
					}
				}
				this.lockdown();
				// Dropping the run buffer after lockdown makes later setBits calls do nothing.
				itsBitDestRunBuf = null;				
			}
		} else {
			this.shareData(w, h,
					linetypes, src.getRLELineOffsets(), 
					src.getRLEBufferSize(), src.getRLEBuffers());
			
			// hold a reference to the source raster whose run buffers are shared
			this.ref(src);			
		}
	}

	@Override
	public void setBits(int x, int y, int w, int h, 
			int[] bitbuf, int bitbufpos, 
			int srcRasterPixel, int bitbuflinebits) {
		FISTrasterLib R = getRasterLib();
		short[] runbuf = this.itsBitDestRunBuf;
		// Only single-row calls made while the construction buffer exists are converted; anything
		// else is ignored.
		if (R != null && runbuf != null && h == 1) {
			int runcount = R.bitRunBlt(bitbuf, bitbufpos, srcRasterPixel, w,
											runbuf, 0, w, 0, itsBitDestInvert);
			if (runcount > 0) {
				this.setLineRuns(y, runbuf, 0, runcount);
			}
		}
	}
	
	public BitFISTraster getDestBitRaster() {
		// warning: cannot write back into the bit raster...
		return null;
	}

	protected void localDestroy() {
		super.localDestroy();
	}

}
