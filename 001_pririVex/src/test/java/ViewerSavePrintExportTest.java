import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.print.*;
import javax.print.attribute.*;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.beans.awt.*;
import pririVex.doc.load.FISTdocLoadUtils;
import pririVex.doc.save.FISTdocSaveUtils;
import pririVex.imaging.annot.*;
import pririVex.ui.FISTuiListItem;
import pririVex.ui.awt.*;

/** The viewer through the real applet: save to a server, print, export, language/help/system info. */
public class ViewerSavePrintExportTest
{
	/** A PNG page of 200 x 100 with a black block, in a new temp folder. */
	static File page() throws Exception
	{
		// Each call makes a new folder, so the copies and outputs that tests put beside the page
		// never meet those of another test.
		File dir = Files.createTempDirectory("vspe").toFile();
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white); g.fillRect(0, 0, 200, 100);
		// The block covers x 20..79 and y 20..59: 2400 dark pixels centred at (49.5, 39.5), about
		// 50 left of and 10 above the page's middle (100, 50).
		g.setColor(Color.black); g.fillRect(20, 20, 60, 40);
		g.dispose();
		File f = new File(dir, "page.png");
		ImageIO.write(img, "png", f);
		return f;
	}

	/** A server on 127.0.0.1 that keeps each request body (path, then body) and answers "[message][saved]". */
	static HttpServer server(final Vector got) throws Exception
	{
		// Port 0 lets the system pick a free port; tests read it back from getAddress().
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			// ISO-8859-1 maps each byte to one char, so a binary file part survives and
			// getBytes("ISO-8859-1") gives the same bytes back.
			got.addElement(ex.getRequestURI().getPath() + "\n" + b.toString("ISO-8859-1"));
			byte[] r = "[message][saved]\n".getBytes();
			// The length given must be the number of bytes written below.
			ex.sendResponseHeaders(200, r.length);
			OutputStream o = ex.getResponseBody(); o.write(r); o.close();
		});
		s.start();
		return s;
	}

	/** The value of a multipart form field (or the file part) in a request kept by the server. */
	static String field(String req, String name)
	{
		// The search starts at the field's name, so the value begins after the blank line ending
		// that part's headers and stops at the CRLF before the next boundary. The name must occur
		// in the request.
		int i = req.indexOf("\r\n\r\n", req.indexOf("name=\"" + name + "\"")) + 4;
		return req.substring(i, req.indexOf("\r\n--", i));
	}

	static Component find(Container c, Class k)
	{
		// Depth first, parents before children; subclasses match too, unlike find with an index.
		for (Component x : all(c)) if (k.isInstance(x)) return x;
		return null;
	}

	/** Waits (5 s at most) while the condition holds. */
	static void waitWhile(java.util.function.BooleanSupplier c) throws InterruptedException
	{
		// On timeout it just returns, so callers assert on the state themselves.
		for (long end = System.currentTimeMillis() + 5000; c.getAsBoolean() && System.currentTimeMillis() < end; ) Thread.sleep(50);
	}

	/** The number of dark pixels of an image and their centre. */
	static double[] dark(BufferedImage img)
	{
		double n = 0, x = 0, y = 0;
		for (int j = 0; j < img.getHeight(); j++)
			for (int i = 0; i < img.getWidth(); i++)
				if ((img.getRGB(i, j) & 0xff) < 128) { n++; x += i; y += j; }
		// With no dark pixels the centre is NaN.
		return new double[] {n, x / n, y / n};
	}

	static Vector<Component> all(Container c)
	{
		Vector<Component> v = new Vector<>();
		for (Component x : c.getComponents()) { v.add(x); if (x instanceof Container) v.addAll(all((Container)x)); }
		return v;
	}

	static ViewerHarness open(File doc, String... params) throws Exception
	{
		String[] all = new String[params.length + 4];
		all[0] = "doc_url"; all[1] = doc.toURI().toString(); all[2] = "auto_display"; all[3] = "yes";
		// Extra parameters follow as name/value pairs. The doc base is the document's folder, so
		// relative URLs resolve there.
		System.arraycopy(params, 0, all, 4, params.length);
		ViewerHarness h = new ViewerHarness(doc.getParentFile().toURI().toURL(), all).start();
		// The viewer loads asynchronously; nothing else may be asked of it before the document is
		// listed.
		assertTrue(until(h, "[getalldocurls]", doc.toURI().toString()).contains(doc.toURI().toString()));
		return h;
	}

	@Test
	public void savesAnnotationsAndNotesToTheServer() throws Exception
	{
		Vector got = new Vector();
		HttpServer s = server(got);
		String base = "http://127.0.0.1:" + s.getAddress().getPort();
		File f = page(), note = new File(f.getParentFile(), "note1.txt"), annots = new File(f.getParentFile(), "a.mda");
		Files.write(note.toPath(), "first note".getBytes());
		// an annotation file with one rectangle, as the viewer writes them
		RectFISTannotElem rect = new RectFISTannotElem();
		// 50 wide at a reference DPI of 100. It is read back as 50 * refDPI / 100, e.g. 100 at 200
		// DPI.
		rect.setPos(new FISTposition(30, 20)); rect.setDim(new FISTdimension(50, 40)); rect.setRefDPI(100);
		Vector v = new Vector(); v.addElement(rect);
		FISTdocSaveUtils.saveDocAnnots(v, 1, "MODCA", annots);
		ViewerHarness h = open(f, "doc_annots_url", annots.toURI().toString(), "doc_note_url", note.toURI().toString(),
			"saveannots_url", base + "/annots", "saveannots_doc_url_name", "docurl", "saveannots_ref_url_name", "ref",
			"saveannots_param_name", "user", "saveannots_param_value", "tester", "saveannots_response", "command",
			"savenotes_url", base + "/notes", "savenotes_ref_url_name", "ref", "savenotes_response", "message");
		try
		{
			// saved back: the file it came from, the document, the configured field, the reply as the message
			assertEquals("saved", h.query("[savecurrentdocannotsmodca][messages]"));
			String req = (String)got.elementAt(0);
			assertTrue(req.startsWith("/annots\n"));
			assertEquals(annots.toURI().toString(), field(req, "ref"));
			assertEquals(f.toURI().toString(), field(req, "docurl"));
			assertEquals("tester", field(req, "user"));
			// The string's length equals the byte count because ISO-8859-1 gives one char per
			// byte.
			Vector back = FISTdocLoadUtils.loadDocAnnots(field(req, "file").getBytes("ISO-8859-1"), 0, field(req, "file").length());
			assertEquals(1, back.size());
			FISTannotElem r = (FISTannotElem)back.elementAt(0);
			assertTrue(r instanceof RectFISTannotElem);
			assertEquals(50 * r.getRefDPI() / 100, r.getDim().getWidth(), 1);
			// the note goes as its own file upload, the reply shown as it is
			assertEquals("[message][saved]", h.query("[savecurrentdocnotes][messages]"));
			req = (String)got.elementAt(1);
			assertTrue(req.startsWith("/notes\n"));
			assertEquals(note.toURI().toString(), field(req, "ref"));
			assertEquals("first note", field(req, "file"));
		}
		finally { h.stop(); s.stop(0); }
	}

	/** Waits until the answer to the query holds the text; returns the answer. */
	static String until(ViewerHarness h, String q, String text) throws InterruptedException
	{
		String r = h.query(q);
		// It queries again every 50 ms for 5 s at most. The last answer comes back even without
		// the text, so callers can assert on it.
		for (long end = System.currentTimeMillis() + 5000; !r.contains(text) && System.currentTimeMillis() < end; r = h.query(q)) Thread.sleep(50);
		return r;
	}

	@Test
	public void savesSpecsBookmarksAndViews() throws Exception
	{
		Vector got = new Vector();
		HttpServer s = server(got);
		File f = page(), f2 = new File(f.getParentFile(), "two.png"), spec = new File(f.getParentFile(), "spec.txt");
		// The same image under a second name, so the two specs differ only in the document.
		Files.copy(f.toPath(), f2.toPath());
		ViewerHarness h = open(f, "doc1_url", f2.toURI().toString(), "toolbar_ui", "[bookmark][viewpersistence]",
			"save_url", "http://127.0.0.1:" + s.getAddress().getPort() + "/spec", "save_filename", "spec.txt");
		try
		{
			// the bookmark button marks the page shown; [savecurrent] posts the document's spec
			assertTrue(until(h, "[getcurdocurl]", "two.png").endsWith("two.png"));
			h.cmd("[tool_apply][bookmark]");
			until(h, "[getcurdocspec]", "bookmarked=true");
			h.cmd("[savecurrent]");
			// Nothing blocks on the post, so wait for the server to keep it.
			waitWhile(() -> got.isEmpty());
			String req = (String)got.elementAt(0);
			assertTrue(req.contains("filename=\"spec.txt\""));
			assertTrue(field(req, "file"), field(req, "file").startsWith("doc uid=\"" + f2.toURI()) && field(req, "file").contains("bookmarked=true"));
			// a view applied to a document, a saved spec applied from a URL
			h.cmd("[prev]");
			until(h, "[getcurdocurl]", "page.png");
			// The saved spec is retargeted at page.png with a rotation of 180. Applying it must
			// carry the bookmark over too.
			Files.write(spec.toPath(), field(req, "file").replace("two.png", "page.png").replace("rot=0", "rot=180").getBytes());
			h.cmd("[applyview][" + f2.toURI() + "][part index=0 rot=270]");
			h.cmd("[apply][" + spec.toURI() + "]");
			assertTrue(until(h, "[getcurdocspec]", "rot=180").contains("bookmarked=true"));
			h.cmd("[next]");
			// The trailing space keeps a longer number such as 2700 from matching.
			assertTrue(until(h, "[getcurdocspec]", "two.png").contains("rot=270 "));
			// view persistence "across all documents" from its menu: the view shown goes on to the other document
			Container vp = (Container)find(h.itsApplet, ViewPersistenceAwtFISTbean.class);
			((AwtFISTuiChoice)find(vp, AwtFISTuiChoice.class)).select(2);
			h.cmd("[tool_apply][viewpersistence]");
			h.cmd("[setdisplayrotation][90]");
			until(h, "[getcurdocspec]", "rot=90 ");
			h.cmd("[prev]");
			String sp = until(h, "[getcurdocspec]", "page.png");
			assertTrue(sp, sp.contains("rot=90 "));
		}
		finally { h.stop(); s.stop(0); }
	}

	@Test
	public void printsThroughJavaPrinting() throws Exception
	{
		// Each page it takes is kept as an Object[] whose first element is the rendered image.
		final pririVex.client.PrintFISTclientTest.ImagePrintService printer = new pririVex.client.PrintFISTclientTest.ImagePrintService();
		// this machine's default printer
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup()
		{
			public PrintService getDefaultPrintService() { return printer; }
			public PrintService[] getPrintServices(DocFlavor f, AttributeSet a) { return new PrintService[] {printer}; }
			public PrintService[] getPrintServices() { return new PrintService[] {printer}; }
			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] f, AttributeSet a) { return new MultiDocPrintService[0]; }
		});
		File f = page(), f2 = new File(f.getParentFile(), "two.png");
		Files.copy(f.toPath(), f2.toPath());
		// the FISTX device library's stand-in cannot set up here, so printing falls back to Java printing
		String fistx = System.setProperty("fistx.output", new File(f, "none").getPath());
		ViewerHarness h = open(f, "doc1_url", f2.toURI().toString(), "no_system_print_dialogs", "yes");
		try
		{
			// the current page, then all pages (two documents), each fitted on a page of the printer
			until(h, "[getcurdocurl]", "two.png");
			h.cmd("[printcurrent][nodialogs]");
			h.cmd("[printall][nodialogs]");
			// One current page plus the two pages of all.
			waitWhile(() -> printer.pages.size() < 3);
			assertEquals(3, printer.pages.size());
			BufferedImage p0 = (BufferedImage)((Object[])printer.pages.elementAt(0))[0];
			double[] d = dark(p0);
			// the page (200 x 100) in the middle of the paper: its 60 x 40 block centred 50 left of and 10 above the page's middle
			double scale = Math.sqrt(d[0] / 2400);
			assertEquals(p0.getWidth() / 2 - 50 * scale, d[1], 2);
			assertEquals(p0.getHeight() / 2 - 10 * scale, d[2], 2);
			// the print dialog: "All Pages", then OK
			h.cmd("[uiprint]");
			Container dlg = dialog(h, AwtFISTuiChoice.class);
			((AwtFISTuiChoice)find(dlg, AwtFISTuiChoice.class)).select(1);
			ok(dlg);
			waitWhile(() -> printer.pages.size() < 5);
			assertEquals(5, printer.pages.size());
		}
		finally
		{
			h.stop();
			if (fistx == null) System.clearProperty("fistx.output"); else System.setProperty("fistx.output", fistx);
		}
	}

	@Test
	public void printsTextAndImagePagesThroughFistx() throws Exception
	{
		File f = page(), t = new File(f.getParentFile(), "t.txt"), all = new File(f.getParentFile(), "all"), cur = new File(f.getParentFile(), "cur");
		// The form feed splits the text into two pages; with the image document that makes 3
		// files.
		Files.write(t.toPath(), "Text page ONE\fText page TWO\n".getBytes());
		String fistx = System.setProperty("fistx.output", all.getPath());
		ViewerHarness h = open(t, "doc1_url", f.toURI().toString());
		try
		{
			// all pages through the FISTX stand-in, a PNG file a page: the text pages show their text
			until(h, "[getcurdocurl]", "page.png");
			h.cmd("[printall][nodialogs]");
			waitWhile(() -> all.list() == null || all.list().length < 3);
			File[] got = all.listFiles();
			// Name order is taken as page order.
			Arrays.sort(got);
			assertEquals(3, got.length);
			assertTrue(dark(png(got[0]))[0] > 100 && dark(png(got[1]))[0] > 100);
			// the image page from the print dialog (Current Page, drawn by the display engine): whole, in the middle of the paper
			System.setProperty("fistx.output", cur.getPath());
			h.cmd("[uiprint]");
			// OK without a choice prints the default, the current page.
			ok(dialog(h, AwtFISTuiChoice.class));
			waitWhile(() -> cur.list() == null || cur.list().length < 1);
			BufferedImage p = png(cur.listFiles()[0]);
			double[] d = dark(p);
			double scale = Math.sqrt(d[0] / 2400);
			// The dialog print and the print of all must scale the image page alike, within 0.1.
			assertEquals(Math.sqrt(dark(png(got[2]))[0] / 2400), scale, 0.1);
			assertEquals(p.getWidth() / 2 - 50 * scale, d[1], 2);
			assertEquals(p.getHeight() / 2 - 10 * scale, d[2], 2);
		}
		finally
		{
			h.stop();
			if (fistx == null) System.clearProperty("fistx.output"); else System.setProperty("fistx.output", fistx);
		}
	}

	/** A page that the FISTX stand-in writes, once it is written whole. */
	static BufferedImage png(File f) throws Exception
	{
		// ImageIO.read returns null or throws while the file is still being written; retried for 5
		// s at most.
		waitWhile(() -> { try { return ImageIO.read(f) == null; } catch (Exception e) { return true; } });
		return ImageIO.read(f);
	}

	/** Waits for a dialog of the applet's own that holds a component of the class. */
	static Container dialog(ViewerHarness h, Class k) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50))
			for (Component c : all(h.itsApplet))
				if (c instanceof AwtFISTuiOkCancelDialog && c.isShowing() && find((Container)c, k) != null)
				{
					// A short pause lets the dialog finish showing before its buttons are pressed.
					Thread.sleep(300);
					return (Container)c;
				}
		// After 5 s without such a dialog the caller gets null and fails on it.
		return null;
	}

	/** Presses the button of the dialog that is furthest left of those at its bottom right: its OK. */
	static void ok(Container dlg)
	{
		Vector b = new Vector();
		// Exact class only. At least two buttons are needed; the last is Cancel.
		for (Component c : all(dlg)) if (c.getClass() == AwtFISTuiButton.class) b.add(c);
		press((Component)b.elementAt(b.size() - 2));
	}

	static void press(Component ok)
	{
		// Press then release at (5, 5) with the left button. dispatchEvent delivers them on this
		// thread, not through the event queue.
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
			ok.dispatchEvent(new MouseEvent(ok, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Opens the export dialog, takes the type (-1: downloads the original file instead; choosing
	 * the typed folder's first subfolder when asked), saves and waits till it is done; then "Done".
	 */
	static File export(ViewerHarness h, int type, boolean choose, File dir, String name) throws Exception
	{
		h.cmd("[tool_apply][savefilechoice]");
		Container dlg = dialog(h, AwtFISTuiTabbedPanel.class);
		if (choose)
		{
			// the folder chooser's third column lists the folder typed in
			press(find(dlg, AwtFISTuiButton.class, 1));
			Container ch = dialog(h, DbbrowseAwtFISTbean.class);
			AwtFISTuiList l3 = (AwtFISTuiList)find(ch, AwtFISTuiList.class, 2);
			waitWhile(() -> l3.getVisibleItems(true).length < 2);
			// A press at (5, 5) lands on the list's first visible item.
			press(l3);
			Thread.sleep(300);
			ok(ch);
			waitWhile(() -> ch.isShowing());
		}
		if (type < 0) press(find(dlg, AwtFISTuiButton.class, 0));
		else ((AwtFISTuiChoice)find(dlg, AwtFISTuiChoice.class)).select(type);
		ok(dlg);
		// when done only "Done" is left: Cancel goes off
		Component cancel = find(dlg, AwtFISTuiButton.class, 5);
		// Cancel turns off once the export is done; the button left is then "Done".
		waitWhile(() -> ((AwtFISTuiButton)cancel).getButtonEnabled());
		ok(dlg);
		waitWhile(() -> dlg.isShowing());
		return name == null ? null : new File(dir, name);
	}

	/** The n-th component of exactly that class. */
	static Component find(Container c, Class k, int n)
	{
		// n counts only exact matches, from 0.
		for (Component x : all(c)) if (x.getClass() == k && n-- == 0) return x;
		return null;
	}

	@Test
	public void exportsToLocalFiles() throws Exception
	{
		File f = page(), out = new File(f.getParentFile(), "out"), t = new File(f.getParentFile(), "t.txt");
		out.mkdir();
		Files.write(t.toPath(), "hello export".getBytes());
		ViewerHarness h = open(f, "doc1_url", t.toURI().toString(), "toolbar_ui", "[savefilechoice]",
			"savefile_directory", f.getParent(), "savefile_filename", "exp", "savefile_support_downloads", "yes");
		try
		{
			// the text of a text document, into the folder chosen ("out", the first in the typed one)
			until(h, "[getcurdocurl]", "t.txt");
			// Choice 3 is text. For images choices 0, 1 and 2 are TIFF, PNG and BMP, in the order
			// of names below.
			assertEquals("hello export", new String(Files.readAllBytes(export(h, 3, true, out, "exp.txt").toPath())).trim());
			// each image type read back: the page with its block
			h.cmd("[prev]");
			until(h, "[getcurdocurl]", "page.png");
			String[] names = {"exp.tif", "exp.png", "exp.bmp"};
			for (int i = 0; i < names.length; i++)
			{
				BufferedImage img = ImageIO.read(export(h, i, false, out, names[i]));
				assertEquals(names[i], 200, img.getWidth());
				assertEquals(100, img.getHeight());
				// Exact values: lossless formats keep the 2400 pixels centred at (49.5, 39.5).
				assertEquals(names[i], "[2400.0, 49.5, 39.5]", Arrays.toString(dark(img)));
			}
			// the original file, downloaded under its own name (with the extension of its type)
			export(h, -1, false, out, null);
			// The download keeps the file's name with the upper-case extension of its type.
			File got = new File(out, "page.PNG");
			assertTrue(Arrays.equals(Files.readAllBytes(f.toPath()), Files.readAllBytes(got.toPath())));
		}
		finally { h.stop(); }
	}

	/** Whether an image has red pixels. */
	static boolean red(BufferedImage img)
	{
		for (int j = 0; j < img.getHeight(); j++)
			for (int i = 0; i < img.getWidth(); i++)
				if ((img.getRGB(i, j) & 0xffffff) == 0xff0000) return true;
		return false;
	}

	@Test
	public void exportsEveryPageWithAnnotationsBurntIn() throws Exception
	{
		// a TIFF of three pages, a stamp on the second
		File p = page(), f = new File(p.getParentFile(), "three.tif"), out = new File(p.getParentFile(), "out");
		out.mkdir();
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream o = ImageIO.createImageOutputStream(f))
		{
			w.setOutput(o);
			w.prepareWriteSequence(null);
			for (int i = 0; i < 3; i++) w.writeToSequence(new IIOImage(ImageIO.read(p), null, null), null);
			w.endWriteSequence();
		}
		ViewerHarness h = open(f, "toolbar_ui", "[savefilechoice]", "savefile_directory", out.getPath(),
			"savefile_filename", "exp", "savefile_support_downloads", "yes", "savefile_annotations", "burn");
		try
		{
			// Parts count from 0, so 1 is the second page.
			h.cmd("[selectcurdocpart][1]");
			h.cmd("[annot_newtextstamp][color=red][Seen]");
			until(h, "[getcurdocspec]", "Seen");
			// PNG a file a page, TIFF one file of all pages; the stamp burnt into the second only
			export(h, 1, false, out, null);
			export(h, 0, false, out, null);
			ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
			r.setInput(ImageIO.createImageInputStream(new File(out, "exp.tif")));
			// true makes the reader scan the whole file for the count.
			assertEquals(3, r.getNumImages(true));
			for (int i = 0; i < 3; i++)
			{
				assertEquals("png " + i, i == 1, red(ImageIO.read(new File(out, "exp_" + (i + 1) + ".png"))));
				assertEquals("tif " + i, i == 1, red(r.read(i)));
			}
		}
		finally { h.stop(); }
	}

	@Test
	public void languageHelpAndSystemInfo() throws Exception
	{
		File f = page();
		ViewerHarness h = open(f, "toolbar_ui", "[language][help][systeminfo]", "help_url", "help/viewer.htm", "default_language", "dutch",
			"viewer_top_ui", "[pagesupermenu]");
		try
		{
			// the page menu keeps the English word where Dutch has none
			AwtFISTuiChoice pages = (AwtFISTuiChoice)find((Container)find(h.itsApplet, PageSuperMenuAwtFISTbean.class), AwtFISTuiChoice.class);
			// The menu fills in after the document loads.
			waitWhile(() -> pages.getItem(0) == null);
			assertEquals(h.query("[getcurdocname]") + ": Page 1", pages.getItem(0));
			// the start language, then German from the language menu
			AwtFISTuiPanel top = (AwtFISTuiPanel)find(h.itsApplet, AwtFISTuiPanel.class);
			assertEquals("Dutch", top.getLanguage().getEnglishName());
			Container lb = (Container)find(h.itsApplet, LanguageAwtFISTbean.class);
			((AwtFISTuiChoice)find(lb, AwtFISTuiChoice.class)).select(1);
			h.cmd("[tool_apply][language]");
			waitWhile(() -> top.getLanguage() == null || !"German".equals(top.getLanguage().getEnglishName()));
			assertEquals("German", top.getLanguage().getEnglishName());
			// help opens its page, relative to the document base, through the applet's context
			h.cmd("[tool_apply][help]");
			waitWhile(() -> h.itsShownDocuments.isEmpty());
			// A relative help_url resolves against the doc base, the document's folder.
			assertEquals(new URL(f.getParentFile().toURI().toURL(), "help/viewer.htm"), h.itsShownDocuments.elementAt(0));
			// system info: the build lines, then the sections (their titles untranslated in German), then OK
			h.cmd("[tool_apply][systeminfo]");
			Container dlg = dialog(h, AwtFISTuiList.class);
			Vector lines = new Vector();
			for (FISTuiListItem it : ((AwtFISTuiList)find(dlg, AwtFISTuiList.class)).getAllItems()) lines.add(it.getText());
			assertEquals("<B>Build Version: </B>pririVex", lines.elementAt(0));
			assertTrue(lines.toString(), lines.contains("<B>Java Info:</B>") && lines.contains("<B>Version: </B>" + System.getProperty("java.version")));
			ok(dlg);
			waitWhile(() -> dlg.isShowing());
			// The dialog closed; the wait did not just time out.
			assertTrue(!dlg.isShowing());
		}
		finally { h.stop(); }
	}
}
