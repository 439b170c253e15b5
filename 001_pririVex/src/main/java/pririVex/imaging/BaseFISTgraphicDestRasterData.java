package pririVex.imaging;

/**
 * Raster state saved by BaseFISTgraphicDest.saveRaster.
 */
class BaseFISTgraphicDestRasterData {

    double opacity;
    /**
     * These fields have package access, so only this package fills and reads them.
     */
    boolean brush;
}
