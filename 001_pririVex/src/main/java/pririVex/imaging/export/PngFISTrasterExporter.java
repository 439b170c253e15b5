/*
 * Turns a raster into a JDK BufferedImage and writes it with the first ImageIO writer registered
 * for the format name. The output goes into a memory buffer that is then passed to writeBytes.
 * toImage pulls the raster's rows strip by strip through startStrip, readyStrip and finishStrip.
 * exportRaster adds the resolution to the standard metadata before writing. Subclasses pick the
 * format through the protected constructor and can turn off 1 bit output with writesBits.
 */
package pririVex.imaging.export;

import pririVex.imaging.BitFISTraster;
import pririVex.imaging.ByteFISTraster;
import pririVex.imaging.FISTraster;
import pririVex.imaging.IntFISTraster;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes PNG through the JDK's image writer: bit rasters as 1 bit grey, byte rasters as 8 bit
 * grey, int rasters as RGB, with the DPI in the pHYs chunk. Java214JpegFISTrasterExporter writes
 * JPEG the same way.
 */
public class PngFISTrasterExporter extends BaseFISTrasterExporter {
    /**
     * The ImageIO format name used to look up the writer, such as png or jpeg.
     */
    private String itsFormatName;

    public PngFISTrasterExporter() {
        this("png", "Image/png", "png");
    }

    /**
     * Lets a subclass give its own extension, MIME type and ImageIO format name; the public
     * constructor passes those of PNG.
     */
    protected PngFISTrasterExporter(String ext, String mime, String formatName) {
        super(ext, mime, false);
        itsFormatName = formatName;
    }

    /**
     * True only for the three raster kinds that expose their backing buffer, since toImage reads
     * that buffer directly; any other raster, or a null buffer, gives false.
     */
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

    /** Whether a bit raster can be written as 1 bit (JPEG cannot). */
    protected boolean writesBits() {
        return true;
    }

    /** The pixels of the raster, strip by strip, as an image of the JDK. */
    protected BufferedImage toImage(FISTraster origRas, Object rasterData) {
        // startStrip hands back the raster to read rows from, which may differ from origRas, while
        // width and height are taken from origRas; once startStrip has succeeded, finishStrip is
        // called on every path out.
        FISTraster ras = startStrip(origRas, rasterData);
        if (ras == null) return null;
        if (!(ras instanceof BitFISTraster || ras instanceof ByteFISTraster || ras instanceof IntFISTraster)) {
            errorMsg("unknown raster type");
            finishStrip();
            return null;
        }
        int w = origRas.getWidth(), h = origRas.getHeight();
        // Bit rasters become TYPE_BYTE_BINARY, or 8 bit grey when writesBits is false; byte
        // rasters become grey and int rasters RGB.
        int type = (ras instanceof BitFISTraster) ? (writesBits() ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_GRAY)
            : (ras instanceof ByteFISTraster) ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
        BufferedImage img = new BufferedImage(w, h, type);
        // One row of pixels as 0xRRGGBB, reused for every row.
        int[] line = new int[w];
        for (int y0 = 0; ; ) {
            // The strip's first buffer row is taken before readyStrip is called, and row j of the
            // sh rows it readies lies at stripI + j; y0 counts the image rows filled so far. A
            // count of zero or less ends the loop.
            int stripI = getStripI();
            int sh = readyStrip();
            if (sh <= 0) break;
            for (int j = 0; j < sh; j++) {
                if (ras instanceof BitFISTraster) {
                    BitFISTraster b = (BitFISTraster)ras;
                    int[] buf = b.getBitBuffer();
                    // Rows are getBitBufferLineInts ints apart, and pixel x is bit 31 - (x & 31)
                    // of int x >> 5, most significant bit first: x = 33 is bit 30 of the row's
                    // second int. A set bit becomes black, a clear one white.
                    int off = b.getBitBufferOffset() + (stripI + j) * b.getBitBufferLineInts();
                    for (int x = 0; x < w; x++)
                        line[x] = (((buf[off + (x >> 5)] >>> (31 - (x & 31))) & 1) != 0) ? 0 : 0xffffff;
                }
                else if (ras instanceof ByteFISTraster) {
                    ByteFISTraster b = (ByteFISTraster)ras;
                    byte[] buf = b.getByteBuffer();
                    // Byte and int rows are the raster's width plus its line increment apart; a
                    // grey byte g times 0x010101 repeats g in red, green and blue.
                    int off = b.getByteBufferOffset() + (stripI + j) * (ras.getWidth() + b.getByteBufferLineIncr());
                    for (int x = 0; x < w; x++) line[x] = (buf[off + x] & 0xff) * 0x010101;
                }
                else {
                    IntFISTraster b = (IntFISTraster)ras;
                    int[] buf = b.getIntBuffer();
                    int off = b.getIntBufferOffset() + (stripI + j) * (ras.getWidth() + b.getIntBufferLineIncr());
                    for (int x = 0; x < w; x++) line[x] = buf[off + x] & 0xffffff;
                }
                // For the binary type the low bit is kept, so black 0 stays 0 and white 0xffffff
                // becomes 1, which fits the default black and white palette; for grey the low byte
                // is kept, so g * 0x010101 gives back g.
                if (type == BufferedImage.TYPE_INT_RGB) img.setRGB(0, y0 + j, w, 1, line, 0, w);
                else {
                    // grey levels as samples, not through the color conversion of setRGB
                    for (int x = 0; x < w; x++) line[x] = (type == BufferedImage.TYPE_BYTE_BINARY) ? (line[x] & 1) : (line[x] & 0xff);
                    img.getRaster().setSamples(0, y0 + j, w, 1, 0, line);
                }
            }
            y0 += sh;
        }
        finishStrip();
        return img;
    }

    protected boolean exportRaster(FISTraster origRas, Object rasterData) {
        BufferedImage img = toImage(origRas, rasterData);
        if (img == null) return false;
        // Only the first writer ImageIO offers for the format is used; with none, nothing is
        // written and false is returned.
        Iterator it = ImageIO.getImageWritersByFormatName(itsFormatName);
        if (!it.hasNext()) return false;
        ImageWriter writer = (ImageWriter)it.next();
        // The image goes to memory first and reaches writeBytes only after the writer has finished
        // without an IOException, so a failing write hands nothing on.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            writer.setOutput(ios);
            IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
            // A coerced DPI above zero wins over the raster's own. A pixel aspect ratio above 1
            // divides the horizontal DPI, and one between 0 and 1 multiplies the vertical one: 200
            // DPI with ratio 2 gives 100 by 200.
            double dpi = (getCoercedDPI() > 0.0) ? getCoercedDPI() : origRas.getDPI();
            if (dpi > 0.0 && meta != null && meta.isStandardMetadataFormatSupported()) {
                double ratio = origRas.getPixelAspectRatio();
                double xdpi = (ratio > 1.0) ? dpi / ratio : dpi, ydpi = (ratio > 0.0 && ratio < 1.0) ? dpi * ratio : dpi;
                // The standard metadata takes pixel sizes in millimetres, 25.4 / dpi, so 200 DPI
                // becomes 0.127; merging this tree lets the writer store them in its own format's
                // field.
                IIOMetadataNode hs = new IIOMetadataNode("HorizontalPixelSize");
                hs.setAttribute("value", Double.toString(25.4 / xdpi));
                IIOMetadataNode vs = new IIOMetadataNode("VerticalPixelSize");
                vs.setAttribute("value", Double.toString(25.4 / ydpi));
                IIOMetadataNode dim = new IIOMetadataNode("Dimension");
                dim.appendChild(hs);
                dim.appendChild(vs);
                IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
                root.appendChild(dim);
                meta.mergeTree("javax_imageio_1.0", root);
            }
            writer.write(null, new IIOImage(img, null, meta), writer.getDefaultWriteParam());
            ios.close();
        }
        catch (IOException e) {
            errorMsg("image writer: " + e.getMessage());
            return false;
        }
        finally {
            // The writer is disposed whether writing succeeded or not.
            writer.dispose();
        }
        byte[] data = out.toByteArray();
        writeBytes(data, 0, data.length);
        // An empty result counts as failure.
        return data.length > 0;
    }
}
