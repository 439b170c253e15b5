package pririVex.decompress;

/**
 * A JPEG Huffman table as DHT gives it (bits[k] codes of length k, their values in huffval), with
 * the tables the decoder derives from it.
 */
class JHUFF_TBL
{
	/**
	 * Slot 0 is not used; bits[1..16] count the codes of each length.
	 */
	int[] bits = new int[17];
	int[] huffval = new int[256];

	/** Largest code of each length (-1 none), index of its first value minus its first code. */
	int[] maxcode = new int[18];
	int[] valoffset = new int[17];
	/** For the next 8 bits: length << 8 | value of a code of 8 bits or less, 0 if longer. */
	int[] lookup = new int[256];

	/** Derives the decoding tables (JPEG annex C). */
	void derive()
	{
		int code = 0;
		int p = 0;

		java.util.Arrays.fill(lookup, 0);
		for(int l = 1; l <= 16; l++)
		{
			// Adding valoffset[l] to a code of length l gives the code's index in huffval.
			valoffset[l] = p - code;
			for(int i = 0; i < bits[l]; i++, p++, code++)
			{
				if(l <= 8)
				{
					int shift = 8 - l;

					for(int j = 0; j < (1 << shift); j++)
						lookup[(code << shift) | j] = (l << 8) | huffval[p];
				}
			}
			maxcode[l] = (bits[l] > 0) ? code - 1 : -1;
			// Canonical codes: the next length continues from the last code shifted left.
			code <<= 1;
		}
		// A limit above every code, after the 16 real lengths.
		maxcode[17] = Integer.MAX_VALUE;
	}
}
