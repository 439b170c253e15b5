/*
 * Fixed-length int array kept as shorts when the bit width is 16 or less and as ints otherwise.
 * Just one of the two backing arrays is non-null, and each accessor branches on which one it is.
 */
package pririVex;

public class FISTarray {
	
	private int itsBits;
	private short[] itsShortArray = null;
	private int[] itsIntArray = null;

	public FISTarray(int pBits, int pLength) {

		itsBits = pBits;
		if (itsBits <= 16) {
			itsShortArray = new short[pLength];
		} else {
			itsIntArray = new int[pLength];
		}
	}

	public int bits() {

		return itsBits;
	}

	public int length() {

		if (itsShortArray != null) {
			return itsShortArray.length;
		}
		return itsIntArray.length;
	}

	public void set(int pIndex, int pValue) {

		if (itsShortArray != null) {
			// In short mode values are cut to 16 bits, so 40000 reads back as -25536.
			itsShortArray[pIndex] = ((short) pValue);
		} else {
			itsIntArray[pIndex] = pValue;
		}
	}

	public void add(int pIndex, int pValue) {

		if (itsShortArray != null) {
			itsShortArray[pIndex] = ((short) (itsShortArray[pIndex] + pValue));
		} else {
			itsIntArray[pIndex] += pValue;
		}
	}

	/**
	 * Adds to the magnitude and keeps the sign: with 2, an entry of -3 becomes -5 and an entry of
	 * 3 becomes 5; zero counts as positive.
	 */
	public void addsub(int pIndex, int pValue) {

		if (itsShortArray != null) {
			short s = itsShortArray[pIndex];
			if (s < 0) {
				s = ((short) (s - pValue));
			} else {
				s = ((short) (s + pValue));
			}
			itsShortArray[pIndex] = s;
		} else {
			int i = itsIntArray[pIndex];
			if (i < 0) {
				i -= pValue;
			} else {
				i += pValue;
			}
			itsIntArray[pIndex] = i;
		}
	}

	public int get(int pIndex) {

		if (itsShortArray != null) {
			return itsShortArray[pIndex];
		}
		return itsIntArray[pIndex];
	}

	/**
	 * Returns the live backing array, or null when ints are in use.
	 */
	public short[] shorts() {

		return itsShortArray;
	}

	public int[] ints() {

		return itsIntArray;
	}

	protected void finalize() {

		itsShortArray = null;
		itsIntArray = null;
	}
}
