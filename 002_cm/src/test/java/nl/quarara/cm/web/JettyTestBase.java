/*
 * Starts one Jetty server per test class on the web app of src/main/webapp under /cm and gives
 * subclasses small HTTP helpers: get builds a request on the servlet, bytes and body read the
 * answer whatever its status, parseXml reads JNLP, and getAsJnlp runs one request with the
 * configuration switched to JNLP output. servlet holds a usable URL only between startJetty and
 * stopJetty.
 */
package nl.quarara.cm.web;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.quarara.cm.api.util.Configuration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.w3c.dom.Element;

/** Runs the web application of src/main/webapp in Jetty, at /cm, on a free port. */
public abstract class JettyTestBase {

	static Server server;
	/** http://localhost:port/cm/servlet/CMServlet */
	static String servlet;

	@BeforeClass
	public static void startJetty() throws Exception {
		// Port 0 lets the system choose a free port; the real one is read from the first connector
		// once the server has started.
		server = new Server(0);
		WebAppContext app = new WebAppContext("src/main/webapp", "/cm");
		// Parent-first loading makes the web app take classes from the test class path before its
		// own, so servlet and tests load the same classes.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		servlet = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/cm/servlet/CMServlet";
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
	}

	static HttpURLConnection get(String query) throws Exception {
		return (HttpURLConnection) new URL(servlet + "?" + query).openConnection();
	}

	/** The body, or the error body when the status is not 200. */
	static String body(HttpURLConnection c) throws Exception {
		return new String(bytes(c), StandardCharsets.UTF_8);
	}

	/** The answer to the query while Configuration.properties says CM_OUTPUT=JNLP (taken back after, through ?reload). */
	static HttpURLConnection getAsJnlp(String query) throws Exception {
		File override = new File(JettyTestBase.class.getResource("/").toURI().resolve("Configuration.properties"));
		try (InputStream in = Configuration.class.getResourceAsStream("/Configuration.properties")) {
			// ISO-8859-1 maps every byte to one char and back, so the copy is unchanged apart from
			// the CM_OUTPUT line.
			Files.write(override.toPath(), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).replace("CM_OUTPUT=HTML", "CM_OUTPUT=JNLP")
					.getBytes(StandardCharsets.ISO_8859_1));
		}
		try {
			assertEquals("OK", body(get("reload")));
			HttpURLConnection c = get(query);
			// getResponseCode sends the request now, while the JNLP configuration is still loaded;
			// the caller reads the answer after the original has been restored.
			c.getResponseCode();
			return c;
		} finally {
			override.delete();
			assertEquals("OK", body(get("reload")));
		}
	}

	static Element parseXml(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	static byte[] bytes(HttpURLConnection c) throws Exception {
		InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}
}
