package pririVex.decompress;

/**
 * Decodes TIFF-style LZW, MSB-first codes of 9 to 12 bits, into caller buffers, keeping enough
 * state to resume a code that did not fit.
 */
public class TiffLzwFISTdecompressor extends BaseFISTdecompressor
{
	private static final int BITS_MIN = 9; // first allowed # of bits
	private static final int BITS_MAX = 12; // last allowed # of bits

	private static final int CODE_CLEAR = 256; // code to clear string table
	private static final int CODE_EOI = 257; // end-of-information code

	private static final int CODE_FIRST = 258; // first free code entry
	private static final int CODE_MAX = 4095;

	/**
	 * The code table holds CSIZE entries, above CODE_MAX, so a stream that grows the table past
	 * 4095 is caught by the full-table check instead of overrunning the arrays.
	 */
	private static final int HSIZE = 9001;
	private static final int HSHIFT = 5;
	private static final int CSIZE = 5119;

	private int lzw_nbits; // # of bits/code
	private int lzw_maxcode;
	private int lzw_free_ent;
	private long lzw_nextdata;
	private int lzw_nextbits;
	private int dec_nbitsmask;
	private int dec_restart;
	private int dec_codep;
	private int dec_oldcodep;
	private int dec_free_entp;
	private int dec_maxcodep;
	/**
	 * Each entry is stored reversed: next points to the prefix code, value is the last byte, so a
	 * string is written from its end backwards.
	 */
	private int dec_codetab__next[] = new int[CSIZE];
	private int dec_codetab__length[] = new int[CSIZE];
	private byte dec_codetab__value[] = new byte[CSIZE];
	private byte dec_codetab__firstchar[] = new byte[CSIZE];

	public TiffLzwFISTdecompressor()
	{
		int i;

		/*
		 * Entries 0-255 are literals, entry 256 (CODE_CLEAR) is reset,	entry 257 (CODE_EOI) is end-of-information,	entry 258 is first free entry
		 */
		for(i = 255; i >= 0; i--)
		{
			dec_codetab__value[i] = (byte)i;
			dec_codetab__firstchar[i] = (byte)i;
			dec_codetab__length[i] = 1;
			dec_codetab__next[i] = -1;
		}
		// MAXCODE(9) is 511, so widening starts once the next free entry passes 510.
		lzw_maxcode = MAXCODE(BITS_MIN) - 1;
		lzw_nbits = BITS_MIN;
		lzw_nextbits = 0;
		lzw_nextdata = 0;

		dec_restart = 0;
		dec_nbitsmask = MAXCODE(BITS_MIN);
		dec_free_entp = CODE_FIRST;
		dec_oldcodep = -1;
		dec_maxcodep = dec_nbitsmask - 1;

		setDecodeBufferSize(1000);
	}

	private int MAXCODE(int n)
	{
		return (1 << (n)) - 1;
	}

	protected int decodeBuffer(byte[] buf, int buf_offset, int len)
	{
		int buf_pos;
		int buf_free;

		// These locals shadow the fields and are written back at the end, so every break in the
		// loop must fall through to the copy-back; a return skips it.
		int lzw_nbits;
		long lzw_nextdata;
		int lzw_nextbits;
		int dec_nbitsmask;
		int dec_oldcodep;
		int dec_free_entp;
		int dec_maxcodep;

		int code;

		buf_pos = buf_offset;
		buf_free = len;

		/* take care of restart */
		if(dec_restart != 0)
		{
			int fragment;
			int residue;
			int currCode;
			int c;

			currCode = dec_codep;
			fragment = dec_codetab__length[currCode];
			residue = fragment - dec_restart;

			// Still not enough room: skip the tail bytes that cannot fit yet and fill the buffer
			// back to front with the part that does.
			if(residue > buf_free)
			{
				/* Residue has not fully been output */
				int wc;

				wc = buf_free;
				dec_restart += buf_free;

				/* skip to given offset */
				do
				{
					currCode = dec_codetab__next[currCode];
				}
				while(--residue > buf_free && currCode >= 0);

				/* output just as much as there is buf_free room for */
				if(currCode >= 0)
				{
					c = buf_pos + buf_free;
					do
					{
						buf[--c] = dec_codetab__value[currCode];
						currCode = dec_codetab__next[currCode];
					}
					while(--buf_free != 0 && currCode >= 0);
				}

				return wc;
			}
			else
			{
				/* We will now have got rid of the previous residue */
				buf_pos += residue;
				buf_free -= residue;

				c = buf_pos;
				do
				{
					buf[--c] = dec_codetab__value[currCode];
					currCode = dec_codetab__next[currCode];
				}
				while(--residue != 0 && currCode >= 0);
				dec_restart = 0;
				/* fall thru normal processing */
			}
		}

		/* Copy fields into locals */
		lzw_nbits = this.lzw_nbits;
		lzw_nextdata = this.lzw_nextdata;
		lzw_nextbits = this.lzw_nextbits;
		dec_nbitsmask = this.dec_nbitsmask;
		dec_oldcodep = this.dec_oldcodep;
		dec_free_entp = this.dec_free_entp;
		dec_maxcodep = this.dec_maxcodep;

		while(buf_free > 0)
		{
			int c;

			c = readCompressedC(); /* read a byte */

			if(c < 0) /* error or EOF */
				break;

			// Bits accumulate high-first; one byte is always read, and a second only if 8 bits are
			// fewer than the code width.
			lzw_nextdata = (lzw_nextdata << 8) | c;
			lzw_nextbits += 8;

			/* If not enough bits in the buffer, get another one */
			if(lzw_nextbits < lzw_nbits)
			{
				c = readCompressedC();
				if(c < 0)
					break;

				lzw_nextdata = (lzw_nextdata << 8) | c;
				lzw_nextbits += 8;
			}

			// Example: with 12 buffered bits and 9-bit codes, shifting right by 3 and masking with
			// 511 gives the oldest 9 bits.
			code = (int)(lzw_nextdata >> (lzw_nextbits - lzw_nbits) & dec_nbitsmask);
			lzw_nextbits -= lzw_nbits;

			if(code == CODE_EOI)
			{
				/* End of information, return */
				break;
			}
			else if(code == CODE_CLEAR)
			{
				// After a clear the table and width reset, and the next code must be a literal,
				// which is output directly and becomes the previous code.
				dec_free_entp = CODE_FIRST;
				lzw_nbits = BITS_MIN;
				dec_nbitsmask = MAXCODE(BITS_MIN);
				dec_maxcodep = dec_nbitsmask - 1;

				c = readCompressedC();
				if(c < 0)
					break;

				lzw_nextdata = (lzw_nextdata << 8) | c;
				lzw_nextbits += 8;

				/* If not enough bits in the buffer, get another one */
				if(lzw_nextbits < lzw_nbits)
				{
					c = readCompressedC();
					if(c < 0)
						break;

					lzw_nextdata = (lzw_nextdata << 8) | c;
					lzw_nextbits += 8;
				}

				code = (int)(lzw_nextdata >> (lzw_nextbits - lzw_nbits) & dec_nbitsmask);
				lzw_nextbits -= lzw_nbits;

				if(code == CODE_EOI)
					break;

				if(code > CODE_CLEAR)
					return -1; /* read an undefined code */

				buf[buf_pos++] = (byte)code;
				--buf_free;
				dec_oldcodep = code;
			}
			else
			{
				int currCode = code;

				if(dec_oldcodep < 0)
					return -1; /* read an undefined code */

				if(code > dec_free_entp)
					return -1; /* read an undefined code */

				if(dec_free_entp >= CSIZE)
					return -1; /* code table is full */

				// The new entry is the previous string plus one byte: the first byte of the
				// current code, or for the not-yet-defined code (code == free entry) the first
				// byte of the previous string.
				dec_codetab__next[dec_free_entp] = dec_oldcodep;
				dec_codetab__firstchar[dec_free_entp] = dec_codetab__firstchar[dec_codetab__next[dec_free_entp]];
				dec_codetab__length[dec_free_entp] = dec_codetab__length[dec_codetab__next[dec_free_entp]] + 1;
				dec_codetab__value[dec_free_entp] = (currCode < dec_free_entp) ? dec_codetab__firstchar[currCode] : dec_codetab__firstchar[dec_free_entp];

				dec_free_entp++;
				// Width grows one step early, when the free entry exceeds 2^n - 2, matching the
				// TIFF encoder; it never exceeds 12 bits.
				if(dec_free_entp > dec_maxcodep)
				{
					++lzw_nbits;
					if(lzw_nbits > BITS_MAX)
						/* should not happen */
						lzw_nbits = BITS_MAX;
					dec_nbitsmask = MAXCODE(lzw_nbits);
					dec_maxcodep = dec_nbitsmask - 1;
				}
				dec_oldcodep = currCode;

				if(code >= CODE_FIRST)
				{
					// String longer than the remaining room: record it in dec_codep and emit only
					// its tail part that fits, then stop so the next call resumes.
					if(dec_codetab__length[currCode] > buf_free)
					{
						int fragment;

						dec_codep = currCode;

						/* skip to given offset */
						do
						{
							currCode = dec_codetab__next[currCode];
						}
						while(currCode >= 0 && dec_codetab__length[currCode] > buf_free);

						/* output just as much as there is buf_free room for */
						if(currCode >= 0)
						{
							int restart = buf_free;

							fragment = buf_pos + buf_free;
							do
							{
								buf[--fragment] = dec_codetab__value[currCode];
								currCode = dec_codetab__next[currCode];
							}
							while(--buf_free != 0 && currCode >= 0);

							dec_restart = restart;
							buf_pos += dec_restart;
						}
						break;
					}
					else
					{
						int fragment;
						int sync_fragment;

						fragment = dec_codetab__length[currCode];

						sync_fragment = buf_pos + fragment;
						do
						{
							sync_fragment--;
							int curr_c = dec_codetab__value[currCode];
							currCode = dec_codetab__next[currCode];

							// Bytes go backwards from buf_pos + length; the index check keeps
							// writes from going below zero.
							if(sync_fragment >= 0)
								buf[sync_fragment] = (byte)curr_c;
						}
						while(currCode >= 0 && sync_fragment > buf_pos);
						if(currCode >= 0)
							break;
						buf_pos += fragment;
						buf_free -= fragment;

					}
				}
				else
				{
					buf[buf_pos++] = (byte)code;
				}

				// For strings the length was already subtracted, so this accounts for the extra
				// decrement of one byte per code.
				--buf_free;
			}
		}

		/* Copy locals back into fields */
		this.lzw_nbits = lzw_nbits;
		this.lzw_nextdata = lzw_nextdata;
		this.lzw_nextbits = lzw_nextbits;
		this.dec_nbitsmask = dec_nbitsmask;
		this.dec_oldcodep = dec_oldcodep;
		this.dec_free_entp = dec_free_entp;
		this.dec_maxcodep = dec_maxcodep;

		return buf_pos - buf_offset;
	}

}
