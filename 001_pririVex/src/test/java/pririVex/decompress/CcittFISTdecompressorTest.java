/*
 * Round-trips a 203 x 37 page through CcittFISTcompressor and CcittFISTdecompressor in group 4 and
 * group 3, and also decodes strips from the JDK's TIFF writer. The page is packed from black()
 * into 32-bit words for compressBits or into bytes for compressC. decodeRuns checks every decoded
 * run against black() and counts the lines. Truncated data must end early rather than hang.
 */
package pririVex.decompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.Test;

import pririVex.StdByteFISTreader;
import pririVex.compress.CcittFISTcompressor;
import pririVex.compress.FISTcompressorSink;

public class CcittFISTdecompressorTest
{
	static final int W = 203, H = 37;

	/** A test page: bars, a diagonal, dots and a long black run. */
	static boolean black(int x, int y)
	{
		return (x > 10 && x < 40 && y > 3) || Math.abs(x - 3 * y) < 2 || ((x * 7 + y * 13) % 29 == 0)
			|| (y == 20 && x > 60) || (x >= 150 && (x / 3 + y) % 5 < 2);
	}

	static int[] bits()
	{
		// Words per line, rounded up: (203 + 31) >> 5 = 7. Pixel x sits in word x >> 5 at bit 31 -
		// (x & 31), so the leftmost pixel is the top bit.
		int li = (W + 31) >> 5;
		int[] b = new int[li * H];

		for(int y = 0; y < H; y++)
			for(int x = 0; x < W; x++)
				if(black(x, y))
					b[y * li + (x >> 5)] |= 1 << (31 - (x & 31));
		return b;
	}

	/** Encodes the page from a bit buffer, or as bytes through compressC (the savers' way). */
	static byte[] encode(int group, boolean asBytes)
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		CcittFISTcompressor c = asBytes ? new CcittFISTcompressor(group, W) : new CcittFISTcompressor(group);

		c.setSink(new FISTcompressorSink() {
			public void writeCompressedC(int v) { out.write(v); }
			public void writeCompressedBytes(byte[] b, int o, int l) { out.write(b, o, l); }
		});
		if(asBytes)
		{
			for(int y = 0; y < H; y++)
				for(int x = 0; x < W; x += 8)
				{
					int b = 0;
					for(int i = 0; i < 8; i++)
						b |= (x + i < W && black(x + i, y)) ? 0x80 >> i : 0;
					c.compressC(b);
				}
		}
		else
			c.compressBits(W, H, bits(), 0, (W + 31) >> 5);
		c.endStrip();
		return out.toByteArray();
	}

	/** Decodes to runs and checks every pixel against the page; returns the lines decoded. */
	static int decodeRuns(CcittFISTdecompressor d, byte[] data, final boolean inverted)
	{
		final int[] y = {0};

		d.setSource(new StdByteFISTreader(data));
		return d.readLines(H, new RLEBitFISTdecompSink() {
			public void blastRuns(int len, short[] runs, int offset)
			{
				int x = 0;

				// Runs alternate white then black, so odd indices are black unless inverted. The
				// list ends with -1, and the runs must add up to exactly W.
				assertEquals(-1, runs[offset + len - 1]);
				for(int i = 0; i < len - 1; i++)
					for(int k = 0; k < runs[offset + i]; k++, x++)
						assertEquals("pixel " + x + "," + y[0], black(x, y[0]) ^ inverted, (i & 1) == 1);
				assertEquals(W, x);
				y[0]++;
			}
		});
	}

	@Test
	public void group4AndGroup3RoundTrip()
	{
		byte[] g4 = encode(4, false);
		byte[] g3 = encode(3, false);

		// Both input paths must give identical group 4 output.
		assertArrayEquals(g4, encode(4, true));

		assertEquals(H, decodeRuns(new CcittFISTdecompressor(4, false, W), g4, false));
		assertEquals(H, decodeRuns(new CcittFISTdecompressor(3, false, W), g3, false));

		// as bytes, BlackIs1 as in the bit rasters
		CcittFISTdecompressor d = new CcittFISTdecompressor(4, false, W);
		// A row is (203 + 7) >> 3 = 26 bytes, with black as a set bit.
		byte[] row = new byte[(W + 7) >> 3];
		d.setSource(new StdByteFISTreader(g4));
		for(int y = 0; y < H; y++)
		{
			assertEquals(row.length, d.readBytes(row, 0, row.length));
			for(int x = 0; x < W; x++)
				assertEquals(black(x, y), (row[x >> 3] & (0x80 >> (x & 7))) != 0);
		}
		assertEquals(-1, d.readByte());
	}

	/** Another encoder's group 4 and two-dimensional group 3 data (the JDK's TIFF writer). */
	@Test
	public void decodesTiffWritersData() throws Exception
	{
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_BINARY);

		for(int y = 0; y < H; y++)
			for(int x = 0; x < W; x++)
				img.setRGB(x, y, black(x, y) ? 0 : 0xFFFFFF);
		for(String comp : new String[] {"CCITT T.6", "CCITT T.4"})
		{
			ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
			ImageWriteParam p = w.getDefaultWriteParam();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			MemoryCacheImageOutputStream os = new MemoryCacheImageOutputStream(bo);

			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionType(comp);
			w.setOutput(os);
			w.write(null, new javax.imageio.IIOImage(img, null, null), p);
			os.close();
			// The strip is tags[279] bytes starting at offset tags[273]. tags[266] == 2 sets the
			// constructor's second argument, bit 0 of tags[292] picks K 2 or 0, and tags[262] == 1
			// inverts the expected colours.
			int[] tags = tiffTags(bo.toByteArray());
			byte[] strip = new byte[tags[279]];
			System.arraycopy(bo.toByteArray(), tags[273], strip, 0, strip.length);
			CcittFISTdecompressor d = new CcittFISTdecompressor(comp.endsWith("6") ? 4 : 3, tags[266] == 2, W);
			if(comp.endsWith("4"))
				d.setK((tags[292] & 1) != 0 ? 2 : 0);
			assertEquals(comp, H, decodeRuns(d, strip, tags[262] == 1));
		}
	}

	/** Tag values of a one-strip little- or big-endian TIFF. */
	static int[] tiffTags(byte[] t)
	{
		// Byte order comes from the first byte, and the first entry table is at the offset in byte
		// 4. Type 3 values are read as unsigned 16-bit, others as 32-bit, and tags of 300 or more
		// are skipped.
		ByteBuffer b = ByteBuffer.wrap(t).order(t[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		int[] tags = new int[300];
		int ifd = b.getInt(4);

		for(int i = 0, n = b.getShort(ifd) & 0xFFFF; i < n; i++)
		{
			int e = ifd + 2 + 12 * i;
			int tag = b.getShort(e) & 0xFFFF;
			int type = b.getShort(e + 2);

			if(tag < 300)
				tags[tag] = (type == 3) ? (b.getShort(e + 8) & 0xFFFF) : b.getInt(e + 8);
		}
		return tags;
	}

	@Test(timeout = 5000)
	public void truncatedDataEndsInError()
	{
		byte[] g4 = encode(4, false);
		// Keeps half of the data. The timeout turns a decoder stuck on missing data into a
		// failure.
		byte[] cut = new byte[g4.length / 2];

		System.arraycopy(g4, 0, cut, 0, cut.length);
		int lines = decodeRunsLenient(new CcittFISTdecompressor(4, false, W), cut);
		assertTrue(lines > 0 && lines < H);
	}

	static int decodeRunsLenient(CcittFISTdecompressor d, byte[] data)
	{
		d.setSource(new StdByteFISTreader(data));
		// With a null sink, lines are decoded and counted but not checked.
		return d.readLines(H, null);
	}
}
