/*
 * Turns a 3 by 2 raster a quarter clockwise with one FISTrasterPipeline and back with another,
 * reading the pixels row by row to compare them.
 */
package pririVex.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FISTrasterPipelineTest
{
	private static int[] pixels(FISTraster r)
	{
		int[] p = new int[r.getWidth() * r.getHeight()];
		for (int y = 0, i = 0; y < r.getHeight(); y++)
			for (int x = 0; x < r.getWidth(); x++) p[i++] = r.getPixel(x, y);
		return p;
	}

	/** A quarter turn clockwise moves the top row to the right column; 270 more gives the original. */
	@Test
	public void rotate90Then270GivesTheOriginal()
	{
		int[] src = {1, 2, 3,
		             4, 5, 6};
		StdIntFISTraster ras = new StdIntFISTraster(1, 3, 2, src.clone(), 0, 0);
		// The turned raster swaps width and height to 2 by 3.
		StdIntFISTraster turned = new StdIntFISTraster(1, 2, 3, new int[6], 0, 0);
		StdIntFISTraster back = new StdIntFISTraster(1, 3, 2, new int[6], 0, 0);

		FISTrasterPipeline p90 = new FISTrasterPipeline();
		p90.add(new Rotate90FISTrasterOp());
		assertTrue(p90.apply(ras, turned));
		// The left column, 4 under 1, becomes the top row 4, 1, and the top row 1, 2, 3 becomes
		// the right column.
		assertArrayEquals(new int[] {4, 1,
		                             5, 2,
		                             6, 3}, pixels(turned));

		FISTrasterPipeline p270 = new FISTrasterPipeline();
		p270.add(new Rotate270FISTrasterOp());
		assertTrue(p270.apply(turned, back));
		assertArrayEquals(src, pixels(back));
	}
}
