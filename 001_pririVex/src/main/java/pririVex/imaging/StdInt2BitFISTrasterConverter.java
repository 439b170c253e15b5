/*
 * Turns int pixels into 1-bit rows with a diffusion quantizer and forwards each row to a
 * BitFISTrasterDest. setPixels works one row at a time, packing bits into ceil(w/32) ints and
 * feeding the state returned by the quantizer into the next row, so quantization carries across
 * rows of one call.
 */
package pririVex.imaging;

public class StdInt2BitFISTrasterConverter extends BaseFISTrasterOpDest 
										implements IntFISTrasterDest {

	private int itsFormat;
	private int itsDestFormat;
	private Int2BitFISTrasterQuantizer itsQuantizer;
	
	public StdInt2BitFISTrasterConverter(int format, int destformat, BitFISTrasterDest dest) {
		super(1);
		itsFormat = format;
		itsDestFormat = destformat;
		setDest(dest);
		itsQuantizer = new DiffusionInt2BitFISTrasterQuantizer();
	}
	
	protected boolean validDest(FISTrasterDest dest) {
		return (dest instanceof BitFISTrasterDest);
	}

	@Override
	public void setPixels(int x, int y, int w, int h, int[] data, int dataPos,
						int linePadPixels) {
		BitFISTrasterDest destBitRaster = (BitFISTrasterDest) getDest();
		if (destBitRaster == null) {
			return;
		}
		
		// Rounds up to whole ints, e.g. w=70 needs 3.
		int w2d32 = (w + 31) / 32;
		int h2 = 1;
		int[] bitplane = new int[w2d32 * h2];
		
		Object dstate = null;
		// h now marks the exclusive end row.
		h += y;
		for (; y < h; y += h2) {
			if (y + h2 > h) {
				h2 = h - y;
			}
			dstate = itsQuantizer.stateQuantizePixels(
								itsFormat, w, h2, data, dataPos, linePadPixels, 
								bitplane, 0, w2d32, dstate);

			destBitRaster.setBits(x, y, w, h2, bitplane, 0, 0, w2d32);
			// Advances one source row, width plus padding.
			dataPos += (w + linePadPixels) * h2;
		}		
	}
	
	public IntFISTraster getDestIntRaster() {
		// warning: cannot write back into the int raster...
		return null;
	}
	
}
