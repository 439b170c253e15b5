package pririVex.imaging;

import pririVex.LocalFISTenvironment;

import java.util.Hashtable;

/**
 * The system fonts made for one viewer, kept so each face and style is made once and shared by
 * all documents.
 */
public class SharedFISTfonts extends BaseFISTimaging {

    private SystemFISTfonts itsSystemFonts = null;
    private boolean itsTriedSystemFonts = false;
    private Hashtable itsFonts = new Hashtable();

    public SharedFISTfonts() {
    }

    private SystemFISTfonts getSystemFonts() {
	// Tried once: when the class cannot be made, every later call returns null.
	if (!itsTriedSystemFonts) {
	    itsTriedSystemFonts = true;
	    // The class is made by name, so this one does not depend on it at compile time.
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
	// fonts by spec (this one for none), then by face, style and validation
	Object specKey = (spec != null) ? (Object) spec : this;
	Hashtable fonts = (Hashtable) itsFonts.get(specKey);
	if (fonts == null) {
	    fonts = new Hashtable();
	    itsFonts.put(specKey, fonts);
	}
	// For example "Serif|1|true".
	String key = face + "|" + style + "|" + validate;
	FISTfont font = (FISTfont) fonts.get(key);
	if (font == null) {
	    SystemFISTfonts sys = getSystemFonts();
	    if (sys == null)
		return null;
	    font = sys.makeFont(spec, face, validate, style);
	    // A failed make is not cached and is tried again on the next call.
	    if (font == null)
		return null;
	    ref(font);
	    fonts.put(key, font);
	}
	return font;
    }

    protected void localDestroy() {
	itsFonts.clear();
	itsSystemFonts = null;
	super.localDestroy();
    }
}
