package pririVex.compress;

import pririVex.decompress.CcittFISTdecompressor;

/**
 * Encodes bilevel lines (1 bits black, the first pixel in the high bit) as CCITT group 4 or as
 * group 3 one-dimensional lines, each after an EOL, and writes the bytes to its sink.
 */
public class CcittFISTcompressor implements FISTcompressor
{
	private static final int[][] WHITE = parse(CcittFISTdecompressor.WHITE_CODES);
	private static final int[][] BLACK = parse(CcittFISTdecompressor.BLACK_CODES);
	private static final int[][] EXT = parse(CcittFISTdecompressor.EXT_CODES);

	private int itsGroup;
	private int itsWidth;
	private FISTcompressorSink itsSink;
	private int itsAcc;
	private int itsAccBits;
	/**
	 * Positions of the changes of the reference and current line, each followed by three entries
	 * equal to the width that stop the scans; hence width + 4.
	 */
	private int[] itsRef;
	private int[] itsCur;
	private int itsCurN;
	private byte[] itsRow;
	private int itsRowPos;

	/** group 4 or 3. */
	public CcittFISTcompressor(int group)
	{
		itsGroup = group;
	}

	/** group 4 or 3, with lines of width pixels for compressC. */
	public CcittFISTcompressor(int group, int width)
	{
		this(group);
		setWidth(width);
	}

	/** {code, length} of each code. */
	private static int[][] parse(String[] codes)
	{
		int[][] out = new int[codes.length][];

		for(int i = 0; i < codes.length; i++)
			out[i] = new int[] {Integer.parseInt(codes[i], 2), codes[i].length()};
		return out;
	}

	private void setWidth(int width)
	{
		if(width == itsWidth && itsRef != null)
			return;
		itsWidth = width;
		itsRef = new int[width + 4];
		itsCur = new int[width + 4];
		itsRow = new byte[(width + 7) >> 3];
		itsRowPos = 0;
		resetRef();
	}

	private void resetRef()
	{
		// Before the first line of a block the reference line is all white: its changes all sit at
		// the width.
		itsRef[0] = itsRef[1] = itsRef[2] = itsWidth;
	}

	public void setSink(FISTcompressorSink sink)
	{
		itsSink = sink;
	}

	private void put(int code, int len)
	{
		// Bits go out high first; only the bits not yet written stay in itsAcc, so it never
		// overflows.
		itsAcc = (itsAcc << len) | code;
		itsAccBits += len;
		while(itsAccBits >= 8)
		{
			itsAccBits -= 8;
			if(itsSink != null)
				itsSink.writeCompressedC((itsAcc >> itsAccBits) & 0xFF);
		}
		itsAcc &= (1 << itsAccBits) - 1;
	}

	private void putRun(int run, boolean white)
	{
		int[][] codes = white ? WHITE : BLACK;

		// A remainder of up to 2623 fits one makeup code (at most 2560) plus one terminating code
		// (below 64); a run of 3000 becomes 2560, then 384 and 56.
		while(run >= 2624)
		{
			put(EXT[12][0], EXT[12][1]);
			run -= 2560;
		}
		if(run >= 64)
		{
			// Indexes 0 to 63 hold terminating codes, 64 on the makeup codes of m times 64; runs
			// of 1792 or more use the extended codes. Run 200: m = 3, codes[66] (192), then 8.
			int m = run >> 6;

			if(m >= 28)
				put(EXT[m - 28][0], EXT[m - 28][1]);
			else
				put(codes[63 + m][0], codes[63 + m][1]);
			run &= 63;
		}
		put(codes[run][0], codes[run][1]);
	}

	private void putEOL()
	{
		put(1, 12);
	}

	/** Encodes the line whose changes are in itsCur. */
	private void encodeLine()
	{
		itsCur[itsCurN] = itsCur[itsCurN + 1] = itsCur[itsCurN + 2] = itsWidth;
		if(itsGroup == 4)
			encode2D();
		else
		{
			int prev = 0;

			putEOL();
			// Runs alternate starting with white; a line starting black gives a white run of
			// length 0 first.
			for(int i = 0; i <= itsCurN; i++)
			{
				int x = (i < itsCurN) ? itsCur[i] : itsWidth;

				putRun(x - prev, (i & 1) == 0);
				prev = x;
			}
		}
		// The current line becomes the reference for the next, its stop entries included.
		System.arraycopy(itsCur, 0, itsRef, 0, itsCurN + 3);
	}

	private void encode2D()
	{
		boolean white = true;
		// a0 starts at an imaginary white pixel before the line.
		int a0 = -1;
		int p = 0;
		int c = 0;

		while(a0 < itsWidth)
		{
			int q;
			int a1;
			int b1;
			int b2;

			while(itsRef[p] <= a0)
				p++;
			q = p;
			// Even-indexed changes are white to black, so b1 must be at an even index while coding
			// white.
			if((q & 1) != (white ? 0 : 1))
				q++;
			b1 = itsRef[q];
			b2 = itsRef[q + 1];
			while(itsCur[c] <= a0)
				c++;
			a1 = itsCur[c];
			// Pass mode when b2 lies left of a1.
			if(b2 < a1)
			{
				put(1, 4); // pass
				a0 = b2;
			}
			else if(a1 - b1 >= -3 && a1 - b1 <= 3)
			{
				switch(a1 - b1)
				{
				case 0: put(1, 1); break;
				case 1: put(3, 3); break;
				case 2: put(3, 6); break;
				case 3: put(3, 7); break;
				case -1: put(2, 3); break;
				case -2: put(2, 6); break;
				case -3: put(2, 7); break;
				}
				a0 = a1;
				white = !white;
			}
			else
			{
				// The first run counts from pixel 0, not from -1.
				int start = (a0 < 0) ? 0 : a0;
				int a2 = itsCur[c + 1];

				put(1, 3); // horizontal
				putRun(a1 - start, white);
				putRun(a2 - a1, !white);
				a0 = a2;
			}
		}
	}

	/**
	 * Encodes height lines of width pixels from bits (32 pixels an int, the first in the high bit,
	 * 1 black), the first line at offset, lineInts ints a line.
	 */
	public void compressBits(int width, int height, int[] bits, int offset, int lineInts)
	{
		setWidth(width);
		for(int y = 0; y < height; y++)
		{
			int line = offset + y * lineInts;
			int last = 0;

			itsCurN = 0;
			for(int x = 0; x < width; x++)
			{
				// >>> keeps the high bit from spreading into the shift.
				int b = (bits[line + (x >> 5)] >>> (31 - (x & 31))) & 1;

				if(b != last)
				{
					itsCur[itsCurN++] = x;
					last = b;
				}
			}
			encodeLine();
		}
	}

	/** Takes the bytes of the lines (8 pixels a byte, 1 black) when the line width is known. */
	public void compressC(int c)
	{
		int last = 0;

		// Bytes are ignored until a width is known.
		if(itsRow == null)
			return;
		itsRow[itsRowPos++] = (byte)c;
		if(itsRowPos < itsRow.length)
			return;
		itsRowPos = 0;
		itsCurN = 0;
		for(int x = 0; x < itsWidth; x++)
		{
			int b = (itsRow[x >> 3] >> (7 - (x & 7))) & 1;

			if(b != last)
			{
				itsCur[itsCurN++] = x;
				last = b;
			}
		}
		encodeLine();
	}

	public void compressBytes(byte[] buf, int offset, int len)
	{
		for(int i = 0; i < len; i++)
			compressC(buf[offset + i] & 0xFF);
	}

	/**
	 * Ends the data: EOFB (group 4) or RTC (group 3), padded to a byte; the next line starts a new
	 * block.
	 */
	public void endStrip()
	{
		// Group 4 ends with EOFB, two EOLs; group 3 ends with RTC, six EOLs.
		for(int i = (itsGroup == 4) ? 2 : 6; i > 0; i--)
			putEOL();
		flushCompressor();
		if(itsRef != null)
			resetRef();
	}

	public void flushCompressor()
	{
		if(itsAccBits > 0)
			put(0, 8 - itsAccBits);
	}
}
