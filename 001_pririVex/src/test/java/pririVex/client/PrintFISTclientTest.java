/*
 * Tests PrintFISTclient by printing a small TIFF document's page to an in-memory print service and
 * inspecting the paper that results. ImagePrintService is registered with PrintServiceLookup once,
 * in the static initializer. It renders every page of a job into a white BufferedImage and keeps
 * it, with its PageFormat, in the shared pages list, which each test clears first. The fitting
 * tests count dark pixels and find their centroid to check scale and centring. The last test
 * prints through a class loader that sees only the main and test code locations.
 */
package pririVex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import pririVex.beans.FISTbeanPrintSpec;
import pririVex.doc.FISTdoc;
import pririVex.imaging.awt.Java2AwtFISTprintJob;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

import org.junit.Test;

/** Printing as the applet's print command does it, to a java.awt.print service of the test's own. */
public class PrintFISTclientTest {

	/** A 2D print service that draws each page it is sent into an image. */
	public static class ImagePrintService implements PrintService {
		/**
		 * Holds one Object[] per rendered page, with the BufferedImage first and the PageFormat
		 * second. All jobs of the service share it, so it keeps growing until it is cleared.
		 */
		public final Vector pages = new Vector();

		public String getName() { return "test images"; }
		/**
		 * Each call returns a new job bound to this service. The job keeps no attributes and
		 * ignores listeners, so print is its only working method.
		 */
		public DocPrintJob createPrintJob() {
			final PrintService service = this;
			return new DocPrintJob() {
				public PrintService getPrintService() { return service; }
				public PrintJobAttributeSet getAttributes() { return null; }
				public void addPrintJobListener(PrintJobListener l) {}
				public void removePrintJobListener(PrintJobListener l) {}
				public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet a) {}
				public void removePrintJobAttributeListener(PrintJobAttributeListener l) {}
				// Uses the doc's print data as a Pageable and renders its pages in order at one
				// pixel per page-format unit, so each image is the whole paper, margins included.
				// Any failure, from the cast or from a page's own print, is rethrown unchecked so
				// that it reaches the test.
				public void print(Doc doc, javax.print.attribute.PrintRequestAttributeSet a) {
					try {
						Pageable p = (Pageable) doc.getPrintData();
						for (int i = 0; i < p.getNumberOfPages(); i++) {
							PageFormat pf = p.getPageFormat(i);
							BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
							Graphics2D g = img.createGraphics();
							// The white background means every dark pixel that is counted later
							// was drawn by the page.
							g.setColor(Color.white);
							g.fillRect(0, 0, img.getWidth(), img.getHeight());
							p.getPrintable(i).print(g, pf, i);
							g.dispose();
							pages.addElement(new Object[] {img, pf});
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
		}
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) {}
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) {}
		public PrintServiceAttributeSet getAttributes() { return new HashPrintServiceAttributeSet(); }
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) { return null; }
		public DocFlavor[] getSupportedDocFlavors() {
			return new DocFlavor[] {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};
		}
		public boolean isDocFlavorSupported(DocFlavor f) {
			return DocFlavor.SERVICE_FORMATTED.PAGEABLE.equals(f) || DocFlavor.SERVICE_FORMATTED.PRINTABLE.equals(f);
		}
		public Class<?>[] getSupportedAttributeCategories() { return new Class<?>[0]; }
		public boolean isAttributeCategorySupported(Class<? extends Attribute> c) { return false; }
		public Object getDefaultAttributeValue(Class<? extends Attribute> c) { return null; }
		public Object getSupportedAttributeValues(Class<? extends Attribute> c, DocFlavor f, AttributeSet a) { return null; }
		public boolean isAttributeValueSupported(Attribute v, DocFlavor f, AttributeSet a) { return false; }
		public AttributeSet getUnsupportedAttributes(DocFlavor f, AttributeSet a) { return null; }
		public ServiceUIFactory getServiceUIFactory() { return null; }
	}

	/**
	 * Registered in the static initializer so that print lookups in this JVM can find it; all
	 * tests share this one instance.
	 */
	static final ImagePrintService SERVICE = new ImagePrintService();
	static {PrintServiceLookup.registerService(SERVICE);}

	@Test
	public void currentPageIsPrintedFittedToThePaper() throws Exception {
		ImagePrintService service = SERVICE;
		service.pages.clear();
		FISTdoc doc = DocviewFISTclientTest.tiffDoc();
		AnnotDocviewFISTclient docview = new AnnotDocviewFISTclient();
		docview.addDoc(doc, null);
		// Moves the view to page two, which is then printed as the current page.
		docview.next();
		PrintFISTclient print = new PrintFISTclient();
		print.setNoDialogs(true);
		FISTbeanPrintSpec spec = new FISTbeanPrintSpec();
		// Fitting a 40 x 30 page to paper needs a large enlargement, so the scale-up limit is set
		// far above it.
		spec.setPrintScaleUpToPercent(100000);
		final StringBuffer events = new StringBuffer();
		// The destination records callbacks in order and leaves out status and cancel. A clean run
		// must therefore read exactly info, start, finish, with no error or page error.
		assertTrue(print.print(docview, 3, new Java2AwtFISTprintJob(), spec, true, new PrintFISTclientDest() {
			public void setPrintJobInfo(PrintFISTclient p, String title, String hint) { events.append("info "); }
			public void startingPrint(PrintFISTclient p) { events.append("start "); }
			public void enablePrintCancel(PrintFISTclient p) {}
			public void setPrintStatus(PrintFISTclient p, String status) {}
			public void setPrintError(PrintFISTclient p, String error) { events.append("error "); }
			public void setPrintPageErrors(PrintFISTclient p, String page, String[] errors) { events.append("pageerror "); }
			public void finishingPrint(PrintFISTclient p) { events.append("finish"); }
		}));
		assertEquals("info start finish", events.toString());
		assertEquals(1, service.pages.size());
		BufferedImage img = (BufferedImage) ((Object[]) service.pages.elementAt(0))[0];
		PageFormat pf = (PageFormat) ((Object[]) service.pages.elementAt(0))[1];
		// Page two (40 x 30, its 12 x 6 block at 14,8) fitted and centred in the imageable area.
		double scale = Math.min(pf.getImageableWidth() / 40, pf.getImageableHeight() / 30);
		// The scale is the smaller fit ratio, and top and left centre the scaled page. For
		// example, an imageable area of 468 x 648 at 72,72 gives scale min(11.7, 21.6) = 11.7 and
		// a 468 x 351 page, so left is 72 and top is 72 + 148.5 = 220.5.
		double top = pf.getImageableY() + (pf.getImageableHeight() - 30 * scale) / 2;
		double left = pf.getImageableX() + (pf.getImageableWidth() - 40 * scale) / 2;
		// Counts the pixels whose blue byte is below 128 and sums their coordinates for the
		// centroid.
		long n = 0, sx = 0, sy = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xff) < 128) { n++; sx += x; sy += y; }
		// The 12 x 6 block covers 72 page units, so about 72 * scale² pixels are expected, within
		// a fifth; at scale 11.7 that is about 9856. Its centre, 14 + 6 = 20 across and 8 + 3 = 11
		// down, must lie within one scale step.
		assertEquals(72 * scale * scale, n, 72 * scale * scale / 5);
		assertEquals(left + 20 * scale, (double) sx / n, scale);
		assertEquals(top + 11 * scale, (double) sy / n, scale);
	}

	/** A print scale that makes the page larger than the paper is brought down to fit, as scale to fit asks. */
	@Test
	public void scaledPageIsStillFittedToThePaper() throws Exception {
		SERVICE.pages.clear();
		// Without next, page one is the current page.
		AnnotDocviewFISTclient docview = new AnnotDocviewFISTclient();
		docview.addDoc(DocviewFISTclientTest.tiffDoc(), null);
		PrintFISTclient print = new PrintFISTclient();
		print.setNoDialogs(true);
		FISTbeanPrintSpec spec = new FISTbeanPrintSpec();
		spec.setPrintScale(100);
		assertTrue(print.print(docview, 3, new Java2AwtFISTprintJob(), spec, true, null));
		BufferedImage img = (BufferedImage) ((Object[]) SERVICE.pages.elementAt(0))[0];
		PageFormat pf = (PageFormat) ((Object[]) SERVICE.pages.elementAt(0))[1];
		// Page one (40 x 30, its 12 x 6 block at 4,2) fitted and centred in the imageable area.
		double scale = Math.min(pf.getImageableWidth() / 40, pf.getImageableHeight() / 30);
		double left = pf.getImageableX() + (pf.getImageableWidth() - 40 * scale) / 2;
		// Page one's block starts at x 4, so its centroid lies at 4 + 6 = 10 units across; only x
		// and the count are checked.
		long n = 0, sx = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xff) < 128) { n++; sx += x; }
		assertEquals(72 * scale * scale, n, 72 * scale * scale / 5);
		assertEquals(left + 10 * scale, (double) sx / n, scale);
	}

	/** Without the FISTX library on the class path, the job that the print command leaves to the client goes through Java printing. */
	@Test
	public void withoutFistxPrintsThroughJava() throws Exception {
		// The platform loader is the parent, so nothing from the application class path is
		// visible, only these two code locations.
		URL[] noFistx = {PrintFISTclient.class.getProtectionDomain().getCodeSource().getLocation(), PrintFISTclientTest.class.getProtectionDomain().getCodeSource().getLocation()};
		ClassLoader cl = new URLClassLoader(noFistx, ClassLoader.getPlatformClassLoader());
		// Loads NoFistx afresh through that loader and invokes its static method reflectively, so
		// the client classes it uses come from the isolated loader.
		assertEquals("info start status finish", cl.loadClass(NoFistx.class.getName()).getMethod("printCurrentPage").invoke(null));
	}

	/**
	 * Returns its record rather than asserting, so the result crosses back as a String, a type
	 * both loaders share.
	 */
	public static class NoFistx {
		public static String printCurrentPage() throws Exception {
			AnnotDocviewFISTclient docview = new AnnotDocviewFISTclient();
			docview.addDoc(DocviewFISTclientTest.tiffDoc(), null);
			PrintFISTclient print = new PrintFISTclient();
			print.setNoDialogs(true);
			final StringBuffer events = new StringBuffer();
			// Passes no print job and no spec. The boolean result is ignored; only the callbacks
			// count.
			print.print(docview, 3, null, null, true, new PrintFISTclientDest() {
				public void setPrintJobInfo(PrintFISTclient p, String title, String hint) { events.append("info "); }
				public void startingPrint(PrintFISTclient p) { events.append("start "); }
				public void enablePrintCancel(PrintFISTclient p) {}
				// Status may be reported more than once, so it is recorded only the first time to
				// keep the expected string fixed.
				public void setPrintStatus(PrintFISTclient p, String status) { if (events.indexOf("status") < 0) events.append("status "); }
				public void setPrintError(PrintFISTclient p, String error) { events.append("error "); }
				public void setPrintPageErrors(PrintFISTclient p, String page, String[] errors) { events.append("pageerror "); }
				public void finishingPrint(PrintFISTclient p) { events.append("finish"); }
			});
			return events.toString();
		}
	}
}
