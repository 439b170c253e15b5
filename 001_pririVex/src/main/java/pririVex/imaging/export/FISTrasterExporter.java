/*
 * Contract for raster exporters. Callers can set progress reporting, a forced export DPI and
 * per-raster callbacks. They then export a single raster or a raster set, either into a returned
 * ByteFISTbuffer or onto an OutputStream with a boolean result. Implementations also report their
 * file extension and MIME type.
 */
package pririVex.imaging.export;

import pririVex.ByteFISTbuffer;
import pririVex.FISTobj;
import pririVex.FISTprogress;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterSet;

import java.io.OutputStream;

public interface FISTrasterExporter extends FISTobj {
    public void setProgress(FISTprogress progress);
    public void coerceExportDPI(double coerceExportDPI);
    public void addProc(FISTrasterExporterProc exportProc,
                        Object procData);
    public void removeProc(FISTrasterExporterProc exportProc);
    public boolean canExportMultiple();
    public ByteFISTbuffer export(FISTraster nextSrcRaster,
                             Object rasterData);
    public boolean export(FISTraster nextSrcRaster,
                          Object rasterData, OutputStream nextDest);
    public ByteFISTbuffer export(FISTrasterSet nextSrcRasterSet);
    public boolean export(FISTrasterSet nextSrcRasterSet,
                          OutputStream nextDest);
    public String getFileExtension();
    public String getMimeType();
}
