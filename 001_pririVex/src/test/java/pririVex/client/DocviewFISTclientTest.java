/*
 * Builds documents in memory (a two-page TIFF and a three-page text with form feeds) and wires
 * each into an AnnotDocviewFISTclient whose display client draws into the Screen stub. The tests
 * then drive page moves, fit, zoom, pan and rotation, an annotation with undo and redo, and a text
 * search followed by showing its marker. Screen counts every raster it is handed, and awaitFrame
 * waits until drawing settles, so pixel arrays taken before and after an action can be compared.
 */
package pririVex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import pririVex.doc.FISTdoc;
import pririVex.doc.load.FISTdocLoadConfig;
import pririVex.doc.load.FISTdocLoadStatus;
import pririVex.doc.load.FISTdocLoadUtils;
import pririVex.engine.DisplayFISTengine;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterScreen;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.imaging.annot.RectFISTannotElem;
import pririVex.ui.FISTuiRasterAnnotate;
import pririVex.ui.FISTuiRasterDisplayController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/**
 * The document view as the applet wires it: an AnnotDocviewFISTclient whose display client is an
 * AnnotateFISTclient drawing through a DisplayFISTengine into a raster display.
 */
public class DocviewFISTclientTest {

	/** A raster display that keeps each raster it is handed. */
	static class Screen implements FISTuiRasterAnnotate {
		/**
		 * The last raster handed over, and a count of setRaster and reloadRaster calls; both are
		 * guarded by the Screen's monitor.
		 */
		FISTraster raster;
		int frames;

		public void setPointsMode(boolean on) { }

		/** The pixels once a frame after the given count came and no other followed for 300 ms. */
		synchronized int[] awaitFrame(int after) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (frames <= after && System.currentTimeMillis() < end) wait(100);
			assertTrue("no new frame", frames > after);
			// Keeps waiting while frames grows, so it returns only after 300 ms pass with no new
			// frame.
			for (int seen = -1; seen != frames; ) { seen = frames; wait(300); }
			// Copies the pixels while still holding the lock, so a later frame cannot change the
			// returned array.
			int w = raster.getWidth(), h = raster.getHeight();
			int[] px = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) px[y * w + x] = raster.getPixel(x, y);
			return px;
		}

		/**
		 * notifyAll wakes awaitFrame, which is waiting on this monitor.
		 */
		public synchronized void setRaster(FISTraster r) { raster = r; frames++; notifyAll(); }
		public synchronized void reloadRaster() { frames++; notifyAll(); }
		public void setDisplayController(FISTuiRasterDisplayController c) {}
		public double getDisplayDPI() { return 96; }
		public double getDisplayPixelAspectRatio() { return 1; }
		public void setClearColor(int rgb) {}
		public void setBorder(int w, int f, int u) {}
		public void rasterPending() {}
		public void clearDisplay() {}
		public void setTransformWriter(FISTrasterTransformWriter w) {}
		public void setReverseArrowKeys(boolean r) {}
		public void setDragRectMode(boolean m) {}
		public void setClickZoomMode(boolean m) {}
		public void setClickZoomScale(double s) {}
		public void setSelectMode(int m) {}
		public void setWatchCursorPos(boolean w) {}
		public void setWatchMouseClicks(boolean w) {}
		public void displayPopupMenu(String[] items) {}
		public boolean canScreen() { return false; }
		public void setScreen(FISTrasterScreen s) {}
	}

	/** A two-page TIFF: white, with a black block off the centre (at 4,2 on page one, 14,8 on two). */
	static FISTdoc tiffDoc() throws Exception {
		BufferedImage[] pages = new BufferedImage[2];
		for (int p = 0; p < 2; p++) {
			// The block is 12 x 6 pixels: columns 4 to 15 and rows 2 to 7 on page 0, shifted by 10
			// and 6 on page 1.
			pages[p] = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 30; y++)
				for (int x = 0; x < 40; x++)
					pages[p].setRGB(x, y, (x >= 4 + 10 * p && x < 16 + 10 * p && y >= 2 + 6 * p && y < 8 + 6 * p) ? 0 : 0xffffff);
		}
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		w.setOutput(ios);
		w.prepareWriteSequence(null);
		// Writing each page into one sequence gives a single multi-page TIFF.
		for (BufferedImage page : pages) w.writeToSequence(new IIOImage(page, null, null), w.getDefaultWriteParam());
		w.endWriteSequence();
		ios.close();
		byte[] data = out.toByteArray();
		return FISTdocLoadUtils.loadDoc(data, 0, data.length, new FISTdocLoadStatus(),
			new FISTdocLoadConfig().defaultName("pages.tif"), null, null);
	}

	static FISTdoc textDoc() {
		// The form feeds split the text into three pages, and "needle" falls on the second, index
		// 1.
		byte[] text = "alpha beta\fgamma needle delta\fomega".getBytes();
		return FISTdocLoadUtils.loadDoc(text, 0, text.length, new FISTdocLoadStatus(),
			new FISTdocLoadConfig().defaultName("notes.txt"), null, null);
	}

	/**
	 * JUnit makes a new instance for each test, so every test starts with its own docview, display
	 * and Screen.
	 */
	AnnotDocviewFISTclient docview = new AnnotDocviewFISTclient();
	AnnotateFISTclient display = new AnnotateFISTclient();
	Screen screen = new Screen();

	/**
	 * Sets the engine, the raster display and a 120 x 90 size on the display client before
	 * attaching it, then adds the document; adding the document leads to the first frame the tests
	 * wait for.
	 */
	void wire(FISTdoc doc) {
		display.setDisplayEngine(new DisplayFISTengine());
		display.setUiRasterDisplay(screen);
		display.displayResized(screen, 120, 90);
		docview.setDisplayClient(display);
		docview.addDoc(doc, null);
	}

	@Test
	public void pagesAreWalkedThroughAndShown() throws Exception {
		FISTdoc doc = tiffDoc();
		assertNotNull(doc);
		wire(doc);
		int[] first = screen.awaitFrame(0);
		assertSame(doc.getDocPart(0), display.getRef());
		assertFalse(docview.canPrev());
		assertTrue(docview.canNext());
		// The frame count is read before next(), so awaitFrame(n) waits for a frame the page
		// change caused.
		int n = screen.frames;
		docview.next();
		assertSame(doc.getDocPart(1), display.getRef());
		// The two pages differ only in where the block sits, so their frames differ.
		assertFalse(Arrays.equals(first, screen.awaitFrame(n)));
		assertFalse(docview.canNext());
		docview.first();
		assertEquals(0, docview.getSelected());
		assertSame(doc.getDocPart(0), display.getRef());
	}

	@Test
	public void zoomFitPanAndTurnChangeTheDisplay() throws Exception {
		wire(tiffDoc());
		screen.awaitFrame(0);
		int n = screen.frames;
		display.fit(true, true);
		int[] fitted = screen.awaitFrame(n);
		// A 40 x 30 page in a 120 x 90 display fits at 120/40 = 90/30 = 3, that is 300%.
		assertEquals(300.0, display.getTransform().getZoomPercent(), 0.001);
		n = screen.frames;
		display.getTransformWriter().scaleZoom(200);
		int[] zoomed = screen.awaitFrame(n);
		// Zooming by hand leaves fit-width mode.
		assertFalse(display.getFitW());
		assertFalse(Arrays.equals(fitted, zoomed));
		n = screen.frames;
		display.getTransformWriter().pan(30, 20);
		int[] panned = screen.awaitFrame(n);
		assertFalse(Arrays.equals(zoomed, panned));
		n = screen.frames;
		display.getTransformWriter().coarseRotate(90);
		assertFalse(Arrays.equals(panned, screen.awaitFrame(n)));
	}

	@Test
	public void drawnAnnotationIsUndoneAndRedone() throws Exception {
		FISTdoc doc = tiffDoc();
		wire(doc);
		int[] plain = screen.awaitFrame(0);
		// Mode 4 with a rectangle element makes the next screen rectangle draw a rectangle
		// annotation.
		display.setAnnotateModeAndElem(4, new RectFISTannotElem());
		int n = screen.frames;
		// Drawing on the screen adds exactly one annotation to the shown page.
		display.displayRect(screen, 10, 10, 30, 20);
		assertEquals(1, display.getAnnotations().length);
		assertFalse(Arrays.equals(plain, screen.awaitFrame(n)));
		// Bit 2 of the document state is set once the document has an annotation.
		assertEquals(2, docview.getDocState(doc) & 2);
		display.doUndo();
		// After undo the page has no annotation array at all: null, not an empty array.
		assertEquals(null, display.getAnnotations());
		display.doRedo();
		assertEquals(1, display.getAnnotations().length);
		// After redo the docview holds one annotation spec for page 0.
		assertEquals(1, docview.getDocPartSpecAnnots(doc.getDocPart(0)).size());
	}

	@Test
	public void textFoundOnAPageIsShown() throws Exception {
		final FISTdoc doc = textDoc();
		wire(doc);
		screen.awaitFrame(0);
		IndexFISTclient index = new IndexFISTclient();
		index.setFind("needle", 0, true, false, false);
		final Object[] hit = new Object[2];
		// The hit is read as soon as index returns, so indexWord has already run by then.
		index.index(docview, doc, new IndexFISTclientDest() {
			public boolean wantsChaff() { return false; }
			public void chaff(String chaff, Object obj, int line) {}
			public void beginIndexGroup() {}
			public void indexWord(FISTdoc d, Object obj, int line, String word, int[] positions) {
				hit[0] = obj;
				// addMarker records the found positions of the word on that page and returns the
				// marker that is shown below.
				hit[1] = docview.addMarker(d, obj, positions, word, 1);
			}
			public void indexBreak(FISTdoc d, Object obj, int line, String word, int[] positions) {}
			public void indexProp(FISTdoc d, Object obj, int i, boolean full, boolean match) {}
			public void endIndexGroup() {}
			public void nullIndex(FISTdoc d, Object obj) {}
			public void indexingPage(int i, int count) {}
			public boolean indexingCancelled() { return false; }
		});
		assertSame(doc.getDocPart(1), hit[0]);
		// Showing the marker moves the display to the page of the hit; its page number, 1, is the
		// same zero-based index as getDocPart(1).
		docview.showMarker((FISTclientMarker) hit[1]);
		assertSame(doc.getDocPart(1), display.getRef());
		assertEquals(1, ((FISTclientMarker) hit[1]).getMarkerPageNumber());
	}
}
