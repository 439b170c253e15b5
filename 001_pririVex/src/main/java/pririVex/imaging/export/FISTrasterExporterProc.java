/*
 * Callback registered through addProc; it receives a source raster and its data, plus a
 * destination raster, position and data.
 */
package pririVex.imaging.export;

import pririVex.imaging.FISTraster;

public interface FISTrasterExporterProc {
    public void processExportRas(FISTraster ras, Object data,
                                 int destX, int destY,
                                 FISTraster destRas, Object destData);
}
