import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;

import pririVex.client.AnnotateFISTclient;
import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.imaging.annot.*;
import pririVex.beans.awt.*;
import pririVex.ui.awt.*;

/** The viewer through the real applet: the annotation tools driven by mouse events on its display. */
public class ViewerAnnotateTest
{
	/**
	 * Gives "[annotruntool][annotpointertool]...[annotnewnoteicon][stamps]": the join's separator
	 * puts "][annot" between names, and the two ends are added around it.
	 */
	static final String TOOLS = "[annot" + String.join("][annot", "runtool", "pointertool", "recttool", "filledrecttool", "ovaltool",
		"filledovaltool", "linetool", "openpolytool", "closedpolytool", "filledpolytool", "pencilpolytool", "penciltool", "hilightertool",
		"recthilightertool", "xtool", "arrowlinetool", "arrowpolytool", "cloudtool", "texttool", "notetool", "rgbcolorpaletteprop",
		"rgbcolorsupermenuprop", "pencolorsupermenuprop", "fillcolorsupermenuprop", "linewidthpaletteprop", "linewidthsupermenuprop",
		"textprop", "fontfacemenuprop", "pointsizemenuprop", "deleteop", "cutop", "copyop", "pasteop", "movetobackop", "movetofrontop",
		"undoop", "redoop", "newnoteicon") + "][stamps]";

	ViewerHarness h;
	File dir;
	Component display;

	/** The viewer on a white 400 x 300 PNG page with the annotation tools on the right. */
	void open(String... more) throws Exception
	{
		// The four fixed arguments, doc_url and ap_ui with their values, come first and are
		// followed by the caller's name/value pairs.
		String[] all = new String[more.length + 4];
		all[0] = "doc_url"; all[1] = png("page.png", 400, 300, java.awt.Color.white); all[2] = "ap_ui"; all[3] = TOOLS;
		System.arraycopy(more, 0, all, 4, more.length);
		h = new ViewerHarness(dir.toURI().toURL(), all).start();
		display = find(h.itsApplet, AwtFISTuiRasterAnnotate.class);
		// Waits up to 10 s (200 x 50 ms) for the page, which has loaded once the client has an
		// image size.
		for (int i = 0; i < 200 && client().getImageSize() == null; i++) Thread.sleep(50);
		assertEquals("page.png", h.query("[getcurdocname]"));
	}

	static Component find(Container c, Class k)
	{
		Vector v = new Vector();
		collect(c, k, v);
		// The first match in depth-first order, with parents before their children.
		return v.isEmpty() ? null : (Component)v.firstElement();
	}

	AnnotateFISTclient client()
	{
		try
		{
			java.lang.reflect.Field f = AnnotateAwtFISTbean.class.getDeclaredField("itsAnnotateFISTclient");
			f.setAccessible(true);
			return (AnnotateFISTclient)f.get(find(h.itsApplet, AnnotateAwtFISTbean.class));
		}
		catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	/** Waits up to 2 s while a condition holds. */
	static void waitWhile(java.util.function.BooleanSupplier c) throws Exception { for (int i = 0; i < 100 && c.getAsBoolean(); i++) Thread.sleep(20); }

	/** The display point over an image point. */
	int[] dsp(double x, double y)
	{
		// Adding 0.5 takes the pixel's centre, so the point stays inside that pixel when the cast
		// truncates.
		double[] p = {x + 0.5, y + 0.5};
		pririVex.FISTmatrixUtils.xformPoint(client().getImageXform(), p);
		return new int[] {(int)p[0], (int)p[1]};
	}

	/** The colour the applet shows at an image point. */
	int shown(double x, double y) throws Exception
	{
		int[] p = dsp(x, y);
		java.awt.Point o = display.getLocationOnScreen(), a = h.itsApplet.getLocationOnScreen();
		// The snapshot is of the applet, so the display's offset inside it comes from the two
		// screen positions; the mask drops the alpha.
		return h.snapshot().getRGB(o.x - a.x + p[0], o.y - a.y + p[1]) & 0xffffff;
	}

	int count()
	{
		FISTannotElem[] a = client().getAnnotations();
		return a == null ? 0 : a.length;
	}

	void mouse(int id, int x, int y, int clicks) { mouse(display, id, x, y, clicks); }

	static void mouse(Component c, int id, int x, int y, int clicks)
	{
		// The button is down on every event except the release, as during a real drag.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0
			: InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	/** Press at the first point, drag through the others, release at the last. */
	void drag(int... xy)
	{
		mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], 1);
		// Points come in pairs; e.g. drag(1, 2, 3, 4, 5, 6) presses at (1, 2), drags to (3, 4) and
		// (5, 6), and releases at (5, 6).
		for (int i = 2; i < xy.length; i += 2) mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], 1);
		mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], 1);
	}

	void click(int x, int y, int clicks)
	{
		mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, clicks);
	}

	/** A press and release on a component, as a click of the mouse. */
	static void press(Component c) throws Exception
	{
		Thread.sleep(100); // the tools follow the client on their own thread, as between a person's clicks
		// A button that is still disabled would ignore the press.
		waitWhile(() -> c instanceof AwtFISTuiButton && !((AwtFISTuiButton)c).getButtonEnabled());
		mouse(c, MouseEvent.MOUSE_PRESSED, 3, 3, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, 3, 3, 1);
	}

	Component bean(Class k) { Component b = find(h.itsApplet, k); assertTrue(k.getName(), b != null); return b; }

	/** Presses a tool's button; waits for the client to take its mode. */
	void tool(Class k, int mode) throws Exception
	{
		op(k);
		waitWhile(() -> client().getAnnotateMode() != mode);
		assertEquals(k.getName(), mode, client().getAnnotateMode());
	}

	/** The n-th button of a bean (from the end for n < 0). */
	AwtFISTuiButton swatch(Class k, int n) { return nth((Container)bean(k), n); }

	/** Presses the (first) button of a bean. */
	void op(Class k) throws Exception { press(swatch(k, 0)); }

	static AwtFISTuiButton nth(Container c, int n)
	{
		Vector v = new Vector();
		collect(c, AwtFISTuiButton.class, v);
		// n = -1 gives the last button.
		return (AwtFISTuiButton)v.elementAt(n < 0 ? v.size() + n : n);
	}

	static void collect(Container c, Class k, Vector v)
	{
		for (Component x : c.getComponents())
		{
			if (k.isInstance(x)) v.addElement(x);
			if (x instanceof Container) collect((Container)x, k, v);
		}
	}

	/** Picks an entry of a menu bean, as its popup menu does. */
	void choose(Class k, String item) throws Exception
	{
		Thread.sleep(100);
		AwtFISTuiChoice c = (AwtFISTuiChoice)find((Container)bean(k), AwtFISTuiChoice.class);
		c.select(item);
		// Selecting the entry alone does nothing; the ACTION_EVENT applies it, as the popup menu
		// does.
		c.postEvent(new java.awt.Event(c, java.awt.Event.ACTION_EVENT, null));
	}

	/** The last annotation, after waiting for there to be n. */
	FISTannotElem last(int n) throws Exception
	{
		waitWhile(() -> count() != n);
		assertEquals(n, count());
		// Annotations are kept in drawing order, so the last one is the newest.
		return n == 0 ? null : client().getAnnotations()[n - 1];
	}

	int[] img(int x, int y) throws Exception { return client().displayToImage(x, y); }

	void assertAt(int[] p, FISTposition q) { assertEquals(p[0] + "," + p[1], q.getX() + "," + q.getY()); }

	/** The image points of part i of an element; those under display points. */
	static String pts(FISTannotElem e, int i)
	{
		int[] p = e.getPolyPoints(i).clone();
		// Poly points are relative to the element's position, so adding it gives image points;
		// even indexes are x.
		for (int k = 0; k < p.length; k++) p[k] += k % 2 == 0 ? e.getPos().getX() : e.getPos().getY();
		return Arrays.toString(p);
	}

	String at(int... xy) throws Exception
	{
		// Replaces each display pair with its image point, in place.
		for (int k = 0; k < xy.length; k += 2) { int[] p = img(xy[k], xy[k + 1]); xy[k] = p[0]; xy[k + 1] = p[1]; }
		return Arrays.toString(xy);
	}

	/** Rectangle, oval, X and highlighted area from a dragged box; lines and arrows from the press to the release. */
	@Test
	public void shapesByDrag() throws Exception
	{
		open();
		try
		{
			Class[] tools = {AnnotRectToolAwtFISTbean.class, AnnotFilledRectToolAwtFISTbean.class, AnnotRectHilighterToolAwtFISTbean.class,
				AnnotOvalToolAwtFISTbean.class, AnnotFilledOvalToolAwtFISTbean.class, AnnotXToolAwtFISTbean.class};
			// These are the modes the client reports: 4 for the rectangle tools, 5 for the ovals
			// and 6 for the X.
			int[] modes = {4, 4, 4, 5, 5, 6};
			for (int i = 0; i < tools.length; i++)
			{
				tool(tools[i], modes[i]);
				// Each box starts 10 pixels further right, so its position tells the boxes apart.
				drag(100 + 10 * i, 100, 150, 140, 200 + 10 * i, 180);
				FISTannotElem e = last(i + 1);
				assertEquals(modes[i] == 4 ? RectFISTannotElem.class : modes[i] == 5 ? OvalFISTannotElem.class : XFISTannotElem.class, e.getClass());
				assertAt(img(100 + 10 * i, 100), e.getPos());
				assertEquals(at(200 + 10 * i, 180), Arrays.toString(new int[] {e.getPos().getX() + e.getDim().getWidth(), e.getPos().getY() + e.getDim().getHeight()}));
				// Only the filled rectangle (1), the highlighter (2) and the filled oval (4) are
				// filled.
				assertEquals(i == 1 || i == 2 || i == 4, e.getFilled());
			}
			assertTrue(((BaseFISTannotElem)client().getAnnotations()[2]).getHilighter());
			tool(AnnotLineToolAwtFISTbean.class, 7);
			// The middle point of the drag is not kept; a line runs from the press to the release.
			drag(300, 300, 250, 250, 200, 150);
			FISTannotElem e = last(7);
			assertEquals(LineFISTannotElem.class, e.getClass());
			assertAt(img(300, 300), e.getPos());
			assertAt(img(200, 150), e.get2ndPos());
			tool(AnnotArrowLineToolAwtFISTbean.class, 8);
			drag(100, 300, 300, 320);
			e = last(8);
			assertEquals(ArrowLineFISTannotElem.class, e.getClass());
			assertAt(img(300, 320), e.get2ndPos());
			assertEquals("yes", h.query("[getcurdocspecchanged][annots]"));
			// What the display shows: the filled rectangle in the default red; the highlighted area
			// see-through, light red over the white page (at its lower right, clear of the others).
			FISTannotElem r = client().getAnnotations()[1], l = client().getAnnotations()[2];
			int rgb = 0;
			// Waits up to 5 s for the display to repaint.
			for (int i = 0; i < 100 && rgb != 0xff0000; i++) { Thread.sleep(50); rgb = shown(r.getPos().getX() + 4, r.getPos().getY() + 4); }
			assertEquals(0xff0000, rgb);
			boolean seeThrough = false;
			for (int i = 0; i < 100 && !seeThrough; i++)
			{
				rgb = shown(l.getPos().getX() + l.getDim().getWidth() - 2, l.getPos().getY() + l.getDim().getHeight() - 2);
				// Full red with blue strictly between 0x40 and 0xf0 is a mix of red and the white
				// page, not either one alone.
				seeThrough = rgb >> 16 == 0xff && (rgb & 0xff) > 0x40 && (rgb & 0xff) < 0xf0;
				if (!seeThrough) Thread.sleep(50);
			}
			assertTrue(Integer.toHexString(rgb), seeThrough);
		}
		finally { h.stop(); }
	}

	/** Polylines a corner a click (a drag gives the next) to a double-click; the pencil a stroke a drag. */
	@Test
	public void pointsTools() throws Exception
	{
		open();
		try
		{
			Class[] tools = {AnnotOpenPolyToolAwtFISTbean.class, AnnotClosedPolyToolAwtFISTbean.class, AnnotFilledPolyToolAwtFISTbean.class,
				AnnotCloudToolAwtFISTbean.class, AnnotArrowPolyToolAwtFISTbean.class};
			for (int i = 0; i < tools.length; i++)
			{
				// The arrow polyline reports mode 10 and the other polylines 9.
				tool(tools[i], i == 4 ? 10 : 9);
				int y = 100 + 40 * i;
				click(100, y, 1);
				// The corners are the click, the drag's press and release, and the last click; the
				// double-click at the same place ends the line without adding a corner.
				drag(150, y, 200, y + 30);
				click(250, y, 1);
				click(250, y, 2);
				FISTannotElem e = last(i + 1);
				assertEquals(i == 4 ? ArrowPolyFISTannotElem.class : PolyFISTannotElem.class, e.getClass());
				assertEquals(at(100, y, 150, y, 200, y + 30, 250, y), pts(e, 0));
				// Only the closed polyline and the cloud are closed.
				assertEquals(i == 1 || i == 3, ((BaseFISTannotElem)e).getClosed());
				assertEquals(i == 2, e.getFilled());
			}
			tool(AnnotPencilToolAwtFISTbean.class, 11);
			drag(100, 400, 110, 405, 120, 415, 130, 430);
			assertEquals(at(100, 400, 110, 405, 120, 415, 130, 430), pts(last(6), 0));
			click(300, 400, 1);
			tool(AnnotHilighterToolAwtFISTbean.class, 11);
			drag(100, 450, 200, 450);
			assertTrue(((BaseFISTannotElem)last(7)).getHilighter());
			// The pencil poly makes one drawing of the strokes until a double-click.
			tool(AnnotPencilPolyToolAwtFISTbean.class, 12);
			drag(300, 400, 310, 410, 320, 430);
			drag(400, 400, 420, 400);
			click(420, 400, 1);
			click(420, 400, 2);
			FISTannotElem e = last(8);
			assertEquals(2, e.getNumPolys());
			assertEquals(at(300, 400, 310, 410, 320, 430), pts(e, 0));
			assertEquals(at(400, 400, 420, 400), pts(e, 1));
			// A copy keeps both strokes; undo takes the paste and the drawing off again.
			op(AnnotCopyOpAwtFISTbean.class);
			op(AnnotPasteOpAwtFISTbean.class);
			assertEquals(2, last(9).getNumPolys());
			h.cmd("[annot_undo]");
			h.cmd("[annot_undo]");
			// Back to seven elements, so both the paste and the pencil poly drawing are gone.
			last(7);
		}
		finally { h.stop(); }
	}

	/** Colour, line width, font and size from the palettes and menus: to the selected element, or the next one drawn. */
	@Test
	public void properties() throws Exception
	{
		open();
		try
		{
			tool(AnnotFilledRectToolAwtFISTbean.class, 4);
			drag(100, 100, 200, 160);
			FISTannotElem e = last(1);
			// The fifth swatch is blue and the fourth, used below, is green.
			press(swatch(AnnotRGBcolorPalettePropAwtFISTbean.class, 4));
			assertEquals(0x0000ff, e.getRGBcolor());
			// The fourth width swatch gives 5.
			press(swatch(AnnotLineWidthPalettePropAwtFISTbean.class, 3));
			assertEquals(5, e.getLineWidth());
			choose(AnnotLineWidthSuperMenuPropAwtFISTbean.class, "8");
			assertEquals(8, e.getLineWidth());
			choose(AnnotPenColorSuperMenuPropAwtFISTbean.class, "Green");
			assertEquals(0x00ff00, e.get2ndRGBcolor());
			// Picking a pen colour also turns the border on.
			assertTrue(((BaseFISTannotElem)e).getBordered());
			choose(AnnotFillColorSuperMenuPropAwtFISTbean.class, "Yellow");
			assertEquals(0xffff00, e.getRGBcolor());
			choose(AnnotRGBcolorSuperMenuPropAwtFISTbean.class, "Magenta");
			assertEquals(0xff00ff, e.getRGBcolor());
			// The button and the command each undo one change: magenta back to yellow, then yellow
			// back to blue.
			op(AnnotUndoOpAwtFISTbean.class);
			assertEquals(0xffff00, e.getRGBcolor());
			h.cmd("[annot_undo]");
			FISTannotElem r = e;
			// A final copy of e for the lambda.
			waitWhile(() -> r.getRGBcolor() != 0x0000ff);
			assertEquals(0x0000ff, e.getRGBcolor());
			op(AnnotRedoOpAwtFISTbean.class);
			assertEquals(0xffff00, e.getRGBcolor());
			// With nothing selected the choice goes to the next element drawn.
			tool(AnnotPointerToolAwtFISTbean.class, 1);
			// A click away from every element clears the selection.
			click(500, 500, 1);
			assertEquals(null, client().getAnnotateElem());
			press(swatch(AnnotRGBcolorPalettePropAwtFISTbean.class, 3));
			tool(AnnotLineToolAwtFISTbean.class, 7);
			drag(100, 300, 300, 300);
			assertEquals(0x00ff00, last(2).getRGBcolor());
			tool(AnnotTextToolAwtFISTbean.class, 2);
			drag(300, 100, 450, 160);
			FISTannotElem t = last(3);
			assertTrue(t instanceof TextFISTannotElem);
			choose(AnnotFontFaceMenuPropAwtFISTbean.class, "Courier");
			assertEquals("Courier", t.getFontFace());
			choose(AnnotPointSizeMenuPropAwtFISTbean.class, "24");
			assertEquals(24, t.getPointSize());
			op(AnnotTextPropAwtFISTbean.class);
			ok("hello");
			waitWhile(() -> !"hello".equals(t.getText()));
			assertEquals("hello", t.getText());
		}
		finally { h.stop(); }
	}

	/** Types text into the text dialog when it shows and presses its OK button. */
	static void ok(String text) throws Exception
	{
		AwtFISTuiOkCancelDialog d = null;
		// Polls every showing window for up to 2 s.
		for (int i = 0; i < 100 && d == null; i++)
		{
			Thread.sleep(20);
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && d == null) d = (AwtFISTuiOkCancelDialog)find(w, AwtFISTuiOkCancelDialog.class);
		}
		assertTrue("dialog", d != null);
		((AwtFISTuiTextArea)find(d, AwtFISTuiTextArea.class)).setText(text);
		// The OK button is private, so it is read by reflection.
		java.lang.reflect.Field f = AwtFISTuiOkCancelDialog.class.getDeclaredField("itsOkButton");
		f.setAccessible(true);
		press((Component)f.get(d));
	}

	/** Select by click, copy, paste, cut, delete, move to back and front; each undone and redone. */
	@Test
	public void operations() throws Exception
	{
		open();
		try
		{
			tool(AnnotRectToolAwtFISTbean.class, 4);
			drag(100, 100, 200, 160);
			drag(150, 130, 250, 190);
			FISTannotElem a = client().getAnnotations()[0], b = last(2);
			tool(AnnotPointerToolAwtFISTbean.class, 1);
			// The clicks land on the outlines: (100, 120) on a's left edge and, later, (250, 170)
			// on b's right edge.
			click(100, 120, 1);
			assertEquals(a, client().getAnnotateElem());
			op(AnnotCopyOpAwtFISTbean.class);
			op(AnnotPasteOpAwtFISTbean.class);
			FISTannotElem c = last(3);
			// A paste lies 16 image units right of and below the copied element.
			assertEquals((a.getPos().getX() + 16) + "," + (a.getPos().getY() + 16), c.getPos().getX() + "," + c.getPos().getY());
			assertEquals(c, client().getAnnotateElem());
			op(AnnotCutOpAwtFISTbean.class);
			last(2);
			op(AnnotUndoOpAwtFISTbean.class);
			assertEquals(c, last(3));
			op(AnnotRedoOpAwtFISTbean.class);
			last(2);
			// The paste made by command becomes the selection, which the delete button needs.
			h.cmd("[annot_paste]");
			FISTannotElem d = last(3);
			waitWhile(() -> client().getAnnotateElem() != d);
			op(AnnotDeleteOpAwtFISTbean.class);
			last(2);
			// Move to back and front change the order; undo puts it back.
			click(250, 170, 1);
			assertEquals(b, client().getAnnotateElem());
			op(AnnotMoveToBackOpAwtFISTbean.class);
			// Index 0 is the back.
			assertEquals(b, client().getAnnotations()[0]);
			op(AnnotUndoOpAwtFISTbean.class);
			assertEquals(a, client().getAnnotations()[0]);
			op(AnnotMoveToFrontOpAwtFISTbean.class);
			assertEquals(b, last(2));
			click(100, 120, 1);
			op(AnnotMoveToFrontOpAwtFISTbean.class);
			assertEquals(a, last(2));
			op(AnnotUndoOpAwtFISTbean.class);
			assertEquals(b, last(2));
			// the delete key
			display.dispatchEvent(new java.awt.event.KeyEvent(display, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				java.awt.event.KeyEvent.VK_DELETE, (char)127));
			// The delete key removed a, which was still selected, and left b.
			assertEquals(b, last(1));
			assertEquals("yes", h.query("[getcurdocspecchanged][annots]"));
			// The run tool (mode 0) draws nothing, so a drag still leaves one element.
			tool(AnnotRunToolAwtFISTbean.class, 0);
			drag(300, 300, 400, 400);
			last(1);
		}
		finally { h.stop(); }
	}

	/** A PNG of one colour in the test's folder; its URL. */
	String png(String name, int w, int h, java.awt.Color c) throws Exception
	{
		// The folder is made on the first call of a test and used by the later ones.
		if (dir == null) dir = Files.createTempDirectory("vann").toFile();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics(); g.setColor(c); g.fillRect(0, 0, w, h); g.dispose();
		File f = new File(dir, name);
		ImageIO.write(img, "png", f);
		return f.toURI().toString();
	}

	/**
	 * A rectangle, a line and a text stamp saved from a 1-bit PNG page of 100 dpi (posted to a server, as
	 * saveannots_url asks) show at the same places, on a white page, when the page is opened again with the
	 * saved file as its doc_annots_url.
	 */
	@Test
	public void savedAndOpenedAgain() throws Exception
	{
		File page = page100(), saved = new File(dir, "a.afp");
		Vector got = new Vector();
		com.sun.net.httpserver.HttpServer server = ViewerSavePrintExportTest.server(got);
		String[] places = new String[2];
		int[][] ink = new int[2][];
		try
		{
			for (int run = 0; run < 2; run++)
			{
				// Run 0 draws and saves through the server; run 1 opens the same page with the
				// saved file as its annotations.
				h = new ViewerHarness(dir.toURI().toURL(), "doc_url", page.toURI().toString(), "ap_ui", TOOLS, run == 0 ? "saveannots_url" : "doc_annots_url",
					run == 0 ? "http://127.0.0.1:" + server.getAddress().getPort() + "/a" : saved.toURI().toString()).start();
				try
				{
					display = find(h.itsApplet, AwtFISTuiRasterAnnotate.class);
					waitWhile(() -> client().getImageSize() == null);
					if (run == 0)
					{
						tool(AnnotRectToolAwtFISTbean.class, 4);
						drag(100, 100, 200, 160);
						tool(AnnotLineToolAwtFISTbean.class, 7);
						drag(100, 200, 250, 240);
						h.cmd("[annot_newtextstamp][color=red point_size=24][][Seen]");
						last(3);
						tool(AnnotPointerToolAwtFISTbean.class, 1);
						// The click at (390, 290), clear of the elements, leaves nothing selected.
						click(390, 290, 1);
						h.query("[savecurrentdocannotsmodca]");
						// The posted form's "file" field holds the saved document; ISO-8859-1
						// turns each char back into one byte.
						Files.write(saved.toPath(), ViewerSavePrintExportTest.field((String)got.elementAt(0), "file").getBytes("ISO-8859-1"));
					}
					// the box of the red ink shown, the elements in the image's units, the page's colour
					for (int i = 0; i < 100 && (ink[run] == null || ink[run][2] < 0); i++)
					{
						Thread.sleep(50);
						// The box of the red pixels in image points is min x, min y, max x, max y;
						// max x stays -1 while none are shown.
						ink[run] = new int[] {9999, 9999, -1, -1};
						BufferedImage shot = h.snapshot();
						java.awt.Point o = display.getLocationOnScreen(), ap = h.itsApplet.getLocationOnScreen();
						for (int y = 0; y < display.getHeight(); y++)
							for (int x = 0; x < display.getWidth(); x++)
							{
								int rgb = shot.getRGB(o.x - ap.x + x, o.y - ap.y + y), p[] = img(x, y);
								// Skips every pixel but strong red: red of at least 200, green and
								// blue of at most 60.
								if ((rgb >> 16 & 0xff) < 200 || (rgb >> 8 & 0xff) > 60 || (rgb & 0xff) > 60) continue;
								ink[run] = new int[] {Math.min(ink[run][0], p[0]), Math.min(ink[run][1], p[1]), Math.max(ink[run][2], p[0]), Math.max(ink[run][3], p[1])};
							}
					}
					StringBuffer b = new StringBuffer();
					double dpi = client().getImageDPI();
					last(3);
					// Positions are scaled from each element's reference DPI to the image's, so
					// both runs compare in image pixels.
					for (FISTannotElem e : client().getAnnotations())
						b.append(e.getClass().getSimpleName()).append(Math.round(e.getPos().getX() * dpi / e.getRefDPI())).append(',')
							.append(Math.round(e.getPos().getY() * dpi / e.getRefDPI())).append(' ');
					// Ends with the page colour at (390, 290), so a page drawn in another colour
					// fails.
					places[run] = b.append(Integer.toHexString(shown(390, 290))).toString();
				}
				finally { h.stop(); }
			}
			assertEquals(places[0], places[1]);
			// Each edge may differ by up to 5 image pixels.
			for (int k = 0; k < 4; k++) assertEquals(Arrays.toString(ink[0]) + " " + Arrays.toString(ink[1]), ink[0][k], ink[1][k], 5);
		}
		finally { server.stop(0); }
	}

	/**
	 * A rectangle loaded from MO:DCA (1440 units an inch) on a 100 dpi page is selected by a click on it and framed,
	 * moved by the arrow keys (10 with shift) as far on the page as a drawn one, and cut.
	 */
	@Test
	public void loadedSelectedMovedCut() throws Exception
	{
		File page = page100();
		RectFISTannotElem r = new RectFISTannotElem();
		// The reference DPI of 100 matches the page, so (100, 100) and 100 x 60 are page pixels.
		r.setRefDPI(100); r.setPos(new FISTposition(100, 100)); r.setDim(new FISTdimension(100, 60)); r.setFilled(true);
		pririVex.doc.save.ModcaFISTdocSaver saver = new pririVex.doc.save.ModcaFISTdocSaver();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "a.afp")))
		{
			saver.setDocOutput(out);
			saver.saveDocAnnots(new Vector(Arrays.asList(r)), 0);
		}
		h = new ViewerHarness(dir.toURI().toURL(), "doc_url", page.toURI().toString(), "ap_ui", TOOLS, "doc_annots_url", "a.afp").start();
		try
		{
			display = find(h.itsApplet, AwtFISTuiRasterAnnotate.class);
			FISTannotElem m = last(1);
			tool(AnnotRectToolAwtFISTbean.class, 4);
			int[] a = dsp(250, 50), b = dsp(350, 100);
			drag(a[0], a[1], b[0], b[1]);
			// The drawn one gets a red pen 10 wide, so its selection frame must lie outside the
			// pen.
			FISTannotElem d = last(2);
			((BaseFISTannotElem)d).setLineWidth(10); ((BaseFISTannotElem)d).setRGBcolor(0xff0000);
			tool(AnnotPointerToolAwtFISTbean.class, 1);
			for (FISTannotElem e : new FISTannotElem[] {d, m})
			{
				int[] c = e == d ? a : dsp(150, 130);
				click(c[0], c[1], 1);
				assertEquals(e, client().getAnnotateElem());
				// the selection frame, outside the pen: left of 245 for the drawn one (10 wide at 250), of 100 for the loaded one
				double left = e == d ? 245 : 100;
				boolean framed = false;
				// Scans in quarter pixels from 6 to 1 pixel left of the edge, for up to 2 s, for
				// the blue of the frame.
				for (int i = 0; i < 40 && !framed; i++, Thread.sleep(50))
					for (double x = left - 6; x < left - 1; x += 0.25) framed |= shown(x, e == d ? 75 : 130) == 0x0000ff;
				assertTrue(framed);
				double s = client().getImageDPI() / e.getRefDPI();
				long x = Math.round(e.getPos().getX() * s), y = Math.round(e.getPos().getY() * s);
				for (int[] k : new int[][] {{KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK}, {KeyEvent.VK_RIGHT, 0}, {KeyEvent.VK_DOWN, 0}})
					display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), k[1], k[0], KeyEvent.CHAR_UNDEFINED));
				// Shift+right moves 10, right moves 1 and down moves 1, so the element ends at (x
				// + 11, y + 1) in image pixels.
				assertEquals((x + 11) + "," + (y + 1), Math.round(e.getPos().getX() * s) + "," + Math.round(e.getPos().getY() * s));
			}
			op(AnnotCutOpAwtFISTbean.class);
			assertEquals(d, last(1));
		}
		finally { h.stop(); }
	}

	/** A white 1-bit PNG page of 400 x 300 at 100 dpi (its pHYs) in a new folder of the test. */
	File page100() throws Exception
	{
		// Each call makes a new folder.
		dir = Files.createTempDirectory("vann").toFile();
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_BYTE_BINARY);
		java.awt.Graphics g = img.getGraphics(); g.setColor(java.awt.Color.white); g.fillRect(0, 0, 400, 300); g.dispose();
		javax.imageio.ImageWriter w = ImageIO.getImageWritersByFormatName("png").next();
		javax.imageio.metadata.IIOMetadata m = w.getDefaultImageMetadata(new javax.imageio.ImageTypeSpecifier(img), null);
		javax.imageio.metadata.IIOMetadataNode root = new javax.imageio.metadata.IIOMetadataNode("javax_imageio_png_1.0"),
			phys = new javax.imageio.metadata.IIOMetadataNode("pHYs");
		// 3937 pixels a metre is 100 dpi (3937 / 39.37).
		phys.setAttribute("pixelsPerUnitXAxis", "3937");
		phys.setAttribute("pixelsPerUnitYAxis", "3937");
		phys.setAttribute("unitSpecifier", "meter");
		root.appendChild(phys);
		m.mergeTree("javax_imageio_png_1.0", root);
		File page = new File(dir, "page.png");
		try (javax.imageio.stream.ImageOutputStream out = ImageIO.createImageOutputStream(page))
		{
			w.setOutput(out);
			w.write(new javax.imageio.IIOImage(img, null, m));
		}
		return page;
	}

	/** The note tool, note icons (new, single mode, text added before, icon from note_icon_url) and text and image stamps. */
	@Test
	public void notesAndStamps() throws Exception
	{
		String icon = png("icon.png", 8, 6, java.awt.Color.red);
		open("noteicon_single_mode", "true", "noteicon_addbefore", "By me: ", "note_icon_url", icon,
			"stamp_text", "Approved", "stamp_label", "OK", "stamp1_image_url", icon);
		try
		{
			tool(AnnotNoteToolAwtFISTbean.class, 3);
			drag(100, 100, 200, 160);
			FISTannotElem e = last(1);
			assertTrue(e instanceof TextFISTannotElem && e.textIsEditable() && e.getFilled());
			op(AnnotNewNoteIconAwtFISTbean.class);
			ok("first");
			FISTannotElem n = last(2);
			// The noteicon_addbefore text is put in front of what was typed.
			waitWhile(() -> !"By me: first".equals(n.getText()));
			assertEquals("By me: first", n.getText());
			assertTrue(n.textIsNote());
			// The icon is the 8-pixel-wide PNG from note_icon_url.
			assertEquals(8, n.getIcon().getWidth());
			// In single mode the page's note is opened again, not a new one made.
			h.cmd("[annot_newnoteicon]");
			// Typed with its prefix, the text comes back unchanged, so the prefix is not added a
			// second time.
			ok("By me: second");
			waitWhile(() -> !"By me: second".equals(n.getText()));
			assertEquals("By me: second", n.getText());
			assertEquals(2, count());
			// The text stamp reports mode 30 and the image stamp 31.
			tool(AnnotTextStampToolAwtFISTbean.class, 30);
			click(300, 300, 1);
			FISTannotElem t = last(3);
			assertEquals("Approved", t.getText());
			assertAt(img(300, 300), t.getPos());
			tool(AnnotImageStampToolAwtFISTbean.class, 31);
			click(400, 300, 1);
			FISTannotElem m = last(4);
			assertTrue(m instanceof ImageFISTannotElem);
			assertEquals(8, m.getImage().getWidth());
			assertAt(img(400, 300), m.getPos());
		}
		finally { h.stop(); }
	}

	/** A double-click on a note icon over the view opens that note; a bottom panel without the annotations list has no tabs. */
	@Test
	public void noteIconDoubleClick() throws Exception
	{
		open("glassui_scrollbars", "yes", "cp_location", "bottom", "cp_annots", "no");
		try
		{
			// With the annotations list off, the bottom panel has no tabbed panel.
			assertTrue(find(h.itsApplet, AwtFISTuiTabbedPanel.class) == null);
			h.cmd("[annot_newnoteicon]");
			ok("first");
			FISTannotElem n = last(1);
			waitWhile(() -> !"first".equals(n.getText()));
			java.lang.reflect.Field f = AnnotateFISTclient.class.getDeclaredField("itsIconsGroup"),
				g = pririVex.imaging.screen.BaseFISTscreenGroup.class.getDeclaredField("itsObjects");
			f.setAccessible(true);
			g.setAccessible(true);
			// The note's icon is the first screen object of the client's icons group, which is
			// private.
			pririVex.imaging.screen.FISTscreenObj icon = (pririVex.imaging.screen.FISTscreenObj)((Vector)g.get(f.get(client()))).firstElement();
			Thread.sleep(400);
			// A single click and then a double-click at the icon, 4 pixels in from its corner.
			click(icon.getX() + 4, icon.getY() + 4, 1);
			click(icon.getX() + 4, icon.getY() + 4, 2);
			ok("second");
			waitWhile(() -> !"second".equals(n.getText()));
			assertEquals("second", n.getText());
		}
		finally { h.stop(); }
	}

	/** The annotations list follows the page's annotations and selects by click; the tools hide and show. */
	@Test
	public void listAndTools() throws Exception
	{
		open("annottools_hidden", "true", "toolbar_ui", "[annotlayout]", "cp_location", "bottom");
		try
		{
			Component bar = bean(AnnotRectToolAwtFISTbean.class).getParent();
			assertEquals("yes", h.query("[getannottoolshidden]"));
			assertTrue(!bar.isVisible());
			assertEquals(0, client().getAnnotateMode());
			press(find((Container)bean(ComponentLayoutAwtFISTbean.class), AwtFISTuiButton.class)); // the tools' toggle
			assertEquals("no", h.waitFor("[getannottoolshidden]", "no", 2000));
			assertTrue(bar.isVisible());
			tool(AnnotRectToolAwtFISTbean.class, 4);
			drag(100, 100, 200, 160);
			drag(300, 100, 400, 160);
			FISTannotElem a = client().getAnnotations()[0], b = last(2);
			AwtFISTuiList list = (AwtFISTuiList)find((Container)bean(AnnotsListAwtFISTbean.class), AwtFISTuiList.class);
			waitWhile(() -> list.getItem(b) == null);
			assertTrue(list.getItem(a) != null && list.getItem(b) != null);
			// Show the list's tab, and click its first line.
			press(nth((Container)find(h.itsApplet, AwtFISTuiTabbedPanel.class), -1));
			waitWhile(() -> !list.isShowing());
			Thread.sleep(300);
			press(list);
			// A click in the list selects the element and switches the client to the pointer mode
			// (1).
			assertEquals(1, client().getAnnotateMode());
			assertEquals(a, client().getAnnotateElem());
			h.cmd("[annot_delete]");
			waitWhile(() -> list.getItem(a) != null);
			assertTrue(list.getItem(a) == null && list.getItem(b) != null);
			h.cmd("[hideannottools]");
			assertEquals("yes", h.waitFor("[getannottoolshidden]", "yes", 2000));
			// Hiding the tools puts the client back in mode 0.
			waitWhile(() -> client().getAnnotateMode() != 0);
			assertEquals(0, client().getAnnotateMode());
			assertTrue(!bar.isVisible());
			h.cmd("[showannottools]");
			assertEquals("no", h.waitFor("[getannottoolshidden]", "no", 2000));
			assertTrue(bar.isVisible());
		}
		finally { h.stop(); }
	}
}
