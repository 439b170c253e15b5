/*
 * Decodes a PCX image into a page raster. It reads the 128-byte little-endian header, checks the
 * manufacturer and version bytes, and derives the size, DPI, aspect ratio and palette. It then
 * builds a bit raster for 1 bit per pixel, an indexed raster for up to 8 bits, or an int raster
 * otherwise, and decodes raw or run-length scanlines into it. For more than 16 colors it reads a
 * trailing palette before adding the raster.
 */
package pririVex.doc.load;

import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.imaging.BaseExtFISTraster;
import pririVex.imaging.BitFISTrasterDest;
import pririVex.imaging.FISTrasterUtils;
import pririVex.imaging.IndexedFISTrasterWriter;
import pririVex.imaging.StdBitFISTraster;
import pririVex.imaging.StdIndexedFISTraster;
import pririVex.imaging.StdIntFISTraster;

public class PcxFISTdocLoader extends BaseFISTdocLoader
{
	/**
	 * Accepts at least 14 bytes whose first byte is 10 and second is 2 or 5, the same values
	 * mainDocLoad checks before reading further.
	 */
	protected boolean bufIsCompatible(byte itsBuf[],int itsOffset,int itsBufLen)
	{
		if ((itsBufLen >= 14) && (itsBuf[itsOffset] == 10) &&
			((itsBuf[itsOffset + 1] == 2) || (itsBuf[itsOffset + 1] == 5)))
		{
			return true;
		}

		return false;
	}

	protected void mainDocLoad(FISTpropsObj itsProps)
	{
		int i;
		int j;
		int k;
		int m;
		int n;
		int p;
		int q;
		int r;
		int s;
		int t;
		int u;

		// set little endian (not big endian)
		setBigEndian(false);

		// manufacturer
		if (readC() != 10)
		{
			// Returning here adds no property or raster, so a rejected stream leaves the document
			// empty.
			return;
		}
		
		// version
		switch (j=readC())
		{
			case 2:
			case 5:
				break;
			default:
				return;
		}
		
		// file format
		itsProps.addStringProp("File Format", "PCX");
		
		// get progress
		FISTprogress itsDocProgress;
		if ((itsDocProgress=getDocProgress()) != null)
		{
			itsDocProgress.start(1);
		}
		
		// encoding
		k=readC();
		
		// bits per pixel
		m=readC();
		
		// xmin, ymin, xmax, ymax
		n=readWord();
		t=readWord();
		s=readWord();
		r=readWord();
		
		// xdpi, ydpi
		p=readWord();
		q=readWord();
		
		// palette
		int[] itsPalette=new int[16];
		for (i=0;i < 16;i++)
		{
			itsPalette[i]=read24Word();
		}
		
		// reserved and # of color planes
		readC();
		i=readC();
		
		// bytes per line, palette info
		u=readWord();
		readWord();
		
		// reserved
		skipBytes(58);
		
		// set width and height
		n=(s - n) + 1;
		t=(r - t) + 1;
		if ((n <= 0) || (t <= 0))
		{
			return;
		}
		
		// set dpi
		double itsDPI=0.0;
		double itsAspectRatio=1.0;
		// DPI is the larger of the two values; p=300 and q=150 give DPI 300 and aspect 0.5, while
		// equal values or only one positive value leave the aspect at 1.0.
		if ((p > 0) || (q > 0))
		{
			boolean itsAspectOK=false;
			
			if (p > q)
			{
				itsDPI=(double)p;
				if (q > 0)
				{
					itsAspectOK=true;
				}
			}
			else 
			{
				itsDPI=(double)q;
				if ((p > 0) && (p < q))
				{
					itsAspectOK=true;
				}
			}
			
			if (itsAspectOK)
			{
				itsAspectRatio=(double)q / (double)p;
			}
		}
		
		// process bits per pixel and color planes
		int itsNumColors;
		// For example, m=1 and i=1 give 2 colors, m=8 and i=1 with version 5 give 256, and m=1
		// with i=4 give 16.
		if ((m != 8) || (i == 1))
		{
			if ((j == 3) || (j == 5) || ((m * i) == 1))
			{
				itsNumColors=(1 << (m * i));
			}
			else
			{
				itsNumColors=16;
			}
		}
		else
		{
			itsNumColors=16;
		}
		if ((m >= 8) && (i != 1))
		{
			itsNumColors=0;
		}
		int[] itsColors=null;
		if (itsNumColors > 0)
		{
			itsColors=new int[itsNumColors];
			// A 256-color array stays zero here and is filled from the trailing palette once the
			// pixel data has been read.
			if (itsNumColors <= 16)
			{
				System.arraycopy(itsPalette,0,itsColors,0,itsNumColors);
			}
		}
		
		// get page progress
		FISTprogress itsPageProgress=getPageProgress();

		// set up raster for writing
		BaseExtFISTraster itsRaster=null;
		IndexedFISTrasterWriter itsIndexedWriter=null;
		BitFISTrasterDest itsBitWriter=null;
		int itsNumBits=1;
		boolean itsBitInvert=false;
		if (m == 1)
		{
			int itsColorOff=16777215;
			int itsColorOn=0;
			if ((itsColors != null) && (itsColors.length >= 2))
			{
				itsColorOff=itsColors[0];
				itsColorOn=itsColors[1];
			}
			if (itsNumBits == 1)
			{
				int itsColorOff2=itsColorOff & 16777215;
				int itsColorOn2=itsColorOn & 16777215;
				// A black/white palette in either order is mapped to the 100-bit form with 0xff
				// off and 0 on; itsBitInvert flips the bytes when the file's off color is black.
				if (itsColorOff2 == 0)
				{
					if (itsColorOn2 == 16777215)
					{
						itsNumBits=100;
						itsColorOff=0xff;
						itsColorOn=0;
						itsBitInvert=true;
					}
				}
				else
				{
					if ((itsColorOff2 == 16777215) && (itsColorOn2 == 0))
					{
						itsNumBits=100;
						itsColorOff=0xff;
						itsColorOn=0;
					}
				}
			}
			itsRaster=(BaseExtFISTraster)(new StdBitFISTraster(itsNumBits,n,t,itsColorOff,itsColorOn,getMemPolicy())).setDPI(itsDPI).setPixelAspectRatio(itsAspectRatio);
			itsBitWriter=(BitFISTrasterDest)FISTrasterUtils.getDest(itsRaster);
		}
		else
		{
			if (m <= 8)
			{
				itsRaster=(BaseExtFISTraster)(new StdIndexedFISTraster(itsNumBits,n,t,itsColors,getMemPolicy())).setDPI(itsDPI).setPixelAspectRatio(itsAspectRatio);
				itsIndexedWriter=(IndexedFISTrasterWriter)FISTrasterUtils.getWriter(itsRaster);
			}
			else 
			{
				itsRaster=(BaseExtFISTraster)(new StdIntFISTraster(itsNumBits,n,t,getMemPolicy())).setDPI(itsDPI).setPixelAspectRatio(itsAspectRatio);
				FISTrasterUtils.getWriter(itsRaster);
			}
		}
		
		// reading data
		int[] itsBits=null;
		if (m == 1)
		{
			itsBits=new int[1];
		}
		// remaining RLE run count and current byte value
		int s2=-1;
		int s3=0;
		int s5;
		int s6;
		if (itsPageProgress != null)
		{
			itsPageProgress.start(t);
		}
		for (int y=0;y < t;y++)
		{
			// s6 counts the bytes of this scanline, across all planes, that are still unread.
			s6=u * i;
			for (int x=0;x < n;x++)
			{
				switch (m)
				{
					case 1:
					case 8:
						// In this case no byte is read, so each pixel of the row only logs an
						// error.
						if ((m == 8) && (i != 1))
						{
							addLoadError("unsupported bits per pixel="+m);
							break;
						}
						if (k == 0)
						{
							// uncompressed byte
							s5=readC();
						}
						else
						{
							if (s2 <= 0)
							{
								s3=readC();
								// With the top two bits set, the low six bits are a repeat count,
								// so 0xC3 followed by 0x41 yields 0x41 three times; any other byte
								// is a single literal, and s2 goes negative so the next pixel
								// reads again.
								if ((s3 & 192) == 192)
								{
									// process RLE
									s2=(s3 & 63);
									s3=readC();
								}
							}
							s5=s3;
							s2--;
						}
						// A negative read ends the load before the raster is added.
						if (s5 < 0)
						{
							return;
						}
						s6--;
						if (m == 8)
						{
							itsIndexedWriter.setIndex(x,y,s5);
							break;
						}
						if (itsBitInvert)
						{
							s5=(s5 ^ -1);
						}
						// The byte goes into the top 8 bits for setBits, and adding 7 plus the
						// loop step moves x across the 8 pixels it holds.
						itsBits[0]=(s5 << 24);
						itsBitWriter.setBits(x,y,8,1,itsBits,0,0,0);
						x=(x + 7);
						break;
					default:
						addLoadError("unsupported bits per pixel="+m);
						break;
				}
			}
			// skip remaining bytes of the scanline
			while (s6 > 0)
			{
				s6--;
				if (k == 0)
				{
					readC();
					continue;
				}
				if (s2 <= 0)
				{
					s3=readC();
					if ((s3 & 192) == 192)
					{
						// process RLE
						s2=(s3 & 63);
						s3=readC();
					}
				}
				s2--;
			}
			if (itsPageProgress != null)
			{
				itsPageProgress.increment();
			}
		}
		
		// read palette, red, green and blue bytes
		if (itsNumColors > 16)
		{
			// After one skipped byte, the trailing palette is read big-endian, so read24Word puts
			// red in the high byte of each entry.
			setBigEndian(true);
			readC();
			for (i=0;i < itsNumColors;i++)
			{
				itsColors[i]=read24Word();
			}
		}
		
		// add the image data to the page
		addRaster(itsRaster);
		
		// update progress
		if (itsDocProgress != null)
		{
			itsDocProgress.increment();
		}
	}
}
