package pririVex.imaging;

/**
 * Global state saved by BaseFISTgraphicDest.saveGlobal: transform, opacity and filter.
 */
class BaseFISTgraphicDestGlobalData {

    /**
     * These fields have package access, so only this package fills and reads them.
     */
    double[] xform;
    double opacity;
    FISTgraphicFilter filter;
}
