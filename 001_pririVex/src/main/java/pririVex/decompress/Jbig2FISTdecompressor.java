package pririVex.decompress;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import pririVex.imaging.BitFISTraster;
import pririVex.imaging.StdBitFISTraster;

/**
 * Decodes JBIG2 data as PDF's JBIG2Decode carries it (embedded segments, with the segments of
 * JBIG2Globals before them), through the JBIG2 ImageIO reader (org.apache.pdfbox:jbig2-imageio).
 * readBitRaster gives the page with 1 bits black; read as bytes, the rows come as the filter
 * gives them, 0 bits black.
 */
public class Jbig2FISTdecompressor extends BaseFISTdecompressor
{
	private byte[] itsGlobals;
	private StdBitFISTraster itsRaster;
	private boolean itsDecoded;
	private int itsRow;
	private int itsCol;

	/** The decoded JBIG2Globals stream, or null. */
	public void setGlobals(byte[] globals)
	{
		itsGlobals = globals;
	}

	/** Decodes the first page; null when the data cannot be decoded. */
	public BitFISTraster readBitRaster()
	{
		if(itsDecoded)
			return itsRaster;
		// Decoding is tried once; after a failure every call returns null.
		itsDecoded = true;
		try
		{
			ByteArrayInputStream data = new ByteArrayInputStream(readAllCompressed());
			// The globals go before the page's segments in one stream.
			InputStream in = (itsGlobals == null) ? (InputStream)data
				: new SequenceInputStream(new ByteArrayInputStream(itsGlobals), data);
			Iterator readers = ImageIO.getImageReadersByFormatName("JBIG2");
			ImageInputStream iis;
			ImageReader reader;
			BufferedImage img;

			if(!readers.hasNext())
			{
				errorMsg("JBIG2: no JBIG2 image reader");
				return null;
			}
			reader = (ImageReader)readers.next();
			iis = ImageIO.createImageInputStream(in);
			reader.setInput(iis);
			img = reader.read(0, reader.getDefaultReadParam());
			reader.dispose();
			itsRaster = new StdBitFISTraster(img.getWidth(), img.getHeight());
			for(int y = 0; y < img.getHeight(); y++)
			{
				for(int x = 0; x < img.getWidth(); x++)
				{
					// The low byte of the RGB value is blue; below 128 counts as black.
					if((img.getRGB(x, y) & 0xFF) < 128)
						itsRaster.setBit(x, y, true);
				}
			}
		}
		catch(Exception e)
		{
			errorMsg("JBIG2: " + e);
			itsRaster = null;
		}
		return itsRaster;
	}
	protected int decodeBuffer(byte[] buf, int buf_offset, int len)
	{
		int done = 0;

		if(readBitRaster() == null)
			return 0;
		// One output byte a step, 8 pixels each; each row starts a new byte, so 10 pixels take 2
		// bytes.
		for(; done < len && itsRow < itsRaster.getHeight(); done++)
		{
			int b = 0;

			for(int i = 0; i < 8; i++, itsCol++)
			{
				// Pixels past the width pad the row as white (1 bits).
				if(itsCol >= itsRaster.getWidth() || !itsRaster.getBit(itsCol, itsRow))
					b |= 0x80 >> i;
			}
			buf[buf_offset + done] = (byte)b;
			if(itsCol >= itsRaster.getWidth())
			{
				itsCol = 0;
				itsRow++;
			}
		}
		return done;
	}

	protected void localDestroy()
	{
		itsGlobals = null;
		if(itsRaster != null)
			itsRaster.destroy();
		itsRaster = null;
		super.localDestroy();
	}
}
