/*
 * Runs the servlets' jobs end to end against a file store: fillStore writes a user profile,
 * libraries and document parts under target/ibmi-store-test and registers the parts in table
 * EKD0317 through the AS400 JDBC driver. The tests then ask for viewer pages, follow the _url
 * params those pages carry, save annotations by multipart POST, call the web-service client and
 * read the happy page. All tests share one store, so a save in one test changes what later page
 * requests list.
 */
package nl.quarara.cm.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.quarara.cm.webservice.CMWebServiceClient;
import nl.quarara.cm.webservice.DocumentBean;
import nl.quarara.util.http.DecodedURLParameters;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every job of the servlets through Jetty and the IBM i stand-in: DOC1 has document parts 1 and 2
 * and annotation part 3, DOC2 one document part and no annotation yet; user JAN, password geheim.
 */
public class StandInTest extends JettyTestBase {

	static File store;
	static byte[] part1 = new byte[4000]; // two full reads of 2000, then an empty one
	static byte[] part2 = new byte[4321];

	@BeforeClass
	public static void fillStore() throws Exception {
		store = new File("target/ibmi-store-test");
		System.setProperty("ibmi.store", store.getPath());
		store.mkdirs();
		// Reverse order puts each path before its parent directory, so files go before the
		// directories that hold them and the files of a previous run are removed.
		for (File f : Files.walk(store.toPath()).sorted((a, b) -> b.compareTo(a)).map(p -> p.toFile()).toArray(File[]::new)) {
			f.delete();
		}
		// Fixed seeds give the same content on every run, and different seeds make part 1 and part
		// 2 differ.
		new Random(7).nextBytes(part1);
		new Random(8).nextBytes(part2);
		put("QSYS.LIB/JAN.USRPRF", "geheim".getBytes(StandardCharsets.UTF_8));
		put("QSYS.LIB/IBSNLCENV.LIB/SIMADAPTER.SRVPGM", new byte[0]);
		new File(store, "QSYS.LIB/QVI.LIB").mkdirs();
		new File(store, "QSYS.LIB/QUSRVI.LIB").mkdirs();
		put("parts/DOC1/1", part1);
		put("parts/DOC1/2", part2);
		put("parts/DOC1/3", "old annotations".getBytes(StandardCharsets.UTF_8));
		put("parts/DOC2/1", part2);
		Class.forName("com.ibm.as400.access.AS400JDBCDriver");
		try (Connection con = DriverManager.getConnection("jdbc:as400://localhost/QUSRVI", "jan", "geheim");
				PreparedStatement insert = con.prepareStatement("insert into EKD0317 (KITEMID, KPARTNUM, KAFLTYPE, KOBJID) values (?, ?, ?, ?)")) {
			// Each row is item id, part number and KAFLTYPE: 128 for the document parts and 8 for
			// the annotation part, as the class comment lists them; KOBJID is built as id.part,
			// for example DOC1.3.
			Object[][] rows = { { "DOC1", 1, 128 }, { "DOC1", 2, 128 }, { "DOC1", 3, 8 }, { "DOC2", 1, 128 } };
			for (Object[] row : rows) {
				insert.setString(1, (String) row[0]);
				insert.setInt(2, (Integer) row[1]);
				insert.setLong(3, (Integer) row[2]);
				insert.setString(4, row[0] + "." + row[1]);
				insert.executeUpdate();
			}
		}
	}

	static void put(String path, byte[] content) throws Exception {
		File f = new File(store, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
	}

	/** The viewer's URL params of an HTML page, by name. */
	static Map<String, String> urls(String page) {
		Map<String, String> urls = new HashMap<String, String>();
		// Only param names ending in _url are taken, and a value ends at the first double quote.
		Matcher m = Pattern.compile("<param name=\"(\\w+_url)\" value=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			urls.put(m.group(1), m.group(2));
		}
		return urls;
	}

	static ViewerParameter parameter(String url) throws Exception {
		// Skips ?param=, whose 7 characters are the question mark, the five letters of
		// PARAMETER_ID and the equals sign, and decodes the rest with the ViewerParameter
		// constructor.
		return new ViewerParameter(url.substring(url.indexOf("?" + DecodedURLParameters.PARAMETER_ID + "=") + 7));
	}

	static String viewerPage(String docId) throws Exception {
		// The query of a calling system in the clear, with annotation editing switched on.
		return body(get("docid=" + docId + "&user=jan&passw=geheim&enableEditingAnnotations=yes"));
	}

	@Test
	public void viewerPageCarriesDocumentAppendAnnotationAndSaveUrls() throws Exception {
		Map<String, String> urls = urls(viewerPage("DOC1"));
		assertEquals(urls.keySet().toString(), 4, urls.size());
		// Per name the expected action, part and type: the document is part 1, the appended page
		// part 2 with the same action, the annotations part 3 of type 8, and saving is action 3 on
		// part 1 with type 8.
		long[][] expected = { { 1, 1, 128 }, { 1, 2, 128 }, { 1, 3, 8 }, { 3, 1, 8 } };
		String[] names = { "doc_url", "doc_append1_url", "doc_annots1_url", "saveannots_url" };
		for (int i = 0; i < names.length; i++) {
			ViewerParameter p = parameter(urls.get(names[i]));
			assertTrue(urls.get(names[i]), urls.get(names[i]).startsWith(servlet + "?"));
			assertEquals(names[i], expected[i][0], p.getAction());
			assertEquals(names[i], expected[i][1], p.getPart());
			assertEquals(names[i], expected[i][2], p.getType());
			assertEquals("jan", p.getUserId());
		}

		// The JNLP of the same query must carry the very same URL values, so the encoded
		// parameters do not depend on the output format.
		HttpURLConnection c = getAsJnlp("docid=DOC1&user=jan&passw=geheim&enableEditingAnnotations=yes");
		NodeList params = parseXml(bytes(c)).getElementsByTagName("param");
		Map<String, String> jnlpUrls = new HashMap<String, String>();
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			jnlpUrls.put(param.getAttribute("name"), param.getAttribute("value"));
		}
		for (String name : names) {
			assertEquals(name, urls.get(name), jnlpUrls.get(name));
		}
	}

	@Test
	public void documentPartsComeBackAsStoredAndAMissingOneFails() throws Exception {
		Map<String, String> urls = urls(viewerPage("DOC1"));
		assertArrayEquals(part1, bytes((HttpURLConnection) new URL(urls.get("doc_url")).openConnection()));
		assertArrayEquals(part2, bytes((HttpURLConnection) new URL(urls.get("doc_append1_url")).openConnection()));

		// Decodes the working doc_url, swaps in a document id that has no parts and encodes it
		// again, so only the id differs.
		ViewerParameter missing = parameter(urls.get("doc_url"));
		missing.setDocumentId("DOC9");
		HttpURLConnection c = get(missing.encode());
		// A missing object makes the servlet answer 500 with the store's error text.
		assertEquals(500, c.getResponseCode());
		assertTrue(body(c).contains("SimlibOpenObject failed with error code 2(Object or item not found)"));
	}

	/** As the viewer posts: fields ref_url and doc_url, then the file part, named after the annotation part it was loaded from. */
	static void save(String saveUrl, String refUrl, String docUrl, byte[] annotations) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(saveUrl).openConnection();
		String boundary = "---------------------------" + Long.toHexString(System.currentTimeMillis());
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String fields = "";
		// A document without annotations has no ref_url, so that field is left out and the file
		// name stays empty.
		if (refUrl != null) {
			fields += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"ref_url\"\r\n\r\n" + refUrl + "\r\n";
		}
		fields += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"doc_url\"\r\n\r\n" + docUrl + "\r\n";
		// URL.getFile gives the path with the query, such as /cm/servlet/CMServlet?param=..., so
		// the file part carries the encoded annotation URL as its name.
		String file = refUrl == null ? "" : new URL(refUrl).getFile();
		out.write((fields + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(annotations);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		c.getOutputStream().write(out.toByteArray());
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void savedAnnotationsAreReadBack() throws Exception {
		Map<String, String> doc1 = urls(viewerPage("DOC1"));
		byte[] changed = "new".getBytes(StandardCharsets.UTF_8);
		// Overwrites annotation part 3 of DOC1; a fresh page must then return exactly the new
		// bytes.
		save(doc1.get("saveannots_url"), doc1.get("doc_annots1_url"), doc1.get("doc_url"), changed);
		assertArrayEquals(changed, bytes((HttpURLConnection) new URL(urls(viewerPage("DOC1")).get("doc_annots1_url")).openConnection()));

		Map<String, String> doc2 = urls(viewerPage("DOC2"));
		assertEquals(null, doc2.get("doc_annots1_url"));
		// 2500 bytes are more than one 2000-byte read, so both the save and the read back cross a
		// read boundary.
		byte[] first = new byte[2500];
		new Random(9).nextBytes(first);
		save(doc2.get("saveannots_url"), null, doc2.get("doc_url"), first);
		String annots = urls(viewerPage("DOC2")).get("doc_annots1_url");
		// Saving without ref_url adds a new part after the single document part, so it becomes
		// part 2.
		assertEquals(2, parameter(annots).getPart());
		assertArrayEquals(first, bytes((HttpURLConnection) new URL(annots).openConnection()));
	}

	@Test
	public void serviceServletHandsTheDocumentToTheWebServiceClient() throws Exception {
		// Cutting CMServlet from the URL gives the servlet directory, which the client takes as
		// its base.
		DocumentBean bean = CMWebServiceClient.getDocument(servlet.replace("CMServlet", ""), new ViewerParameter("DOC1", "QUSRVI", "jan", "geheim"));
		assertEquals("DOC1", bean.getName());
		assertEquals("image/tiff", bean.getType());
		// The bean holds part 1 only, not the appended part 2.
		assertArrayEquals(part1, bean.getBytes());

		bean = CMWebServiceClient.getDocument(servlet.replace("CMServlet", ""), new ViewerParameter("DOC9", "QUSRVI", "jan", "geheim"));
		// A missing document gives no bytes but a message that carries the store's error code.
		assertEquals(null, bean.getBytes());
		assertTrue(bean.getMessage(), bean.getMessage().contains("error code 2"));
	}

	@Test
	public void happyPageReportsEachCheck() throws Exception {
		server.getHandler().stop(); // new servlets, as on a server just started, that have served no viewer page
		server.getHandler().start();
		// Credentials and document id go in the clear; every line of oks must appear as an ok list
		// item, and the size 4000 is the length of part1.
		String happy = body(get("happy=happy&isName=jan&isPass=geheim&docId=DOC1"));
		String[] oks = { "Yes, the iSeries is reachable via the network", "Yes, the iSeries is reachable and services are started",
				"Yes, the API library exists", "Yes, the API exists", "Yes, the VI library exists", "Yes, the VI library is found and can be executed",
				"Yes, the document has an size of 4000", "Yes, I got a nice response from myself", "Yes, I loaded the JDBC driver", "Yes, I connected to the database",
				"All tests done" };
		for (String ok : oks) {
			assertTrue(ok + " in " + happy, happy.contains("<LI class=\"ok\">" + ok));
		}
		// A wrong password and an empty document id must produce at least one error item.
		assertTrue(happy, body(get("happy=happy&isName=jan&isPass=wrong&docId=")).contains("<LI class=\"error\">No, we can"));
	}
}
