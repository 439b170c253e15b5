import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Faults seen when the viewer runs from its start, through the real applet. */
public class ViewerFaultsTest
{
	/** What the applet writes to System.err, kept besides passing it on. */
	static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();
	/**
	 * Runs once per class load, so all tests share ERR; each test checks only what was written
	 * after the offset it took at its start.
	 */
	static
	{
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream()
		{
			// Each byte goes into ERR under its lock and still reaches the old stream, so the
			// output stays in the test log. The lock matters because applet threads write while
			// errSince reads.
			public void write(int b) {synchronized (ERR) {ERR.write(b);} err.write(b);}
		}, true));
	}

	/**
	 * The argument is an earlier ERR.size(), counted in bytes.
	 */
	static String errSince(int at) {synchronized (ERR) {return ERR.toString().substring(at);}}

	/**
	 * Returns the URI of a new temporary directory holding page.png, an all-white image of w×h
	 * pixels.
	 */
	static String page(int w, int h) throws Exception
	{
		File dir = Files.createTempDirectory("faults").toFile();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics(); g.setColor(Color.white); g.fillRect(0, 0, w, h); g.dispose();
		ImageIO.write(img, "png", new File(dir, "page.png"));
		return dir.toURI().toString();
	}

	/** A view resized while a large page is drawn: the drawing for the dropped display raster throws nothing. */
	@Test
	public void resizeWhileDrawing() throws Exception
	{
		int at = ERR.size();
		ViewerHarness h = new ViewerHarness(new java.net.URL(page(2500, 3500)), "doc_url", "page.png").start();
		try
		{
			Container f = h.itsApplet.getParent();
			// This makes 150 resizes, 10 ms apart. Widths cycle through seven values from 600 to
			// 822 and heights through five from 500 to 592, so the size keeps changing while the
			// 2500×3500 page is still being drawn.
			for (int i = 0; i < 150; i++) {f.setSize(600 + (i % 7) * 37, 500 + (i % 5) * 23); f.validate(); Thread.sleep(10);}
		}
		finally {h.stop();}
		// Gives drawing for the last size time to finish and report any exception before the
		// output is checked.
		Thread.sleep(500);
		assertFalse(errSince(at), errSince(at).contains("ENGINE BACKGROUND EXCEPTION"));
	}

	/** A text stamp added by command, with no place of its own, is drawn on the page. */
	@Test
	public void textStampByCommandIsShown() throws Exception
	{
		ViewerHarness h = new ViewerHarness(new java.net.URL(page(400, 300)), "doc_url", "page.png",
			"ap_ui", "[annotpointertool][annottexttool]").start();
		try
		{
			h.waitFor("[getcurdocname]", "page.png", 5000);
			// Lets the first drawing settle before the baseline is taken, so late drawing is not
			// counted as the stamp.
			Thread.sleep(1000);
			BufferedImage before = h.snapshot();
			h.cmd("[annot_newtextstamp][point_size=40][STAMPED]");
			int changed = 0;
			// Polls up to 40 times, 100 ms apart (4 s), recounting from zero each time and
			// stopping once 200 pixels differ. Only the area both snapshots share is compared.
			for (int t = 0; t < 40 && changed < 200; t++)
			{
				Thread.sleep(100);
				BufferedImage after = h.snapshot();
				changed = 0;
				for (int y = 0; y < Math.min(before.getHeight(), after.getHeight()); y++)
					for (int x = 0; x < Math.min(before.getWidth(), after.getWidth()); x++)
						if (before.getRGB(x, y) != after.getRGB(x, y)) changed++;
			}
			assertTrue("pixels changed: " + changed, changed >= 200);
		}
		finally {h.stop();}
	}

	/** A text stamp command with no argument keeps the default stamp; the commands queued after it still run. */
	@Test
	public void textStampWithoutArgumentKeepsQueue() throws Exception
	{
		ViewerHarness h = new ViewerHarness(new java.net.URL(page(400, 300)), "doc_url", "page.png").start();
		try
		{
			h.waitFor("[getcurdocname]", "page.png", 5000);
			h.cmd("[annot_newtextstamp]");
			// Queued after the stamp command: reaching 75.0 shows the queue went on past it.
			h.cmd("[setdisplayzoom][75]");
			assertEquals("75.0", h.waitFor("[getdisplayzoom]", "75.0", 5000));
		}
		finally {h.stop();}
	}

	/** With the popup parameter the viewer's content fills the popup frame. */
	@Test
	public void popupContentIsSized() throws Exception
	{
		ViewerHarness h = new ViewerHarness(new java.net.URL(page(400, 300)), "popup", "true").start();
		try
		{
			// The field is private and read by reflection, so this name must match the field in
			// the viewer class.
			java.lang.reflect.Field f = unit4_consist_viewer.class.getDeclaredField("itsPopup");
			f.setAccessible(true);
			Container popup = (Container)f.get(h.itsApplet);
			popup.validate();
			assertEquals(popup.getSize(), popup.getComponent(0).getSize());
		}
		finally {h.stop();}
	}
}
