/*
 * Builds a record by decoding each entry from LocalFISTenvironment.access with a numeric key and
 * passing the text to StdFISTloader, which calls back loaderSet. The fields c, p, d, u, e and b
 * are kept only after an int "f" of at least 1 and a string "l" equal to "a" have arrived. The
 * first entry that yields a non-null c makes this instance the shared one that gmr returns. goo
 * and rgoo drive a separate static counter.
 */
package pririVex;

import java.io.File;
import java.net.URL;
import java.util.Date;

public class FISTa implements FISTloaderDest {
	
	private int itsF = -1;
	private boolean itsA = false;
	private String itsC = null;
	private int itsU = -1;
	private String itsP = null;
	private Date itsE = null;
	private Date itsB = null;
	private String itsD = null;
	private static int itsGoo = -1;
	private static FISTa itsGmr = null;

	// Decodes an encoded entry using the given key and feeds the result to a loader.
	private void decode(String pBuf, long blankhellip) {

		int i;
				
		if (pBuf == null) {
			return;
		}
		// Each input character carries 5 bits, so 8 input characters give 5 output characters;
		// e.g. 16 input characters give j = 10.
		int j = pBuf.length() * 5 / 8;
		if (j <= 0) {
			return;
		}
		char[] c = new char[j];
		i = 0;
		int k = 0;
		int l = 0;
		int m = 0;
		int n = 0;
		// unpack 5-bit groups into 8-bit characters
		while (n < j) {
			// Collects 5 bits per input character in k until at least 8 are pending; the top 8
			// then form the next character, and m keeps the count left over.
			while (m < 8) {
				k <<= 5;
				char chr = pBuf.charAt(l++);
				if (chr <= '9') {
					k |= 26 + chr - 52;
				} else {
					k |= chr - 65;
				}
				m += 5;
			}
			c[n] = ((char) (k >>> m - 8 & 0xff));
			m -= 8;

			n++;
		}

		// undo the key-driven permutation
		int p = c[0] & j - 1;
		// Each round uses the lowest key bit and shifts the key right, setting the top bit only on
		// the zero branch. Values at or above 0x100 mark slots already moved, and both searches
		// skip them.
		for (int q = 1; q < j - 1; q += 2) {
			if ((blankhellip & 1L) == 0L) {
				int r = p - q;
				if (r < 0) {
					r += j;
				}
				while ((r == p) || (c[r] >= 'Ā')) 
				{
					r--;
					if (r < 0) {
						r = j - 1;
					}
				}
				i = c[p] + 379;

				c[p] = ((char) (c[r] + 512));
				p = r;
				c[p] = ((char) (i + 389));
				while (c[p] >>> 8 >= '\001') {
					p++;
					if (p >= j) {
						p = 0;
					}
				}
				blankhellip = blankhellip >>> 1 | 0x8000000000000000L;
			} else {
				i = p + q;
				if (i >= j) {
					i -= j;
				}
				while ((i == p) || (c[i] >= 'Ā')) {
					i++;
					if (i >= j) {
						i = 0;
					}
				}
				l = c[p] + 587;
				c[p] = ((char) (c[i] + 768));
				p = i;
				c[p] = ((char) (l + 437));
				while (c[p] >>> 8 >= '\001') {
					p--;
					if (p < 0) {
						p = j - 1;
					}
				}
				blankhellip >>>= 1;
			}
		}

		// swap nibbles between neighbouring characters
		for (int s = 0; s < j; s++) 
		{
			// The last character pairs with the first. Each step swaps the low nibble of c[t] with
			// the high nibble of c[u], and the masks drop any bits above the low byte.
			int t = s;
			int u = s + 1;
			if (u >= j) {
				u = 0;
			}
			char v = c[t];
			char w = c[u];
			c[t] = ((char) ((v & 0xF0) | w >>> '\004' & 0xF));
			c[u] = ((char) ((w & 0xF) | v << '\004' & 0xF0));
		}

		// the first zero character ends the data; the one after it gives the rotation
		k = i = j;
		// k starts at j, so text with no zero character passes whole. If the zero is last, its
		// follower is c[0]. E.g. j = 6, a zero at 3 and a follower of 2 rotate the array left by 2
		// and pass 3 characters.
		for (i = 0; i < j; i++) {
			if (c[i] == 0) {
				m = i == j - 1 ? c[0] : c[(i + 1)];
				if (m <= 0) {
					k = i;
					break;
				}
				k -= m;
				if (k < 0) {
					k += j;
				}
				while (m-- > 0) {
					char chr = c[0];
					System.arraycopy(c, 1, c, 0, j - 1);
					c[(j - 1)] = chr;
				}
				k = i;

				break;
			}
		}

		// StdFISTloader reads characters 0 to k - 1 and fills the fields through the loaderSet
		// callbacks.
		new StdFISTloader(c, 0, k).load(this);
	}

	private static synchronized void setGmr(FISTa pGmr) {

		itsGmr = pGmr;
	}

	public FISTa(long pN) {

		String[] arrayOfString = LocalFISTenvironment.access();
		// A null list leaves every field at its start value, and gmr keeps its earlier value.
		if (arrayOfString == null) {
			return;
		}
		// Nothing is reset between entries, so fields set by an earlier entry remain.
		for (int i = 0; i < arrayOfString.length; i++) {
			decode(arrayOfString[i], pN);
			if (itsC != null) {
				setGmr(this);
				return;
			}
		}
	}

	public String c() {

		return itsC;
	}

	public int u() {

		return itsU;
	}

	public String p() {

		return itsP;
	}

	public Date e() {

		return itsE;
	}

	public Date b() {

		return itsB;
	}

	public String d() {

		return itsD;
	}

	public static synchronized boolean goo() {

		// The counter starts at -1 and rises on each call, so only the first call after start or
		// after rgoo returns true.
		return itsGoo++ < 0;
	}

	public static synchronized void rgoo() {

		itsGoo = -1;
	}

	public static synchronized FISTa gmr() {

		return itsGmr;
	}

	public void loaderStart() {
	}

	public void loaderSet(String pName, String[] pRepeatIndices) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, String pValue) {

		// "l" is taken at any time, so a later value other than "a" stops storing. Values that
		// arrive before f and l allow it are dropped.
		if ("l".equals(pName)) {
			itsA = "a".equals(pValue);
		} else if ((itsF >= 1) && (itsA)) {
			if ("c".equals(pName)) {
				itsC = pValue;
			} else if ("p".equals(pName)) {
				itsP = pValue;
			} else if ("d".equals(pName)) {
				itsD = pValue;
			}
		}
	}

	public void loaderSet(String pName, String[] pRepeatIndices, boolean pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, int pValue) {

		if ("f".equals(pName)) {
			itsF = pValue;
		} else if ((itsF >= 1) && (itsA) && ("u".equals(pName))) {
			itsU = pValue;
		}
	}

	public void loaderSet(String pName, String[] pRepeatIndices, long pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, double pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, int[] pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, short[] pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, FISTposition pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, FISTdimension pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, FISTaction pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, Date pValue) {

		if ((itsF >= 1) && (itsA)) {
			if ("e".equals(pName)) {
				itsE = pValue;
			} else if ("b".equals(pName)) {
				itsB = pValue;
			}
		}
	}

	public void loaderSet(String pName, String[] pRepeatIndices, URL pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, File pValue) {
	}

	public void loaderSet(String pName, String[] pRepeatIndices, byte[] pValue) {
	}

	public void loaderEOL() {
	}

	public void loaderEOF() {
	}
}
