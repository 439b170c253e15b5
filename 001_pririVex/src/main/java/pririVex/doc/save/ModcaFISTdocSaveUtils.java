package pririVex.doc.save;

import pririVex.doc.load.ModcaFISTdocLoadUtils;

/**
 * Helpers of the MO:DCA savers: the byte of a character in a code page (CPGID), the inverse of
 * the tables that the loaders read with.
 */
public class ModcaFISTdocSaveUtils {
	/** The byte of <code>ch</code> in code page <code>codePage</code>; that of '?' if it has none. */
	public static int getChar(char ch, int codePage) {
		int[] lut = ModcaFISTdocLoadUtils.getUnicodeTable(codePage);
		int q = -1;
		// Index 0 is never searched, so ch 0 is mapped to 0 on its own below. The last '?' in the
		// table is the one used.
		for (int i = 1; i < lut.length; i++) {
			if (lut[i] == ch) return i;
			if (lut[i] == '?') q = i;
		}
		// -1 if the table has neither ch nor '?'.
		return (ch == 0) ? 0 : q;
	}
}
