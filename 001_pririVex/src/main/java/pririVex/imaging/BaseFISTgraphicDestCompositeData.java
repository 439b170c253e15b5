package pririVex.imaging;

/**
 * Composite state saved by BaseFISTgraphicDest.saveComposite.
 */
class BaseFISTgraphicDestCompositeData {

    /**
     * These fields have package access, so only this package fills and reads them.
     */
    int mode;
    double opacity;
}
