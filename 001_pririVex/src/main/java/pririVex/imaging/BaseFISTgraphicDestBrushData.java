/*
 * A plain holder with package-private fields, so only classes in this package set or read them
 * directly.
 */
package pririVex.imaging;

/**
 * Brush state saved by BaseFISTgraphicDest.saveBrush.
 */
class BaseFISTgraphicDestBrushData {

    int color_format;
    int color_value;
    FISTgraphic image;
    double image_scale;
    FISTpixelFunc pixel_func;
    int pixel_func_format;
    int[] pat_mask;
    double opacity;
}
