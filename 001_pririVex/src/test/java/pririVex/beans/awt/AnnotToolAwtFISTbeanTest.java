package pririVex.beans.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pririVex.client.AnnotateFISTclient;
import pririVex.client.FISTclientRedo;
import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.RectFISTannotElem;

/** The annotation tools as the toolbars use them on the applet's annotate client. */
public class AnnotToolAwtFISTbeanTest
{
	/** A tool sets its mode and template; of the tools sharing the mode only it shows selected. */
	@Test
	public void toolSelectsItsTool()
	{
		AnnotateFISTclient client = new AnnotateFISTclient();
		AnnotFilledRectToolAwtFISTbean filled = new AnnotFilledRectToolAwtFISTbean();
		AnnotRectToolAwtFISTbean rect = new AnnotRectToolAwtFISTbean();
		filled.apply(client);
		// The filled rectangle tool sets mode 4 and a filled rectangle template; the pointer tool
		// sets mode 1.
		assertEquals(4, client.getAnnotateMode());
		FISTannotElem elem = client.getAnnotateElem();
		assertTrue(elem instanceof RectFISTannotElem && elem.getFilled());
		// Both tools share mode 4, so only the template tells which of them shows pressed.
		filled.reconcile(client);
		rect.reconcile(client);
		assertTrue(filled.getButton().getPermaPressed());
		assertFalse(rect.getButton().getPermaPressed());
		new AnnotPointerToolAwtFISTbean().apply(client);
		assertEquals(1, client.getAnnotateMode());
		// In another mode no rectangle tool stays pressed.
		filled.reconcile(client);
		assertFalse(filled.getButton().getPermaPressed());
	}

	/** The pen of a filled shape is its bordered outline; undo and redo swap the old and new pen. */
	@Test
	public void penColorUndoRedo()
	{
		RectFISTannotElem elem = new RectFISTannotElem();
		elem.setFilled(true);
		elem.setRGBcolor(0xFF0000);
		elem.set2ndRGBcolor(0x00FF00);
		AnnotPenColorSuperMenuPropAwtFISTbean pen = new AnnotPenColorSuperMenuPropAwtFISTbean();
		// On a filled shape the pen is the second color, and writing it also turns the border on;
		// the fill color is left alone.
		FISTclientUndo undo = pen.writeRGBcolor(elem, 0x0000FF);
		assertEquals(0x0000FF, elem.get2ndRGBcolor());
		assertTrue(elem.getBordered());
		assertEquals(0xFF0000, elem.getRGBcolor());
		FISTclientRedo redo = undo.undo(null);
		assertEquals(0x00FF00, elem.get2ndRGBcolor());
		assertFalse(elem.getBordered());
		redo.redo(null);
		assertEquals(0x0000FF, elem.get2ndRGBcolor());
		assertTrue(elem.getBordered());
	}
}
