/*
 * Reads a 3 by 3 raster through a region clip and checks which pixels keep their values.
 */
package pririVex.imaging;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ClippedIntFISTrasterTest
{
	/** Pixels outside the region read as the clear value, inside as the raster's own. */
	@Test
	public void clipClips()
	{
		int[] src = {1, 2, 3,
		             4, 5, 6,
		             7, 8, 9};
		StdIntFISTraster ras = new StdIntFISTraster(1, 3, 3, src, 0, 0).setClearPixVal(0);
		// The region starts at 1,1 and is 2 wide and 1 high, so only the values 5 and 6 pass.
		ClippedIntFISTraster clipped = new ClippedIntFISTraster(ras, new StdFISTregion(1, 1, 2, 1));

		final int[] got = new int[9];
		clipped.getPixels(0, 0, 3, 3, new IntFISTrasterDest() {
			public void setPixels(int dx, int dy, int w, int h, int[] pix, int off, int lineIncr) {
				// Rows in pix lie w + lineIncr apart, and dx, dy place the block in the 3 wide
				// array.
				for (int y = 0; y < h; y++)
					for (int x = 0; x < w; x++)
						got[(dy + y) * 3 + dx + x] = pix[off + y * (w + lineIncr) + x];
			}
			public IntFISTraster getDestIntRaster() { return null; }
		}, 0, 0);
		assertArrayEquals(new int[] {0, 0, 0,
		                             0, 5, 6,
		                             0, 0, 0}, got);
	}
}
