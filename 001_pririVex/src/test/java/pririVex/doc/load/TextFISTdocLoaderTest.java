/*
 * Loads plain text through FISTdocLoadUtils, from a byte range and from a stream, and checks that
 * form feeds split it into pages.
 */
package pririVex.doc.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocPicture;

import org.junit.Test;

public class TextFISTdocLoaderTest {

	/** Pages as the viewer shows them: those of the first view, else one per part. */
	static int countPages(FISTdoc doc) {
		if (doc.getNumDocViews() > 0) return doc.getDocView(0).getNumViewPages();
		return doc.getNumDocParts();
	}

	@Test
	public void textFileLoadsOnePageForEachFormFeed() {
		// Two form feeds make three pages; the \r\n inside page one is only a line break.
		byte[] text = "first line\r\nsecond line\fpage two\nmore\fpage three".getBytes();
		FISTdocLoadStatus status = new FISTdocLoadStatus();
		FISTdoc doc = FISTdocLoadUtils.loadDoc(text, 0, text.length, status,
			new FISTdocLoadConfig().defaultName("notes.txt"), null, null);
		assertNotNull(doc);
		assertEquals(3, countPages(doc));
		assertTrue(doc.getDocPart(0) instanceof FISTdocPicture);
		assertEquals("TXT", doc.getDocFileExt());
		assertEquals("notes.txt", doc.getDocName());
		// The status counts every byte of the range as read.
		assertEquals(text.length, status.getBytesRead());
		doc.destroy();
	}

	@Test
	public void streamedTextMakesPagesWhenAsked() {
		byte[] text = "one\ftwo".getBytes();
		FISTdoc doc = FISTdocLoadUtils.loadDoc(new java.io.ByteArrayInputStream(text),
			new FISTdocLoadConfig().makePages(), null, null);
		assertNotNull(doc);
		assertEquals(1, doc.getNumDocViews());
		assertEquals(2, countPages(doc));
		doc.destroy();
	}
}
