import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiList;

/**
 * The viewer through the real applet: the document list and control
 * panel, page navigation, the page's scripting interface and the user preferences kept between
 * runs. The documents are text files of the test (a form feed starts a page; with a page margin
 * the text loader makes pages of them).
 */
public class ViewerNavigationTest
{
	static URL base;

	@BeforeClass
	public static void documents() throws Exception
	{
		File dir = Files.createTempDirectory("vnav").toFile();
		write(dir, "a.txt", "page one\fpage two\fpage three");
		write(dir, "b.txt", "other document");
		write(dir, "c.txt", "third document");
		write(dir, "cmds.txt", "[last]\n[setdisplayzoom][40]\n");
		base = dir.toURI().toURL();
	}

	static void write(File dir, String name, String text) throws Exception
	{
		FileOutputStream o = new FileOutputStream(new File(dir, name));
		o.write(text.getBytes("ISO-8859-1"));
		o.close();
	}

	/** The applet on a.txt (three pages) and b.txt (one page), started and loaded. */
	static ViewerHarness start(String... more) throws Exception
	{
		String[] p = new String[6 + more.length];
		String[] docs = { "doc_url", "a.txt", "doc1_url", "b.txt", "text.page_margin", "0.2" };
		System.arraycopy(docs, 0, p, 0, 6);
		System.arraycopy(more, 0, p, 6, more.length);
		ViewerHarness h = new ViewerHarness(base, p).start();
		assertEquals("a.txt\nb.txt", h.waitFor("[getalldocnames]", "a.txt\nb.txt", 10000));
		page(h, "0");
		Thread.sleep(200); // the first page is shown (and fitted) as its load completes
		return h;
	}

	/** The first component of the class named (simple name) inside c. */
	static Component find(Container c, String name)
	{
		for (Component k : c.getComponents())
		{
			if (k.getClass().getSimpleName().equals(name)) return k;
			Component r = k instanceof Container ? find((Container)k, name) : null;
			if (r != null) return r;
		}
		return null;
	}

	/** Chooses item index of a choice as a click in its menu does. */
	static void choose(Component choice, int index)
	{
		((AwtFISTuiChoice)choice).select(index);
		choice.postEvent(new Event(choice, Event.ACTION_EVENT, null));
	}

	/** The number of items the list shows, once it is n (or after 3 s). */
	static int items(AwtFISTuiList list, int n) throws Exception
	{
		for (int t = 0; t < 60 && list.getAllItems().length != n; t++) Thread.sleep(50);
		return list.getAllItems().length;
	}

	static void page(ViewerHarness h, String aggIndex) throws Exception
	{
		assertEquals(aggIndex, h.waitFor("[getcurdocpageaggindex]", aggIndex, 3000));
	}

	@Test
	public void documentListAndControlPanel() throws Exception
	{
		ViewerHarness h = start("toolbar_ui", "[cplayout]", "cp_location", "right");
		try
		{
			AwtFISTuiList list = (AwtFISTuiList)find(h.itsApplet, "AwtFISTuiList");
			assertEquals(6, items(list, 6)); // two documents and their four pages
			Component cp = find(h.itsApplet, "AwtFISTuiCollapsablePanel");
			assertEquals("right", h.query("[getcontrolpanellocation]"));
			assertTrue(cp.getX() > h.itsApplet.getWidth() / 2);
			// the layout menu moves the panel to the left (item 3) and collapses it (item 0)
			Component menu = find(h.itsApplet, "AwtFISTuiChoiceTool");
			choose(menu, 3);
			assertEquals("left", h.query("[getcontrolpanellocation]"));
			cp = find(h.itsApplet, "AwtFISTuiCollapsablePanel");
			assertEquals(0, cp.getX());
			choose(menu, 0);
			assertEquals("yes", h.query("[getcontrolpanelcollapsed]"));
			h.cmd("[openControlPanel]");
			assertEquals("no", h.waitFor("[getcontrolpanelcollapsed]", "no", 3000));
			assertTrue(find(h.itsApplet, "AwtFISTuiList").isShowing());
			h.cmd("[collapseControlPanel]");
			assertEquals("yes", h.waitFor("[getcontrolpanelcollapsed]", "yes", 3000));
			assertFalse(find(h.itsApplet, "AwtFISTuiList").isShowing());

			list = (AwtFISTuiList)find(h.itsApplet, "AwtFISTuiList"); // the moved panel's list
			h.cmd("[removedoc][url=\"a.txt\"]");
			assertEquals("b.txt", h.waitFor("[getalldocnames]", "b.txt", 3000));
			assertEquals("b.txt", h.query("[getcurdocname]"));
			assertEquals(2, items(list, 2));
			h.cmd("[restoredoc][url=\"a.txt\"]");
			assertEquals("a.txt\nb.txt", h.waitFor("[getalldocnames]", "a.txt\nb.txt", 3000));
			h.cmd("[removealldocs]");
			assertEquals("", h.waitFor("[getalldocnames]", "", 3000));
			assertEquals("", h.query("[getcurdocname]"));
			h.cmd("[restorealldocs]");
			assertEquals("a.txt", h.waitFor("[getcurdocname]", "a.txt", 3000));
			assertEquals(6, items(list, 6));
		}
		finally { h.stop(); }
	}

	@Test
	public void pageNavigation() throws Exception
	{
		ViewerHarness h = start("viewer_top_ui", "[pagemenu][pagebuttons]");
		try
		{
			page(h, "0");
			assertEquals("no", h.query("[canfirst]"));
			assertEquals("yes", h.query("[cannext]"));
			Component display = find(h.itsApplet, "AwtFISTuiRasterAnnotate");
			display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
			page(h, "1");
			display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
			page(h, "0");
			// the buttons: first, prev, next, last
			Container buttons = (Container)find(h.itsApplet, "PageButtonsAwtFISTbean");
			Component next = buttons.getComponent(2), last = buttons.getComponent(3);
			next.postEvent(new Event(next, Event.ACTION_EVENT, null));
			page(h, "1");
			last.postEvent(new Event(last, Event.ACTION_EVENT, null));
			page(h, "3");
			assertEquals("b.txt", h.query("[getcurdocname]"));
			assertEquals("no", h.query("[canlast]"));
			// the page menu: a header, then one item a page, named by document
			Component menu = find((Container)find(h.itsApplet, "PageMenuAwtFISTbean"), "AwtFISTuiChoice");
			for (int t = 0; t < 60 && ((AwtFISTuiChoice)menu).getSelectedIndex() != 4; t++) Thread.sleep(50); // synced
			assertEquals("a.txt: Page 3", ((AwtFISTuiChoice)menu).getItem(3));
			assertEquals(menu.getPreferredSize().width, menu.getWidth()); // the toolbar made room for the names
			for (int t = 0; t < 3 && !"2".equals(h.waitFor("[getcurdocpageaggindex]", "2", 1000)); t++)
				choose(menu, 3); // again when the menu's own sync came in between
			page(h, "2");
			BufferedImage third = h.snapshot();
			h.cmd("[first]");
			page(h, "0");
			assertTrue(differ(third, h.snapshot()));
			h.cmd("[next]");
			page(h, "1");
			h.cmd("[prev]");
			page(h, "0");
			h.cmd("[last]");
			page(h, "3");
			h.cmd("[select][url=\"a.txt\"]");
			h.cmd("[selectcurdocpage][2]");
			assertEquals("2", h.waitFor("[getcurdocpageindex]", "2", 3000));
			assertEquals("3", h.query("[getcurdocnumpages]"));
			assertEquals("yes", h.query("[canprev]"));
		}
		finally { h.stop(); }
	}

	static boolean differ(BufferedImage a, BufferedImage b)
	{
		for (int y = 0; y < a.getHeight(); y += 2)
			for (int x = 0; x < a.getWidth(); x += 2)
				if (a.getRGB(x, y) != b.getRGB(x, y)) return true;
		return false;
	}

	/** Width over height of the white page shown. */
	static double pageAspect(BufferedImage img)
	{
		int x0 = img.getWidth(), y0 = img.getHeight(), x1 = -1, y1 = -1;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 200; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == 0xffffff)
				{
					x0 = Math.min(x0, x); x1 = Math.max(x1, x);
					y0 = Math.min(y0, y); y1 = Math.max(y1, y);
				}
		return (x1 - x0 + 1) / (double)(y1 - y0 + 1);
	}

	@Test
	public void scriptingCommandsAndQueries() throws Exception
	{
		// b.txt comes in before the page's documents, and the view goes to a.txt's third page after them
		ViewerHarness h = new ViewerHarness(base, "doc_url", "a.txt", "text.page_margin", "0.2",
			"doc_extparam_name", "colour", "doc_extparam_value", "blue",
			"startup_predoc_extcmd", "[load][url=\"b.txt\"]",
			"startup_postdoc_extcmd", "[select][url=\"a.txt\"]",
			"startup_postdoc_extcmd1", "[selectcurdocpage][2]").start();
		try
		{
			assertEquals("b.txt\na.txt", h.waitFor("[getalldocnames]", "b.txt\na.txt", 10000));
			assertEquals("2", h.waitFor("[getcurdocpageindex]", "2", 3000));
			assertEquals(new URL(base, "a.txt").toExternalForm(), h.query("[getcurdocurl]"));
			assertEquals("yes", h.query("[containsdoc][b.txt]"));
			assertEquals("no", h.query("[containsdoc][c.txt]"));
			assertEquals("no", h.query("[isbusy]"));
			assertEquals("", h.query("[nosuchquery]"));
			assertEquals("no", h.waitFor("[loadingdoc][a.txt]", "no", 3000));
			assertEquals("blue", h.query("[getdocextparam][url=\"a.txt\"][colour]"));
			assertEquals("", h.query("[getcurdocpartindex]")); // a page is shown, not a part

			h.cmd("[load][url=\"c.txt\"][at index=0]");
			assertEquals("c.txt\nb.txt\na.txt", h.waitFor("[getalldocnames]", "c.txt\nb.txt\na.txt", 5000));
			// a zoom and a turn sent right after a page change stay on the new page (a page keeps its turn)
			h.cmd("[select][url=\"a.txt\"]");
			String[] moves = { "[next]", "[next]", "[first]", "[next]" }, pages = { "3", "4", "0", "1" };
			for (int i = 0; i < moves.length; i++)
			{
				h.cmd(moves[i]);
				h.cmd("[setdisplayzoom][75]");
				h.cmd("[rotatedisplay][90]");
				page(h, pages[i]);
				assertEquals("75.0", h.waitFor("[getdisplayzoom]", "75.0", 3000));
			}
			Thread.sleep(300);
			assertTrue(pageAspect(h.snapshot()) < 1.0); // the wide text page stands upright
			// an argument goes in brackets; without them the command does nothing
			h.cmd("[setdisplayzoom]150");
			h.cmd("[setdisplayzoom][50%]");
			assertEquals("50.0", h.waitFor("[getdisplayzoom]", "50.0", 3000));
			// a list of commands read from a file runs next, in its order
			h.cmd("[command][cmds.txt]");
			page(h, "4");
			assertEquals("40.0", h.waitFor("[getdisplayzoom]", "40.0", 3000));
		}
		finally { h.stop(); }
	}

	@Test
	public void preferencesKeptBetweenRuns() throws Exception
	{
		String prefs = "cp_location cp_collapsed default_zoom default_fit";
		try
		{
			ViewerHarness h = start("toolbar_ui", "[cplayout]", "active_local_userprefs", prefs, "clear_local_userprefs", "yes");
			assertEquals("left", h.query("[getcontrolpanellocation]"));
			choose(find(h.itsApplet, "AwtFISTuiChoiceTool"), 4); // to the top
			// the moved panel's list takes the display again (showing the page anew) on the beans' thread
			for (int t = 0; t < 60 && h.query("[getdisplayzoom]").length() == 0; t++) Thread.sleep(50);
			Thread.sleep(200);
			h.cmd("[collapseControlPanel]");
			h.cmd("[setdisplayzoom][50]");
			assertEquals("50.0", h.waitFor("[getdisplayzoom]", "50.0", 3000));
			h.stop();

			h = start("toolbar_ui", "[cplayout]", "active_local_userprefs", prefs);
			assertEquals("top", h.query("[getcontrolpanellocation]"));
			assertEquals("yes", h.query("[getcontrolpanelcollapsed]"));
			assertFalse(find(h.itsApplet, "AwtFISTuiList").isShowing());
			assertEquals("50.0", h.waitFor("[getdisplayzoom]", "50.0", 3000));
			h.stop();

			// only the preferences named are kept, and clearing drops them
			h = start("toolbar_ui", "[cplayout]", "active_local_userprefs", "cp_location", "clear_local_userprefs", "yes");
			assertEquals("left", h.query("[getcontrolpanellocation]"));
			assertEquals("no", h.query("[getcontrolpanelcollapsed]"));
			h.stop();
		}
		finally { Preferences.userRoot().node("unit4_consist_viewer").removeNode(); }
	}
}
