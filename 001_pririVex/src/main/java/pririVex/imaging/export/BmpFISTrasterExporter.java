/*
 * Writes a raster as an uncompressed BMP. The output is a 14-byte file header, a 40-byte info
 * header, an optional palette, and then rows, each padded to a multiple of four bytes and written
 * last row first. Int and short rasters become 24-bit pixels, byte rasters 8-bit and bit rasters
 * 1-bit. Format 100 adds a palette: a 256-entry gray ramp, or two entries for bit rasters.
 * exportRaster pulls rows strip by strip between startStrip and finishStrip. For bit rasters it
 * passes itself to getBits, and setBits packs each row into the line buffer that exportRaster
 * parks in the two fields for the length of that call.
 */
package pririVex.imaging.export;

import pririVex.FISTprogress;
import pririVex.imaging.BitFISTraster;
import pririVex.imaging.BitFISTrasterDest;
import pririVex.imaging.ByteFISTraster;
import pririVex.imaging.FISTraster;
import pririVex.imaging.IntFISTraster;
import pririVex.imaging.ShortFISTraster;

public class BmpFISTrasterExporter extends BaseFISTrasterExporter implements BitFISTrasterDest {
    public BmpFISTrasterExporter() {
        super("bmp", "Image/bmp", false);
        // With little-endian output, writeWord and writeDWord emit the low byte first, as every
        // BMP header field needs; the 0x4d42 below therefore comes out as the bytes 'B' then 'M'.
        setBigEndian(false);
    }

    /**
     * Returns true only when an int, short, byte or bit raster exposes its backing array; a raster
     * of any other type returns true here.
     */
    protected boolean canExportDirect(FISTraster ras) {
        if (ras instanceof IntFISTraster) {
            return ((IntFISTraster)ras).getIntBuffer() != null;
        } else if (ras instanceof ShortFISTraster) {
            return ((ShortFISTraster)ras).getShortBuffer() != null;
        } else if (ras instanceof ByteFISTraster) {
            return ((ByteFISTraster)ras).getByteBuffer() != null;
        } else if (ras instanceof BitFISTraster) {
            return ((BitFISTraster)ras).getBitBuffer() != null;
        } else {
            return true;
        }
    }

    /**
     * Formats 1, 50 and 100 pass through unchanged; any other format is mapped to 1.
     */
    protected int exportFormat(int fistRasterFormat) {
        switch (fistRasterFormat) {
        case 1:
        case 50:
        case 100:
            return fistRasterFormat;
        default:
            return 1;
        }
    }

    /**
     * Returns false when startStrip gives no raster or the raster type or format is unknown, and
     * true once readyStrip reports no more rows.
     */
    protected boolean exportRaster(FISTraster origRas, Object rasterData) {
        FISTprogress pageProgress = getPageProgress();
        int fullWidth = origRas.getWidth();
        int fullHeight = origRas.getHeight();

        FISTraster ras = startStrip(origRas, rasterData);
        if (ras == null) return false;

        int rasWidth = ras.getWidth();

        int[] intBuffer = null;
        short[] shortBuffer = null;
        byte[] byteBuffer = null;

        // A row's stride in the backing array is rasWidth plus this line increment; bit rasters
        // leave offset and increment at zero because their rows arrive through getBits instead.
        int bitDirectBufInc = 0;
        int bitDirectBufOffset = 0;
        int bitDirectNumBits = -1;
        if (ras instanceof IntFISTraster) {
            intBuffer =
                ((IntFISTraster)ras).getIntBuffer();
            bitDirectBufOffset =
                ((IntFISTraster)ras).getIntBufferOffset();
            bitDirectBufInc =
                ((IntFISTraster)ras).getIntBufferLineIncr();
            bitDirectNumBits = 24;
        } else if (ras instanceof ShortFISTraster) {
            shortBuffer = ((ShortFISTraster)ras).getShortBuffer();
            bitDirectBufOffset =
                ((ShortFISTraster)ras).getShortBufferOffset();
            bitDirectBufInc =
                ((ShortFISTraster)ras).getShortBufferLineIncr();
            bitDirectNumBits = 24;
        } else if (ras instanceof ByteFISTraster) {
            byteBuffer = ((ByteFISTraster)ras).getByteBuffer();
            bitDirectBufOffset =
                ((ByteFISTraster)ras).getByteBufferOffset();
            bitDirectBufInc =
                ((ByteFISTraster)ras).getByteBufferLineIncr();
            bitDirectNumBits = 8;
        } else if (ras instanceof BitFISTraster) {
            bitDirectNumBits = 1;
        } else {
            errorMsg("unknown raster type");
            finishStrip();
            return false;
        }

        int[] bmpPalette = null;
        switch (ras.getFormat()) {
        case 1:
        case 50:
            break;
        case 100:
            // Index 0 is white and index 1 is black, so each set bit in a bit raster is drawn
            // black.
            if (bitDirectNumBits == 1) {
                bmpPalette = new int[2];
                bmpPalette[0] = 0x00ffffff;
                bmpPalette[1] = 0x00000000;
            } else {
                // Each entry repeats i in all three channels, so pixel value i shows as gray level
                // i; for example, entry 128 is 0x808080.
                bmpPalette = new int[0x100];
                for (int i = 0; i < bmpPalette.length; i++) {
                    bmpPalette[i] = (i << 16) | (i << 8) | i;
                }
            }
            break;
        default:
            errorMsg("unknown format");
            return false;
        }

        int bmpNumColors = 0;
        if (bmpPalette != null) bmpNumColors = bmpPalette.length;

        // Size of the info header; it also fixes how many zero bytes close that header below.
        int bmpHeaderSize = 40;

        int xPixPerMeter = 0;
        int yPixPerMeter = 0;
        double rasDPI = ras.getDPI();
        if (rasDPI > 0) {
            // Example: 300 DPI gives 300 / 0.0254 = 11811.02, rounded to 11811 pixels per metre.
            double pixPerMeter = rasDPI / 2.54e-2;
            int pixPerMeter_1 = (int)(pixPerMeter + 0.5);
            double rasPixelAspectRatio =
                ras.getPixelAspectRatio();
            // An aspect ratio of zero or less, or exactly 1, keeps both axes equal. Below 1, the y
            // density is scaled down: at ratio 0.5, y becomes 5906 for 300 DPI. Above 1, the x
            // density is divided instead.
            if ((rasPixelAspectRatio <= 0.0) ||
                (rasPixelAspectRatio == 1.0)) {
                xPixPerMeter = pixPerMeter_1;
                yPixPerMeter = pixPerMeter_1;
            } else if (rasPixelAspectRatio < 1.0) {
                xPixPerMeter = pixPerMeter_1;
                yPixPerMeter =
                    (int)((pixPerMeter * rasPixelAspectRatio) + 0.5);
            } else {
                xPixPerMeter =
                    (int)((pixPerMeter / rasPixelAspectRatio) + 0.5);
                yPixPerMeter = pixPerMeter_1;
            }
        }

        // BMP rows are stored bottom-up
        reverseStrips();

        writeWord(0x4d42); // 'BM'
        // File size (readers check the pixel data against it), then the zero reserved fields.
        writeDWord(14 + bmpHeaderSize + (4 * bmpNumColors) +
                   (((((fullWidth * bitDirectNumBits) + 7) / 8) + 3) & ~3) * fullHeight);
        // Example: a 5x2 24-bit image has 15-byte rows padded to 16, so the size written above is
        // 14 + 40 + 0 + 16 * 2 = 86. This loop writes the four zero reserved bytes.
        for (int i = 0; i < 4; i++) {
            writeC(0);
        }
        // Offset of the pixel data, which sits right after the headers and palette; with the
        // 256-entry gray palette this is 14 + 40 + 1024 = 1078.
        writeDWord(14 + bmpHeaderSize + (4 * bmpNumColors));
        writeDWord(bmpHeaderSize);
        writeDWord(fullWidth);
        writeDWord(fullHeight);
        // One plane, followed by the bits per pixel chosen earlier (24, 8 or 1).
        writeWord(1);
        writeWord(bitDirectNumBits);
        writeDWord(0); // no compression
        // Image size of zero, which BMP permits for uncompressed data.
        writeDWord(0);
        writeDWord(xPixPerMeter);
        writeDWord(yPixPerMeter);
        // Colours used equals the palette length, so it is 0 for 24-bit output.
        writeDWord(bmpNumColors);
        // The fields written since the header size add up to 36 of the 40 bytes, so this writes 4
        // zero bytes for the important-colours field.
        for (int i = 0; i < bmpHeaderSize-36; i++) {
            writeC(0);
        }

        // Each palette entry goes out as blue, green, red and then a zero byte.
        if (bmpPalette != null) {
            for (int destI = 0; destI < bmpPalette.length; destI++) {
                int palColor = bmpPalette[destI];
                writeC(palColor & 0x0ff);
                writeC((palColor >> 8) & 0x0ff);
                writeC((palColor >> 16) & 0x0ff);
                writeC(0);
            }
        }

        // miniBuff holds one output row: 3 bytes per pixel for 24-bit output and 1 byte per pixel
        // otherwise. fullWidth bytes also cover a packed 1-bit row, which needs only about
        // fullWidth / 8 bytes.
        int miniBuffInc = 1;
        if (intBuffer != null) {
            miniBuffInc = 3;
        } else if (shortBuffer != null) {
            miniBuffInc = 3;
        }
        byte[] miniBuff = new byte[(miniBuffInc * fullWidth)];
        // Example: width 5 at 24 bits gives 15 bytes, so 1 pad byte; width 10 at 1 bit gives 2
        // bytes, so 2 pad bytes; an exact multiple of 4 gives 0.
        int trailingPadding = ((fullWidth * bitDirectNumBits) + 7) / 8;
        trailingPadding = trailingPadding % 4;
        if (trailingPadding > 0) trailingPadding = 4 - trailingPadding;

        // Progress is counted in strips: started with the strip count and incremented once per
        // strip.
        if (pageProgress != null) pageProgress.start(getNumStrips());

        do {
            // stripI is used as the row index of the strip's first row when the source position is
            // computed.
            int stripI = getStripI();
            int numRows = readyStrip();
            if (numRows <= 0) {
                break;
            }

            // start at the last row of the strip and walk upwards
            int srcI = (bitDirectBufOffset +
                        ((stripI + numRows - 1) *
                         (rasWidth + bitDirectBufInc)));
            // Example: offset 0, width 100, increment 4, stripI 32 and 16 rows give a start of (32
            // + 15) * 104 = 4888, the first pixel of the strip's last row.
            for (int i = 0; i < numRows; i++) {
                int destI = 0;

                // The pixel's low byte is written first, so it lands in BMP's blue slot, followed
                // by the middle byte and then the high byte.
                if (intBuffer != null) {
                    for (int i2 = srcI + fullWidth; srcI < i2; srcI++) {
                        int pixelI = intBuffer[srcI];
                        miniBuff[destI++] = (byte)(pixelI & 0x0ff);
                        miniBuff[destI++] =
                            (byte)((pixelI >> 8) & 0x0ff);
                        miniBuff[destI++] =
                            (byte)((pixelI >> 16) & 0x0ff);
                    }
                    // The inner loop advanced srcI by fullWidth; going back by that and one line
                    // moves it to the start of the row above.
                    srcI -= fullWidth + rasWidth + bitDirectBufInc;
                } else if (shortBuffer != null) {
                    // Three 5-bit fields are taken lowest first and each is moved to the top of a
                    // byte with the low three bits zero; a field value of 31 becomes 0xf8.
                    for (int i2 = srcI + fullWidth; srcI < i2; srcI++) {
                        int pixelI = shortBuffer[srcI];
                        miniBuff[destI++] =
                            (byte)((pixelI << 3) & 0x0f8);
                        miniBuff[destI++] =
                            (byte)((pixelI >> 2) & 0x0f8);
                        miniBuff[destI++] =
                            (byte)((pixelI >> 7) & 0x0f8);
                    }
                    srcI -= fullWidth + rasWidth + bitDirectBufInc;
                } else if (byteBuffer != null) {
                    // Byte rasters copy each value as one 8-bit sample, which indexes the palette
                    // when one is present.
                    for (int i2 = srcI + fullWidth; srcI < i2; srcI++) {
                        int pixelI = byteBuffer[srcI];
                        pixelI = 0x0ff & pixelI;
                        miniBuff[destI++] = (byte)pixelI;
                    }
                    srcI -= fullWidth + rasWidth + bitDirectBufInc;
                } else if (bitDirectNumBits == 1) {
                    // The row buffer and start offset are exposed to setBits, which getBits calls
                    // back on this object. The row index counts down from the strip's last row to
                    // match the bottom-up order.
                    itsBitDestLineBytes = miniBuff;
                    itsBitDestLineOffs = destI;
                    ((BitFISTraster)ras).getBits(0, stripI + numRows -
                                            1 - i,
                            fullWidth, 1,
                            this,
                            0, 0);
                    // Clearing the buffer makes any later setBits call write nothing; destI takes
                    // the byte count that setBits advanced to.
                    itsBitDestLineBytes = null;
                    destI = itsBitDestLineOffs;
                }
                // Only destI bytes of miniBuff are written, followed by the zero padding that
                // brings the row to a multiple of four bytes.
                writeBytes(miniBuff, 0, destI); // +trailing padding
                for (int j = 0; j < trailingPadding; j++) {
                    writeC(0);
                }
            }
            if (pageProgress != null) pageProgress.increment();
        } while (true);

        finishStrip();
        return true;
    }

    /**
     * Copies the packed source words into the parked line buffer, most significant byte first. It
     * reads only the width, the source buffer and the source offset. Example: width 20 uses one
     * word and writes 3 bytes, because 20 exceeds 8 and 16 but not 24.
     */
    public void setBits(int bitDestX, int bitDestY,
                        int bitDestWidth, int bitDestStep,
                        int[] bitSourceBuffer,
                        int bitSourceOffset, int bitSourceIncr,
                        int bitSetId) {
        byte[] _destBuffer = itsBitDestLineBytes;
        int _destOffset = itsBitDestLineOffs;
        if (_destBuffer != null) {
            for (; bitDestWidth >= 32; bitDestWidth -= 32) {
                int int_bits = bitSourceBuffer[bitSourceOffset++];
                _destBuffer[_destOffset++] =
                    (byte)((int_bits >> 24) & 0x0ff);
                _destBuffer[_destOffset++] =
                    (byte)((int_bits >> 16) & 0x0ff);
                _destBuffer[_destOffset++] =
                    (byte)((int_bits >> 8) & 0x0ff);
                _destBuffer[_destOffset++] =
                    (byte)(int_bits & 0x0ff);
            }
            // The partial last word contributes one byte per started group of 8 pixels, up to 4
            // bytes.
            if (bitDestWidth > 0) {
                int int_bits =
                    bitSourceBuffer[bitSourceOffset++];
                _destBuffer[_destOffset++] =
                    (byte)((int_bits >> 24) & 0x0ff);
                if (bitDestWidth > 8) {
                    _destBuffer[_destOffset++] =
                        (byte)((int_bits >> 16) & 0x0ff);
                    if (bitDestWidth > 16) {
                        _destBuffer[_destOffset++] =
                            (byte)((int_bits >> 8) & 0x0ff);
                        if (bitDestWidth > 24) {
                            _destBuffer[_destOffset++] =
                                (byte)(int_bits & 0x0ff);
                        }
                    }
                }
            }
        }
        // The offset is stored even when no buffer is parked; in that case it is unchanged.
        itsBitDestLineOffs = _destOffset;
    }

    public BitFISTraster getDestBitRaster() {
        return null;
    }

    /**
     * Line buffer and write offset shared between exportRaster and setBits; the buffer is non-null
     * only during one getBits call.
     */
    private byte[] itsBitDestLineBytes = null;
    private int itsBitDestLineOffs;
}
