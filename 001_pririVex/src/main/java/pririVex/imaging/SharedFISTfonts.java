package pririVex.imaging;

import pririVex.LocalFISTenvironment;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The system fonts made for one viewer, kept so each face and style is made once and shared by
 * all documents.
 */
public class SharedFISTfonts extends BaseFISTimaging {

    private SystemFISTfonts itsSystemFonts = null;
    private boolean itsTriedSystemFonts = false;
    private Hashtable itsFonts = new Hashtable();
    private Vector itsFontList = new Vector();

    public SharedFISTfonts() {
    }

    private SystemFISTfonts getSystemFonts() {
	if (!itsTriedSystemFonts) {
	    itsTriedSystemFonts = true;
	    Object o = LocalFISTenvironment.newClass("pririVex.imaging.awt.Java2AwtSystemFISTfonts");
	    if (o instanceof SystemFISTfonts)
		itsSystemFonts = (SystemFISTfonts) o;
	}
	return itsSystemFonts;
    }

    /**
     * The shared font of the face and style for the spec, made on first use; null when the
     * platform has no outline fonts (or, with validate, no such face).
     */
    public synchronized FISTfont getMakeSystemFont(FISTfontSpec spec, String face,
						   boolean validate, int style) {
	String key = face + "|" + style + "|" + validate + "|"
	    + ((spec != null) ? Integer.toHexString(System.identityHashCode(spec)) : "");
	FISTfont font = (FISTfont) itsFonts.get(key);
	if (font == null) {
	    SystemFISTfonts sys = getSystemFonts();
	    if (sys == null)
		return null;
	    font = sys.makeFont(spec, face, validate, style);
	    if (font == null)
		return null;
	    ref(font);
	    itsFonts.put(key, font);
	    itsFontList.addElement(font);
	}
	return font;
    }

    protected void localDestroy() {
	for (int i = 0; i < itsFontList.size(); i++)
	    deref((FISTfont) itsFontList.elementAt(i));
	itsFontList.removeAllElements();
	itsFonts.clear();
	itsSystemFonts = null;
	super.localDestroy();
    }
}
