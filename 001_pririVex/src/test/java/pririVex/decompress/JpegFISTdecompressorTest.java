/*
 * Checks JpegFISTdecompressor against JPEGs that ImageIO's writer makes from a 61 x 45 gradient.
 * checkClose decodes a file to bytes and compares every sample with ImageIO's own reading, within
 * a small error. Other tests cover a sampling factor of 4, a sink receiving raw DCT blocks, and
 * truncated data.
 */
package pririVex.decompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.Test;
import org.w3c.dom.Element;

import pririVex.StdByteFISTreader;

public class JpegFISTdecompressorTest
{
	static final int W = 61, H = 45;

	static byte[] jpeg(int type, boolean progressive) throws Exception
	{
		BufferedImage img = new BufferedImage(W, H, type);
		ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream os = new MemoryCacheImageOutputStream(bo);

		for(int y = 0; y < H; y++)
			for(int x = 0; x < W; x++)
				img.setRGB(x, y, ((x * 4) << 16) | ((y * 5) << 8) | (200 - x - y));
		if(progressive)
			p.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
		else
		{
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionQuality(0.9f);
		}
		w.setOutput(os);
		w.write(null, new IIOImage(img, null, null), p);
		os.close();
		return bo.toByteArray();
	}

	/** Decodes as DCTDecode's bytes and compares with the JDK's own decoding. */
	static void checkClose(byte[] data, int format, int nc) throws Exception
	{
		// ImageIO's decoding is the reference, because JPEG is lossy and exact values cannot be
		// expected.
		BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
		JpegFISTdecompressor d = new JpegFISTdecompressor();
		byte[] px = new byte[W * H * nc];
		long sum = 0;
		int max = 0;

		d.setSource(new StdByteFISTreader(data));
		assertTrue(d.readHeader());
		assertEquals(format, d.getFormat());
		assertEquals(W, d.getWidth());
		assertEquals(H, d.getHeight());
		// The whole image must come out in one readBytes call, components interleaved per pixel,
		// with nothing left over.
		assertEquals(px.length, d.readBytes(px, 0, px.length));
		assertEquals(-1, d.readByte());
		for(int y = 0; y < H; y++)
			for(int x = 0; x < W; x++)
				for(int c = 0; c < nc; c++)
				{
					// Gray samples come from the raster. For colour, c 0, 1 and 2 shift by 16, 8
					// and 0 to pick red, green and blue.
					int e = (nc == 1) ? ref.getRaster().getSample(x, y, 0) : (ref.getRGB(x, y) >> (16 - 8 * c)) & 0xFF;
					int diff = Math.abs(e - (px[(y * W + x) * nc + c] & 0xFF));
					sum += diff;
					max = Math.max(max, diff);
				}
		// No sample may differ by more than 12, and the average difference must stay within 2.
		assertTrue("max " + max, max <= 12);
		assertTrue("mean " + sum / (double)px.length, sum <= px.length * 2);
	}

	@Test
	public void baselineAndProgressiveDecodeClose() throws Exception
	{
		// RGB files must report format 3 with three components; gray files must report format 100
		// with one.
		checkClose(jpeg(BufferedImage.TYPE_INT_RGB, false), 3, 3);
		checkClose(jpeg(BufferedImage.TYPE_INT_RGB, true), 3, 3);
		checkClose(jpeg(BufferedImage.TYPE_BYTE_GRAY, false), 100, 1);
		checkClose(jpeg(BufferedImage.TYPE_BYTE_GRAY, true), 100, 1);
	}

	/** A legal sampling factor of 4: luma 4 by 1 blocks an MCU, as 4:1:1 JPEGs have it. */
	@Test
	public void samplingFactorFourDecodesClose() throws Exception
	{
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg(BufferedImage.TYPE_INT_RGB, false)));
		ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
		IIOMetadata meta = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
		Element tree = (Element)meta.getAsTree("javax_imageio_jpeg_image_1.0");
		// The first componentSpec is the luma component. Setting it to 4 by 1 makes each MCU four
		// luma blocks wide.
		Element y = (Element)tree.getElementsByTagName("componentSpec").item(0);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream os = new MemoryCacheImageOutputStream(bo);

		y.setAttribute("HsamplingFactor", "4");
		y.setAttribute("VsamplingFactor", "1");
		meta.setFromTree("javax_imageio_jpeg_image_1.0", tree);
		w.setOutput(os);
		w.write(null, new IIOImage(img, null, meta), null);
		os.close();
		checkClose(bo.toByteArray(), 3, 3);
	}

	/** A sink that wantsDCTs gets every block; each DC term gives its block's mean. */
	@Test
	public void dctSinkGetsBlocks() throws Exception
	{
		byte[] data = jpeg(BufferedImage.TYPE_BYTE_GRAY, true);
		final BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
		final int[] q = new int[1];
		final int[] blocks = new int[1];
		JpegFISTdecompressor d = new JpegFISTdecompressor();

		d.setSource(new StdByteFISTreader(data));
		d.readHeader();
		assertTrue(d.readData(new TestSink(true) {
			public void initDCTchannel(int c, int xsize, int ysize, int[] iquants)
			{
				assertEquals(0, c);
				q[0] = iquants[0];
			}

			public void blastDCTchannel(int c, int x, int y, short[] data)
			{
				long sum = 0;
				int n = 0;

				for(int j = y; j < Math.min(y + 8, H); j++)
					for(int i = x; i < Math.min(x + 8, W); i++, n++)
						sum += ref.getRaster().getSample(i, j, 0);
				if(n == 64)
					assertEquals(sum / 64.0, data[0] * q[0] / 8.0 + 128, 3);
				blocks[0]++;
			}
		}));
		// Expects one call per block, edge blocks included: 8 across times 6 down = 48.
		assertEquals(((W + 7) / 8) * ((H + 7) / 8), blocks[0]);
	}

	@Test(timeout = 5000)
	public void truncatedDataEndsInError() throws Exception
	{
		byte[] data = jpeg(BufferedImage.TYPE_INT_RGB, true);
		JpegFISTdecompressor d = new JpegFISTdecompressor();

		// Half of a progressive file keeps its header, so readHeader succeeds but readData must
		// fail within the timeout.
		d.setSource(new StdByteFISTreader(Arrays.copyOf(data, data.length / 2)));
		assertTrue(d.readHeader());
		assertFalse(d.readData(new TestSink(false)));
	}

	/**
	 * A sink that discards all data; its constructor flag is what wantsDCTs answers.
	 */
	static class TestSink implements DCTBlockFISTdecompSink
	{
		boolean itsDCTs;

		TestSink(boolean dcts)
		{
			itsDCTs = dcts;
		}

		public void blastChannel(int component, int x, int y, int xsf, int ysf, int w, int h, short[] data,
			int offset, int dim)
		{
		}

		public boolean wantsDCTs()
		{
			return itsDCTs;
		}

		public void initDCTs(int nc)
		{
			assertEquals(8, nc);
		}

		public void initDCTchannel(int c, int xsize, int ysize, int[] iquants)
		{
		}

		public void blastDCTchannel(int c, int x, int y, short[] data)
		{
		}
	}
}
