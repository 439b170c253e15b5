/*
 * Writes document specs as name=value text lines into one CharFISTbuffer. writeDocSpec emits a
 * fixed order: the doc line, the document's notes, each part, then each view followed by its
 * pages. writeViewable finishes a part, page or copy line and then writes its notes, annotations
 * and copies, calling itself for each copy. The public writeSet and writeEOL methods are the
 * FISTsaver interface that annotations write themselves through, so their props use the same
 * encoding. The only state is itsLineStarted, which puts a space before every name but the first
 * on a line and lets writeEOL skip empty lines.
 */
package pririVex.doc.spec;

import pririVex.CharFISTbuffer;
import pririVex.FISTaction;
import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.FISTsaver;
import pririVex.LocalFISTenvironment;
import pririVex.imaging.annot.FISTannotElem;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Writes document specs as the text that FISTdocSpecLoader reads (the name=value lines of
 * StdFISTloader), one record a line:
 * <pre>  doc uid="..." url=U(...)
 *  note name="..." url=U(...) text="..."
 *  part index=0 rot=90 flip_h=false ... bookmarked=true hidden=false ...
 *  view index=0 name="..." url=U(...)
 *  page index=0 name="..." dpi=300.0 dim=D(2550,3300) rot=0 ...
 *  copy rot=90 ...</pre>
 * A note line after a part, page or copy line is a note of it, one after the doc line a note of
 * the document; an annotation (its class name, then its props) belongs to the part, page or copy
 * line before it.
 */
public class FISTdocSpecSaver implements FISTsaver
{
	/***************************************************************
	* MEMBERS
	***************************************************************/

	private CharFISTbuffer		itsBuf = null;
	/**
	 * True once a name is on the current line; it decides the separating space and whether
	 * writeEOL writes anything.
	 */
	private boolean				itsLineStarted = false;


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/

	public static CharFISTbuffer saveDocSpec (FISTdocSpec spec)
	{
		// A null spec gives an empty buffer, since writeDocSpec skips it.
		return saveDocSpecs(new FISTdocSpec[] { spec });
	}

	/**
	 * Null specs in the array are skipped; null for a null array.
	 */
	public static CharFISTbuffer saveDocSpecs (FISTdocSpec[] specs)
	{
		if (specs == null)
			return null;
		// All specs share one buffer and one line state, so their records follow one another in
		// array order.
		FISTdocSpecSaver s = new FISTdocSpecSaver(new CharFISTbuffer());
		for (int i = 0; i < specs.length; i++)
			s.writeDocSpec(specs[i]);
		return s.itsBuf;
	}

	private FISTdocSpecSaver (CharFISTbuffer buf) { itsBuf = buf; }


	/***************************************************************
	* RECORDS
	***************************************************************/

	private void writeDocSpec (FISTdocSpec spec)
	{
		if (spec == null)
			return;
		// The doc line is ended before the notes, so the loader, which has no part or page current
		// yet, gives those notes to the document.
		writeSet("doc");
		if (spec.getUID() != null)
			writeSet("uid", null, spec.getUID());
		if (spec.getURL() != null)
			writeSet("url", null, spec.getURL());
		writeEOL();
		for (int i = 0; i < spec.getNumNotes(); i++)
			writeNote(spec.getNote(i));
		for (int i = 0; i < spec.getNumPartSpecs(); i++)
		{
			FISTdocPartSpec p = spec.getPartSpec(i);
			if (p == null)
				continue;
			writeSet("part");
			// Written every time, so a part whose index was never set writes index=-1.
			writeSet("index", null, p.getIndex());
			// No writeEOL here: writeViewable adds the settings to this same line and ends it.
			writeViewable(p);
		}
		for (int v = 0; v < spec.getNumViewSpecs(); v++)
		{
			FISTdocViewSpec vs = spec.getViewSpec(v);
			if (vs == null)
				continue;
			// The view line holds only index, name and url and ends before its pages, which the
			// loader adds to this view.
			writeSet("view");
			writeSet("index", null, vs.getIndex());
			if (vs.getName() != null)
				writeSet("name", null, vs.getName());
			if (vs.getURL() != null)
				writeSet("url", null, vs.getURL());
			writeEOL();
			for (int p = 0; p < vs.getNumPageSpecs(); p++)
			{
				FISTdocViewPageSpec ps = vs.getPageSpec(p);
				if (ps == null)
					continue;
				writeSet("page");
				writeSet("index", null, ps.getIndex());
				if (ps.getName() != null)
					writeSet("name", null, ps.getName());
				if (ps.getURL() != null)
					writeSet("url", null, ps.getURL());
				// A DPI of 0.0 counts as unset and is left out, so the loader never calls setDPI
				// for it.
				if (ps.getDPI() != 0.0)
					writeSet("dpi", null, ps.getDPI());
				if (ps.getDim() != null)
					writeSet("dim", null, ps.getDim());
				writeViewable(ps);
			}
		}
	}

	/**
	 * The view settings and flags end the record's line; its notes, annotations and copies follow.
	 */
	private void writeViewable (FISTdocViewableSpec s)
	{
		// A setting whose use flag is off is left out of the line entirely.
		if (s.getUseViewRot())
			writeSet("rot", null, s.getViewRot());
		if (s.getUseViewFlipH())
			writeSet("flip_h", null, s.getViewFlipH());
		if (s.getUseViewFlipV())
			writeSet("flip_v", null, s.getViewFlipV());
		if (s.getUseViewInvert())
			writeSet("invert", null, s.getViewInvert());
		if (s.getUseViewBrightness())
			writeSet("brightness", null, s.getViewBrightness());
		if (s.getUseViewContrast())
			writeSet("contrast", null, s.getViewContrast());
		if (s.getUseViewInitialRect() && (s.getViewInitialRect() != null))
			writeSet("initial_rect", null, s.getViewInitialRect());
		// A negative sequence index is omitted.
		if (s.getSequenceGlobalIndex() >= 0)
			writeSet("sequence", null, s.getSequenceGlobalIndex());
		// These three flags are written on every record, even when false.
		writeSet("hidden", null, s.getHidden());
		writeSet("deleted", null, s.getDeleted());
		writeSet("bookmarked", null, s.getBookmarked());
		if (s.getDefaultPrintOrientation() != null)
			writeSet("default_print_orientation", null, s.getDefaultPrintOrientation());
		// The record line must end here, because notes, annotations and copies each start their
		// own line with this record current in the loader.
		writeEOL();
		for (int i = 0; i < s.getNumNotes(); i++)
			writeNote(s.getNote(i));
		Vector annots = s.getAnnots();
		for (int i = 0; annots != null && i < annots.size(); i++)
		{
			Object a = annots.elementAt(i);
			// Each annotation is handed this saver and writes itself through its FISTsaver
			// methods.
			if (a instanceof FISTannotElem)
				((FISTannotElem)a).saveTo(this);
		}
		FISTdocViewableSpec[] copies = s.getCopies();
		for (int i = 0; copies != null && i < copies.length; i++)
		{
			// A copy line, then its settings, notes, annotations and nested copies through the
			// recursive call; endcopy follows on its own line. Copy and endcopy lines nest the
			// same way as the loader's stack.
			writeSet("copy");
			writeViewable(copies[i]);
			writeSet("endcopy");
			writeEOL();
		}
	}

	private void writeNote (FISTdocSpecNote note)
	{
		if (note == null)
			return;
		writeSet("note");
		if (note.getName() != null)
			writeSet("name", null, note.getName());
		if (note.getURL() != null)
			writeSet("url", null, note.getURL());
		if (note.getText() != null)
			writeSet("text", null, note.getText());
		writeEOL();
	}


	/***************************************************************
	* FISTsaver: StdFISTloader text
	***************************************************************/

	private void name (String lbl, String[] args)
	{
		// The space goes only between names on a line, never before the first.
		if (itsLineStarted)
			itsBuf.addChar(' ');
		itsLineStarted = true;
		itsBuf.addString(lbl);
		if (args != null)
		{
			// Args render as lbl[a,b], written as given without quoting or escaping.
			itsBuf.addChar('[');
			for (int i = 0; i < args.length; i++)
			{
				if (i > 0)
					itsBuf.addChar(',');
				itsBuf.addString(args[i]);
			}
			itsBuf.addChar(']');
		}
	}
	private void set (String lbl, String[] args, String val)
	{
		name(lbl, args);
		itsBuf.addChar('=');
		itsBuf.addString(val);
	}
	/**
	 * Writes sval when it is not null, otherwise val, n items long: int {1,2} gives "{1,2}" and
	 * short {3} gives "s{3}".
	 */
	private static String ints (int[] val, int n, short[] sval)
	{
		StringBuffer sb = new StringBuffer((sval != null) ? "s{" : "{");
		for (int i = 0; i < n; i++)
		{
			if (i > 0)
				sb.append(',');
			sb.append((sval != null) ? sval[i] : val[i]);
		}
		return sb.append('}').toString();
	}

	public void writeSet (String lbl) { name(lbl, null); }
	public void writeSet (String lbl, String[] args) { name(lbl, args); }

	/**
	 * Strings are always quoted, with \ " and line ends escaped.
	 */
	public void writeSet (String lbl, String[] args, String val)
	{
		// A null string writes nothing, not even the name.
		if (val == null)
			return;
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < val.length(); i++)
		{
			char c = val.charAt(i);
			// Keeps the value on one line inside its quotes: the text a"b, a line break, then c
			// becomes "a\"b\nc".
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else if (c == '\t')
				sb.append("\\t");
			else
				sb.append(c);
		}
		set(lbl, args, sb.append('"').toString());
	}
	public void writeSet (String lbl, String[] args, boolean val) { set(lbl, args, val ? "true" : "false"); }
	public void writeSet (String lbl, String[] args, int val) { set(lbl, args, Integer.toString(val)); }
	/**
	 * Doubles keep their decimal point, so they read back as doubles.
	 */
	public void writeSet (String lbl, String[] args, double val) { set(lbl, args, Double.toString(val)); }
	public void writeSet (String lbl, String[] args, int[] val) { if (val != null) set(lbl, args, ints(val, val.length, null)); }
	public void writeSet (String lbl, String[] args, short[] val) { if (val != null) set(lbl, args, ints(null, val.length, val)); }
	/**
	 * For each axis, the percent with a trailing % is written when set, otherwise the plain
	 * coordinate.
	 */
	public void writeSet (String lbl, String[] args, FISTposition val)
	{
		if (val != null)
			set(lbl, args, "P(" + (val.getXpercentSet() ? (val.getXpercent() + "%") : ("" + val.getX())) + ","
				+ (val.getYpercentSet() ? (val.getYpercent() + "%") : ("" + val.getY())) + ")");
	}
	public void writeSet (String lbl, String[] args, FISTdimension val)
	{
		if (val != null)
			set(lbl, args, "D(" + val.getWidth() + "," + val.getHeight() + ")");
	}
	public void writeSet (String lbl, String[] args, FISTaction val)
	{
		// When no exportable class name comes back, the value is left out entirely.
		String cls = LocalFISTenvironment.getExportableClassName(val);
		if (cls != null)
			set(lbl, args, "A(" + cls + ")");
	}
	public void writeSet (String lbl, String[] args, Date val)
	{
		// SimpleDateFormat uses the default time zone, and anything finer than a second is lost.
		if (val != null)
			set(lbl, args, "T(" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(val) + ")");
	}
	public void writeSet (String lbl, String[] args, URL val) { if (val != null) set(lbl, args, "U(" + val.toExternalForm() + ")"); }
	public void writeSet (String lbl, String[] args, File val) { if (val != null) set(lbl, args, "F(" + val.getPath() + ")"); }
	public void writeSet (String lbl, String[] args, byte[] val)
	{
		if (val == null)
			return;
		StringBuffer sb = new StringBuffer("X(");
		for (int i = 0; i < val.length; i++)
		{
			// Two lowercase hex digits per byte, high nibble first; the & 0xf also handles
			// negative bytes, so (byte)0xA5, which is -91, becomes "a5".
			sb.append(Character.forDigit((val[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(val[i] & 0xf, 16));
		}
		set(lbl, args, sb.append(')').toString());
	}

	public void writeEOL()
	{
		// A second writeEOL in a row adds nothing, so no blank lines appear, e.g. after a record
		// with no notes, annotations or copies.
		if (!itsLineStarted)
			return;
		itsBuf.addChar('\n');
		itsLineStarted = false;
	}

}
