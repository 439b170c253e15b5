/*
 * Turns document spec text back into FISTdocSpec objects. The reader's text is collected whole and
 * fed to StdFISTloader, which calls the loaderSet overloads for each name on a line and loaderEOL
 * at each line end. The first bare name of a line goes to startRecord, which picks the object the
 * line fills; named values after it go to set, which dispatches on that object's type. itsDoc,
 * itsView, itsViewable and the copy stack carry context from line to line, so a note, annotation
 * or copy line attaches to the last part, page or copy read. Lines before the first doc line set
 * nothing.
 */
package pririVex.doc.spec;

import pririVex.CharFISTreader;
import pririVex.FISTaction;
import pririVex.FISTdimension;
import pririVex.FISTloaderDest;
import pririVex.FISTposition;
import pririVex.FISTpropsObj;
import pririVex.LocalFISTenvironment;
import pririVex.StdFISTloader;
import pririVex.imaging.annot.FISTannotElem;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads the document spec text that FISTdocSpecSaver writes back into FISTdocSpecs. The first
 * name of a line says what the line is (doc, note, part, view, page, copy, endcopy, or the class
 * name of an annotation); the other names of the line set its values. Unknown names are ignored.
 */
public class FISTdocSpecLoader implements FISTloaderDest
{
	/***************************************************************
	* MEMBERS
	***************************************************************/

	private Vector					itsSpecs = new Vector();
	/**
	 * Null until a doc line is read; while null, every other record name is ignored.
	 */
	private FISTdocSpec				itsDoc = null;
	private FISTdocViewSpec			itsView = null;
	private FISTdocViewableSpec		itsViewable = null;		// part, page or copy of the lines
	/**
	 * Holds the owner to restore at each endcopy, one entry per open copy; doc, part, view and
	 * page lines clear it, so copies never nest across those records.
	 */
	private Stack					itsCopyParents = new Stack();
	private Object					itsRec = null;			// what this line sets
	/**
	 * True until the first name of the current line has been handled; loaderEOL sets it again.
	 */
	private boolean					itsLineStart = true;


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/

	/**
	 * Reads all text of the reader; null when it holds no doc record.
	 */
	public static FISTdocSpec[] loadDocSpecs (CharFISTreader reader)
	{
		if (reader == null)
			return null;
		StringBuffer text = new StringBuffer();
		// Stops at the first negative readChar; the whole text is held in memory before parsing
		// starts.
		for (int c; (c = reader.readChar()) >= 0; )
			text.append((char)c);
		return loadDocSpecs(new String(text));
	}

	private static FISTdocSpec[] loadDocSpecs (String text)
	{
		FISTdocSpecLoader l = new FISTdocSpecLoader();
		// load drives this loader's callbacks, and the finished specs are read from itsSpecs once
		// it returns.
		new StdFISTloader(text).load(l);
		// Empty text, or text with no doc line, gives null rather than an empty array.
		if (l.itsSpecs.size() == 0)
			return null;
		FISTdocSpec[] ret = new FISTdocSpec[l.itsSpecs.size()];
		l.itsSpecs.copyInto(ret);
		return ret;
	}


	/***************************************************************
	* RECORDS
	***************************************************************/

	private FISTdocViewableSpec newViewable (FISTdocViewableSpec s)
	{
		// Only the settings the text gives are marked as used.
		s.clearUsed();
		itsViewable = s;
		return s;
	}

	private void startRecord (String name)
	{
		// Cleared first, so an unknown name, or one whose context is missing (a page with no view,
		// a copy with no part or page), makes set drop the whole line's values.
		itsRec = null;
		if (name.equals("doc"))
		{
			itsDoc = new FISTdocSpec();
			itsSpecs.addElement(itsDoc);
			itsView = null;
			itsViewable = null;
			// A new document drops all context from the previous one, so later lines cannot reach
			// its parts or views.
			itsCopyParents.removeAllElements();
			itsRec = itsDoc;
			return;
		}
		if (itsDoc == null)
			return;
		if (name.equals("note"))
		{
			FISTdocSpecNote note = new FISTdocSpecNote();
			// A view line clears itsViewable, so in "doc, view, note" the note goes to the
			// document, while in "doc, part, note" it goes to the part.
			if (itsViewable != null)
				itsViewable.addNote(note);
			else
				itsDoc.addNote(note);
			itsRec = note;
		}
		else if (name.equals("part"))
		{
			FISTdocPartSpec p = new FISTdocPartSpec();
			itsCopyParents.removeAllElements();
			itsDoc.addPartSpec(p);
			itsRec = newViewable(p);
		}
		else if (name.equals("view"))
		{
			itsView = new FISTdocViewSpec();
			itsViewable = null;
			itsCopyParents.removeAllElements();
			itsDoc.addViewSpec(itsView);
			itsRec = itsView;
		}
		else if (name.equals("page") && (itsView != null))
		{
			FISTdocViewPageSpec p = new FISTdocViewPageSpec();
			itsCopyParents.removeAllElements();
			itsView.addPageSpec(p);
			itsRec = newViewable(p);
		}
		else if (name.equals("copy") && (itsViewable != null))
		{
			FISTdocViewableSpec c = new FISTdocViewableCopySpec();
			itsViewable.addCopy(c);
			// The owner is pushed so endcopy can restore it; "part, copy, copy, endcopy, endcopy"
			// attaches the second copy to the first and ends back at the part.
			itsCopyParents.push(itsViewable);
			itsRec = newViewable(c);
		}
		else if (name.equals("endcopy") && !itsCopyParents.empty())
			itsViewable = (FISTdocViewableSpec)itsCopyParents.pop();
		else if ((name.indexOf('.') > 0) && (itsViewable != null))
		{
			// A name with a dot after its first character is taken as a class name. The result is
			// kept only if it is a FISTannotElem; otherwise itsRec stays null and the line's
			// values are dropped.
			Object o = LocalFISTenvironment.newClass(name);
			if (o instanceof FISTannotElem)
			{
				itsViewable.addAnnot((FISTannotElem)o);
				itsRec = o;
			}
		}
	}

	private void set (String name, String[] elems, Object val)
	{
		// A name with the wrong value type is ignored, e.g. uid=5 on a doc line sets nothing
		// because 5 arrives as an Integer. The doc branch writes to itsDoc, which is the same
		// object, since only a doc line sets itsRec to a FISTdocSpec.
		if (itsRec instanceof FISTdocSpec)
		{
			if (name.equals("uid") && (val instanceof String))
				itsDoc.setUID((String)val);
			else if (name.equals("url") && (val instanceof URL))
				itsDoc.setURL((URL)val);
		}
		else if (itsRec instanceof FISTdocSpecNote)
		{
			FISTdocSpecNote note = (FISTdocSpecNote)itsRec;
			if (name.equals("name") && (val instanceof String))
				note.setName((String)val);
			else if (name.equals("text") && (val instanceof String))
				note.setText((String)val);
			else if (name.equals("url") && (val instanceof URL))
				note.setURL((URL)val);
		}
		else if (itsRec instanceof FISTdocViewSpec)
		{
			if (name.equals("index") && (val instanceof Integer))
				itsView.setIndex(((Integer)val).intValue());
			else if (name.equals("name") && (val instanceof String))
				itsView.setName((String)val);
			else if (name.equals("url") && (val instanceof URL))
				itsView.setURL((URL)val);
		}
		else if (itsRec instanceof FISTdocViewableSpec)
			setViewable((FISTdocViewableSpec)itsRec, name, val);
		else if (itsRec instanceof FISTpropsObj)
			((FISTpropsObj)itsRec).setProp(name, elems, val);
	}

	private void setViewable (FISTdocViewableSpec s, String name, Object val)
	{
		// Dispatch is on value type first, so rot="90" is a String, never reaches setViewRot, and
		// is dropped.
		if (val instanceof Integer)
		{
			int i = ((Integer)val).intValue();
			if (name.equals("rot"))
				s.setViewRot(i);
			else if (name.equals("brightness"))
				s.setViewBrightness(i);
			else if (name.equals("contrast"))
				s.setViewContrast(i);
			else if (name.equals("sequence"))
				s.setSequenceGlobalIndex(i);
			else if (name.equals("index") && (s instanceof FISTdocPartSpec))
				((FISTdocPartSpec)s).setIndex(i);
			else if (name.equals("index") && (s instanceof FISTdocViewPageSpec))
				((FISTdocViewPageSpec)s).setIndex(i);
		}
		else if (val instanceof Boolean)
		{
			boolean b = ((Boolean)val).booleanValue();
			if (name.equals("flip_h"))
				s.setViewFlipH(b);
			else if (name.equals("flip_v"))
				s.setViewFlipV(b);
			else if (name.equals("invert"))
				s.setViewInvert(b);
			else if (name.equals("hidden"))
				s.setHidden(b);
			else if (name.equals("deleted"))
				s.setDeleted(b);
			else if (name.equals("bookmarked"))
				s.setBookmarked(b);
		}
		else if (name.equals("initial_rect") && (val instanceof int[]))
			s.setViewInitialRect((int[])val);
		else if (name.equals("default_print_orientation") && (val instanceof String))
			s.setDefaultPrintOrientation((String)val);
		else if (s instanceof FISTdocViewPageSpec)
		{
			// These names apply only to pages; on part and copy records they fall through unused.
			FISTdocViewPageSpec p = (FISTdocViewPageSpec)s;
			if (name.equals("name") && (val instanceof String))
				p.setName((String)val);
			else if (name.equals("url") && (val instanceof URL))
				p.setURL((URL)val);
			else if (name.equals("dpi") && (val instanceof Double))
				p.setDPI(((Double)val).doubleValue());
			else if (name.equals("dim") && (val instanceof FISTdimension))
				p.setDim((FISTdimension)val);
		}
	}


	/***************************************************************
	* FISTloaderDest
	***************************************************************/

	public void loaderStart() { }

	public void loaderSet (String name, String[] elems)
	{
		// Later bare names on the same line, such as endcopy after a copy's settings, are ignored
		// here.
		if (itsLineStart)
		{
			itsLineStart = false;
			startRecord(name);
		}
	}

	private void value (String name, String[] elems, Object val)
	{
		// A line that starts with a value sets nothing.
		if (itsLineStart)
		{
			itsLineStart = false;
			// Also clears the record, so the rest of this line's values are dropped too.
			itsRec = null;
			return;
		}
		set(name, elems, val);
	}

	public void loaderSet (String name, String[] elems, String val) { value(name, elems, val); }
	/**
	 * Values are boxed so set can test them with instanceof. A Long is accepted by no branch
	 * except setProp on an annotation record.
	 */
	public void loaderSet (String name, String[] elems, boolean val) { value(name, elems, new Boolean(val)); }
	public void loaderSet (String name, String[] elems, int val) { value(name, elems, new Integer(val)); }
	public void loaderSet (String name, String[] elems, long val) { value(name, elems, new Long(val)); }
	public void loaderSet (String name, String[] elems, double val) { value(name, elems, new Double(val)); }
	public void loaderSet (String name, String[] elems, int[] val) { value(name, elems, val); }
	public void loaderSet (String name, String[] elems, short[] val) { value(name, elems, val); }
	public void loaderSet (String name, String[] elems, FISTposition val) { value(name, elems, val); }
	public void loaderSet (String name, String[] elems, FISTdimension val) { value(name, elems, val); }
	public void loaderSet (String name, String[] elems, FISTaction val) { value(name, elems, val); }
	public void loaderSet (String name, String[] elems, Date val) { value(name, elems, val); }
	public void loaderSet (String name, String[] elems, URL val) { value(name, elems, val); }
	public void loaderSet (String name, String[] elems, File val) { value(name, elems, val); }
	public void loaderSet (String name, String[] elems, byte[] val) { value(name, elems, val); }

	public void loaderEOL()
	{
		// Only the per-line state resets; itsViewable and itsView stay, so the following note,
		// annotation and copy lines attach to the current record.
		itsLineStart = true;
		itsRec = null;
	}

	public void loaderEOF() { }

}
