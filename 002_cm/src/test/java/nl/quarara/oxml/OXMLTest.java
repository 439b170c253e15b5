/*
 * Checks that an object written by OXML.stream comes back equal from OXML.parse, and that parse
 * refuses a class the reader did not name. roundTrip writes to a byte buffer and parses it back
 * with the object's own class as the only answer type.
 */
package nl.quarara.oxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import nl.quarara.cm.web.ViewerParameter;
import nl.quarara.cm.webservice.DocumentBean;
import nl.quarara.cm.webservice.DocumentRequest;

import org.junit.Test;

/** What CMWebServiceClient and CMServiceServlet exchange, as XML and back. */
public class OXMLTest {

	private static Object roundTrip(Object o) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OXML.stream(o, out);
		return OXML.parse(new ByteArrayInputStream(out.toByteArray()), o.getClass());
	}

	@Test
	public void requestBeanAndTextSurviveTheRoundTrip() throws Exception {
		DocumentRequest request = (DocumentRequest) roundTrip(new DocumentRequest(new ViewerParameter("DOC<1>&", "QUSRVI", "jan", "geheim")));
		// The document id holds <, > and &, which XML must escape, so decoding the parameter again
		// shows the id came through unchanged.
		assertEquals("DOC<1>&", new ViewerParameter(request.getEncodedViewerParameter()).getDocumentId());

		// Each byte value from 0 to 255 appears once, so any value the encoding cannot carry fails
		// assertArrayEquals.
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		DocumentBean bean = new DocumentBean();
		bean.setName("DOC1");
		bean.setBytes(bytes);
		bean.setType("image/tiff");
		DocumentBean back = (DocumentBean) roundTrip(bean);
		assertEquals("DOC1", back.getName());
		assertArrayEquals(bytes, back.getBytes());
		assertEquals("image/tiff", back.getType());
		// The message was never set, so it must come back null.
		assertEquals(null, back.getMessage());

		assertEquals("unknown input: <x> & \"y\"", roundTrip("unknown input: <x> & \"y\""));
	}

	/** A reader makes only the classes that it names (and Strings), not any class that the XML names. */
	@Test(expected = ClassNotFoundException.class)
	public void classNotNamedByTheReaderIsRefused() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OXML.stream(new DocumentBean(), out);
		// The XML names DocumentBean, but this reader accepts only DocumentRequest.
		OXML.parse(new ByteArrayInputStream(out.toByteArray()), DocumentRequest.class);
	}
}
