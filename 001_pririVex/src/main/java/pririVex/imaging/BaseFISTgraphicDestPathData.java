package pririVex.imaging;

import java.util.Vector;

/**
 * Path state saved by BaseFISTgraphicDest.savePath: the finished subpaths, the open subpath
 * (points and 2^-30 fractions, null when empty) and whether a path is being defined.
 */
class BaseFISTgraphicDestPathData {

    Vector path;
    int[] sub_path;
    /**
     * Each fraction is in units of 2^-30, so 2^29 is half a unit.
     */
    int[] sub_path_fracts;
    boolean down;
}
