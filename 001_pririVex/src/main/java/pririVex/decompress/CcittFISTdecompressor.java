package pririVex.decompress;

/**
 * Decodes CCITT fax data: group 3 one-dimensional (K = 0), group 3 two-dimensional (K > 0) and
 * group 4 (K < 0), as TIFF, IOCA, WinFax and PDF's CCITTFaxDecode carry it. Lines go to an
 * RLEBitFISTdecompSink as runs (readLines) or come out as packed bytes, 8 pixels a byte, the
 * first pixel in the high bit, black as 1 unless BlackIs1 is turned off (readByte).
 */
public class CcittFISTdecompressor extends BaseFISTdecompressor implements RLEBitFISTdecompressor
{
	/** Codes of the white runs 0..63, then of the make-up runs 64..1728 (T.4 tables 2 and 3). */
	public static final String[] WHITE_CODES = split("00110101 000111 0111 1000 1011 1100 1110 1111 10011 10100 00111 "
		+ "01000 001000 000011 110100 110101 101010 101011 0100111 0001100 0001000 0010111 0000011 0000100 "
		+ "0101000 0101011 0010011 0100100 0011000 00000010 00000011 00011010 00011011 00010010 00010011 "
		+ "00010100 00010101 00010110 00010111 00101000 00101001 00101010 00101011 00101100 00101101 00000100 "
		+ "00000101 00001010 00001011 01010010 01010011 01010100 01010101 00100100 00100101 01011000 01011001 "
		+ "01011010 01011011 01001010 01001011 00110010 00110011 00110100 "
		+ "11011 10010 010111 0110111 00110110 00110111 01100100 01100101 01101000 01100111 011001100 011001101 "
		+ "011010010 011010011 011010100 011010101 011010110 011010111 011011000 011011001 011011010 011011011 "
		+ "010011000 010011001 010011010 011000 010011011");
	/** Codes of the black runs 0..63, then of the make-up runs 64..1728. */
	public static final String[] BLACK_CODES = split("0000110111 010 11 10 011 0011 0010 00011 000101 000100 "
		+ "0000100 0000101 0000111 00000100 00000111 000011000 0000010111 0000011000 0000001000 00001100111 "
		+ "00001101000 00001101100 00000110111 00000101000 00000010111 00000011000 000011001010 000011001011 "
		+ "000011001100 000011001101 000001101000 000001101001 000001101010 000001101011 000011010010 "
		+ "000011010011 000011010100 000011010101 000011010110 000011010111 000001101100 000001101101 "
		+ "000011011010 000011011011 000001010100 000001010101 000001010110 000001010111 000001100100 "
		+ "000001100101 000001010010 000001010011 000000100100 000000110111 000000111000 000000100111 "
		+ "000000101000 000001011000 000001011001 000000101011 000000101100 000001011010 000001100110 "
		+ "000001100111 "
		+ "0000001111 000011001000 000011001001 000001011011 000000110011 000000110100 000000110101 "
		+ "0000001101100 0000001101101 0000001001010 0000001001011 0000001001100 0000001001101 0000001110010 "
		+ "0000001110011 0000001110100 0000001110101 0000001110110 0000001110111 0000001010010 0000001010011 "
		+ "0000001010100 0000001010101 0000001011010 0000001011011 0000001100100 0000001100101");
	/** Codes of the make-up runs 1792..2560 that both colours share. */
	public static final String[] EXT_CODES = split("00000001000 00000001100 00000001101 000000010010 000000010011 "
		+ "000000010100 000000010101 000000010110 000000010111 000000011100 000000011101 000000011110 "
		+ "000000011111");
	public static final String EOL_CODE = "000000000001";

	/**
	 * Value of the EOL leaf, above every run length (at most 2560), so readRun can tell it apart.
	 */
	private static final int EOL = 9999;
	private static final int[] WHITE_TREE = makeTree(WHITE_CODES);
	private static final int[] BLACK_TREE = makeTree(BLACK_CODES);

	// two-dimensional modes
	private static final int PASS = 10, HORIZ = 11, EXT = 12, MODE_EOL = 13, BAD = 14;

	private int itsK;
	private boolean itsReverseBit;
	private int itsWidth;
	private boolean itsIBMMMR;
	private boolean itsByteAlign;
	private boolean itsBlackIs1 = true;
	private int itsRows;
	private int itsLinesDone;
	private boolean itsEnded;

	private long itsBits;
	private int itsBitCnt;
	private int itsPadBits;
	private boolean itsEOF;

	private int[] itsRef;
	private int[] itsCur;
	private int itsCurN;
	private short[] itsRuns;
	private byte[] itsLine;
	private int itsLinePos;

	/**
	 * group 3 decodes one-dimensional lines (setK for two-dimensional ones), group 4 two-dimensional
	 * ones; reverseBit when the first bit is the low bit of each byte; width pixels a line.
	 */
	public CcittFISTdecompressor(int group, boolean reverseBit, int width)
	{
		// Group 3 starts one-dimensional (K = 0), group 4 is K = -1.
		itsK = (group == 4) ? -1 : 0;
		itsReverseBit = reverseBit;
		// A width of 0 or less falls back to 1728 pixels.
		itsWidth = (width > 0) ? width : 1728;
		// The extra slots take the three width entries written after a line's last change.
		itsRef = new int[itsWidth + 4];
		itsCur = new int[itsWidth + 4];
		itsRuns = new short[itsWidth + 4];
		initRef();
		// One packed line a buffer: 1728 pixels give 216 bytes.
		setDecodeBufferSize((itsWidth + 7) >> 3);
	}

	private static String[] split(String s)
	{
		return s.split(" ");
	}

	/** A binary tree: node n has its children at 2n and 2n+1; 0 is none, a leaf is -1 - value. */
	private static int[] makeTree(String[] codes)
	{
		int[] tree = new int[2 * 1200];
		int[] next = {1};

		for(int i = 0; i < codes.length; i++)
			addCode(tree, next, codes[i], i < 64 ? i : (i - 63) * 64);
		for(int i = 0; i < EXT_CODES.length; i++)
			addCode(tree, next, EXT_CODES[i], 1792 + i * 64);
		addCode(tree, next, EOL_CODE, EOL);
		return tree;
	}

	private static void addCode(int[] tree, int[] next, String code, int value)
	{
		int node = 0;

		for(int i = 0; i < code.length(); i++)
		{
			// A 0 bit takes slot 2 * node, a 1 bit slot 2 * node + 1; node 0 is the root, so next
			// starts at 1.
			int slot = 2 * node + (code.charAt(i) - '0');

			// A leaf stores -1 - value, so a run of 0 does not read as 0, "no child".
			if(i == code.length() - 1)
				tree[slot] = -1 - value;
			else
			{
				if(tree[slot] == 0)
					tree[slot] = next[0]++;
				node = tree[slot];
			}
		}
	}

	/** IBM MMR: group 4 that may switch into the uncompressed mode of the T.4/T.6 extension. */
	public void setIBMMMR(boolean set)
	{
		itsIBMMMR = set;
	}

	/** K < 0 group 4, K = 0 group 3 one-dimensional, K > 0 group 3 with two-dimensional lines. */
	public void setK(int k)
	{
		itsK = k;
	}

	/** Each line (group 4) or each EOL (group 3) starts on a byte. */
	public void setEncodedByteAlign(boolean set)
	{
		itsByteAlign = set;
	}

	/** For readByte: black pixels as 1 bits (true, the default) or as 0 bits. */
	public void setBlackIs1(boolean set)
	{
		itsBlackIs1 = set;
	}

	/** Lines to decode at most, 0 for as many as the data holds. */
	public void setRows(int rows)
	{
		itsRows = rows;
	}

	private void initRef()
	{
		// A white reference line with no changes: b1 and b2 both land at the width.
		itsRef[0] = itsRef[1] = itsRef[2] = itsWidth;
	}

	// ---- bits

	private int peekBits(int n)
	{
		while(itsBitCnt < n)
		{
			int c = readCompressedC();

			if(c < 0)
			{
				itsEOF = true;
				// Past the end, zero bytes are fed in and counted, so pastEnd can tell padding
				// from data.
				itsPadBits += 8;
				c = 0;
			}
			else if(itsReverseBit)
				c = Integer.reverse(c) >>> 24;
			itsBits = (itsBits << 8) | c;
			itsBitCnt += 8;
		}
		// Only the low itsBitCnt bits of itsBits are pending; older bits shift out past 64.
		return (int)(itsBits >>> (itsBitCnt - n)) & ((1 << n) - 1);
	}

	private void skipBits(int n)
	{
		itsBitCnt -= n;
	}

	/** True once a bit past the end of the data was taken. */
	private boolean pastEnd()
	{
		// Taking a pad bit makes itsBitCnt drop below the pad count.
		return itsEOF && itsBitCnt < itsPadBits;
	}

	/** True when no bit of the data is left. */
	private boolean atEnd()
	{
		peekBits(1);
		return itsEOF && itsBitCnt <= itsPadBits;
	}

	private int readBit()
	{
		int b = peekBits(1);

		skipBits(1);
		return b;
	}

	private void alignByte()
	{
		skipBits(itsBitCnt & 7);
	}

	/** Zero bits up to the next 1 bit, which is taken too; -1 past the end. */
	private int readZeros(int max)
	{
		int z = 0;

		while(readBit() == 0)
		{
			// max bounds the zeros, so a long stretch of zero padding gives -1 rather than a
			// count.
			if(pastEnd() || ++z > max)
				return -1;
		}
		return pastEnd() ? -1 : z;
	}

	// ---- codes

	private int readCode(int[] tree)
	{
		int node = 0;

		for(;;)
		{
			// A 0 child means no code starts with these bits.
			int n = tree[2 * node + readBit()];

			if(pastEnd() || n == 0)
				return -1;
			if(n < 0)
				return -1 - n;
			node = n;
		}
	}

	/** A run of make-up codes and one terminating code; -1 on a bad code or an EOL. */
	private int readRun(boolean white)
	{
		int total = 0;

		for(;;)
		{
			int v = readCode(white ? WHITE_TREE : BLACK_TREE);

			if(v < 0 || v == EOL)
				return -1;
			total += v;
			// Make-up codes add up until a terminating code (below 64) ends the run: 64 then 5
			// gives 69.
			if(v < 64)
				return total;
		}
	}

	private int readMode()
	{
		// Mode codes by their leading zeros: 1 V0, 011/010 VR1/VL1, 001 horizontal, 0001 pass,
		// 000011/000010 VR2/VL2, 0000011/0000010 VR3/VL3, 0000001 extension, 11 zeros EOL.
		int z = readZeros(11);

		switch(z)
		{
		case 0:
			return 0;
		case 1:
			return (readBit() == 1) ? 1 : -1;
		case 2:
			return HORIZ;
		case 3:
			return PASS;
		case 4:
			return (readBit() == 1) ? 2 : -2;
		case 5:
			return (readBit() == 1) ? 3 : -3;
		case 6:
			return EXT;
		case 11:
			return MODE_EOL;
		}
		return BAD;
	}

	// ---- lines

	private void addChange(int a)
	{
		// Changes at or past the width are dropped; the end of the line is implied.
		if(a < itsWidth)
			itsCur[itsCurN++] = a;
	}

	/** 1 a line, 0 the end of the data before the line, -1 an error. */
	private int decode1D()
	{
		boolean white = true;
		int pos = 0;

		itsCurN = 0;
		while(pos < itsWidth)
		{
			int r = readRun(white);

			if(r < 0)
				return (pastEnd() && pos == 0) ? 0 : -1;
			pos += r;
			addChange(pos);
			white = !white;
		}
		return 1;
	}

	/**
	 * 1 a line, 0 an EOL where the line should start (end of block) or the end of the data, -1 an
	 * error.
	 */
	private int decode2D()
	{
		boolean white = true;
		// a0 = -1 is an imaginary white pixel before the line, so a0 < 0 means no mode of the line
		// was decoded yet.
		int a0 = -1;
		int p = 0;

		itsCurN = 0;
		while(a0 < itsWidth)
		{
			int mode;
			int b1;
			int b2;
			int q;

			// The width entries after the last change stop this search at the width.
			while(itsRef[p] <= a0)
				p++;
			q = p;
			// Even indexes of itsRef are changes to black, so b1 is the first change right of a0
			// to the colour opposite a0's.
			if((q & 1) != (white ? 0 : 1))
				q++;
			b1 = itsRef[q];
			b2 = itsRef[q + 1];
			mode = readMode();
			// Running out before a line's first mode is the end of the data; inside a line it is
			// an error.
			if(pastEnd())
				return (a0 < 0) ? 0 : -1;
			switch(mode)
			{
			case PASS:
				// Pass mode moves a0 under b2 and keeps the colour.
				a0 = b2;
				break;
			case HORIZ:
			{
				// The two runs start at a0, or at 0 for the first mode of a line.
				int start = (a0 < 0) ? 0 : a0;
				int r1 = readRun(white);
				int r2 = (r1 < 0) ? -1 : readRun(!white);

				if(r2 < 0)
					return -1;
				addChange(start + r1);
				addChange(start + r1 + r2);
				a0 = start + r1 + r2;
				break;
			}
			case EXT:
				// Only IBM MMR takes the extension, and only with the 111 that selects
				// uncompressed mode.
				if(!itsIBMMMR || peekBits(3) != 7)
					return -1;
				skipBits(3);
				a0 = uncompressed((a0 < 0) ? 0 : a0, white);
				if(a0 < 0)
					return -1;
				// After an even count of changes the colour is white.
				white = ((itsCurN & 1) == 0);
				break;
			case MODE_EOL:
				return (a0 < 0) ? 0 : -1;
			case BAD:
				return -1;
			default:
			{
				// Vertical modes: a1 is b1 moved by -3..3.
				int a1 = b1 + mode;

				if(a1 < 0 || a1 > itsWidth || a1 < a0)
					return -1;
				addChange(a1);
				a0 = a1;
				white = !white;
				break;
			}
			}
		}
		return 1;
	}

	/**
	 * Uncompressed mode from pos: "1" is a black pixel after n white ones (n zeros before it, n up
	 * to 4), "000001" five white pixels, and n + 6 zeros, a 1 and a colour bit leave the mode after
	 * n white pixels. Returns the position after the pixels, -1 on an error.
	 */
	private int uncompressed(int pos, boolean white)
	{
		for(;;)
		{
			int z = readZeros(10);

			if(z < 0)
				return -1;
			if(z >= 6)
			{
				int t;

				// Leaving the mode: white pixels after black close the black run; a colour bit of
				// 1 adds a change at the new position.
				if(!white)
					addChange(pos);
				pos += z - 6;
				t = readBit();
				if(pastEnd() || pos > itsWidth)
					return -1;
				if(t == 1)
					addChange(pos);
				return pos;
			}
			// White pixels after a black one end the black run.
			if(z > 0 && !white)
			{
				addChange(pos);
				white = true;
			}
			pos += z;
			// Fewer than 5 zeros are followed by a black pixel; 5 zeros (000001) are five white
			// pixels only.
			if(z < 5)
			{
				if(white)
					addChange(pos);
				white = false;
				pos++;
			}
			// Pixels past the width are an error.
			if(pos > itsWidth)
				return -1;
		}
	}

	/** Decodes the next line into itsCur; 1 a line, 0 the end of the data, -1 an error. */
	private int nextLine()
	{
		int r;

		// After an end or an error, and once setRows lines are done, no line comes.
		if(itsEnded || (itsRows > 0 && itsLinesDone >= itsRows))
			return 0;
		for(;;)
		{
			if(atEnd())
				r = 0;
			else if(itsK < 0)
			{
				if(itsByteAlign)
					alignByte();
				r = decode2D();
				if(r == 0)
				{
					// EOFB: a block may follow, starting on a byte with a white reference line
					if(peekBits(12) == 1)
						skipBits(12);
					alignByte();
					initRef();
					if(!atEnd())
						continue;
				}
			}
			else
			{
				r = 1;
				if(peekBits(11) == 0)
				{
					// EOL after its fill bits; a second one (RTC) or the end of the data ends
					if(readZeros(100000) < 11 || (peekBits(itsK > 0 ? 13 : 12) & 0xFFF) == 1)
						r = 0;
				}
				else if(itsByteAlign)
					alignByte();
				if(r > 0)
					r = (itsK > 0 && readBit() == 0) ? decode2D() : decode1D();
			}
			break;
		}
		if(r <= 0)
		{
			itsEnded = true;
			if(r < 0)
				errorMsg("CCITT: bad data in line " + itsLinesDone);
			return r;
		}
		// The line becomes the next line's reference, followed by three width entries for the b1
		// and b2 search.
		System.arraycopy(itsCur, 0, itsRef, 0, itsCurN);
		itsRef[itsCurN] = itsRef[itsCurN + 1] = itsRef[itsCurN + 2] = itsWidth;
		itsLinesDone++;
		return 1;
	}

	public int readLines(int n, RLEBitFISTdecompSink sink)
	{
		int lines;

		for(lines = 0; lines < n; lines++)
		{
			int prev = 0;
			int k = 0;

			if(nextLine() <= 0)
				break;
			for(int i = 0; i < itsCurN; i++)
			{
				// Runs alternate white first, so a line starting black begins with a white run of
				// 0. For example, changes 3 and 5 on width 8 give 3, 2, 3 and the -1 end mark.
				itsRuns[k++] = (short)(itsCur[i] - prev);
				prev = itsCur[i];
			}
			itsRuns[k++] = (short)(itsWidth - prev);
			itsRuns[k++] = -1;
			if(sink != null)
				sink.blastRuns(k, itsRuns, 0);
		}
		return lines;
	}

	protected int decodeBuffer(byte[] buf, int buf_offset, int len)
	{
		int rowBytes = (itsWidth + 7) >> 3;
		int done = 0;

		if(itsLine == null)
		{
			itsLine = new byte[rowBytes];
			itsLinePos = rowBytes;
		}
		while(done < len)
		{
			int n;

			if(itsLinePos >= rowBytes)
			{
				if(nextLine() <= 0)
					break;
				java.util.Arrays.fill(itsLine, (byte)0);
				for(int i = 0; i < itsCurN; i += 2)
				{
					// Even-indexed changes start black runs, which end at the next change or at
					// the width.
					int end = (i + 1 < itsCurN) ? itsCur[i + 1] : itsWidth;

					for(int x = itsCur[i]; x < end; x++)
						itsLine[x >> 3] |= (byte)(0x80 >> (x & 7));
				}
				if(!itsBlackIs1)
				{
					// Inverting whole bytes turns the pad bits past the width to 1 too.
					for(int i = 0; i < rowBytes; i++)
						itsLine[i] = (byte)~itsLine[i];
				}
				itsLinePos = 0;
			}
			n = Math.min(len - done, rowBytes - itsLinePos);
			System.arraycopy(itsLine, itsLinePos, buf, buf_offset + done, n);
			itsLinePos += n;
			done += n;
		}
		return done;
	}

	protected void localDestroy()
	{
		itsRef = null;
		itsCur = null;
		itsRuns = null;
		itsLine = null;
		super.localDestroy();
	}
}
