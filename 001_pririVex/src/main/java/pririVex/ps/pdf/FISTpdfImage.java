/*
 * Decodes one PDF image XObject into a raster, or into a one-bit region when it serves as a mask.
 * The constructor reads the stream dictionary and colorspace. makeRaster then opens the stream
 * through the PdfReader and chooses a decode path from the filter object it gets back. JBIG2
 * output is copied into an RLE bit raster. DCT and JPX block decompressors, and CCITT run
 * decoders, call back into this object's sink methods, which write into whichever target field
 * makeRaster or makeRegion has set for the length of that decode call. Unfiltered samples are read
 * directly. getRaster and the region getters cache their results and hand each new one to
 * reader.manage.
 */
package pririVex.ps.pdf;

import pririVex.BitsFISTreader;
import pririVex.ByteFISTreader;
import pririVex.FISTarray;
import pririVex.decompress.BlockFISTdecompressor;
import pririVex.decompress.DCTBlockFISTdecompSink;
import pririVex.decompress.DWTBlockFISTdecompSink;
import pririVex.decompress.Jbig2FISTdecompressor;
import pririVex.decompress.RLEBitFISTdecompSink;
import pririVex.decompress.RLEBitFISTdecompressor;
import pririVex.imaging.BaseDWTFISTraster;
import pririVex.imaging.BitFISTraster;
import pririVex.imaging.ByteFISTraster;
import pririVex.imaging.FISTchannelDest;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTregion;
import pririVex.imaging.StdBitFISTraster;
import pririVex.imaging.StdByteFISTraster;
import pririVex.imaging.StdDCTIntFISTraster;
import pririVex.imaging.StdDWTByteFISTraster;
import pririVex.imaging.StdDWTIntFISTraster;
import pririVex.imaging.StdFISTregion;
import pririVex.imaging.StdIndexedFISTraster;
import pririVex.imaging.StdIntFISTraster;
import pririVex.imaging.StdRLEBitFISTraster;
import pririVex.ps.CCITTFaxDecodeFISTpsFilter;
import pririVex.ps.DCTDecodeFISTpsFilter;
import pririVex.ps.JBIG2DecodeFISTpsFilter;
import pririVex.ps.JPXDecodeFISTpsFilter;
import pririVex.ps.PdfReader;

import java.util.Hashtable;

/**
 * Serves as the callback sink for three decompressor kinds at once. Every sink method checks its
 * target field and does nothing while that field is null, so callbacks that arrive outside a
 * decode call have no effect.
 */
public class FISTpdfImage
   implements RLEBitFISTdecompSink, DCTBlockFISTdecompSink, DWTBlockFISTdecompSink
{
   /**
    * Stays null when the stream has no dictionary. Width and height then stay -1, so makeRaster
    * and makeRegion return null without opening anything.
    */
   private FISTpdfStream itsStream = null;
   private int itsWidth = -1;
   private int itsHeight = -1;
   private int itsBitsPerComponent = -1;
   /**
    * Used only to decide inversion: entries are read as pairs per channel, and a pair whose first
    * value exceeds its second means that channel is inverted.
    */
   private double [] itsDecode = null;
   /**
    * Colorspace format code. The code here handles 1, 4 and 100, which makeLUT maps to 3, 4 and 1
    * function outputs.
    */
   private int itsFormat = -1;
   private int [] itsLUT = null;
   private FISTpdfFunction itsTintFunc = null;
   private boolean itsImageMask = false;
   /**
    * Mask and SMask keep the resolved dictionary values as they are. The getters accept a
    * FISTpdfImage or a FISTpdfStream and return null for anything else.
    */
   private Object itsMask = null;
   private Object itsSMask = null;

   /**
    * Target for blastRuns. It is non-null only while a CCITT readLines call is running.
    */
   private StdRLEBitFISTraster itsRLEBitRaster = null;
   /**
    * Next destination row for blastRuns. It is reset to 0 before each readLines and counts up one
    * row per callback.
    */
   private int itsRLEBitRasterY;
   private boolean itsInvertRLEBitRaster;

   /**
    * Target for blastChannel and the DCT/DWT sink methods. It is set just before
    * blkdecomp.readData and cleared right after, and the type of raster stored here decides which
    * callbacks do anything.
    */
   private FISTraster itsBlockRaster = null;
   /**
    * Byte lookup applied to rows only when the block target is a plain StdByteFISTraster.
    */
   private int [] itsBlockLUT = null;

   /**
    * Caches. itsMadeRegion holds a region decoded straight from a JBIG2 or CCITT stream;
    * itsMadeMaskRegion holds one derived from the decoded raster.
    */
   private FISTraster itsMadeRaster = null;
   private FISTregion itsMadeRegion = null;
   private FISTregion itsMadeMaskRegion = null;

   private FISTregion itsMaskRegion = null;
   private FISTregion itsSMaskRegion = null;

   public FISTpdfImage(FISTpdfStream stream, PdfReader reader)
   {
      Hashtable dict = stream.getDict();

      if ( dict==null ) return;
      itsStream = stream;
      itsWidth = reader.getInt(dict,"Width");
      itsHeight = reader.getInt(dict,"Height");
      itsBitsPerComponent = reader.getInt(dict,"BitsPerComponent");
      itsDecode = reader.getDoubleArray(dict,"Decode");
      // The colorspace is given the bit depth along with the ColorSpace entry, and supplies the
      // format, an optional LUT and an optional tint function.
      FISTpdfColorspace colorspace = FISTpdfColorspace.sNew(reader.getResolved(dict,"ColorSpace"),itsBitsPerComponent,reader);
      itsFormat = colorspace.getFormat();
      itsLUT = colorspace.getLUT();
      itsTintFunc = colorspace.getTintFunc();
      itsImageMask = reader.getBool(dict,"ImageMask");
      itsMask = reader.getResolved(dict,"Mask");
      itsSMask = reader.getResolved(dict,"SMask");
   }

   /**
    * Looks only at a two-entry Decode array. [1 0] gives true, while [0 1], a missing array or any
    * other length gives false.
    */
   private boolean invertBits()
   {
      if ( itsDecode!=null && itsDecode.length==2 && itsDecode[0]>itsDecode[1] ) return true;
      return false;
   }

   /**
    * Channel c uses Decode[2c] and Decode[2c+1]. For c=1 and Decode [0 1 1 0], it compares 1 with
    * 0 and returns true. A negative c or a too-short array gives false.
    */
   private boolean invertChannel(int c)
   {
      int i2;

      if ( c>=0 ) {
         i2 = 2*c;
         if ( itsDecode!=null && itsDecode.length>=(i2+2) && itsDecode[i2]>itsDecode[i2+1] ) return true;
      }
      return false;
   }

   /**
    * Samples a one-input function at 256 evenly spaced inputs i/255. Each output is scaled by 255,
    * rounded to nearest and packed with the first output in the highest byte; an output of 0.5
    * becomes (int)(127.5+0.5)=128. Returns null if the function is missing, invalid or not
    * one-input, if the format is not 1, 4 or 100, or if the output count does not match the
    * format.
    */
   private int [] makeLUT(FISTpdfFunction func, int format)
   {
      double [] out = null;
      int [] lut;
      int i;

      if ( func==null || !func.valid() || func.numInputs()!=1 ) return null;
      switch ( format ) {
      case 1:
         out = new double[3]; break;
      case 4:
         out = new double[4]; break;
      case 100:
         out = new double[1]; break;
      }
      if ( out==null || func.numOutputs()!=out.length ) return null;
      lut = new int[256];
      for ( i=0; i<lut.length; i++ ) {
         func.fill((double)i/255.0,out);
         switch ( format ) {
         case 1:
            lut[i] = (((int)(255.0*out[0]+0.5))<<16)|(((int)(255.0*out[1]+0.5))<<8)|((int)(255.0*out[2]+0.5));
            break;
         case 4:
            lut[i] = (((int)(255.0*out[0]+0.5))<<24)|(((int)(255.0*out[1]+0.5))<<16)|
                     (((int)(255.0*out[2]+0.5))<<8)|((int)(255.0*out[3]+0.5));
            break;
         case 100:
            lut[i] = (int)(255.0*out[0]+0.5);
            break;
         }
      }
      return lut;
   }

   /**
    * Replaces each of the first i2 bytes with the low 8 bits of its LUT entry. Any byte value past
    * the end of the LUT is left unchanged.
    */
   private void applyLUT(byte [] data, int i2, int [] lut)
   {
      int i;
      int n;

      for ( i=0; i<i2; i++ ) {
         n = (data[i]&0xFF);
         if ( n<lut.length ) data[i] = (byte)lut[n];
      }
   }

   /**
    * Returns null for non-positive dimensions or when the reader cannot open the stream. Once the
    * stream is open, it is closed before returning on every path.
    */
   protected FISTraster makeRaster(PdfReader reader)
   {
      FISTraster raster = null;
      ByteFISTreader data;
      BlockFISTdecompressor blkdecomp = null;
      boolean wavelet = false;

      if ( itsWidth<=0 || itsHeight<=0 ) return null;
      data = reader.open(itsStream);
      if ( data!=null ) {
         // DCT and JPX filters both supply a block decompressor. Only JPX sets wavelet, which
         // later selects the DWT rasters.
         if ( data instanceof DCTDecodeFISTpsFilter ) {
            blkdecomp = ((DCTDecodeFISTpsFilter)data).getBlockDecomp();
         } else if ( data instanceof JPXDecodeFISTpsFilter ) {
            blkdecomp = ((JPXDecodeFISTpsFilter)data).getBlockDecomp();
            wavelet = true;
         } else if ( data instanceof JBIG2DecodeFISTpsFilter ) {
            // copy the JBIG2 bit raster into an RLE bit raster
            Jbig2FISTdecompressor decomp = ((JBIG2DecodeFISTpsFilter)data).getJbig2Decomp();

            if ( decomp!=null ) {
               BitFISTraster srcRaster = decomp.readBitRaster();

               if ( srcRaster!=null ) {
                  int w = srcRaster.getWidth();
                  int h = srcRaster.getHeight();
                  StdRLEBitFISTraster dstRaster = new StdRLEBitFISTraster(w,h);

                  // With a [1 0] Decode, the bits are inverted as they are copied into the
                  // destination.
                  if ( invertBits() ) dstRaster.setBitDestInvert(true);
                  srcRaster.getBits(0,0,w,h,dstRaster,0,0);
                  raster = dstRaster;
               }
            }
         }

         // Also reached when a JBIG2 filter yielded no raster. The stream is then read by the
         // bits-per-component paths below.
         if ( raster==null ) {
            if ( blkdecomp!=null ) {
               int [] lut = null;
               int format;
               int w,h;

               // The header must be read first, because format and size come from the compressed
               // data, not from the dictionary.
               blkdecomp.readHeader();
               format = blkdecomp.getFormat();
               w = blkdecomp.getWidth();
               h = blkdecomp.getHeight();
               if ( w>0 && h>0 ) {
                  switch ( format ) {
                  // Single-channel decoded data. A wavelet raster drops the LUT. If the image
                  // colorspace has a different format and a LUT exists, the decoded bytes become
                  // indexes into it. Otherwise a byte raster is used, and any LUT goes into
                  // itsBlockLUT, to be applied to each row in blastChannel.
                  case 100:
                     lut = itsLUT;
                     if ( lut==null ) lut = makeLUT(itsTintFunc,itsFormat);
                     if ( wavelet ) {
                        raster = new StdDWTByteFISTraster(format,w,h);
                        lut = null;
                     } else if ( itsFormat!=format && lut!=null ) {
                        raster = new StdIndexedFISTraster(itsFormat,w,h,lut);
                        lut = null;
                     } else {
                        raster = new StdByteFISTraster(format,w,h);
                     }
                     break;
                  default:
                     if ( wavelet ) {
                        raster = new StdDWTIntFISTraster(format,w,h);
                     } else if ( (w*h)<65536 ) {
                        // small images use a plain int raster instead of a DCT raster
                        raster = new StdIntFISTraster(format,w,h);
                     } else {
                        // Reached for at least 65536 pixels; for example, 256x256 equals 65536
                        // exactly, so it is not below the limit and gets a DCT raster.
                        raster = new StdDCTIntFISTraster(format,w,h);
                     }
                     break;
                  }
                  // The sink methods find their target through these fields, so they must be set
                  // before readData. Clearing them afterwards makes any later callback a no-op.
                  itsBlockRaster = raster;
                  itsBlockLUT = lut;
                  blkdecomp.readData(this);
                  itsBlockRaster = null;
                  itsBlockLUT = null;
               }
            } else if ( itsBitsPerComponent==1 ) {
               RLEBitFISTdecompressor rledecomp = null;
               StdRLEBitFISTraster bits;
               StdBitFISTraster bitraw;
               boolean invbits;
               int [] bytes;
               int i,j,n,b,j2;
               int w,h;

               // Inversion starts from Decode, and CCITT BlackIs1 then flips it once more.
               invbits = invertBits();
               if ( data instanceof CCITTFaxDecodeFISTpsFilter ) {
                  rledecomp = ((CCITTFaxDecodeFISTpsFilter)data).getRLEBitDecomp();
                  if ( ((CCITTFaxDecodeFISTpsFilter)data).getBlackIs1() ) invbits = !invbits;
               }
               if ( rledecomp!=null ) {
                  // CCITT rows arrive through blastRuns, written from row 0 downward, for
                  // itsHeight rows.
                  bits = new StdRLEBitFISTraster(itsWidth,itsHeight);
                  itsRLEBitRaster = bits;
                  itsRLEBitRasterY = 0;
                  itsInvertRLEBitRaster = invbits;
                  rledecomp.readLines(itsHeight,this);
                  itsRLEBitRaster = null;
                  raster = bits;
               } else {
                  // Uncompressed 1-bit data. Each row is read as whole bytes and packed four to a
                  // 32-bit word, first byte in the top 8 bits. Unless invbits is set, the word is
                  // complemented before it is stored.
                  bitraw = new StdBitFISTraster(itsWidth,itsHeight);
                  w = itsWidth;
                  h = itsHeight;
                  // Words per row, rounded up. A 20-pixel row needs (20+31)>>5 = 1 word.
                  bytes = new int[(w+31)>>5];
                  for ( i=0; i<h; i++ ) {
                     j2 = 0;
                     b = 0;
                     n = 24;
                     for ( j=0; j<w; j +=8 ) {
                        b |= data.readByte()<<n;
                        n -= 8;
                        if ( n<0 ) {
                           bytes[j2++] = invbits ? b : ~b;
                           b = 0;
                           n = 24;
                        }
                     }
                     // Stores a partial last word. With w=20, three bytes land at shifts 24, 16
                     // and 8, n ends at 0 without going negative, and this line writes the single
                     // word.
                     if ( n!=24 ) bytes[j2++] = invbits ? b : ~b;
                     bitraw.setBits(0,i,w,1,bytes,0,0,j2);
                  }
                  raster = bitraw;
               }
            } else {
               BitsFISTreader brdr = null;
               int[] lut;
               int [] pixels;
               byte [] bytes;
               int i,j,n;
               int w,h;

               // Below 8 bits, samples are read through a bit reader; otherwise one byte is read
               // per sample.
               if ( itsBitsPerComponent<8 ) brdr = new BitsFISTreader(data);
               w = itsWidth;
               h = itsHeight;
               switch ( itsFormat ) {
               case 1:
               case 4:
                  lut = itsLUT;
                  if ( lut==null ) lut = makeLUT(itsTintFunc,itsFormat);
                  // With a LUT, each pixel is one sample used as an index, so an indexed raster is
                  // built.
                  if ( lut!=null ) {
                     StdIndexedFISTraster indexed = new StdIndexedFISTraster(itsFormat,w,h,lut);

                     bytes = new byte[w];
                     for ( i=0; i<h; i++ ) {
                        if ( brdr!=null ) {
                           for ( j=0; j<w; j++ ) bytes[j] = (byte)brdr.readBits(itsBitsPerComponent);
                           brdr.clearPending();
                        } else {
                           for ( j=0; j<w; j++ ) bytes[j] = (byte)data.readByte();
                        }
                        indexed.setIndexes(0,i,w,1,bytes,0,0);
                     }
                     raster = indexed;
                  } else {
                     // Without a LUT, a pixel takes 3 bytes for format 1 and 4 bytes for format 4,
                     // packed first byte highest.
                     StdIntFISTraster ints = new StdIntFISTraster(itsFormat,w,h);

                     pixels = new int[w];
                     for ( i=0; i<h; i++ ) {
                        switch ( itsFormat ) {
                        case 1:
                           for ( j=0; j<w; j++ ) pixels[j] = (data.readByte()<<16)|(data.readByte()<<8)|
                                                              data.readByte();
                           break;
                        case 4:
                           for ( j=0; j<w; j++ ) pixels[j] = (data.readByte()<<24)|(data.readByte()<<16)|
                                                              (data.readByte()<<8)|data.readByte();
                           break;
                        }
                        ints.setPixels(0,i,w,1,pixels,0,0);
                     }
                     raster = ints;
                  }
                  break;
               case 100:
                  StdByteFISTraster bytex = new StdByteFISTraster(itsFormat,w,h);

                  bytes = new byte[w];
                  if ( brdr!=null ) {
                     // Scales samples to 0..255 when no LUT entry applies. For 4 bits the range is
                     // 15, so sample 7 becomes 7*255/15 = 119.
                     int range = (1<<itsBitsPerComponent)-1;

                     for ( i=0; i<h; i++ ) {
                        for ( j=0; j<w; j++ ) {
                           n = brdr.readBits(itsBitsPerComponent);
                           if ( itsLUT!=null && n>=0 && n<itsLUT.length ) {
                              n = itsLUT[n];
                           } else {
                              n = (n*255)/range;
                           }
                           bytes[j] = (byte)n;
                        }
                        bytex.setPixels(0,i,w,1,bytes,0,0);
                        brdr.clearPending();
                     }
                  } else {
                     for ( i=0; i<h; i++ ) {
                        for ( j=0; j<w; j++ ) {
                           n = data.readByte();
                           // 8-bit samples go through itsLUT when they index into it. Otherwise
                           // they are stored as read.
                           if ( itsLUT!=null && n>=0 && n<itsLUT.length ) n = itsLUT[n];
                           bytes[j] = (byte)n;
                        }
                        bytex.setPixels(0,i,w,1,bytes,0,0);
                     }
                  }
                  raster = bytex;
                  break;
               }
            }
         }
         reader.close(data);
      }
      return raster;
   }

   /**
    * Produces a region only for JBIG2 or CCITT streams and returns null for every other filter,
    * which makes getImageMaskRegion fall back to the raster. defMask flips which bit value counts
    * as inside the region.
    */
   protected FISTregion makeRegion(PdfReader reader, boolean defMask)
   {
      StdFISTregion stdrgn = null;
      ByteFISTreader data;

      if ( itsWidth<=0 || itsHeight<=0 ) return null;
      data = reader.open(itsStream);
      if ( data!=null ) {
         if ( data instanceof JBIG2DecodeFISTpsFilter ) {
            Jbig2FISTdecompressor decomp = ((JBIG2DecodeFISTpsFilter)data).getJbig2Decomp();

            if ( decomp!=null ) {
               BitFISTraster srcRaster = decomp.readBitRaster();

               if ( srcRaster!=null ) stdrgn = StdFISTregion.sNew(srcRaster,!defMask);
            }
         } else if ( data instanceof CCITTFaxDecodeFISTpsFilter ) {
            RLEBitFISTdecompressor decomp = ((CCITTFaxDecodeFISTpsFilter)data).getRLEBitDecomp();
            StdRLEBitFISTraster dstRaster;

            if ( decomp!=null ) {
               dstRaster = new StdRLEBitFISTraster(itsWidth,itsHeight);
               itsRLEBitRaster = dstRaster;
               itsRLEBitRasterY = 0;
               // BlackIs1 swaps the sense of the bits
               if ( ((CCITTFaxDecodeFISTpsFilter)data).getBlackIs1() ) {
                  // The combined sense reaches blastRuns negated. For example, defMask true with
                  // BlackIs1 false stores false here, so setLineRuns receives true.
                  itsInvertRLEBitRaster = defMask;
               } else {
                  itsInvertRLEBitRaster = !defMask;
               }
               decomp.readLines(itsHeight,this);
               itsRLEBitRaster = null;
               // Inversion was already applied while the runs were written, so no further
               // inversion is requested here.
               stdrgn = StdFISTregion.sNew(dstRaster,false);
            }
         }
         reader.close(data);
      }
      return stdrgn;
   }

   /**
    * Builds the raster at most once. A null result is not cached, so a failed build is tried again
    * on the next call.
    */
   public FISTraster getRaster(PdfReader reader)
   {
      if ( itsMadeRaster==null ) {
         itsMadeRaster = makeRaster(reader);
         if ( itsMadeRaster!=null ) reader.manage(itsMadeRaster);
      }
      return itsMadeRaster;
   }

   /**
    * Tries a region decoded straight from the stream first, then falls back to converting the full
    * raster. Any other raster type gives null.
    */
   public FISTregion getImageMaskRegion(PdfReader reader)
   {
      FISTraster raster;

      if ( itsMadeRegion!=null ) return itsMadeRegion;
      if ( itsMadeMaskRegion!=null ) return itsMadeMaskRegion;
      itsMadeRegion = makeRegion(reader,true);
      if ( itsMadeRegion!=null ) {
         reader.manage(itsMadeRegion);
         return itsMadeRegion;
      }
      raster = getRaster(reader);
      if ( raster instanceof BitFISTraster ) {
         itsMadeMaskRegion = StdFISTregion.sNew((BitFISTraster)raster,false);
         if ( itsMadeMaskRegion!=null ) reader.manage(itsMadeMaskRegion);
      } else if ( raster instanceof ByteFISTraster ) {
         StdBitFISTraster mbits = new StdBitFISTraster(itsWidth,itsHeight);
         int x,y;

         for ( y=0; y<itsHeight; y++ ) {
            for ( x=0; x<itsWidth; x++ ) {
               // Thresholds byte pixels at 128: a value of 128 sets the bit, and 127 clears it.
               mbits.setBit(x,y,((ByteFISTraster)raster).getPixel(x,y)>=128);
            }
         }
         itsMadeMaskRegion = StdFISTregion.sNew(mbits,false);
         if ( itsMadeMaskRegion!=null ) reader.manage(itsMadeMaskRegion);
         mbits.destroy();
      }
      return itsMadeMaskRegion;
   }

   public boolean getImageMask()
   {
      return itsImageMask;
   }

   /**
    * Resolves the Mask entry into an image and uses that image's mask region. The result is cached
    * only once it is non-null.
    */
   public FISTregion getMaskRegion(PdfReader reader)
   {
      FISTpdfImage image;

      if ( itsMaskRegion==null && itsMask!=null ) {
         image = null;
         if ( itsMask instanceof FISTpdfImage ) {
            image = (FISTpdfImage)itsMask;
         } else if ( itsMask instanceof FISTpdfStream ) {
            image = new FISTpdfImage((FISTpdfStream)itsMask,reader);
         }
         if ( image!=null ) itsMaskRegion = image.getImageMaskRegion(reader);
      }
      return itsMaskRegion;
   }

   /**
    * The SMask is handled exactly like Mask. A byte-valued SMask therefore becomes a one-bit
    * region thresholded at 128, not a graded alpha.
    */
   public FISTregion getSMaskRegion(PdfReader reader)
   {
      FISTpdfImage image;

      if ( itsSMaskRegion==null && itsSMask!=null ) {
         image = null;
         if ( itsSMask instanceof FISTpdfImage ) {
            image = (FISTpdfImage)itsSMask;
         } else if ( itsSMask instanceof FISTpdfStream ) {
            image = new FISTpdfImage((FISTpdfStream)itsSMask,reader);
         }
         if ( image!=null ) itsSMaskRegion = image.getImageMaskRegion(reader);
      }
      return itsSMaskRegion;
   }

   /**
    * Rows are written in callback order through the internal counter. The decoder's y goes to
    * setLineRuns as a separate argument.
    */
   public void blastRuns(int y, short [] runs, int n)
   {
      if ( itsRLEBitRaster!=null ) {
         itsRLEBitRaster.setLineRuns(itsRLEBitRasterY,runs,n,y,!itsInvertRLEBitRaster);
         itsRLEBitRasterY++;
      }
   }

   /**
    * Maps decoder component codes to channel indexes for formats 4 and 6 only, so that Decode
    * inversion can be looked up. Any other format leaves c at -1 and never inverts.
    */
   public void blastChannel(int component, int x, int y, int xsf, int ysf, int w, int h, short [] data, int offset, int dim)
   {
      int c;

      if ( itsBlockRaster instanceof FISTchannelDest ) {
         short [] pixels;
         boolean invert;
         int shift;
         int i,j,k;

         c = -1;
         switch ( itsBlockRaster.getFormat() ) {
         case 4:
            switch ( component ) {
            case 30: c = 0; break;
            case 31: c = 1; break;
            case 32: c = 2; break;
            case 33: c = 3; break;
            }
            break;
         case 6:
            switch ( component ) {
            case 40: c = 0; break;
            case 41: c = 1; break;
            case 42: c = 2; break;
            case 43: c = 3; break;
            }
            break;
         }
         invert = invertChannel(c);
         shift = FISTimagingUtils.getChannelShift(component);
         // Fast path: with no subsampling and no inversion, the whole block is handed over in one
         // call.
         if ( xsf==1 && ysf==1 && !invert ) {
            ((FISTchannelDest)itsBlockRaster).setChannel(x,y,w,h,8,shift,data,offset,dim);
         } else {
            // expand each sample by the x and y subsampling factors, one output row at a time
            pixels = new short[w*xsf];
            // i walks the source samples. Within an output row it moves on after every xsf
            // outputs, so with w=2 and xsf=2 the row reads data[i], data[i], data[i+1], data[i+1].
            // After the row it steps back by w to repeat the same source row until ysf output rows
            // are done, and then adds dim.
            for ( i=offset,j=0; j<(h*ysf); j++ ) {
               for ( k=0; k<(w*xsf); k++ ) {
                  if ( invert ) {
                     // Inverts 8-bit samples, so 200 becomes 55.
                     pixels[k] = (short)(255-data[i]);
                  } else {
                     pixels[k] = data[i];
                  }
                  if ( ((k+1)%xsf)==0 ) i++;
               }
               if ( (k%xsf)!=0 ) i++;
               ((FISTchannelDest)itsBlockRaster).setChannel(x,y+j,w*xsf,1,8,shift,pixels,0,0);
               if ( ((j+1)%ysf)!=0 ) i -= w; else i += dim;
            }
         }
      } else if ( itsBlockRaster instanceof StdByteFISTraster || itsBlockRaster instanceof StdIndexedFISTraster ) {
         int i,j,k;
         byte [] bytes;

         bytes = new byte[w*xsf];
         for ( i=offset,j=0; j<(h*ysf); j++ ) {
            for ( k=0; k<(w*xsf); k++ ) {
               bytes[k] = (byte)data[i];
               if ( ((k+1)%xsf)==0 ) i++;
            }
            if ( (k%xsf)!=0 ) i++;
            if ( itsBlockRaster instanceof StdIndexedFISTraster ) {
               ((StdIndexedFISTraster)itsBlockRaster).setIndexes(x,y+j,w*xsf,1,bytes,0,0);
            } else {
               if ( itsBlockLUT!=null ) applyLUT(bytes,w*xsf,itsBlockLUT);
               ((StdByteFISTraster)itsBlockRaster).setPixels(x,y+j,w*xsf,1,bytes,0,0);
            }
            if ( ((j+1)%ysf)!=0 ) i -= w; else i += dim;
         }
      }
   }

   /**
    * True only while the target is a DCT int raster, which the non-wavelet path picks for
    * multi-channel images of at least 65536 pixels.
    */
   public boolean wantsDCTs()
   {
      return itsBlockRaster instanceof StdDCTIntFISTraster;
   }

   public void initDCTs(int nc)
   {
      if ( itsBlockRaster instanceof StdDCTIntFISTraster ) ((StdDCTIntFISTraster)itsBlockRaster).setDCTsize(nc);
   }

   public void initDCTchannel(int c, int xsize, int ysize, int [] iquants)
   {
      boolean invert;

      if ( itsBlockRaster instanceof StdDCTIntFISTraster ) {
         invert = invertChannel(((StdDCTIntFISTraster)itsBlockRaster).getNumChannels());
         ((StdDCTIntFISTraster)itsBlockRaster).createChannel(c,invert,xsize,ysize,iquants);
      }
   }

   public void blastDCTchannel(int c, int oy, int ox, short [] data)
   {
      if ( itsBlockRaster instanceof StdDCTIntFISTraster ) ((StdDCTIntFISTraster)itsBlockRaster).setChannelBlock(c,oy,ox,data);
   }

   /**
    * True only for the DWT rasters, which the JPX path alone creates.
    */
   public boolean wantsDWTs()
   {
      return itsBlockRaster instanceof BaseDWTFISTraster;
   }

   /**
    * This and the following DWT callbacks pass their arguments unchanged to the DWT raster, and
    * are ignored when no DWT target is set.
    */
   public void initDWTs(int cmps, int chnls)
   {
      if ( itsBlockRaster instanceof BaseDWTFISTraster ) ((BaseDWTFISTraster)itsBlockRaster).setTileDims(cmps,chnls);
   }

   public void initDWTchannel(int numc, int xsize, int ysize)
   {
      if ( itsBlockRaster instanceof BaseDWTFISTraster ) ((BaseDWTFISTraster)itsBlockRaster).createChannel(numc,xsize,ysize);
   }

   public void initDWTtileChannel(int c, int cmp, int tile)
   {
      if ( itsBlockRaster instanceof BaseDWTFISTraster ) ((BaseDWTFISTraster)itsBlockRaster).setTileChannelTransformation(c,cmp,tile);
   }

   public void blastDWTband(int c, int tile, int xstart, int ystart, int w, int h, FISTarray src, float normalize, int level,
                            int mask, int dim)
   {
      if ( itsBlockRaster instanceof BaseDWTFISTraster ) ((BaseDWTFISTraster)itsBlockRaster).setBand(c,tile,xstart,ystart,w,h,
                                                                                                       src,normalize,level,
                                                                                                       mask,dim);
   }
}
