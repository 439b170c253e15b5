/*
 * Runs the viewer applet in-process against the Jetty servlet: the test fills a fresh store with
 * one PNG page for DOC1 and its EKD0317 row, asks the servlet for JNLP, and hands the
 * applet-desc's params and document base to Host, which serves as both stub and context. The
 * applet is shown in a frame and driven through its ExtCmd and ExtQuery methods by reflection;
 * after it is closed, the test checks the annotation row and the part that its save left in the
 * store.
 */
package nl.quarara.cm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import pririVex.client.AnnotateFISTclient;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The viewer applet as javaws runs it from the JNLP that CMServlet writes (CM_OUTPUT=JNLP): it loads
 * a document of the IBM i stand-in's store from the servlet and saves a new annotation back to it.
 */
public class ViewerThroughServletTest extends JettyTestBase {

	/** The applet's host: the JNLP's params and document base, the applet in a shown frame. */
	static class Host implements AppletStub, AppletContext {
		final Applet applet;
		/**
		 * Names are stored lower-case and looked up lower-case, so getParameter matches whatever
		 * case the applet asks for.
		 */
		final Map<String, String> params = new HashMap<String, String>();
		URL base, codeBase;
		final Frame frame = new Frame("viewer");

		/** The viewer's class is in the default package, which a named package cannot import. */
		Host() throws Exception {
			applet = (Applet) Class.forName("unit4_consist_viewer").getDeclaredConstructor().newInstance();
		}

		String query(String q) throws Exception {
			// Reflection, for the same reason as in the constructor.
			return (String) applet.getClass().getMethod("ExtQuery", String.class).invoke(applet, q);
		}

		void cmd(String c) throws Exception {
			applet.getClass().getMethod("ExtCmd", String.class).invoke(applet, c);
		}

		public boolean isActive() { return true; }
		public URL getDocumentBase() { return base; }
		public URL getCodeBase() { return codeBase; }
		public String getParameter(String name) { return params.get(name.toLowerCase()); }
		public AppletContext getAppletContext() { return this; }
		public void appletResize(int width, int height) { }
		public AudioClip getAudioClip(URL url) { return null; }
		/**
		 * Images load through the AWT toolkit; audio, other applets, streams and page navigation
		 * answer null, nothing or empty.
		 */
		public Image getImage(URL url) { return java.awt.Toolkit.getDefaultToolkit().getImage(url); }
		public Applet getApplet(String name) { return null; }
		public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.<Applet>singletonList(applet)); }
		public void showDocument(URL url) { }
		public void showDocument(URL url, String target) { }
		public void showStatus(String status) { }
		public void setStream(String key, InputStream stream) { }
		public InputStream getStream(String key) { return null; }
		public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }

		/**
		 * Polls every 50 ms up to 200 times, about 10 seconds, and returns the last answer, so a
		 * failing assertEquals shows what the viewer said.
		 */
		String waitFor(String query, String expected) throws Exception {
			String r = query(query);
			for (int i = 0; i < 200 && !expected.equals(r); i++) {
				Thread.sleep(50);
				r = query(query);
			}
			return r;
		}
	}

	@Test
	public void viewerLoadsAStoredDocumentAndSavesAnAnnotationToTheStore() throws Exception {
		File store = new File("target/ibmi-store-viewer");
		System.setProperty("ibmi.store", store.getPath());
		if (store.exists()) {
			// Removes a previous run's files children first, as StandInTest does.
			for (File f : Files.walk(store.toPath()).sorted((a, b) -> b.compareTo(a)).map(p -> p.toFile()).toArray(File[]::new)) {
				f.delete();
			}
		}
		new File(store, "QSYS.LIB/QVI.LIB").mkdirs();
		new File(store, "QSYS.LIB/QUSRVI.LIB").mkdirs();
		new File(store, "QSYS.LIB/IBSNLCENV.LIB").mkdirs();
		new File(store, "QSYS.LIB/IBSNLCENV.LIB/SIMADAPTER.SRVPGM").createNewFile();
		Files.write(new File(store, "QSYS.LIB/JAN.USRPRF").toPath(), "geheim".getBytes());
		BufferedImage page = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 400, 300);
		g.setColor(Color.black);
		// A black block of 120 by 80, 9600 pixels, on a white page of 400 by 300.
		g.fillRect(40, 40, 120, 80);
		g.dispose();
		new File(store, "parts/DOC1").mkdirs();
		ImageIO.write(page, "png", new File(store, "parts/DOC1/1"));
		Class.forName("com.ibm.as400.access.AS400JDBCDriver");
		try (Connection con = DriverManager.getConnection("jdbc:as400://localhost/QUSRVI", "jan", "geheim");
				PreparedStatement insert = con.prepareStatement("insert into EKD0317 (KITEMID, KPARTNUM, KAFLTYPE, KOBJID) values ('DOC1', 1, 128, 'DOC1.1')")) {
			insert.executeUpdate();
		}

		Host host = new Host();
		Element jnlp = parseXml(bytes(getAsJnlp("docid=DOC1&user=jan&passw=geheim&enableEditingAnnotations=yes")));
		Element desc = (Element) jnlp.getElementsByTagName("applet-desc").item(0);
		host.base = new URL(desc.getAttribute("documentBase"));
		// The trailing slash lets relative URLs resolve inside the codebase directory rather than
		// beside it.
		host.codeBase = new URL(jnlp.getAttribute("codebase") + "/");
		NodeList params = desc.getElementsByTagName("*"); // the servlet writes param and PARAM, value and VALUE, as javaws takes them
		for (int i = 0; i < params.getLength(); i++) {
			Element p = (Element) params.item(i);
			String name = p.hasAttribute("name") ? p.getAttribute("name") : p.getAttribute("NAME");
			host.params.put(name.toLowerCase(), p.hasAttribute("value") ? p.getAttribute("value") : p.getAttribute("VALUE"));
		}
		assertTrue(host.params.get("saveannots_url"), host.params.get("saveannots_url").startsWith(servlet + "?"));
		// The stub must be set before init, because the applet reads its params through it; the
		// frame is shown first so the applet has a size to draw in.
		host.applet.setStub(host);
		host.frame.add(host.applet);
		host.frame.setSize(1000, 750);
		host.frame.setVisible(true);
		host.applet.init();
		host.applet.start();
		host.frame.validate();
		try {
			// The document loads in the background; waitFor gives it time to report DOC1 as
			// current.
			assertEquals("DOC1", host.waitFor("[getcurdocname]", "DOC1"));
			assertEquals(host.params.get("doc_url"), host.query("[getcurdocurl]"));
			int black = 0;
			for (int i = 0; i < 100 && black < 10000; i++) { // the page's black block, zoomed to the width
				Thread.sleep(100);
				BufferedImage shown = new BufferedImage(host.applet.getWidth(), host.applet.getHeight(), BufferedImage.TYPE_INT_RGB);
				host.applet.printAll(shown.getGraphics());
				black = 0;
				for (int y = 0; y < shown.getHeight(); y++)
					for (int x = 0; x < shown.getWidth(); x++)
						black += (shown.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
			}
			// At 1:1 the block has only 9600 black pixels, so 10000 or more proves the page is
			// shown enlarged; the loop redraws up to 100 times at 100 ms.
			assertTrue("black pixels shown: " + black, black >= 10000);

			// Shows the annotation tools and adds a red text stamp; the edit counts as done once
			// the viewer reports changed annotations.
			host.cmd("[showannottools]");
			host.cmd("[annot_newtextstamp][color=red][Seen]");
			assertEquals("yes", host.waitFor("[getcurdocspecchanged]annots", "yes"));
			assertEquals("1", host.query("[savecurrentdocannotsmodca]"));
			Method annotClient = host.applet.getClass().getDeclaredMethod("getAnnotClient"); // the new stamp stays selected
			annotClient.setAccessible(true);
			assertEquals("Seen", ((AnnotateFISTclient) annotClient.invoke(host.applet)).getAnnotateElem().getText());
		} finally {
			// stop, destroy and dispose run even when an assertion fails, so no frame stays open
			// for later tests.
			host.applet.stop();
			host.applet.destroy();
			host.frame.dispose();
		}

		try (Connection con = DriverManager.getConnection("jdbc:as400://localhost/QUSRVI", "jan", "geheim");
				PreparedStatement select = con.prepareStatement("select KPARTNUM from EKD0317 where KITEMID = 'DOC1' and KAFLTYPE = 8")) {
			ResultSet annots = select.executeQuery();
			assertTrue("no annotation row", annots.next());
			// The part number of that row names the file the annotations were written to.
			byte[] saved = Files.readAllBytes(new File(store, "parts/DOC1/" + annots.getInt(1)).toPath());
			assertEquals("a MO:DCA Begin Document first", "d3a8a8", String.format("%02x%02x%02x", saved[2], saved[3], saved[4]));
		}
	}
}
