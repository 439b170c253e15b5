/*
 * Static helpers to check or create directories, find a path's top ancestor, list drive-letter
 * roots and pick a temp directory.
 */
package pririVex;

import java.io.File;
import java.util.Vector;

public class FISTfileUtils
{
    /**
     * Creates missing parents first, top-down; a path with no parent that is not already a
     * directory gives false.
     */
    public static boolean checkDirectory (File dir, boolean create)
    {
        if (dir == null) return false;
	if (dir.isDirectory ()) return true;
	if (create) {
	    String str = dir.getParent ();
	    if (str == null) return false;
	    if (!checkDirectory (new File (str), true)) return false;
	    return dir.mkdir ();
	}
	return false;
    }

    /**
     * Climbs by parent path text, so a relative path stops at its first part: "a/b" gives "a".
     */
    public static File getRootDirectory (File f)
    {
        while (f != null) {
	    String str = f.getParent ();
	    if (str == null) break;
	    f = new File (str);
	}
	return f;
    }

    /**
     * Gives null rather than an empty array when no letter in the range exists as a directory.
     */
    public static File[] getDriveDirectories (char first, char last)
    {
        Vector v = new Vector();
	first = Character.toUpperCase(first);
	last = Character.toUpperCase(last);
	for (char c = first; c <= last; c++) {
	    File f = new File(new StringBuffer().append("").
			      append(c).append(":\\").toString());
	    if (f.isDirectory()) {
	        v.addElement(f);
	    }
	}
	if (v.size() > 0) {
	    File[] files = new File[v.size()];
	    v.copyInto(files);
	    v.removeAllElements();
	    return files;
	}
	return null;
    }

    /**
     * Falls back to a fixed path under the separator when the property is missing or reading it
     * throws.
     */
    public static String getTempDir() {
	try {
	    String t = System.getProperty("java.io.tmpdir");
	    if (t != null) return t;
	}
	catch(Exception e) {
	}
	return new StringBuffer()
		.append(File.separator).append("NetBrand")
		.append(File.separator).append("temp")
		.toString();
    }
}
