/*
 * Draws a text label, optionally over a rounded background, and sizes itself from the measured
 * text when no fixed size is set. Changing the text drops the rasters so they are rebuilt from the
 * new string.
 */
package pririVex.imaging.screen;

import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.StdFISTgraphic;

public class BaseLabelFISTscreenObj extends BaseGrFISTscreenObj {
    /**
     * A value above 0 turns on the background and its padding.
     */
    private int itsBackground = 0;

    protected void setBackground(int newBackground) {
        itsBackground = newBackground;
    }// setBackground

    /**
     * Marks the object as text-using so a new default font family forces a redraw.
     */
    protected BaseLabelFISTscreenObj() {
        useText();
    }// BaseLabelFISTscreenObj

    private String itsText = null;

    protected void setText(String newText) {
        // Compared by reference, so an equal string held in a different object still rebuilds the
        // rasters.
        if (newText != itsText) {
            itsText = newText;

            dumpRasters();

            incRevision();
        }// if
    }// setText


    /**
     * Pads both sides by half the shorter side: text 80 by 20 gives a radius of 10 and a size of
     * 90 by 30.
     */
    protected void sizeBackground(int[] size) {
        int rad = size[0] < size[1] ? size[0] / 2 : size[1] / 2;

        size[0] += rad;
        size[1] += rad;
    }// sizeBackground

    protected void drawBackground(FISTgraphicDest dst, int alpha, int rgb, int w, int h) {

        if (alpha > 0) {
            dst.brushColor(alpha, rgb);
        }// if

        // A corner radius of half the shorter side makes the short ends fully round.
        int rad = w < h ? w / 2 : h / 2;
        dst.fillRRect(0, 0, w, h, rad, rad);
    }// drawBackground



    protected int[] autoSize() {
        int[] retMe = null;

        FISTgraphic aGr = null;

        // A null text leaves the result null, so no raster is built.
        if (itsText != null) {
            StdFISTgraphic aGr2 = new StdFISTgraphic();
            aGr2.setDPI(96.0);

            // Drawn into a 65535-square box with negative alpha only to measure the text's extent.
            drawText(aGr2, -1, 0, 65535, 65535, itsText);

            aGr = aGr2;
        }// if

        if (aGr != null) {
            retMe = new int[2];
            retMe[0] = aGr.getWidth();
            retMe[1] = aGr.getHeight();

            if (itsBackground > 0) {
                sizeBackground(retMe);
            }// if

            aGr.destroy();
        }// if

        return retMe;
    }// autoSize

    protected FISTgraphic makeGraphic(int format, int w, int h) {
        StdFISTgraphic aGr = new StdFISTgraphic();
        aGr.setDPI(96.0);

        if (itsBackground > 0) {
            drawBackground(aGr, format, getColor(0, format), w, h);
        }// if

        drawText(aGr, format, getColor(format), w, h, itsText);

        return aGr;
    }// makeGraphic


    protected void localDestroy() {
        super.localDestroy();
    }// localDestroy

}
