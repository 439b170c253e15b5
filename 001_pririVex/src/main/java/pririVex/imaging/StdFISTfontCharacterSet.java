package pririVex.imaging;

import java.util.Hashtable;

/**
 * The characters of a font as codes and the names of their glyphs, with the special characters
 * of a code page: the default character (for codes without a name), the space, and the codes that
 * are invalid, do not print or do not advance.
 */
public class StdFISTfontCharacterSet extends BaseFISTimaging implements FISTfontCharacterSet {

    private Hashtable itsNames = new Hashtable();	// Integer code -> name
    private Hashtable itsCodes = new Hashtable();	// name -> Integer code
    private String itsDefaultName = null;
    private int itsSpaceCode = -1;
    private Hashtable itsInvalid = new Hashtable();
    private Hashtable itsNonPrinting = new Hashtable();
    private Hashtable itsNoIncrement = new Hashtable();
    private boolean itsDefaultInvalid = false;
    private boolean itsDefaultNonPrinting = false;
    private boolean itsDefaultNoIncrement = false;

    public StdFISTfontCharacterSet() {
    }

    /** A later name for the same code replaces the earlier one. */
    public synchronized void addCharacter(int code, String name) {
	itsNames.put(new Integer(code), name);
	// A name shared by several codes keeps the code it was first added with, so getCharacterCode
	// gives that one. addCharacter never removes a code from itsCodes.
	if (!itsCodes.containsKey(name))
	    itsCodes.put(name, new Integer(code));
    }

    public synchronized void setDefaultCharacter(String name) {
	itsDefaultName = name;
    }

    public synchronized void setSpaceCharacter(int code) {
	itsSpaceCode = code;
    }

    public synchronized void setInvalidCharacter(int code) {
	itsInvalid.put(new Integer(code), Boolean.TRUE);
    }

    public synchronized void setNonPrintingCharacter(int code) {
	itsNonPrinting.put(new Integer(code), Boolean.TRUE);
    }

    public synchronized void setNoIncrementCharacter(int code) {
	itsNoIncrement.put(new Integer(code), Boolean.TRUE);
    }

    public synchronized void setInvalidDefaultCharacter() {
	itsDefaultInvalid = true;
    }

    public synchronized void setNonPrintingDefaultCharacter() {
	itsDefaultNonPrinting = true;
    }

    public synchronized void setNoIncrementDefaultCharacter() {
	itsDefaultNoIncrement = true;
    }

    /**
     * The glyph name of the code; codes without a name, and invalid codes, get the default
     * character, or null.
     */
    public synchronized String getCharacterName(int code) {
	Integer key = new Integer(code);
	String name = (String) itsNames.get(key);
	// An invalid code yields the default name even when it has a name of its own. The default may
	// be null.
	if (name == null || itsInvalid.containsKey(key))
	    return itsDefaultName;
	return name;
    }

    /** The (first) code of the name, or -1. */
    public synchronized int getCharacterCode(String name) {
	Integer code = (name != null) ? (Integer) itsCodes.get(name) : null;
	return (code != null) ? code.intValue() : -1;
    }

    /** The codes with a name, in ascending order. */
    public synchronized int[] getAllCharacterCodes() {
	// The array is sized under the same lock that guards the puts, so the enumeration fills it
	// exactly.
	int[] codes = new int[itsNames.size()];
	int n = 0;
	for (java.util.Enumeration e = itsNames.keys(); e.hasMoreElements(); )
	    codes[n++] = ((Integer) e.nextElement()).intValue();
	// Hashtable keys come in no fixed order; the sort makes the result ascending.
	java.util.Arrays.sort(codes);
	return codes;
    }

    protected void localDestroy() {
	itsNames.clear();
	itsCodes.clear();
	super.localDestroy();
    }
}
