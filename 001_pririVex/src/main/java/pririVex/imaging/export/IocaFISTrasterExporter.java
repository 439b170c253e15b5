/*
 * Writes a bit raster as a big-endian stream of tagged records. The order is: begin segment, begin
 * image content, image size, encoding, element size, one data record per strip, end image content,
 * end segment. Most records are a tag byte, a length byte and a body; data records use 0xFE, the
 * tag and a 16-bit length instead. Each strip is compressed with CcittFISTcompressor into one
 * shared ByteFISTbuffer, which is reset per strip and held between ref and deref. Rasters of any
 * other type are refused.
 */
package pririVex.imaging.export;

import pririVex.ByteFISTbuffer;
import pririVex.FISTprogress;
import pririVex.compress.CcittFISTcompressor;
import pririVex.imaging.BitFISTraster;
import pririVex.imaging.FISTraster;

public class IocaFISTrasterExporter extends BaseFISTrasterExporter {
    /**
     * A simple record is the tag followed by a zero length byte.
     */
    private void writeSimple(int tagCode) {
        writeC(tagCode);
        writeC(0);
    }

    private void writeBeginSegment() {
        final int tagSimple = 0x70;
        writeSimple(tagSimple);
    }

    private void writeEndSegment() {
        final int tagSimple = 0x71;
        writeSimple(tagSimple);
    }

    private void writeBeginTile() {
        final int tagSimple = 0x8c;
        writeSimple(tagSimple);
    }

    private void writeEndTile() {
        final int tagSimple = 0x8d;
        writeSimple(tagSimple);
    }

    /**
     * Tag 0x91 with a length of 1 and a single 0xff byte.
     */
    private void writeBeginImageContent() {
        final int tagBegin = 0x91;
        writeC(tagBegin);
        writeC(1);
        writeC(0xff);
    }

    private void writeEndImageContent() {
        final int tagSimple = 0x93;
        writeSimple(tagSimple);
    }

    /**
     * The 9 body bytes are a 0x00 byte, two resolutions in tenths of a unit, then width and
     * height. Example: 300 DPI with ratio 0.5 writes 3000 for x and 1500 for y.
     */
    private void writeImageSize(double baseDPI, double pixelAspectRatio,
                                int snWidth, int snHeight) {
        final int tagSize = 9;
        final int tagParam = 0x94;
        writeC(tagParam);
        writeC(tagSize);
        writeC(0x00);
        double baseDPIx = baseDPI;
        double baseDPIy = baseDPI;
        // A ratio of zero or less, or exactly 1, leaves both resolutions equal.
        if (pixelAspectRatio <= 0.0) {
        } else if (pixelAspectRatio < 1.0) {
            baseDPIy *= pixelAspectRatio;
        } else if (pixelAspectRatio > 1.0) {
            baseDPIx /= pixelAspectRatio;
        }
        writeWord((int)((baseDPIx * 10.0) + 0.5));
        writeWord((int)((baseDPIy * 10.0) + 0.5));
        writeWord(snWidth);
        writeWord(snHeight);
    }

    /**
     * The length byte counts encoding and compression, plus the flags byte only when flags is
     * non-negative, so it is 3 or 2.
     */
    private void writeImageEncoding(int encoding, int compression, int flags) {
        final int tagSize = (flags >= 0) ? 5 : 4;
        final int tagParam = 0x95;
        writeC(tagParam);
        writeC(tagSize -2);
        writeC(encoding);
        writeC(compression);
        if (flags >= 0) writeC(flags);
    }

    private void writeIDESize(int ideSize) {
        final int tagSize = 3;
        final int tagParam = 0x96;
        writeC(tagParam);
        writeC(tagSize -2);
        writeC(ideSize);
    }

    /**
     * The 16-bit length goes out high byte first because the exporter is big-endian.
     */
    private void writeFE(int tagCode, int length) {
        final int tagHead = 0x0fe;
        writeC(tagHead);
        writeC(tagCode);
        writeWord(length);
    }

    private void writeImageData(ByteFISTbuffer data) {
        final int tagCode = 0x92;
        writeFE(tagCode, data.getLength());
        data.writeTo(getByteWriter());
    }

    public IocaFISTrasterExporter() {
        super("ioca", "Image/ioca", false);
        // Big-endian mode makes writeWord emit the high byte first, which the size and data-record
        // lengths rely on.
        setBigEndian(true);
    }

    /**
     * Bit rasters qualify only when they expose their packed buffer; any other raster returns true
     * here.
     */
    protected boolean canExportDirect(FISTraster ras) {
        if (ras instanceof BitFISTraster) {
            return ((BitFISTraster)ras).getBitBuffer() != null;
        } else {
            return true;
        }
    }

    /**
     * Formats 1, 4, 5 and 100 pass through unchanged; any other format is mapped to 1.
     */
    protected int exportFormat(int fistRasterFormat) {
        switch (fistRasterFormat) {
        case 1:
        case 4:
        case 5:
        case 100:
            return fistRasterFormat;
        default:
            return 1;
        }
    }

    /**
     * Returns false when startStrip gives no raster or the raster is not a bit raster, and true
     * after the closing records are written.
     */
    protected boolean exportRaster(FISTraster origRas, Object rasterData) {
        FISTprogress pageProgress = getPageProgress();
        int fullWidth = origRas.getWidth();
        int fullHeight = origRas.getHeight();

        FISTraster ras = startStrip(origRas, rasterData);
        if (ras == null) return false;

        if (ras instanceof BitFISTraster) {
            int snWidth = fullWidth;
            int snHeight = fullHeight;

            writeBeginSegment();
            writeBeginImageContent();
            writeImageSize(ras.getDPI(), ras.getPixelAspectRatio(),
                           snWidth, snHeight);
            int ideCode = -1;
            if (ras instanceof BitFISTraster) {
                // Written as the byte 0x82 with compression byte 0x01 and no flags byte.
                final int outFormat_Bit_G42D = 0x02 | 0x80;
                writeImageEncoding(outFormat_Bit_G42D,
                                   0x01, -1);
                ideCode = 1;
            }
            if (ideCode >= 0) {
                writeIDESize(ideCode);
            }

            if (pageProgress != null) pageProgress.start(getNumStrips());

            ByteFISTbuffer tileData = new ByteFISTbuffer();
            // The buffer is held for the whole strip loop and released by the matching deref after
            // it.
            ref(tileData);
            do {
                int stripI = getStripI();
                int stripHeight = readyStrip();
                if (stripHeight <= 0) {
                    break;
                }

                // Resetting drops the previous strip's bytes so that each data record carries only
                // its own strip.
                tileData.reset();
                setIntercept(tileData);
                if (ras instanceof BitFISTraster) {
                    CcittFISTcompressor codec =
                        new CcittFISTcompressor(4);
                    attachCompressor(codec);
                    BitFISTraster bitRas = (BitFISTraster)ras;
                    // The strip's first line starts stripI lines into the bit buffer; for example,
                    // stripI 64 with 80 ints per line starts 5120 ints past the buffer offset.
                    int bitBufferLineInts = bitRas.getBitBufferLineInts();
                    codec.compressBits(snWidth, stripHeight,
                                       bitRas.getBitBuffer(),
                                       (bitRas.getBitBufferOffset() +
                                        ((stripI * bitBufferLineInts))),
                                       bitBufferLineInts);
                    codec.endStrip();
                }
                // The compressor and intercept are detached before writeImageData, so the record
                // header and the copied bytes are written only after the strip's compression has
                // ended.
                removeCompressor();
                setIntercept(null);

                writeImageData(tileData);
                if (pageProgress != null) pageProgress.increment();
            } while (true);
            deref(tileData);

            // finishStrip runs before the end-content and end-segment records, which close the
            // structure opened before the loop.
            finishStrip();
            writeEndImageContent();
            writeEndSegment();

            return true;
        } else {
            errorMsg("unknown raster type");
            finishStrip();
            return false;
        }
    }

    private byte[] itsBitDestLineBytes = null;
    private int itsBitDestLineOffs;
}
