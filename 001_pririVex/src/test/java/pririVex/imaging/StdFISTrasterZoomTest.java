package pririVex.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StdFISTrasterZoomTest
{
	/** At 200% each source pixel becomes a 2 by 2 block of the port. */
	@Test
	public void zoomBy2DoublesEachPixel()
	{
		int[] src = {0x112233, 0x445566,
		             0x778899, 0xaabbcc};
		StdIntFISTraster image = new StdIntFISTraster(1, 2, 2, src, 0, 0);
		StdIntFISTraster port = new StdIntFISTraster(1, 4, 4, new int[16], 0, 0);
		StdFISTrasterTransform xf = new StdFISTrasterTransform();
		xf.setZoom(200.0);

		StdFISTrasterZoom zoom = new StdFISTrasterZoom();
		zoom.setImage(image);
		zoom.setPort(port, true);
		zoom.setAlign(1);
		zoom.setTransform(xf);
		// With nearest neighbour, port pixel (x, y) takes src[(y / 2) * 2 + x / 2]; (3, 1), for
		// one, takes src[1].
		assertTrue(zoom.zoomNN());
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 4; x++)
				assertEquals("pixel " + x + "," + y, src[(y / 2) * 2 + x / 2], port.getPixel(x, y));

		// The high-quality zoom keeps a flat image flat.
		StdIntFISTraster flat = new StdIntFISTraster(1, 2, 2, new int[] {0x808080, 0x808080, 0x808080, 0x808080}, 0, 0);
		// The port is reused, so every pixel checked below must be written again by this zoom.
		zoom.setImage(flat);
		assertTrue(zoom.zoomHQ());
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 4; x++)
				assertEquals(0x808080, port.getPixel(x, y));
	}

	/** Zooming in from 10% to 20% doubles the pan; pan times zoom increment passes 2^31. */
	@Test
	public void zoomChangeRescalesALargePan()
	{
		StdFISTrasterTransform xf = new StdFISTrasterTransform();
		xf.setZoom(10.0);
		xf.setPan(4000, -4000);
		// The pan scales by the ratio of the zooms, 20 / 10: 4000 becomes 8000 and -4000 becomes
		// -8000, the sign kept.
		xf.setZoom(20.0);
		assertEquals(8000, xf.getPanX());
		assertEquals(-8000, xf.getPanY());
	}
}
