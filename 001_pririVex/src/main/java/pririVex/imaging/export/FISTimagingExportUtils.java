/*
 * Creates raster exporters from a content type string. A single lazily created instance holds a
 * table that maps lowercase type keys to exporter class names. A lookup lowercases the type,
 * fetches the class name and asks LocalFISTenvironment.newClass for an object, accepting it only
 * if it implements FISTrasterExporter. "jpeg" is not in the table; it is served only when the
 * platform check for 1.4 passes. Any other case returns null.
 */
package pririVex.imaging.export;

import pririVex.LocalFISTenvironment;

import java.util.Hashtable;

public class FISTimagingExportUtils {
    private static FISTimagingExportUtils itsSoleInstance = null;
    private Hashtable itsTypeClasses = new Hashtable();

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    private static synchronized FISTimagingExportUtils getInstance() {
        if (itsSoleInstance == null) {
            itsSoleInstance = new FISTimagingExportUtils();
        }
        return itsSoleInstance;
    }

    FISTimagingExportUtils() {
        String[] tcs = {
            "tiff",
            "pririVex.imaging.export.TiffFISTrasterExporter",
            "png",
            "pririVex.imaging.export.PngFISTrasterExporter",
            "bmp",
            "pririVex.imaging.export.BmpFISTrasterExporter",
            "ioca",
            "pririVex.imaging.export.IocaFISTrasterExporter"
        };
        // The array alternates key and class name, hence the step of 2; for example, "bmp" maps to
        // the BMP exporter class.
        for (int i = 0; i < tcs.length; i += 2) {
            itsTypeClasses.put(tcs[i], tcs[i + 1]);
        }
    }

    public static FISTrasterExporter newRasterExporter(String contentType) {
        return getInstance().instance_newRasterExporter(contentType);
    }

    public FISTrasterExporter
        instance_newRasterExporter(String contentType) {
        if (contentType == null) {
            return null;
        }
        // Lowercasing lets "PNG" and "png" find the same entry.
        String cType = contentType.toLowerCase();
        String cTypeClass = (String)(itsTypeClasses.get(cType));
        if (cTypeClass != null) {
            Object cTypeExporter = LocalFISTenvironment.newClass(cTypeClass);
            // An object that does not implement the interface, or a null result, falls through to
            // the jpeg check and then to null.
            if (cTypeExporter instanceof FISTrasterExporter) {
                return (FISTrasterExporter)cTypeExporter;
            }
        }
        if (cType.equals("jpeg") &&
            LocalFISTenvironment.platformSupportsJava2(1.4)) {
            String cTypeClass214 =
                "pririVex.imaging.export.Java214JpegFISTrasterExporter";
            Object cType214Exporter = LocalFISTenvironment.
                newClass(cTypeClass214);
            if ((cType214Exporter != null) &&
                (cType214Exporter instanceof FISTrasterExporter)) {
                return (FISTrasterExporter)cType214Exporter;
            }
        }
        return null;
    }
}
