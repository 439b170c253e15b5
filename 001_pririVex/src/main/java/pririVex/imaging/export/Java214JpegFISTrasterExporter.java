package pririVex.imaging.export;

/**
 * Writes JPEG through the JDK's image writer (Java 1.4 and later): grey rasters as one
 * component, the others as YCC, with the DPI in the JFIF marker.
 */
public class Java214JpegFISTrasterExporter extends PngFISTrasterExporter {
    public Java214JpegFISTrasterExporter() {
        super("jpg", "Image/jpeg", "jpeg");
    }

    /** JPEG has no 1 bit images: bit rasters are written as grey. */
    protected boolean writesBits() {
        // In toImage, bit rasters then become TYPE_BYTE_GRAY pixels of 0 or 255.
        return false;
    }
}
