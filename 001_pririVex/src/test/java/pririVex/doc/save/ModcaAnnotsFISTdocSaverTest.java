package pririVex.doc.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import pririVex.ByteFISTbuffer;
import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.load.FISTdocLoadUtils;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.StdFISTgraphicRasterizer;
import pririVex.imaging.StdIntFISTraster;
import pririVex.imaging.annot.BaseFISTannotElem;
import pririVex.imaging.annot.LineFISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.imaging.annot.RectFISTannotElem;
import pririVex.imaging.annot.TextFISTannotElem;

import java.util.Vector;

import org.junit.Test;

/**
 * The annotation save to the server: MO:DCA written by ModcaFISTdocSaver (PTOCA notes, GOCA
 * graphics) that ModcaFISTdocLoader reads back, as annotations and as pages.
 */
public class ModcaAnnotsFISTdocSaverTest {

	/** At 144 DPI, so that the 1440 DPI read back is ten times each value. */
	static Vector annots() {
		Vector v = new Vector();
		TextFISTannotElem note = new TextFISTannotElem();
		note.setTextIsNote(true);
		note.setText("Hello\nWorld");
		note.setFontFace("Helvetica");
		note.setPointSize(12);
		note.setRefDPI(144.0);
		note.setPos(new FISTposition(10, 20));
		note.setDim(new FISTdimension(60, 30));
		v.addElement(note);
		LineFISTannotElem line = new LineFISTannotElem();
		line.setRefDPI(144.0);
		line.setPos(new FISTposition(5, 7));
		line.set2ndPos(new FISTposition(50, 40));
		line.setRGBcolor(0xff0000);
		line.addIntegerProp("doc.page_index", 2);
		v.addElement(line);
		RectFISTannotElem rect = new RectFISTannotElem();
		rect.setRefDPI(144.0);
		rect.setPos(new FISTposition(30, 40));
		rect.setDim(new FISTdimension(20, 10));
		rect.setFilled(true);
		rect.setRGBcolor(0x00ff00);
		rect.setHilighter(true);
		v.addElement(rect);
		PolyFISTannotElem pen = new PolyFISTannotElem();
		pen.setRefDPI(144.0);
		pen.setPos(new FISTposition(0, 0));
		pen.addPoly(new int[] {10, 10, 30, 12, 50, 15});
		pen.setHilighter(true);
		v.addElement(pen);
		return v;
	}

	static byte[] save(Vector annots) {
		ByteFISTbuffer buf = FISTdocSaveUtils.saveDocAnnots(annots, 0, "modca");
		assertNotNull(buf);
		return buf.makeSingleArray();
	}

	@Test
	public void savedAnnotationsLoadBackTheSame() {
		byte[] modca = save(annots());
		Vector back = FISTdocLoadUtils.loadDocAnnots(modca, 0, modca.length);
		assertNotNull(back);
		assertEquals(4, back.size());

		BaseFISTannotElem note = (BaseFISTannotElem) back.elementAt(0);
		assertTrue(note instanceof TextFISTannotElem);
		assertEquals("Hello\nWorld", note.getText());
		assertEquals(12, note.getPointSize());
		assertEquals(1440.0, note.getRefDPI(), 0.0);
		assertEquals(100, note.getPos().getX());
		assertEquals(200, note.getPos().getY());
		assertEquals(600, note.getDim().getWidth());

		BaseFISTannotElem line = (BaseFISTannotElem) back.elementAt(1);
		assertTrue(line instanceof LineFISTannotElem);
		assertEquals(50, line.getPos().getX());
		assertEquals(70, line.getPos().getY());
		assertEquals(500, line.get2ndPos().getX());
		assertEquals(400, line.get2ndPos().getY());
		assertEquals(0xff0000, line.getRGBcolor());
		assertEquals(2, line.getIntegerProp("doc.page_index"));

		BaseFISTannotElem rect = (BaseFISTannotElem) back.elementAt(2);
		assertTrue(rect instanceof RectFISTannotElem);
		assertTrue(rect.getFilled());
		assertEquals(0x00ff00, rect.getRGBcolor());
		// the highlighters come back see-through, the others not
		assertTrue(rect.getHilighter());
		assertTrue(((BaseFISTannotElem) back.elementAt(3)).getHilighter());
		assertFalse(note.getHilighter() || line.getHilighter());
		assertEquals(300, rect.getPos().getX());
		assertEquals(400, rect.getPos().getY());
		assertEquals(200, rect.getDim().getWidth());
		assertEquals(100, rect.getDim().getHeight());
	}

	/** A graphic whose descriptor names no annotation type (as other writers make it) is skipped. */
	@Test
	public void graphicWithoutAnnotationTypeIsSkipped() {
		byte[] modca = save(annots());
		int i = 0;
		while (!(modca[i] == (byte) 0xf6 && modca[i + 1] == 18 && modca[i + 23] == GocaFISTdocSaver.LINE)) i++;
		// drop the line's type (X'01', a word) from its descriptor field, 9 bytes from the field start
		modca[i - 7] -= 4;
		byte[] noType = new byte[modca.length - 4];
		System.arraycopy(modca, 0, noType, 0, i + 20);
		System.arraycopy(modca, i + 24, noType, i + 20, modca.length - i - 24);
		Vector back = FISTdocLoadUtils.loadDocAnnots(noType, 0, noType.length);
		assertNotNull(back);
		assertEquals(3, back.size());
	}

	/** Pages whose descriptors count in 10 centimetres: 5669 units a 10 cm are 1440 an inch. */
	@Test
	public void pageInUnitsOfTenCentimetresKeepsItsResolution() {
		byte[] modca = save(annots());
		for (int i = 0; i + 12 < modca.length; i++)
			if (modca[i] == (byte) 0xd3 && modca[i + 1] == (byte) 0xa6 && modca[i + 2] == (byte) 0xaf)
				System.arraycopy(new byte[] {1, 1, 0x16, 0x25, 0x16, 0x25}, 0, modca, i + 6, 6);
		FISTdoc doc = FISTdocLoadUtils.loadDoc(modca, 0, modca.length, null, null);
		assertEquals(1440.0, ((FISTdocPicture) doc.getDocPart(1)).getPictureGraphic().getDPI(), 0.5);
		doc.destroy();
	}

	/** Two graphics on one page, each placed at its own object area position. */
	@Test
	public void graphicsLandAtTheirObjectAreaPositions() {
		byte[] modca = save(annots());
		int b = 0, e = 0, k;
		while (!(modca[b + 2] == (byte) 0xd3 && modca[b + 3] == (byte) 0xa8 && modca[b + 4] == (byte) 0xbb)) b++;
		while (!(modca[e + 2] == (byte) 0xd3 && modca[e + 3] == (byte) 0xa9 && modca[e + 4] == (byte) 0xbb)) e++;
		e += 8;
		// the line's graphic once more after it, its object area offset 100 units to the right
		byte[] two = new byte[modca.length + e - b];
		System.arraycopy(modca, 0, two, 0, e);
		System.arraycopy(modca, b, two, e, modca.length - b);
		for (k = e; !(two[k] == (byte) 0xd3 && two[k + 1] == (byte) 0xac && two[k + 2] == 0x6b); k++);
		two[k + 21] = 100;
		FISTdoc doc = FISTdocLoadUtils.loadDoc(two, 0, two.length, null, null);
		FISTdocViewPage page = doc.getDocView(0).getViewPage(1);
		assertEquals(2, page.getNumPageParts());
		assertEquals(0, page.getPagePartPlacement(0).getPlacementPos().getX());
		assertEquals(100, page.getPagePartPlacement(1).getPlacementPos().getX());
		doc.destroy();
	}

	/** A note turned half round shows as a page with its text turned: near the top of its box. */
	@Test
	public void turnedNoteShowsItsTextTurned() {
		TextFISTannotElem note = (TextFISTannotElem) annots().elementAt(0);
		note.setText("Hello");
		note.setDim(new FISTdimension(100, 80));
		note.setInternalRotation(180);
		Vector v = new Vector();
		v.addElement(note);
		byte[] modca = save(v);
		FISTdoc doc = FISTdocLoadUtils.loadDoc(modca, 0, modca.length, null, null);
		// at a tenth: the box's rules at 8 and 71, the text's baseline at 17 turned (62 unturned)
		StdIntFISTraster ras = new StdIntFISTraster(1, 100, 80).clearPix(0xffffff);
		StdFISTgraphicRasterizer r = new StdFISTgraphicRasterizer();
		r.setRaster(ras);
		r.rasterize((StdFISTgraphic) ((FISTdocPicture) doc.getDocPart(0)).getPictureGraphic(), 0.1, true);
		int top = 0, bottom = 0;
		for (int y = 10; y < 70; y++)
			for (int x = 10; x < 90; x++)
				if ((ras.getPixel(x, y) & 0xffffff) == 0) {
					if (y < 40) top++;
					else bottom++;
				}
		assertTrue(top > 0);
		assertEquals(0, bottom);
		doc.destroy();
	}

	@Test
	public void longTextLinesLoadBackWhole() {
		StringBuffer sb = new StringBuffer();
		while (sb.length() < 250) sb.append("word ");
		String line = sb.toString() + "ends";
		assertEquals(254, line.length());
		Vector v = new Vector();
		TextFISTannotElem text = new TextFISTannotElem();
		text.setText(line + "\nnext");
		text.setPointSize(12);
		text.setRefDPI(144.0);
		text.setPos(new FISTposition(10, 20));
		text.setDim(new FISTdimension(600, 30));
		v.addElement(text);
		TextFISTannotElem note = (TextFISTannotElem) annots().elementAt(0);
		note.setText(line + "\nnext");
		v.addElement(note);
		byte[] modca = save(v);
		Vector back = FISTdocLoadUtils.loadDocAnnots(modca, 0, modca.length);
		assertNotNull(back);
		assertEquals(2, back.size());
		assertEquals(line + "\nnext", ((BaseFISTannotElem) back.elementAt(0)).getText());
		assertEquals(line + "\nnext", ((BaseFISTannotElem) back.elementAt(1)).getText());
	}

	@Test
	public void savedAnnotationsShowAsPagesWithTextAndLines() {
		byte[] modca = save(annots());
		FISTdoc doc = FISTdocLoadUtils.loadDoc(modca, 0, modca.length, null, null);
		assertNotNull(doc);
		assertEquals(4, doc.getDocView(0).getNumViewPages());
		// the note's page: the text and its outline box of rules
		assertTrue(doc.getDocPart(0) instanceof FISTdocPicture);
		String text = TextFISTdocSaver.getText(doc);
		assertTrue(text, text.startsWith("Hello"));
		assertTrue(text, text.indexOf("World") > 0);
		// the note's picture starts at the page origin; its rules are drawn 80 units into it
		assertEquals(0, ((FISTdocPicture) doc.getDocPart(0)).getPictureGraphic().getX());
		// the line's page: from the page origin, 450 x 330 at 1440 DPI
		pririVex.imaging.FISTgraphic line = ((FISTdocPicture) doc.getDocPart(1)).getPictureGraphic();
		assertEquals(1440.0, line.getDPI(), 0.0);
		assertEquals(0, line.getX());
		assertEquals(0, line.getY());
		assertTrue(line.getWidth() >= 450 && line.getWidth() < 470);
		assertTrue(line.getHeight() >= 330 && line.getHeight() < 350);
		doc.destroy();
	}
}
