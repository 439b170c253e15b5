/*
 * Font resource whose glyph outlines come as a packed bit stream in a byte buffer and are decoded
 * lazily. A loader calls makeBuf for a buffer, fills it and calls setBufValid(true); the first
 * getCharGlyphSet call then unpacks the stream into a StdFISTfontCharGlyphSet and releases the
 * buffer. Decoding reads bits most significant first through a shared cursor of byte offset,
 * current byte and bit mask, building prefix-coded integers, fixed-point doubles, 6-bit-coded
 * strings and glyph path commands. The other FISTfont queries return null, -1, 0.0 or false.
 */
package pririVex.doc.load;

import pririVex.BaseFIST;
import pririVex.FISTcharEncoding;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTfontCharGlyphSet;
import pririVex.imaging.FISTfontCharRegionSet;
import pririVex.imaging.FISTfontCharacterSet;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTfontSpec;
import pririVex.imaging.StdFISTfontCharGlyphSet;
import pririVex.imaging.StdFISTfontGlyph;

public class PackedFISTfontResource extends BaseFIST implements FISTfont
	{
	//--- members

	private byte[] itsBuf;
	private boolean itsBufValid;

	private StdFISTfontCharGlyphSet itsCharGlyphSet;

	private int itsOffs;
	private int itsData;
	private int itsBit;

	//--- construction

	public PackedFISTfontResource()
		{
		itsBuf = null;
		itsBufValid = false;
		itsCharGlyphSet = null;
		}

	protected void localDestroy()
		{
		itsBuf = null;
		itsCharGlyphSet = null;
		super.localDestroy();
		}

	//--- utilities

	private boolean readBit()
		{
		// Once the mask has shifted past the lowest bit, the cursor moves to the next byte and
		// restarts at its top bit; past the end it returns false, so reads beyond the buffer give
		// zero bits.
		if (itsBit == 0)
			{
			if (++itsOffs >= itsBuf.length)
				return false;
			itsData = itsBuf[itsOffs];
			itsBit = 0x80;
			}
		boolean result = ((itsData & itsBit) != 0);
		itsBit >>>= 1;
		return result;
		}

	/**
	 * Whole unread bytes after the current one count 8 each, plus one per bit still in the mask;
	 * for example a 10-byte buffer at offset 3 with mask 0x10 gives 6*8 + 5 = 53.
	 */
	private long bitsLeft()
		{
		// number of bits not yet read from the buffer
		long result = ((long)itsBuf.length - itsOffs - 1) * 8L;
		for (int b = itsBit; b != 0; b >>>= 1)
			result++;
		return (result > 0) ? result : 0;
		}

	private int readBits(int count)
		{
		int result;
		for (result = 0; count-- > 0; )
			{
			// Bits are shifted in from the right, so the first bit read becomes the most
			// significant; with a count of 32 it lands in the sign bit.
			result <<= 1;
			if (readBit())
				result |= 1;
			}
		return result;
		}

	private int readInt()
		{
		int result;

		// Prefix code: 0 means zero, 10 is followed by 8 bits taken as a signed byte, 110 by 11
		// bits in two's complement, and 111 by a full 32 bits.
		if (readBit())
			{
			if (readBit())
				{
				if (readBit())
					return readBits(32);
				else
					{
					result = readBits(11);
					// Values 1024 to 2047 have the 11-bit sign set, so subtracting 2048 maps them
					// to -1024 to -1; for example 2047 becomes -1.
					if (result >= 1024)
						result -= 2048;
					return result;
					}
				}
			else
				return (byte)readBits(8);
			}
		else
			return 0;
		}

	private double readDouble()
		{
		int i, j, c, m, n;
		// m is the integer part and n a 32-bit fraction word whose bits are stored least
		// significant first, so the loop reverses them into c.
		m = readInt();
		n = readInt();
		c = 0;
		i = n;
		// fraction bits are stored in reverse order
		for (j = 0; j < 32; j++)
			{
			c <<= 1;
			if ((i & 1) != 0)
				c |= 1;
			i >>>= 1;
			}
		// The divisor is the int value -2^31; for example n = 2 reverses to c = 0x40000000, giving
		// m - 0.5.
		return ((double)m) + ((double)c) / -0x80000000;
		}

	private String readString()
		{
		int count = readInt();
		// A length that is not positive, or too large for every character to fit in 6 bits of the
		// remaining stream, gives null, and that null also ends the glyph list in readGlyphs.
		if (count > 0 && count <= bitsLeft() / 6)
			{
			StringBuffer buf = new StringBuffer(count);
			while (count-- > 0)
				{
				// 6-bit codes: 1 to 26 give a to z, 27 to 52 give A to Z, 53 to 62 give 0 to 9, 63
				// takes a following 8-bit code, and 0 is kept as character 0.
				int c = readBits(6);
				if (c == 0x00)
					;
				else if (c <= 26)
					c = c - 1 + 'a';
				else if (c <= 52)
					c = c - 27 + 'A';
				else if (c <= 62)
					c = c - 53 + '0';
				else if (c == 63)
					c = readBits(8);
				buf.append((char)c);
				}
			return new String(buf);
			}
		else
			return null;
		}

	private void readGlyphs()
		{
		int i, m, n;
		double a;
		StdFISTfontGlyph glyph;

		// Max ascent, max descent and glyph scale come first, but they are applied only when the
		// glyph set is first created; named glyphs follow until readString returns null.
		m = readInt();
		n = readInt();
		a = readDouble();
		if (itsCharGlyphSet == null)
			{
			ref(itsCharGlyphSet = new StdFISTfontCharGlyphSet());
			itsCharGlyphSet.setMaxAscent(m);
			itsCharGlyphSet.setMaxDescent(n);
			itsCharGlyphSet.setGlyphsScale(a);
			}
		for (;;)
			{
			String sym = readString();
			if (sym == null)
				break;
			glyph = new StdFISTfontGlyph();
			glyph.setWidth(readDouble());
			for (;;)
				{
				// Each path command is a 4-bit opcode: 0 to 4 end the glyph, 5, 6 and 10 to 12
				// take no operands, 7 to 9 read double coordinates, and 13 to 15 read the same
				// shapes as integers.
				m = readBits(4);
				if (m > 4)
					{
					switch (m)
						{
						case 5:
							glyph.pathDownAdd();
							break;
						case 6:
							glyph.pathUp();
							break;
						case 7:
							glyph.move(readDouble(),readDouble());
							break;
						case 8:
							glyph.bezier(
								readDouble(),readDouble(),
								readDouble(),readDouble(),
								readDouble(),readDouble()
								);
							break;
						case 9:
							n = readInt();
							// The point count must be positive and no larger than the bits left,
							// since each value takes at least one bit; this bounds the array size
							// on a damaged stream.
							if (n > 0 && n <= bitsLeft())
								{
								double[] ptlist = new double[n];
								for (i = 0; i < n; i++)
									ptlist[i] = readDouble();
								glyph.bspline(ptlist);
								}
							break;
						case 10:
							glyph.closePath();
							break;
						case 11:
							glyph.pushPos();
							break;
						case 12:
							glyph.popPos();
							break;
						case 13:
							glyph.move(readInt(),readInt());
							break;
						case 14:
							glyph.bezier(
								readInt(),readInt(),
								readInt(),readInt(),
								readInt(),readInt()
								);
							break;
						case 15:
							n = readInt();
							if (n > 0 && n <= bitsLeft())
								{
								double[] ptlist = new double[n];
								for (i = 0; i < n; i++)
									ptlist[i] = (double)readInt();
								glyph.bspline(ptlist);
								}
							break;
						}
					}
				else
					break;
				}
			glyph.lockdown();
			itsCharGlyphSet.addGlyph(sym,glyph);
			}
		}

	private void unpack(byte[] buf)
		{
		// With offset -1 and an empty mask, the first readBit moves to byte 0 at its top bit; the
		// stream is decoded only if it starts with the 32-bit tag 0x676C7966, otherwise no glyph
		// set is made.
		itsOffs = -1;
		itsBit = 0;
		if (readBits(32) == 0x676C7966) // "glyf"
			readGlyphs();
		}

	//--- access

	public byte[] makeBuf(int size)
		{
		// The buffer is allocated once, and only for a positive size; a second call or a size of
		// zero returns null, and the packed-resources loader then skips filling it.
		if (itsBuf == null && size > 0)
			{
			itsBuf = newByteArray(size);
			return itsBuf;
			}
		else
			return null;
		}

	public void setBufValid(boolean valid)
		{
		itsBufValid = valid;
		}

	//--- FISTfont interface

	public FISTcharEncoding getEncoding()
		{
		return null;
		}

	public boolean resourcesAreAvailable()
		{
		return false;
		}

	public FISTfontCharacterSet getCharacterSet()
		{
		return null;
		}

	public FISTfontCharRegionSet getCharRegionSet()
		{
		return null;
		}

	public synchronized FISTfontCharGlyphSet getCharGlyphSet()
		{
		// Unpacking happens only once the buffer is marked valid; the buffer is then freed, so
		// later calls return the cached set, or null if the tag did not match, without decoding
		// again. The method is synchronized, so two callers cannot unpack at once.
		if (itsCharGlyphSet == null && itsBuf != null && itsBufValid)
			{
			unpack(itsBuf);
			deleteArray(itsBuf);
			itsBuf = null;
			}
		return itsCharGlyphSet;
		}

	public String getSubstFontFace()
		{
		return null;
		}

	public FISTfontFamily getSubstFontFamily()
		{
		return null;
		}

	public int getSubstFontStyle()
		{
		return -1;
		}

	public int getSubstFontSizeUnits()
		{
		return -1;
		}

	public double getSubstFontSizeValue()
		{
		return 0.0;
		}

	public FISTfontSpec getInternalSpec()
		{
		return null;
		}

	} // end of PackedFISTfontResource
	
// End PackedFISTfontResource.java
