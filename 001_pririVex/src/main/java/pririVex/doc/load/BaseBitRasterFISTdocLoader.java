package pririVex.doc.load;

import pririVex.imaging.BitFISTraster;
import pririVex.imaging.FISTraster;
import pririVex.imaging.StdBitFISTraster;
import pririVex.imaging.StdRLEBitFISTraster;

//=====================================================================================================
// CLASS:       BaseBitRasterFISTdocLoader
/**
 * Base of the loaders of bilevel images (fax, MO:DCA IM images): adds rasters filled from small
 * repeated cells, and cutting a raster to the lines actually read.
 */
public abstract class BaseBitRasterFISTdocLoader extends BaseRasterFISTdocLoader {

	//-----------------------------------------------------------------------------------------
	// CONSTRUCT
	protected BaseBitRasterFISTdocLoader() {}
	
	protected BaseBitRasterFISTdocLoader(BaseFISTdocLoader toInheritFrom) {
		super(toInheritFrom);
	}
	
	
	//-----------------------------------------------------------------------------------------
	// CREATE CELL BIT RASTER: a raster whose bits are set cell by cell, white with color rgb
	protected void createCellBitRaster(int width, int height, int rgb) {
		// Background is white 0xffffff; set bits take the colour rgb.
		setCreatedRaster(new StdBitFISTraster(1, width, height, 0xffffff, rgb, getMemPolicy()));
	}
	
	
	//-----------------------------------------------------------------------------------------
	// READ RASTER CELL
	/**
	 * Read a cell of <code>cellWidth</code> x <code>cellHeight</code> bits (rows padded to a
	 * multiple of <code>padBytes</code> bytes) and repeat it over <code>fillWidth</code> x
	 * <code>fillHeight</code> pixels of the created raster from x,y.
	 */
	protected void readRasterCell(int x, int y, int cellWidth, int cellHeight, int fillWidth, int fillHeight, int padBytes) {
		if (cellWidth <= 0 || cellHeight <= 0) return;
		// Row bytes, rounded up to padBytes: cellWidth 10 gives 2 bytes, and padBytes 4 makes that
		// 4.
		int bpl = (cellWidth + 7) >> 3;
		if (padBytes > 1) bpl = ((bpl + padBytes - 1) / padBytes) * padBytes;
		byte[] cell = new byte[bpl * cellHeight];
		// The cell is read even when no bit raster exists, so the input stays in step with the
		// record.
		readBytes(cell, 0, cell.length);
		FISTraster raster = getCreatedRaster();
		if (!(raster instanceof StdBitFISTraster)) return;
		StdBitFISTraster bits = (StdBitFISTraster) raster;
		// The fill is clipped to the raster; an x or y past the edge gives a count of 0 or less
		// and nothing is set.
		int w = Math.min(fillWidth, raster.getWidth() - x);
		int h = Math.min(fillHeight, raster.getHeight() - y);
		for (int j = 0; j < h; j++) {
			int r = (j % cellHeight) * bpl;
			for (int i = 0; i < w; i++) {
				int c = i % cellWidth;
				// Bits are most significant first: bit c of a row is bit 7-(c&7) of byte c>>3.
				// Clear bits are left as they are.
				if (((cell[r + (c >> 3)] >> (7 - (c & 7))) & 1) != 0) bits.setBit(x + i, y + j, true);
			}
		}
	}
	
	
	//-----------------------------------------------------------------------------------------
	// RESIZE RASTER HEIGHT: keep only the first lines
	protected void resizeRasterHeight(int height) {
		FISTraster raster = getCreatedRaster();
		// A height of 0 or less, or the current height, leaves the raster untouched.
		if (raster == null || height <= 0 || height == raster.getHeight()) return;
		if (raster instanceof StdRLEBitFISTraster) {
			// Run-length rasters are cut in place; a failed resize is taken as a memory failure.
			if (!((StdRLEBitFISTraster) raster).resizeHeight(height)) setMemFailed();
		}
		else if (raster instanceof BitFISTraster && height < raster.getHeight()) {
			// Only shrinking copies a plain bit raster; a larger height leaves it as it is.
			setCreatedRaster(new StdBitFISTraster((BitFISTraster) raster, 0, 0, raster.getWidth(), height));
		}
	}

}//END of CLASS
