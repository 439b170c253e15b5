package pririVex.imaging;

/**
 * Pen state saved by BaseFISTgraphicDest.savePen; image and pattern are kept by reference.
 */
class BaseFISTgraphicDestPenData {

    int color_format;
    int color_value;
    FISTgraphic image;
    double image_scale;
    double width;
    int[] pat_mask;
    double opacity;
    /**
     * The down flag is saved with the pen, as the path saves its own.
     */
    boolean down;
}
