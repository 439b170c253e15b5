package pririVex.decompress;

import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import pririVex.FISTarray;

/**
 * Decompresses a whole image and hands it to a block sink. This class decodes what an ImageIO
 * reader on the class path decodes, JPEG 2000 (PDF's JPXDecode) through jai-imageio's reader: a
 * sink that wantsDWTs gets the decoded image as the lowest band of a transform with no
 * decomposition levels, another one its channels. Read as bytes, the image comes row by row,
 * its components side by side, 8 bits each.
 */
public class BlockFISTdecompressor extends BaseFISTdecompressor
{
	/**
	 * -1 until readHeader sets it; later calls of readHeader report whether it is 0 or more.
	 */
	protected int itsFormat = -1;
	protected int itsWidth;
	protected int itsHeight;
	private boolean itsHeaderRead;
	private Raster itsRaster;
	private byte[] itsPixels;
	private int itsPixelPos;
	/** The sink component of component i of an image of the given format. */
	protected static int componentId(int format, int i)
	{
		// Gray and other formats map to component 0. For example, format 4, component 2 gives 32.
		switch(format)
		{
		case 1:
			return 10 + i;
		case 3:
			return 20 + i;
		case 4:
			return 30 + i;
		case 6:
			return 40 + i;
		}
		return 0;
	}

	protected static int numComponents(int format)
	{
		switch(format)
		{
		case 100:
			return 1;
		case 4:
		case 6:
			return 4;
		}
		// Every other format, RGB and YCC among them, has 3 components.
		return 3;
	}

	/** Reads the image's header: its format (100 gray, 1 RGB, 4 CMYK, -1 not decodable) and size. */
	public boolean readHeader()
	{
		if(itsHeaderRead)
			return itsFormat >= 0;
		itsHeaderRead = true;
		try
		{
			// Takes all that is left of the source at once; a second read would find it used up,
			// hence itsHeaderRead.
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(readAllCompressed()));
			Iterator readers = ImageIO.getImageReaders(in);

			if(!readers.hasNext())
			{
				errorMsg("no image reader for the data");
				return false;
			}
			ImageReader reader = (ImageReader)readers.next();
			reader.setInput(in);
			itsRaster = reader.canReadRaster() ? reader.readRaster(0, null) : reader.read(0).getRaster();
			reader.dispose();
		}
		catch(Exception e)
		{
			errorMsg("image data: " + e);
			return false;
		}
		itsWidth = itsRaster.getWidth();
		itsHeight = itsRaster.getHeight();
		switch(itsRaster.getNumBands())
		{
		// Gray with alpha (2 bands) counts as gray; numComponents(100) is 1, so only band 0 is
		// used.
		case 1:
		case 2:
			itsFormat = 100;
			break;
		case 4:
			itsFormat = 4;
			break;
		// 3 bands, and any count above 4, are taken as RGB and only the first three bands are
		// used.
		default:
			itsFormat = 1;
			break;
		}
		return true;
	}

	public int getFormat()
	{
		return itsFormat;
	}

	public int getWidth()
	{
		return itsWidth;
	}

	public int getHeight()
	{
		return itsHeight;
	}

	/** Hands the decoded image to the sink; false when it could not be decoded whole. */
	public boolean readData(DCTBlockFISTdecompSink sink)
	{
		int nc;
		int w;
		int h;
		int[] max;
		short[] row;

		if(!readHeader() || itsRaster == null)
			return false;
		nc = numComponents(itsFormat);
		w = itsWidth;
		h = itsHeight;
		max = new int[nc];
		for(int c = 0; c < nc; c++)
			max[c] = (1 << itsRaster.getSampleModel().getSampleSize(c)) - 1;
		if(sink instanceof DWTBlockFISTdecompSink && ((DWTBlockFISTdecompSink)sink).wantsDWTs())
		{
			DWTBlockFISTdecompSink dwt = (DWTBlockFISTdecompSink)sink;

			dwt.initDWTs(nc, nc);
			for(int c = 0; c < nc; c++)
			{
				FISTarray band = new FISTarray(itsRaster.getSampleModel().getSampleSize(c), w * h);
				int[] samples = itsRaster.getSamples(0, 0, w, h, c, (int[])null);

				for(int i = 0; i < samples.length; i++)
					band.set(i, samples[i]);
				dwt.initDWTchannel(c, w, h);
				dwt.initDWTtileChannel(c, c, 0);
				dwt.blastDWTband(c, 0, 0, 0, w, h, band, 1.0f, 0, max[c], 0);
			}
			return true;
		}
		row = new short[w];
		for(int y = 0; y < h; y++)
		{
			for(int c = 0; c < nc; c++)
			{
				int[] samples = itsRaster.getSamples(0, y, w, 1, c, (int[])null);

				for(int x = 0; x < w; x++)
					row[x] = (short)((max[c] == 255) ? samples[x] : (samples[x] * 255 + max[c] / 2) / max[c]);
				sink.blastChannel(componentId(itsFormat, c), 0, y, 1, 1, w, 1, row, 0, 0);
			}
		}
		return true;
	}

	/** The decoded image as bytes, YCC turned to RGB and YCCK to CMYK. */
	private boolean decodePixels()
	{
		final int nc;

		if(!readHeader())
			return false;
		nc = numComponents(itsFormat);
		// Pixel x,y component c is at (y * width + x) * nc + c.
		itsPixels = new byte[itsWidth * itsHeight * nc];
		readData(new DCTBlockFISTdecompSink() {
			public void blastChannel(int component, int x, int y, int xsf, int ysf, int w, int h, short[] data,
				int offset, int dim)
			{
				// Component ids 10..43 carry the component in their last digit; gray (0) is
				// component 0.
				int c = (component >= 10) ? component % 10 : 0;

				for(int j = 0; j < h * ysf; j++)
				{
					int yy = y + j;
					// Each source row covers ysf pixel rows; w + dim is the row stride of data.
					int i = offset + (j / ysf) * (w + dim);

					for(int k = 0; k < w * xsf && yy < itsHeight; k++)
					{
						int xx = x + k;

						if(xx < itsWidth)
							itsPixels[(yy * itsWidth + xx) * nc + c] = (byte)data[i + k / xsf];
					}
				}
			}

			public boolean wantsDCTs()
			{
				return false;
			}

			// the DCT calls come only to a sink that wantsDCTs
			public void initDCTs(int n)
			{
			}

			public void initDCTchannel(int c, int xsize, int ysize, int[] iquants)
			{
			}

			public void blastDCTchannel(int c, int x, int y, short[] data)
			{
			}
		});
		// Formats 3 and 6 are set only by JpegFISTdecompressor; this readHeader gives 100, 4 or 1.
		if(itsFormat == 3 || itsFormat == 6)
		{
			for(int i = 0; i < itsPixels.length; i += nc)
			{
				float yy = itsPixels[i] & 0xFF;
				float cb = (itsPixels[i + 1] & 0xFF) - 128;
				float cr = (itsPixels[i + 2] & 0xFF) - 128;
				int r = clamp(yy + 1.402f * cr);
				int g = clamp(yy - 0.344136f * cb - 0.714136f * cr);
				int b = clamp(yy + 1.772f * cb);

				// YCCK holds the inverted CMY as RGB
				itsPixels[i] = (byte)((itsFormat == 6) ? 255 - r : r);
				itsPixels[i + 1] = (byte)((itsFormat == 6) ? 255 - g : g);
				itsPixels[i + 2] = (byte)((itsFormat == 6) ? 255 - b : b);
			}
		}
		return true;
	}

	private static int clamp(float v)
	{
		int i = Math.round(v);

		return (i < 0) ? 0 : ((i > 255) ? 255 : i);
	}

	protected int decodeBuffer(byte[] buf, int buf_offset, int len)
	{
		int n;

		// The whole image is decoded at the first call; if it fails, 0 is returned and fill ends
		// the stream.
		if(itsPixels == null && !decodePixels())
			return 0;
		n = Math.min(len, itsPixels.length - itsPixelPos);
		System.arraycopy(itsPixels, itsPixelPos, buf, buf_offset, n);
		itsPixelPos += n;
		return n;
	}

	protected void localDestroy()
	{
		itsRaster = null;
		itsPixels = null;
		super.localDestroy();
	}
}
