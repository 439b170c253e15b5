package pririVex.engine;

import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.FISTrasterTransform;

import java.util.Hashtable;

/**
 * Package-private holder of display inputs. Several of them have an int revision field stored
 * beside them, and the overlay graphics have an array of revisions, one per graphic.
 */
class DisplayFISTengineRec
{

    int display_ras_rev;

    FISTraster ras;
    int ras_rev;

    FISTgraphic gr;
    int gr_rev;

    boolean hide_rasters;

    Hashtable layer_filters;

    FISTgraphic[] ovl_graphics;
    int[] ovl_graphics_revs;

    double[] ovl_opacities;

    int align;

    int quality;

    FISTrasterMap image_map;
    int image_map_rev;

    FISTrasterMap display_map;
    int display_map_rev;

    FISTgraphic screen;
    int screen_rev;

    FISTrasterTransform xform;

}
