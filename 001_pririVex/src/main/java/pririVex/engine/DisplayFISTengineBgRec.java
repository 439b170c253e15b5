package pririVex.engine;

import pririVex.FISTsyncHold;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.FISTrasterTransform;

import java.util.Hashtable;

/**
 * Package-private holder of fields with no behavior of its own; stage and the pixel hold sit
 * alongside the display settings, so each user decides how they are set and read.
 */
class DisplayFISTengineBgRec
{

    FISTraster ras;
    FISTgraphic gr;
    boolean hide_rasters;
    Hashtable layer_filters;
    FISTgraphic[] ovl_graphics;
    double[] ovl_opacities;
    int ovl_index;
    FISTrasterTransform xform;
    FISTraster display_ras;
    int align;
    int quality;
    FISTrasterMap image_map;
    FISTrasterMap display_map;
    FISTgraphic screen;
    FISTsyncHold display_ras_pixels_hold;
    int stage;

}
