/*
 * Drives CMServlet through the Jetty server of JettyTestBase with requests that need no stored
 * document: a ping, the empty viewer page first as HTML and then as JNLP, the test form, and a
 * POST the servlet must refuse. Each test builds its request with get and reads the answer with
 * body or bytes, which also give the error body.
 */
package nl.quarara.cm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;
import org.w3c.dom.Element;

/** The servlet's jobs that need no IBM i, as Jetty runs them. */
public class CMServletTest extends JettyTestBase {

	@Test
	public void pingAnswersOk() throws Exception {
		assertEquals("OK", body(get("ping")));
	}

	/** ?reload reads Configuration.properties again: CM_OUTPUT=JNLP turns the empty viewer page into JNLP. */
	@Test
	public void reloadTakesTheChangedConfiguration() throws Exception {
		String html = body(get("empty_doc"));
		assertTrue(html, html.contains("<APPLET\tCODEBASE=\"" + servlet.replace("/servlet/CMServlet", "") + "\""));
		assertTrue(html, html.contains("<param name=\"savefile_downloads_filename\" value=\"document\">"));
		assertTrue(html, !html.contains("doc_url"));

		HttpURLConnection c = getAsJnlp("empty_doc");
		assertEquals("application/x-java-jnlp-file", c.getContentType());
		Element root = parseXml(bytes(c));
		assertEquals("jnlp", root.getTagName());
		Element applet = (Element) root.getElementsByTagName("applet-desc").item(0);
		assertEquals("unit4_consist_viewer", applet.getAttribute("main-class"));
		assertTrue(applet.getElementsByTagName("param").getLength() > 10);
		// getAsJnlp has reloaded the original configuration by now, so the page is HTML again and
		// the switch does not reach other tests.
		assertTrue(body(get("empty_doc")).contains("<APPLET"));
	}

	@Test
	public void testPageAsksForTheClearParameters() throws Exception {
		String page = body(get("test"));
		assertTrue(page, page.contains("<form action=\"/cm/servlet/CMServlet\""));
		for (String name : new String[] { "system", "user", "passw", "docid" }) {
			assertTrue(name, page.contains("name=\"" + name + "\""));
		}
	}

	@Test
	public void postOfAnotherActionThanSavingIsRefused() throws Exception {
		ViewerParameter load = new ViewerParameter("DOC1", "QUSRVI", "jan", "geheim");
		load.setAction(ViewerParameter.ACTION_LOAD_DOCUMENT);
		// encode gives param=..., which serves as the whole query; the method is switched to POST
		// before getResponseCode opens the connection.
		HttpURLConnection c = get(load.encode());
		c.setRequestMethod("POST");
		// A POST of the load action, 1, is answered with status 550 and a text that names the
		// action.
		assertEquals(550, c.getResponseCode());
		assertTrue(body(c).contains("Unsupported action requested from servlet: 1"));
	}
}
