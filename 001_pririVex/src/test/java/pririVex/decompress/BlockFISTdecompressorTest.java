/*
 * Checks BlockFISTdecompressor on a grayscale JPEG 2000 image made with ImageIO's jpeg2000 writer,
 * once through a wavelet sink and once byte by byte. The samples follow a fixed formula, so both
 * paths are compared exactly.
 */
package pririVex.decompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.Test;

import pririVex.FISTarray;
import pririVex.StdByteFISTreader;

/** JPEG 2000 (PDF's JPXDecode) through the ImageIO reader of jai-imageio-jpeg2000. */
public class BlockFISTdecompressorTest
{
	static final int W = 23, H = 17;

	static int sample(int x, int y)
	{
		// Masked to one byte so every sample fits the 8-bit gray raster; for example, x 22, y 16
		// gives 242 + 112 = 354, stored as 98.
		return (x * 11 + y * 7) & 0xFF;
	}

	static byte[] jp2() throws Exception
	{
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
		ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg2000").next();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream os = new MemoryCacheImageOutputStream(bo);

		for(int y = 0; y < H; y++)
			for(int x = 0; x < W; x++)
				img.getRaster().setSample(x, y, 0, sample(x, y));
		w.setOutput(os);
		// Uses the default write parameters; the exact comparisons below rely on this image
		// decoding to the same samples.
		w.write(null, new IIOImage(img, null, null), w.getDefaultWriteParam());
		os.close();
		return bo.toByteArray();
	}

	/** A wavelet sink gets the image as the lowest band of no decomposition levels. */
	@Test
	public void jpeg2000ToBandAndBytes() throws Exception
	{
		byte[] data = jp2();
		final int[] got = new int[W * H];
		BlockFISTdecompressor d = new BlockFISTdecompressor();

		d.setSource(new StdByteFISTreader(data));
		assertTrue(d.readHeader());
		assertEquals(100, d.getFormat());
		assertEquals(W, d.getWidth());
		assertEquals(H, d.getHeight());
		// Built with TestSink's DCT flag off, while wantsDWTs returns true, so the data arrives
		// through the DWT calls.
		class Sink extends JpegFISTdecompressorTest.TestSink implements DWTBlockFISTdecompSink
		{
			Sink()
			{
				super(false);
			}

			public boolean wantsDWTs()
			{
				return true;
			}

			public void initDWTs(int cmps, int chnls)
			{
				assertEquals(1, cmps);
			}

			public void initDWTchannel(int numc, int xsize, int ysize)
			{
				assertEquals(W, xsize);
			}

			public void initDWTtileChannel(int c, int cmp, int tile)
			{
			}

			public void blastDWTband(int c, int tile, int xstart, int ystart, int w, int h, FISTarray src,
				float normalize, int level, int mask, int dim)
			{
				assertEquals(0, level);
				// Level 0 means the whole image arrives as one band. Each value is scaled back by
				// normalize and truncated to int.
				for(int i = 0; i < w * h; i++)
					got[i] = (int)(src.get(i) * normalize);
			}
		}
		assertTrue(d.readData(new Sink()));
		for(int i = 0; i < W * H; i++)
			assertEquals(sample(i % W, i / W), got[i]);

		// A fresh decompressor on the same bytes, read without readHeader, yields the samples row
		// by row and then -1.
		d = new BlockFISTdecompressor();
		d.setSource(new StdByteFISTreader(data));
		for(int i = 0; i < W * H; i++)
			assertEquals(sample(i % W, i / W), d.readByte());
		assertEquals(-1, d.readByte());
	}
}
