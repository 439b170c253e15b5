/*
 * Builds an object's rasters by drawing the vector graphic from makeGraphic and rasterizing it at
 * the fixed size from setDim, or at the size autoSize reports when no fixed size is set. Size,
 * colour and preferred-width changes drop cached rasters and bump the revision, so the next raster
 * request redraws. getWidth and getHeight give a size even before a raster exists. Colour packing
 * and text drawing are provided for subclasses to use inside makeGraphic.
 */
package pririVex.imaging.screen;

import pririVex.FISTtextUtils;
import pririVex.imaging.ComplexFISTgraphicDest;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.IntFISTraster;
import pririVex.imaging.ShortFISTraster;
import pririVex.imaging.StdFISTgraphicRasterizer;
import pririVex.imaging.StdIntFISTraster;
import pririVex.imaging.StdShortFISTraster;

public class BaseGrFISTscreenObj extends BaseAlphaFISTscreenObj {
    /**
     * Fixed size; a negative value on either side means the size comes from autoSize.
     */
    private int itsW = -1, itsH = -1;

    protected void setDim(int newW, int newH) {
        if (newW != itsW || newH != itsH) {
            itsW = newW;
            itsH = newH;

            dumpRasters();

            incRevision();
        }// if
    }// setDim

    /**
     * Packs alpha into the top byte over the low 24 RGB bits, e.g. alpha 0xFF and 0x123456 give
     * 0xFF123456, then converts that from format 11 to the requested format.
     */
    protected int getColor(int alpha, int rgb, int currentFormat) {
        return FISTimagingUtils.convertColor(
                11, (alpha << 24) | (rgb & 0xFFFFFF), currentFormat);
    }// getColor

    protected int getColor(int rgb, int currentFormat) {
        return getColor(getAlpha(), rgb, currentFormat);
    }// getColor


  /**
   * The pen colour is set only for positive alpha, so a negative alpha draws with the
   * destination's current pen, as autoSize does when it only measures. Destinations that take
   * styled text get the raw string; others get it passed through FISTtextUtils.deStyle.
   */
  protected void drawText(FISTgraphicDest dst, int alpha, int rgb, int w, int h, String text) {
        FISTfontFamily aDefaultFontFamily = getDefaultFontFamily();
        if (aDefaultFontFamily != null) {
            dst.fontFamily(aDefaultFontFamily);
        }// if

        if (alpha > 0) {
            dst.penColor(alpha, rgb);
        }// if

        int halign = 5;
        if (dst instanceof ComplexFISTgraphicDest) {
            ((ComplexFISTgraphicDest) dst).cStrokeStyledText(text, 0, 0, w, h, halign, false, false);
        }// if
        else {
            dst.strokeText(FISTtextUtils.deStyle(text), 0, 0, w, h, halign);
        }// else
    }// drawText


    private int itsRGB = 0x808080;

    protected void setRGB(int newRGB) {
        if (newRGB != itsRGB) {
            itsRGB = newRGB;

            dumpRasters();

            incRevision();
        }// if
    }// setRGB

    protected int getColor(int currentFormat) {
        return getColor(itsRGB, currentFormat);
    }// getColor

     /**
      * Returns width and height, or null; null together with no fixed size means no raster is
      * built.
      */
     protected int[] autoSize() {
        return null;
    }// autoSize

    protected FISTgraphic makeGraphic(int format, int w, int h) {
        return null;
    }// makeGraphic

    /**
     * Non-positive sizes give no raster. The raster holds an extra reference while the graphic is
     * rasterized into it and gives it up with decRefNoDestroy before returning, after which
     * getShortRas takes its own reference. The graphic is destroyed once its pixels are in the
     * raster.
     */
    protected ShortFISTraster makeShortRas(int format) {
        int w = itsW, h = itsH;
        if (w < 0 || h < 0) {
            int[] autoRetMe = autoSize();
            if (autoRetMe != null) {
                w = autoRetMe[0];
                h = autoRetMe[1];
            }// if
        }// if

        if (w > 0 && h > 0) {
            StdShortFISTraster retMe = new StdShortFISTraster(format, w, h);
            retMe.incRef();

            FISTgraphic aGr = makeGraphic(format, w, h);

            StdFISTgraphicRasterizer aRasterizer = new StdFISTgraphicRasterizer();
            aRasterizer.setRaster(retMe);
            aRasterizer.rasterize(aGr, 1.0, true);

            aGr.destroy();

            retMe.decRefNoDestroy(1);

            return retMe;
        }// if

        return null;
    }// makeShortRas

    /**
     * Same build as makeShortRas, into an int raster.
     */
    protected IntFISTraster makeIntRas(int format) {
        int w = itsW, h = itsH;
        if (w < 0 || h < 0) {
            int[] autoRetMe = autoSize();
            if (autoRetMe != null) {
                w = autoRetMe[0];
                h = autoRetMe[1];
            }// if
        }// if

        if (w > 0 && h > 0) {
            StdIntFISTraster retMe = new StdIntFISTraster(format, w, h);
            retMe.incRef();

            FISTgraphic aGr = makeGraphic(format, w, h);

            StdFISTgraphicRasterizer aRasterizer = new StdFISTgraphicRasterizer();
            aRasterizer.setRaster(retMe);
            aRasterizer.rasterize(aGr, 1.0, true);

            aGr.destroy();

            retMe.decRefNoDestroy(1);

            return retMe;
        }// if

        return null;
    }// makeIntRas

    /**
     * Only an auto-sized object can depend on the preferred width, so fixed-size objects keep
     * their rasters.
     */
    protected void prefChanged() {
        if (itsW < 0 || itsH < 0) {
            dumpRasters();

            incRevision();
        }// if
    }// prefChanged


    /**
     * Routes the generic colour into setRGB so a colour change redraws.
     */
    protected void colorChanged() {
        setRGB(getColorRGB());
    }// colorChanged


    /**
     * With no raster and no fixed width, an autoSize of 90 by 30 gives 90; if autoSize returns
     * null the result stays -1.
     */
    public synchronized int getWidth() {
        int retMe = super.getWidth();

        if (retMe < 0) {
            retMe = itsW;
            if (retMe < 0) {
                int[] autoRetMe = autoSize();
                if (autoRetMe != null) {
                    retMe = autoRetMe[0];
                }// if
            }// if
        }// if

        return retMe;
    }// getWidth

    public synchronized int getHeight() {
        int retMe = super.getHeight();

        if (retMe < 0) {
            retMe = itsH;
            if (retMe < 0) {
                int[] autoRetMe = autoSize();
                if (autoRetMe != null) {
                    retMe = autoRetMe[1];
                }// if
            }// if
        }// if

        return retMe;
    }// getHeight


     protected void localDestroy() {
        super.localDestroy();
    }// localDestroy

}
