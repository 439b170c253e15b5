/*
 * Builds CompoundFISTdoc objects from small documents made by partsDoc. The tests check how base
 * and overlay parts become view pages, which pages start hidden, and which pages an annotation URL
 * covers.
 */
package pririVex.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import pririVex.doc.load.LoadedFISTdoc;

import java.net.URL;
import java.util.Vector;

import org.junit.Test;

public class CompoundFISTdocTest {

	/**
	 * Each part is a link named after the document plus its index, for example a0 and a1 for
	 * partsDoc("a", 2).
	 */
	static LoadedFISTdoc partsDoc(String name, int n) {
		LoadedFISTdoc d = new LoadedFISTdoc();
		d.setDocName(name);
		for (int i = 0; i < n; i++) d.addDocPart(new StdFISTdocLink("page", name + i));
		return d;
	}

	@Test
	public void compoundOfTwoDocsCountsAndOrdersTheirPages() throws Exception {
		LoadedFISTdoc first = partsDoc("a", 2), second = partsDoc("b", 1);
		URL annots = new URL("http://localhost/annots/a");
		CompoundFISTdoc cpd = new CompoundFISTdoc();
		cpd.addBaseDoc(first, false);
		// The second document is added with true; below, its page starts hidden while the first
		// document's pages have no initial spec.
		cpd.addBaseDoc(second, true);
		cpd.addDocAnnots(new Vector(), annots);
		// Extending stretches the annotation URL over both base documents, so page 2 reports it
		// and page 3, past the end, reports null.
		cpd.extendDocAnnots();
		cpd.complete(true);

		assertEquals(1, cpd.getNumDocViews());
		FISTdocView view = cpd.getDocView(0);
		assertEquals(3, view.getNumViewPages());
		assertSame(first.getDocPart(0), view.getViewPage(0).getPagePart(0));
		assertSame(first.getDocPart(1), view.getViewPage(1).getPagePart(0));
		assertSame(second.getDocPart(0), view.getViewPage(2).getPagePart(0));
		assertEquals(3, cpd.getNumDocParts());
		assertEquals(2, cpd.getBaseDocs().length);

		// the second document's page starts hidden, the first's do not
		assertNull(cpd.getInitPageSpec(view.getViewPage(0)));
		assertTrue(cpd.getInitPageSpec(view.getViewPage(2)).getHidden());
		// the extended annotation set covers the second document too
		assertEquals(annots, cpd.getPageAnnotsRefURL(0));
		assertEquals(annots, cpd.getPageAnnotsRefURL(2));
		assertNull(cpd.getPageAnnotsRefURL(3));
		cpd.destroy();
	}

	@Test
	public void overlayPagesGoOverThePagesAfterTheNullPages() {
		CompoundFISTdoc cpd = new CompoundFISTdoc();
		cpd.addBaseDoc(partsDoc("a", 3), false);
		// One null overlay page makes the overlay skip page 0, land on page 1 as a second part,
		// and leave page 2 with one part.
		cpd.addNullOverlayPages(new Integer(1));
		cpd.addOverlayDoc(partsDoc("form", 1), new StdFISTdocViewPlacement());
		cpd.complete(false);
		FISTdocView view = cpd.getDocView(0);
		assertEquals(3, view.getNumViewPages());
		assertEquals(1, view.getViewPage(0).getNumPageParts());
		assertEquals(2, view.getViewPage(1).getNumPageParts());
		assertTrue(view.getViewPage(1).getPagePart(1) instanceof FISTdocPartsView);
		assertFalse(view.getViewPage(2).getNumPageParts() > 1);
		cpd.destroy();
	}
}
