package pririVex.imaging;

import java.util.Vector;

/**
 * Several character sets seen as one: a code or name is looked up in the sets in the order they
 * were added, and the first that knows it answers.
 */
public class MultiFISTfontCharacterSet extends BaseFISTimaging implements FISTfontCharacterSet {

    /**
     * Searched in the order the sets were added, so an earlier set hides the same code or name in
     * a later one.
     */
    private Vector itsSets = new Vector();

    public synchronized void addCharacterSet(FISTfontCharacterSet set) {
	// A null set is ignored.
	if (set != null) {
	    ref(set);
	    itsSets.addElement(set);
	}
    }

    public synchronized String getCharacterName(int code) {
	for (int i = 0; i < itsSets.size(); i++) {
	    String name = ((FISTfontCharacterSet) itsSets.elementAt(i)).getCharacterName(code);
	    if (name != null)
		return name;
	}
	return null;
    }

    public synchronized int getCharacterCode(String name) {
	for (int i = 0; i < itsSets.size(); i++) {
	    int code = ((FISTfontCharacterSet) itsSets.elementAt(i)).getCharacterCode(name);
	    // A negative code means the set does not know the name.
	    if (code >= 0)
		return code;
	}
	return -1;
    }

    /** The codes of all sets, each once, in ascending order. */
    public synchronized int[] getAllCharacterCodes() {
	// Codes found in several sets are kept once, and the sort sets the order: {66, 65} and {66,
	// 67} give {65, 66, 67}.
	java.util.Hashtable seen = new java.util.Hashtable();
	for (int i = 0; i < itsSets.size(); i++) {
	    int[] codes = ((FISTfontCharacterSet) itsSets.elementAt(i)).getAllCharacterCodes();
	    if (codes != null)
		for (int j = 0; j < codes.length; j++)
		    seen.put(new Integer(codes[j]), Boolean.TRUE);
	}
	int[] all = new int[seen.size()];
	int n = 0;
	for (java.util.Enumeration e = seen.keys(); e.hasMoreElements(); )
	    all[n++] = ((Integer) e.nextElement()).intValue();
	java.util.Arrays.sort(all);
	return all;
    }

    protected void localDestroy() {
	itsSets.removeAllElements();
	super.localDestroy();
    }
}
