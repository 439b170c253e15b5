package pririVex.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StdFISTrasterMapTest
{
	/** An inverting map turns each component c into 255 - c, in RGB and in gray rasters. */
	@Test
	public void invertingMapInverts()
	{
		StdFISTrasterMap map = new StdFISTrasterMap();
		// A new map is the identity. Setting invert must raise the revision, so a change can be
		// seen by comparing revisions.
		assertTrue(map.isIdentity());
		int rev = map.getRevision();
		map.setInvert(true);
		assertTrue(map.getRevision() > rev);

		int[] rgb = {0x000000, 0xffffff, 0x102030};
		StdIntFISTraster ras = new StdIntFISTraster(1, 3, 1, rgb, 0, 0);
		map.mapRaster(ras);
		assertEquals(0xffffff, ras.getPixel(0, 0));
		assertEquals(0x000000, ras.getPixel(1, 0));
		// Each component c becomes 255 - c: 0x10, 0x20, 0x30 become 0xef, 0xdf, 0xcf.
		assertEquals(0xefdfcf, ras.getPixel(2, 0));

		// 0x40 comes out as 0xbf.
		assertEquals(0xff - 0x40, map.filterPixel(100, 0x40, 100));
	}
}
