/*
 * Builds a minimal JBIG2 embedded stream by hand and checks that Jbig2FISTdecompressor returns the
 * same 40 x 10 bitmap, as a bit raster and as bytes. The page information goes in as globals, and
 * a generic region carries group 4 data from CcittFISTcompressor.
 */
package pririVex.decompress;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import pririVex.StdByteFISTreader;
import pririVex.compress.CcittFISTcompressor;
import pririVex.compress.FISTcompressorSink;
import pririVex.imaging.BitFISTraster;

/** JBIG2 through jbig2-imageio: an embedded stream with an MMR generic region, globals first. */
public class Jbig2FISTdecompressorTest
{
	static final int W = 40, H = 10;

	static boolean black(int x, int y)
	{
		return x < 5 || (x + y) % 7 == 0;
	}

	/**
	 * Writes v big-endian; write keeps only the low 8 bits of each shift.
	 */
	static void int4(ByteArrayOutputStream o, int v)
	{
		o.write(v >>> 24);
		o.write(v >>> 16);
		o.write(v >>> 8);
		o.write(v);
	}

	/** Segment header (number, type, no referred segments, page 1, length) and data. */
	static byte[] segment(int number, int type, byte[] data)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();

		int4(o, number);
		o.write(type);
		o.write(0);
		o.write(1);
		int4(o, data.length);
		o.write(data, 0, data.length);
		return o.toByteArray();
	}

	@Test
	public void decodesMmrRegionWithGlobals() throws Exception
	{
		final ByteArrayOutputStream mmr = new ByteArrayOutputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		ByteArrayOutputStream region = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Two 32-bit words per 40-pixel row, with the leftmost pixel in the top bit.
		int[] bits = new int[2 * H];
		CcittFISTcompressor c = new CcittFISTcompressor(4);

		for(int y = 0; y < H; y++)
			for(int x = 0; x < W; x++)
				if(black(x, y))
					bits[y * 2 + (x >> 5)] |= 1 << (31 - (x & 31));
		c.setSink(new FISTcompressorSink() {
			public void writeCompressedC(int v) { mmr.write(v); }
			public void writeCompressedBytes(byte[] b, int o, int l) { mmr.write(b, o, l); }
		});
		c.compressBits(W, H, bits, 0, 2);
		c.endStrip();
		// page information: size, resolution, flags, striping
		int4(page, W);
		int4(page, H);
		int4(page, 0);
		int4(page, 0);
		page.write(new byte[3]);
		// immediate generic region: region info, flags MMR
		int4(region, W);
		int4(region, H);
		int4(region, 0);
		int4(region, 0);
		region.write(0);
		region.write(1);
		region.write(mmr.toByteArray());
		data.write(segment(1, 38, region.toByteArray()));
		data.write(segment(2, 49, new byte[0]));

		Jbig2FISTdecompressor d = new Jbig2FISTdecompressor();
		// The globals, which hold the only page information, are set before any source data is
		// read.
		d.setGlobals(segment(0, 48, page.toByteArray()));
		d.setSource(new StdByteFISTreader(data.toByteArray()));
		BitFISTraster r = d.readBitRaster();
		assertEquals(W, r.getWidth());
		assertEquals(H, r.getHeight());
		for(int y = 0; y < H; y++)
			for(int x = 0; x < W; x++)
				assertEquals(x + "," + y, black(x, y), r.getBit(x, y));
		// as JBIG2Decode's bytes, 0 black
		assertEquals(0x06, d.readByte());
	}
}
