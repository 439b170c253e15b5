/*
 * Paints regions built from polygons into a raster and prints them as rows of '#' and '.',
 * checking both the picture and the bounds each region reports.
 */
package pririVex.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Regions made of polygons: several polygons give their union, a clip region the intersection.
 */
public class PolyRegionTest {

    private static String picture(FISTregion region, int w, int h) {
	StdIntFISTraster ras = new StdIntFISTraster(1, w, h);
	region.getRegion(ras, 0, 0, 0xFFFFFF);
	StringBuffer sb = new StringBuffer();
	for (int y = 0; y < h; y++) {
	    for (int x = 0; x < w; x++)
		sb.append(((ras.getPixel(x, y) & 0xFFFFFF) == 0xFFFFFF) ? '#' : '.');
	    sb.append('\n');
	}
	return sb.toString();
    }

    @Test
    public void polygonsUniteAndClipsIntersect() {
	PolyFISTregion union = new PolyFISTregion();
	// Corner coordinates are inclusive: the square from 0,0 to 1,1 fills 2 by 2 pixels, so the
	// second square ends at x 4 and the width is 5.
	union.polyDrawPoly(new int[] { 0, 0, 1, 0, 1, 1, 0, 1 });
	union.polyDrawPoly(new int[] { 3, 2, 4, 2, 4, 3, 3, 3 });
	assertEquals(0, union.getX());
	assertEquals(5, union.getWidth());
	assertEquals(
	    "##...\n" +
	    "##...\n" +
	    "...##\n" +
	    "...##\n", picture(union, 5, 4));

	// Copying the union and adding the square from 1,1 to 3,3 leaves only the overlap: pixel 1,1
	// of the first square and the column x 3, y 2 to 3, of the second.
	PolyFISTregion clipped = new PolyFISTregion(union);
	clipped.polyDrawPoly(new int[] { 1, 1, 3, 1, 3, 3, 1, 3 });
	assertTrue(clipped.rectContainsPoint(2, 2));
	assertEquals(
	    ".....\n" +
	    ".#...\n" +
	    "...#.\n" +
	    "...#.\n", picture(clipped, 5, 4));
	assertEquals(1, clipped.getX());
	assertEquals(3, clipped.getHeight());
    }
}
