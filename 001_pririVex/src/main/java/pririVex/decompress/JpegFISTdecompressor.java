/*
 * Decodes a JPEG stream into per-component coefficient arrays and passes them to a sink.
 * readHeader walks the markers with nextMarker and readSegment until it reaches a frame. readFrame
 * then sets the size, format and sampling factors and allocates itsCoefs. readData calls
 * decodeScans, which reads the remaining segments and every scan into itsCoefs, so progressive
 * scans add to the same coefficients. output then sends either the raw blocks or IDCT samples.
 * When the bit reader meets a marker inside entropy-coded data, it parks it in itsMarker, and
 * nextMarker returns that marker first.
 */
package pririVex.decompress;

/**
 * Decodes JPEG (ISO 10918-1) with Huffman coding, baseline, extended and progressive, 8-bit
 * samples, as IOCA and PDF's DCTDecode carry it. The image goes to a DCTBlockFISTdecompSink as
 * the quantized DCT coefficients of its blocks, when the sink wantsDCTs, or as channel samples.
 * Three components are YCC (format 3) unless an Adobe marker or the component ids say RGB, four
 * are CMYK (4) or, after an Adobe marker with transform 2, YCCK (6).
 */
public class JpegFISTdecompressor extends BlockFISTdecompressor
{
	/** Natural index of the k-th coefficient in zigzag order. */
	private static final int[] ZIGZAG = {0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33,
		40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44,
		51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};
	/** COS[x * 8 + u]: C(u) / 2 * cos((2x + 1) u pi / 16), C(0) = 1 / sqrt(2), else 1. */
	private static final float[] COS = new float[64];

	/**
	 * Fills COS once. For example, COS[0] = sqrt(0.5) / 2 * cos(0), about 0.3536.
	 */
	static
	{
		for(int x = 0; x < 8; x++)
			for(int u = 0; u < 8; u++)
				COS[x * 8 + u] = (float)(((u == 0) ? Math.sqrt(0.5) : 1.0) / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16));
	}

	/**
	 * DQT and DHT store tables by slot 0..3, and a later table replaces an earlier one in the same
	 * slot, so scans can use tables defined between them.
	 */
	private jpeg_decompress_struct_saved_tables itsTables = new jpeg_decompress_struct_saved_tables();
	private boolean itsHeaderRead;
	private boolean itsProgressive;
	private int itsNumComps;
	private int[] itsCompId;
	private int[] itsCompH;
	private int[] itsCompV;
	private int[] itsCompTq;
	private int[] itsCompDc;
	private int[] itsCompAc;
	private int[] itsBlocksPerLine;
	/**
	 * Holds, per component, blocks in natural order, padded to whole MCUs so that every block an
	 * interleaved MCU addresses has a slot.
	 */
	private short[][] itsCoefs;
	private int itsMaxH;
	private int itsMaxV;
	private int itsMcusX;
	private int itsMcusY;
	/**
	 * Stays -1 unless an APP14 segment came before the frame, because readFrame reads it when
	 * choosing the format.
	 */
	private int itsAdobeTransform = -1;
	private boolean itsJFIF;
	private int itsRestartInterval;

	// entropy coded data
	private int itsMarker;
	/**
	 * The low itsBitCnt bits are not yet taken; since this is an int, fillBits keeps at most 32.
	 */
	private int itsBits;
	private int itsBitCnt;
	/**
	 * Zero bits fed in past the data's end or a marker; decoding has run past real data once
	 * itsBitCnt drops below this.
	 */
	private int itsPadBits;
	private boolean itsEOF;
	/**
	 * DC predictors per component, reset at each scan and restart.
	 */
	private int[] itsPred = new int[4];
	/**
	 * Blocks still to skip (or, in refinement, to correct only) in a progressive AC band.
	 */
	private int itsEobrun;
	private int itsSs;
	private int itsSe;
	private int itsAh;
	private int itsAl;
	private float[] itsTmp = new float[64];

	public JpegFISTdecompressor()
	{
		itsTables.quant_tbl_ptrs = new JQUANT_TBL[4];
		itsTables.dc_huff_tbl_ptrs = new JHUFF_TBL[4];
		itsTables.ac_huff_tbl_ptrs = new JHUFF_TBL[4];
	}

	// ---- markers

	private int readC()
	{
		// itsEOF stays set once any read reaches the end.
		int c = readCompressedC();

		if(c < 0)
			itsEOF = true;
		return c;
	}

	private int read2()
	{
		int a = readC();
		int b = readC();

		// Big-endian; -1 if either byte is missing.
		return (a < 0 || b < 0) ? -1 : (a << 8) | b;
	}

	/** The next marker code, -1 at the end of the data. */
	private int nextMarker()
	{
		int c;

		if(itsMarker != 0)
		{
			c = itsMarker;
			itsMarker = 0;
			return c;
		}
		// Skips to an 0xFF, then over fill 0xFF bytes. FF 00 is a stuffed data byte rather than a
		// marker, so the search goes on; for example, FF FF C4 gives 0xC4.
		do
		{
			while((c = readC()) != 0xFF)
			{
				if(c < 0)
					return -1;
			}
			while((c = readC()) == 0xFF)
				;
		}
		while(c == 0);
		return c;
	}

	/** Reads the segment of a marker that is not a frame or scan; false at the end of the data. */
	private boolean readSegment(int m)
	{
		int len;

		// SOI, TEM and RSTn have no length field.
		if(m == 0xD8 || m == 0x01 || (m >= 0xD0 && m <= 0xD7))
			return true;
		// The length counts its own two bytes.
		len = read2() - 2;
		if(len < 0)
			return false;
		switch(m)
		{
		case 0xDB: // DQT
			while(len > 0)
			{
				int pq = readC();
				JQUANT_TBL t = new JQUANT_TBL();

				if(pq < 0)
					return false;
				for(int k = 0; k < 64; k++)
					t.quantval[ZIGZAG[k]] = ((pq >> 4) != 0) ? read2() : readC();
				itsTables.quant_tbl_ptrs[pq & 3] = t;
				len -= 1 + (((pq >> 4) != 0) ? 128 : 64);
			}
			break;
		case 0xC4: // DHT
			while(len > 0)
			{
				int tc = readC();
				int n = 0;
				JHUFF_TBL t = new JHUFF_TBL();

				if(tc < 0)
					return false;
				for(int l = 1; l <= 16; l++)
					n += t.bits[l] = readC();
				if(n > 256)
					return false;
				for(int i = 0; i < n; i++)
					t.huffval[i] = readC();
				t.derive();
				// The high nibble of Tc selects DC (0) or AC; the low two bits select the slot.
				if((tc >> 4) == 0)
					itsTables.dc_huff_tbl_ptrs[tc & 3] = t;
				else
					itsTables.ac_huff_tbl_ptrs[tc & 3] = t;
				len -= 17 + n;
			}
			break;
		case 0xDD: // DRI
			itsRestartInterval = read2();
			len -= 2;
			break;
		case 0xE0: // APP0
		case 0xEE: // APP14
		{
			byte[] b = new byte[len];

			for(int i = 0; i < len; i++)
				b[i] = (byte)readC();
			len = 0;
			if(m == 0xE0 && b.length >= 5 && new String(b, 0, 5).equals("JFIF\0"))
				itsJFIF = true;
			// Byte 11 is the transform. readFrame takes 0 as RGB for three components and 2 as
			// YCCK for four.
			if(m == 0xEE && b.length >= 12 && new String(b, 0, 5).equals("Adobe"))
				itsAdobeTransform = b[11] & 0xFF;
			break;
		}
		}
		// Skips whatever the segment has left, including all of an unknown marker's segment.
		for(; len > 0; len--)
			readC();
		return !itsEOF;
	}

	private boolean readFrame(int m)
	{
		int nc;

		// Only SOF0, SOF1 and SOF2, the Huffman-coded sequential and progressive frames, are
		// decoded.
		if(m != 0xC0 && m != 0xC1 && m != 0xC2)
		{
			errorMsg("JPEG: unsupported coding, SOF " + (m & 15));
			return false;
		}
		itsProgressive = (m == 0xC2);
		read2();
		if(readC() != 8)
		{
			errorMsg("JPEG: only 8-bit samples");
			return false;
		}
		itsHeight = read2();
		itsWidth = read2();
		nc = itsNumComps = readC();
		if(nc < 1 || nc > 4 || itsEOF || itsWidth <= 0 || itsHeight <= 0)
			return false;
		itsCompId = new int[nc];
		itsCompH = new int[nc];
		itsCompV = new int[nc];
		itsCompTq = new int[nc];
		itsCompDc = new int[nc];
		itsCompAc = new int[nc];
		itsBlocksPerLine = new int[nc];
		itsCoefs = new short[nc][];
		itsMaxH = itsMaxV = 1;
		for(int c = 0; c < nc; c++)
		{
			int hv;

			itsCompId[c] = readC();
			hv = readC();
			// Factors of 0 become 1 so the divisions by them in output never divide by zero.
			itsCompH[c] = Math.max(1, (hv >> 4) & 15);
			itsCompV[c] = Math.max(1, hv & 15);
			itsCompTq[c] = readC() & 3;
			itsMaxH = Math.max(itsMaxH, itsCompH[c]);
			itsMaxV = Math.max(itsMaxV, itsCompV[c]);
		}
		if(itsEOF)
			return false;
		// With width 100 and itsMaxH 2, (100 + 15) / 16 gives 7 MCUs across.
		itsMcusX = (itsWidth + 8 * itsMaxH - 1) / (8 * itsMaxH);
		itsMcusY = (itsHeight + 8 * itsMaxV - 1) / (8 * itsMaxV);
		for(int c = 0; c < nc; c++)
		{
			itsBlocksPerLine[c] = itsMcusX * itsCompH[c];
			itsCoefs[c] = new short[itsBlocksPerLine[c] * itsMcusY * itsCompV[c] * 64];
		}
		switch(nc)
		{
		case 1:
			itsFormat = 100;
			break;
		case 3:
			// Three components count as RGB when the Adobe transform is 0, or when neither JFIF
			// nor Adobe appears and the ids are 'R', 'G', 'B'.
			itsFormat = (itsAdobeTransform == 0 || (!itsJFIF && itsAdobeTransform < 0 && itsCompId[0] == 'R'
				&& itsCompId[1] == 'G' && itsCompId[2] == 'B')) ? 1 : 3;
			break;
		case 4:
			itsFormat = (itsAdobeTransform == 2) ? 6 : 4;
			break;
		default:
			errorMsg("JPEG: " + nc + " components");
			return false;
		}
		return true;
	}

	public boolean readHeader()
	{
		if(itsHeaderRead)
			return itsFormat >= 0;
		itsHeaderRead = true;
		for(;;)
		{
			int m = nextMarker();

			if(m < 0 || m == 0xD9)
			{
				errorMsg("JPEG: no frame");
				return false;
			}
			// C4 (DHT), C8 and CC fall inside the SOF range but are not frames.
			if(m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC)
				return readFrame(m);
			if(!readSegment(m))
				return false;
		}
	}

	// ---- entropy coded data

	private void fillBits()
	{
		// Refills while 24 bits or fewer are held, so up to 32 bits end up in the buffer. After a
		// marker is met, only padding zeros are added.
		while(itsBitCnt <= 24)
		{
			int c = 0;

			if(itsMarker == 0)
			{
				c = readC();
				if(c == 0xFF)
				{
					while((c = readC()) == 0xFF)
						;
					// FF 00 is the data byte 0xFF.
					if(c == 0)
						c = 0xFF;
					else
					{
						itsMarker = c;
						c = 0;
					}
				}
			}
			if(c < 0 || itsMarker != 0)
			{
				c = 0;
				itsPadBits += 8;
			}
			itsBits = (itsBits << 8) | c;
			itsBitCnt += 8;
		}
	}

	private int getBits(int n)
	{
		if(n == 0)
			return 0;
		if(itsBitCnt < n)
			fillBits();
		itsBitCnt -= n;
		return (itsBits >>> itsBitCnt) & ((1 << n) - 1);
	}

	private int extend(int s)
	{
		int v = getBits(s);

		// Turns s raw bits into a signed value. For s = 3 and v = 2, v < 4, so the result is 2 - 8
		// + 1 = -5.
		return (s == 0 || v >= (1 << (s - 1))) ? v : v - (1 << s) + 1;
	}

	private int decodeHuff(JHUFF_TBL t)
	{
		int e;
		int code;
		int l;

		if(itsBitCnt < 16)
			fillBits();
		// Codes of 8 bits or less resolve in one lookup, which also gives their length.
		code = (itsBits >>> (itsBitCnt - 8)) & 0xFF;
		e = t.lookup[code];
		if(e != 0)
		{
			itsBitCnt -= e >> 8;
			return e & 0xFF;
		}
		itsBitCnt -= 8;
		// Longer codes grow one bit at a time until the code fits maxcode[l]. Past 16 bits the
		// result is 0.
		for(l = 8; code > t.maxcode[l]; l++)
		{
			if(l >= 16)
				return 0;
			code = (code << 1) | getBits(1);
		}
		return t.huffval[(code + t.valoffset[l]) & 0xFF];
	}

	private void decodeBlock(int c, short[] co, int off)
	{
		JHUFF_TBL dc = itsTables.dc_huff_tbl_ptrs[itsCompDc[c]];
		JHUFF_TBL ac = itsTables.ac_huff_tbl_ptrs[itsCompAc[c]];

		// A sequential block always has a DC part; a progressive one has it only in a scan
		// starting at Ss 0.
		if(!itsProgressive || itsSs == 0)
		{
			if(!itsProgressive || itsAh == 0)
			{
				// Differential decoding, shifted left by the point transform Al.
				itsPred[c] += extend(decodeHuff(dc));
				co[off] = (short)(itsPred[c] << itsAl);
			}
			else if(getBits(1) != 0)
				co[off] |= 1 << itsAl;
			// A progressive scan with Ss 0 carries the DC coefficient only.
			if(itsProgressive)
				return;
		}
		if(itsProgressive && itsAh != 0)
		{
			refineAC(ac, co, off);
			return;
		}
		if(itsEobrun > 0)
		{
			itsEobrun--;
			return;
		}
		// Sequential scans start at coefficient 1; progressive ones start at Ss.
		for(int k = itsProgressive ? itsSs : 1; k <= itsSe; k++)
		{
			int rs = decodeHuff(ac);
			int s = rs & 15;
			int r = rs >> 4;

			if(s == 0)
			{
				if(r < 15)
				{
					// For an end-of-band run with r = 2 and bits 01, 5 blocks end here: this one
					// plus 4 more to skip.
					if(itsProgressive)
						itsEobrun = (1 << r) - 1 + getBits(r);
					break;
				}
				// ZRL covers 16 zero coefficients: the 15 added here plus the loop step.
				k += 15;
				continue;
			}
			k += r;
			if(k > 63)
				break;
			co[off + ZIGZAG[k]] = (short)(extend(s) << itsAl);
		}
	}

	/** Successive approximation of the AC coefficients (G.1.2.3). */
	private void refineAC(JHUFF_TBL ac, short[] co, int off)
	{
		// With Al = 1, p1 is 2 and m1 is -2.
		int p1 = 1 << itsAl;
		int m1 = -1 << itsAl;
		int k = itsSs;

		if(itsEobrun == 0)
		{
			for(; k <= itsSe; k++)
			{
				int rs = decodeHuff(ac);
				int s = rs & 15;
				int r = rs >> 4;

				if(s != 0)
					s = (getBits(1) != 0) ? p1 : m1;
				else if(r != 15)
				{
					// Here the run includes this block, which the decrement after the refinement
					// loop accounts for.
					itsEobrun = (1 << r) + getBits(r);
					break;
				}
				// Gives each nonzero coefficient a correction bit and counts r down over the zero
				// ones. The loop stops at the zero where the new coefficient goes.
				do
				{
					int z = off + ZIGZAG[k];

					if(co[z] != 0)
					{
						if(getBits(1) != 0 && (co[z] & p1) == 0)
							co[z] += (co[z] >= 0) ? p1 : m1;
					}
					else if(--r < 0)
						break;
					k++;
				}
				while(k <= itsSe);
				if(s != 0 && k <= 63)
					co[off + ZIGZAG[k]] = (short)s;
			}
		}
		if(itsEobrun > 0)
		{
			for(; k <= itsSe; k++)
			{
				int z = off + ZIGZAG[k];

				if(co[z] != 0 && getBits(1) != 0 && (co[z] & p1) == 0)
					co[z] += (co[z] >= 0) ? p1 : m1;
			}
			itsEobrun--;
		}
	}

	private void restart()
	{
		int m;

		// Drops the remaining bits before the RSTn. A marker that is not RSTn is kept so
		// nextMarker sees it.
		itsBitCnt = 0;
		itsPadBits = 0;
		m = nextMarker();
		if(m < 0xD0 || m > 0xD7)
			itsMarker = m;
		java.util.Arrays.fill(itsPred, 0);
		itsEobrun = 0;
	}

	private boolean readScan()
	{
		int len = read2();
		int ns = readC();
		int[] comps;
		int total;
		int bw = 0;

		if(ns < 1 || ns > 4)
			return false;
		comps = new int[ns];
		for(int i = 0; i < ns; i++)
		{
			int id = readC();
			int t = readC();

			comps[i] = -1;
			for(int c = 0; c < itsNumComps; c++)
			{
				if(itsCompId[c] == id)
					comps[i] = c;
			}
			if(comps[i] < 0)
				return false;
			itsCompDc[comps[i]] = (t >> 4) & 3;
			itsCompAc[comps[i]] = t & 3;
		}
		itsSs = readC();
		itsSe = readC();
		itsAh = readC();
		// Ah is in the high nibble and Al in the low one.
		itsAl = itsAh & 15;
		itsAh >>= 4;
		// A sequential scan always covers the whole block with no point transform.
		if(!itsProgressive)
		{
			itsSs = 0;
			itsSe = 63;
			itsAh = itsAl = 0;
		}
		if(itsEOF || len != 6 + 2 * ns)
			return false;
		for(int i = 0; i < ns; i++)
		{
			int c = comps[i];

			if((itsSs == 0 && itsAh == 0 && itsTables.dc_huff_tbl_ptrs[itsCompDc[c]] == null)
				|| (itsSe > 0 && itsTables.ac_huff_tbl_ptrs[itsCompAc[c]] == null))
			{
				errorMsg("JPEG: missing Huffman table");
				return false;
			}
		}
		itsBitCnt = itsPadBits = 0;
		itsEobrun = 0;
		java.util.Arrays.fill(itsPred, 0);
		if(ns == 1)
		{
			int c = comps[0];

			// A one-component scan covers only that component's own blocks, not the MCU padding.
			// With width 40, itsMaxH 2 and H 2, bw is 5 while itsBlocksPerLine is 6.
			bw = ((itsWidth * itsCompH[c] + itsMaxH - 1) / itsMaxH + 7) / 8;
			total = bw * (((itsHeight * itsCompV[c] + itsMaxV - 1) / itsMaxV + 7) / 8);
		}
		else
			total = itsMcusX * itsMcusY;
		for(int n = 0; n < total; n++)
		{
			// Restart intervals count MCUs, or blocks in a one-component scan.
			if(itsRestartInterval > 0 && n > 0 && n % itsRestartInterval == 0)
				restart();
			if(ns == 1)
			{
				int c = comps[0];

				decodeBlock(c, itsCoefs[c], ((n / bw) * itsBlocksPerLine[c] + n % bw) * 64);
			}
			else
			{
				for(int i = 0; i < ns; i++)
				{
					int c = comps[i];

					for(int v = 0; v < itsCompV[c]; v++)
					{
						for(int h = 0; h < itsCompH[c]; h++)
						{
							int row = (n / itsMcusX) * itsCompV[c] + v;
							int col = (n % itsMcusX) * itsCompH[c] + h;

							decodeBlock(c, itsCoefs[c], (row * itsBlocksPerLine[c] + col) * 64);
						}
					}
				}
			}
			// Stops once the decoder has consumed padding bits.
			if(itsEOF && itsBitCnt < itsPadBits)
				return false;
		}
		itsBitCnt = itsPadBits = 0;
		return true;
	}

	private boolean decodeScans()
	{
		for(;;)
		{
			int m = nextMarker();

			if(m == 0xD9)
				return true;
			if(m < 0)
				return false;
			if(m == 0xDA)
			{
				if(!readScan())
					return false;
			}
			else if(!readSegment(m))
				return false;
		}
	}

	// ---- output

	/** Dequantizes and inverse transforms one block into out at ox, stride samples a row. */
	private void idct(short[] co, int off, int[] q, short[] out, int ox, int stride)
	{
		float[] tmp = itsTmp;

		// A separable transform: first along u for each row v, then along v for each column. q is
		// indexed in the same natural order as the coefficients.
		for(int v = 0; v < 8; v++)
		{
			for(int x = 0; x < 8; x++)
			{
				float s = 0;

				for(int u = 0; u < 8; u++)
					s += COS[x * 8 + u] * co[off + v * 8 + u] * q[v * 8 + u];
				tmp[v * 8 + x] = s;
			}
		}
		for(int y = 0; y < 8; y++)
		{
			for(int x = 0; x < 8; x++)
			{
				// 128 undoes the level shift, and the extra 0.5 makes the int cast round.
				float s = 128.5f;

				for(int v = 0; v < 8; v++)
					s += COS[y * 8 + v] * tmp[v * 8 + x];
				out[y * stride + ox + x] = (short)((s < 0) ? 0 : ((s > 255) ? 255 : (int)s));
			}
		}
	}

	private void output(DCTBlockFISTdecompSink sink)
	{
		boolean dcts = sink.wantsDCTs();

		if(dcts)
			sink.initDCTs(8);
		for(int c = 0; c < itsNumComps; c++)
		{
			int id = componentId(itsFormat, c);
			// With itsMaxH 2 and H 1, each sample covers 2 pixels across.
			int xsf = itsMaxH / itsCompH[c];
			int ysf = itsMaxV / itsCompV[c];
			int cw = (itsWidth * itsCompH[c] + itsMaxH - 1) / itsMaxH;
			int ch = (itsHeight * itsCompV[c] + itsMaxV - 1) / itsMaxV;
			int bw = (cw + 7) / 8;
			int bh = (ch + 7) / 8;
			int bpl = itsBlocksPerLine[c];
			JQUANT_TBL q = itsTables.quant_tbl_ptrs[itsCompTq[c]];

			if(q == null)
			{
				errorMsg("JPEG: missing quantization table");
				continue;
			}
			if(dcts)
			{
				short[] block = new short[64];

				sink.initDCTchannel(id, xsf, ysf, q.quantval);
				for(int by = 0; by < bh; by++)
				{
					for(int bx = 0; bx < bw; bx++)
					{
						System.arraycopy(itsCoefs[c], (by * bpl + bx) * 64, block, 0, 64);
						sink.blastDCTchannel(id, bx * 8 * xsf, by * 8 * ysf, block);
					}
				}
			}
			else
			{
				short[] strip = new short[bw * 64];

				for(int by = 0; by < bh; by++)
				{
					for(int bx = 0; bx < bw; bx++)
						idct(itsCoefs[c], (by * bpl + bx) * 64, q.quantval, strip, bx * 8, bw * 8);
					// dim skips the padding columns, and the last strip carries only the rows
					// still left.
					sink.blastChannel(id, 0, by * 8 * ysf, xsf, ysf, cw, Math.min(8, ch - by * 8), strip, 0, bw * 8 - cw);
				}
			}
		}
	}

	/**
	 * Decodes the scans and hands the image to the sink; false when the data is bad or ends early
	 * (what was decoded still goes to the sink).
	 */
	public boolean readData(DCTBlockFISTdecompSink sink)
	{
		// readHeader must run before decodeScans, because it positions the source after the frame.
		boolean ok = readHeader() && decodeScans();

		if(!ok)
			errorMsg(itsEOF ? "JPEG: data ends early" : "JPEG: bad data");
		// Coefficients that were decoded still go out when the data fails partway.
		if(itsCoefs != null && itsFormat >= 0)
			output(sink);
		return ok;
	}

	protected void localDestroy()
	{
		itsCoefs = null;
		itsTables = null;
		super.localDestroy();
	}
}
