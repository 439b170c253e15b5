/*
 * Fills a document spec with a UID, a URL, a note, one part spec and one view holding one page
 * spec. It saves that spec to text with FISTdocSpecSaver, then reads the text back as UTF-8 bytes
 * through StdCharFISTreader and FISTdocSpecLoader, and checks that each value that was set comes
 * back.
 */
package pririVex.doc.spec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import pririVex.CharFISTbuffer;
import pririVex.StdCharFISTreader;

import java.io.ByteArrayInputStream;
import java.net.URL;

import org.junit.Test;

public class FISTdocSpecSaverTest {

	@Test
	public void savedSpecLoadsBackWithTheSameViewState() throws Exception {
		FISTdocSpec spec = new FISTdocSpec();
		spec.setUID("DOC-7");
		spec.setURL(new URL("http://localhost/docs/7.tif"));
		FISTdocSpecNote note = new FISTdocSpecNote();
		note.setName("Review");
		// The quotes and the line break in the note text check that the saved text carries them
		// and that the loader restores them.
		note.setText("say \"yes\"\nnext line");
		spec.addNote(note);
		FISTdocPartSpec part = new FISTdocPartSpec();
		part.setIndex(0);
		part.setViewRot(90);
		part.setViewFlipH(true);
		part.setBookmarked(true);
		spec.addPartSpec(part);
		FISTdocViewSpec view = new FISTdocViewSpec();
		view.setIndex(0);
		FISTdocViewPageSpec page = new FISTdocViewPageSpec();
		// Index 1 on the view's only page spec checks that the stored index comes back, not the
		// page spec's position in the view.
		page.setIndex(1);
		page.setHidden(true);
		page.setViewBrightness(-20);
		page.setViewInitialRect(new int[] {10, 20, 300, 400});
		page.setDPI(200.0);
		page.setDefaultPrintOrientation("Landscape");
		view.addPageSpec(page);
		spec.addViewSpec(view);

		CharFISTbuffer text = FISTdocSpecSaver.saveDocSpecs(new FISTdocSpec[] {spec});
		FISTdocSpec[] back = FISTdocSpecLoader.loadDocSpecs(new StdCharFISTreader(
			new ByteArrayInputStream(text.makeString().getBytes("UTF-8"))).UTF8());

		assertEquals(1, back.length);
		FISTdocSpec s = back[0];
		assertEquals("DOC-7", s.getUID());
		assertEquals(spec.getURL(), s.getURL());
		assertEquals(1, s.getNumNotes());
		assertEquals("Review", s.getNote(0).getName());
		assertEquals("say \"yes\"\nnext line", s.getNote(0).getText());
		FISTdocPartSpec p = s.getPartSpec(0);
		assertEquals(90, p.getViewRot());
		assertTrue(p.getViewFlipH() && p.getBookmarked());
		// No initial rectangle was set on the part, so its flag still reads false after the
		// reload.
		assertFalse(p.getUseViewInitialRect());
		FISTdocViewPageSpec g = s.getViewSpec(0).getPageSpec(0);
		assertEquals(1, g.getIndex());
		assertTrue(g.getHidden());
		assertEquals(-20, g.getViewBrightness());
		assertArrayEquals(new int[] {10, 20, 300, 400}, g.getViewInitialRect());
		assertEquals(200.0, g.getDPI(), 0.0);
		assertEquals("Landscape", g.getDefaultPrintOrientation());
	}
}
