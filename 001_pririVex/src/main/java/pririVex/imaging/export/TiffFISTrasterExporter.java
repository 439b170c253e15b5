/*
 * Encodes each raster of a set into one page of compressed strips and lays the pages out as a
 * chain of TIFF image file directories. exportRasters writes the header, then for each raster
 * calls encode, which reads the pixels strip by strip and compresses each strip. It then writes
 * that page's directory, the values too large for its entries, and the strip data. Every offset is
 * counted from the position at which the header began. A raster that cannot be encoded stops the
 * export with false.
 */
package pririVex.imaging.export;

import pririVex.FISTprogress;
import pririVex.compress.CcittFISTcompressor;
import pririVex.compress.FISTcompressorSink;
import pririVex.imaging.BitFISTraster;
import pririVex.imaging.ByteFISTraster;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterSet;
import pririVex.imaging.IntFISTraster;

import java.io.ByteArrayOutputStream;
import java.util.Vector;
import java.util.zip.Deflater;

/**
 * Writes TIFF (big-endian, one image file directory a raster, so several rasters make a
 * multi-page file): bit rasters as CCITT group 4, byte rasters as 8 bit grey and int rasters as
 * RGB, both Deflate compressed; one strip for each export strip.
 */
public class TiffFISTrasterExporter extends BaseFISTrasterExporter {

    /**
     * Header and fields are written big-endian, matching the MM byte order mark that exportRasters
     * writes.
     */
    public TiffFISTrasterExporter() {
        super("tif", "Image/tiff", true);
        setBigEndian(true);
    }

    protected boolean canExportDirect(FISTraster ras) {
        if (ras instanceof IntFISTraster) return ((IntFISTraster)ras).getIntBuffer() != null;
        if (ras instanceof ByteFISTraster) return ((ByteFISTraster)ras).getByteBuffer() != null;
        if (ras instanceof BitFISTraster) return ((BitFISTraster)ras).getBitBuffer() != null;
        return false;
    }

    /** Grey (100) stays grey, every other format is exported as RGB (1). */
    protected int exportFormat(int fistRasterFormat) {
        return (fistRasterFormat == 100) ? 100 : 1;
    }

    /** The compressed strips of one raster, with what its directory says of them. */
    private static class Page {
        /**
         * rowsPerStrip is the export's strip height and goes into the RowsPerStrip field.
         */
        int width, height, kind, rowsPerStrip;     // kind: 1 bilevel, 8 grey, 24 RGB
        double xdpi, ydpi;
        Vector strips = new Vector();               // byte[] each
    }

    /**
     * Collects the compressed bytes of one strip in memory, whether from the CCITT compressor or
     * from the Deflate loop.
     */
    private static class Sink implements FISTcompressorSink {
        ByteArrayOutputStream itsOut = new ByteArrayOutputStream();
        public void writeCompressedC(int c) { itsOut.write(c); }
        public void writeCompressedBytes(byte[] b, int off, int len) { itsOut.write(b, off, len); }
    }

    private Page encode(FISTraster origRas, Object rasterData) {
        FISTraster ras = startStrip(origRas, rasterData);
        if (ras == null) return null;
        Page page = new Page();
        page.width = origRas.getWidth();
        page.height = origRas.getHeight();
        page.kind = (ras instanceof BitFISTraster) ? 1 : (ras instanceof ByteFISTraster) ? 8 : (ras instanceof IntFISTraster) ? 24 : 0;
        if (page.kind == 0) {
            errorMsg("unknown raster type");
            finishStrip();
            return null;
        }
        // Resolution works as in the PNG exporter: coerced DPI first, a pixel aspect ratio above 1
        // divides the horizontal DPI, one between 0 and 1 multiplies the vertical: 300 DPI with
        // ratio 0.5 gives 300 by 150.
        page.rowsPerStrip = getStripH();
        double dpi = (getCoercedDPI() > 0.0) ? getCoercedDPI() : origRas.getDPI();
        double ratio = origRas.getPixelAspectRatio();
        page.xdpi = page.ydpi = dpi;
        if (ratio > 0.0 && ratio < 1.0) page.ydpi = dpi * ratio;
        else if (ratio > 1.0) page.xdpi = dpi / ratio;

        FISTprogress pageProgress = getPageProgress();
        // Page progress advances once for each strip.
        if (pageProgress != null) pageProgress.start(getNumStrips());
        int w = page.width;
        for (;;) {
            int stripI = getStripI();
            int h = readyStrip();
            if (h <= 0) break;
            Sink sink = new Sink();
            if (page.kind == 1) {
                BitFISTraster bits = (BitFISTraster)ras;
                CcittFISTcompressor codec = new CcittFISTcompressor(4);
                codec.setSink(sink);
                int lineInts = bits.getBitBufferLineInts();
                // Group 4 coding of h rows starting at row stripI, with lineInts as the row stride
                // in ints.
                codec.compressBits(w, h, bits.getBitBuffer(), bits.getBitBufferOffset() + stripI * lineInts, lineInts);
                codec.endStrip();
            }
            else {
                // Grey strips are packed one byte a pixel, RGB three bytes in R, G, B order taken
                // from bits 23-16, 15-8 and 7-0 of each int, with no gap between rows.
                byte[] rows = new byte[w * h * ((page.kind == 8) ? 1 : 3)];
                int n = 0;
                for (int y = 0; y < h; y++) {
                    if (page.kind == 8) {
                        ByteFISTraster bytes = (ByteFISTraster)ras;
                        System.arraycopy(bytes.getByteBuffer(), bytes.getByteBufferOffset() + (stripI + y) * (ras.getWidth() + bytes.getByteBufferLineIncr()), rows, n, w);
                        n += w;
                    }
                    else {
                        IntFISTraster ints = (IntFISTraster)ras;
                        int[] buf = ints.getIntBuffer();
                        int off = ints.getIntBufferOffset() + (stripI + y) * (ras.getWidth() + ints.getIntBufferLineIncr());
                        for (int x = 0; x < w; x++) {
                            int p = buf[off + x];
                            rows[n++] = (byte)(p >> 16);
                            rows[n++] = (byte)(p >> 8);
                            rows[n++] = (byte)p;
                        }
                    }
                }
                // Deflater in its default mode wraps the data in the zlib format that TIFF
                // compression 8 takes; deflate is called until finished, and end frees the
                // compressor's native memory.
                Deflater def = new Deflater();
                def.setInput(rows);
                def.finish();
                byte[] tmp = new byte[8192];
                while (!def.finished()) sink.itsOut.write(tmp, 0, def.deflate(tmp));
                def.end();
            }
            page.strips.addElement(sink.itsOut.toByteArray());
            if (pageProgress != null) pageProgress.increment();
        }
        finishStrip();
        return page;
    }

    /**
     * Writes one 12 byte directory entry: tag, field type, count, then the value or an offset to
     * it. A single SHORT (type 3) fills only the first half of the value field, which in
     * big-endian order means the word, then a zero word. Anything else goes out as one DWord,
     * which the caller makes an offset when the data is over four bytes.
     */
    private void entry(int tag, int type, int count, int value) {
        writeWord(tag);
        writeWord(type);
        writeDWord(count);
        if (type == 3 && count == 1) {
            writeWord(value);
            writeWord(0);
        }
        else writeDWord(value);
    }

    protected boolean exportRasters(FISTrasterSet rs) {
        FISTprogress docProgress = getDocProgress();
        int start = getPos();
        // MM marks big-endian, 42 is the TIFF magic number, and 8 is the offset of the first
        // directory, right after these eight bytes.
        writeWord(0x4d4d);
        writeWord(42);
        writeDWord(8);
        for (int i = 0; i < rs.getSize(); i++) {
            Page page = encode(rs.getRaster(i), rs.getAssoc(i));
            // A failed page stops here, after the bytes of earlier pages have been written.
            if (page == null) return false;
            int n = page.strips.size();
            // the directory, the values that do not fit in it, then the strips
            boolean res = page.xdpi > 0.0;
            int entries = res ? 13 : 10;
            int ifd = getPos() - start;
            // After the directory (a count word, 12 bytes an entry, then the next directory
            // offset) come, in order, the three BitsPerSample shorts for RGB, the strip offsets
            // and byte counts when there is more than one strip, and the two rationals. For a
            // first page with one bilevel strip and a DPI: ifd is 8, all four offsets are 8 + 2 +
            // 156 + 4 = 170, and the strip starts at 186.
            int bpsOff = ifd + 2 + 12 * entries + 4, offOff = bpsOff + ((page.kind == 24) ? 6 : 0);
            int cntOff = offOff + ((n > 1) ? 4 * n : 0);
            int resOff = cntOff + ((n > 1) ? 4 * n : 0);
            int[] offsets = new int[n];
            int end = resOff + (res ? 16 : 0);
            for (int s = 0; s < n; s++) {
                offsets[s] = end;
                end += ((byte[])page.strips.elementAt(s)).length;
            }
            // A directory must start on a word boundary, so an odd end gets one pad byte after the
            // strips and the next directory starts at end + pad.
            int pad = end & 1;
            writeWord(entries);
            // Entries go in rising tag order: width, height, BitsPerSample, Compression (4 CCITT
            // group 4, 8 Deflate), PhotometricInterpretation (0 white is zero, 1 black is zero, 2
            // RGB), StripOffsets, SamplesPerPixel, RowsPerStrip, StripByteCounts, the resolutions,
            // PlanarConfiguration 1 and ResolutionUnit 2 for inches.
            entry(256, 4, 1, page.width);
            entry(257, 4, 1, page.height);
            if (page.kind == 24) entry(258, 3, 3, bpsOff);
            else entry(258, 3, 1, (page.kind == 1) ? 1 : 8);
            entry(259, 3, 1, (page.kind == 1) ? 4 : 8);
            entry(262, 3, 1, (page.kind == 1) ? 0 : (page.kind == 8) ? 1 : 2);
            // With one strip, its offset and byte count fit in the entry itself; with more, the
            // entry points at the arrays written after the directory.
            entry(273, 4, n, (n > 1) ? offOff : offsets[0]);
            entry(277, 3, 1, (page.kind == 24) ? 3 : 1);
            entry(278, 4, 1, page.rowsPerStrip);
            entry(279, 4, n, (n > 1) ? cntOff : ((byte[])page.strips.elementAt(0)).length);
            if (res) {
                entry(282, 5, 1, resOff);
                entry(283, 5, 1, resOff + 8);
            }
            entry(284, 3, 1, 1);
            if (res) entry(296, 3, 1, 2);
            // The last page writes 0 as the next directory offset, which ends the chain.
            writeDWord((i == rs.getSize() - 1) ? 0 : end + pad);
            if (page.kind == 24) { writeWord(8); writeWord(8); writeWord(8); }
            if (n > 1) {
                for (int s = 0; s < n; s++) writeDWord(offsets[s]);
                for (int s = 0; s < n; s++) writeDWord(((byte[])page.strips.elementAt(s)).length);
            }
            if (res) {
                // Each resolution is a rational over 100, rounded: 300 DPI is written as
                // 30000/100, 72.5 as 7250/100.
                writeDWord((int)(page.xdpi * 100 + 0.5));
                writeDWord(100);
                writeDWord((int)(page.ydpi * 100 + 0.5));
                writeDWord(100);
            }
            for (int s = 0; s < n; s++) {
                byte[] b = (byte[])page.strips.elementAt(s);
                writeBytes(b, 0, b.length);
            }
            if (pad != 0) writeC(0);
            if (docProgress != null) docProgress.increment();
        }
        // An empty set writes only the header and returns false.
        return rs.getSize() > 0;
    }
}
