package pririVex.imaging;

import pririVex.FISTobj;

/**
 * Read access to the transform a raster is shown through: flip, coarse
 * rotation (multiples of 90 degrees), fine rotation (-45 .. +45 degrees),
 * zoom and pan, with the optional zoom and pan ranges.
 *
 * @see FISTrasterTransformWriter
 * @see StdFISTrasterTransform
 */
public interface FISTrasterTransform
	extends FISTobj
{
    public boolean getFlipH();
    public boolean getFlipV();
    /** Returns the coarse rotation in degrees clockwise: 0, 90, 180 or 270. */
    public int getCoarseRotation();
    /** Returns the fine rotation in degrees clockwise, -45 .. +45. */
    public double getRot45();
    /**
     * 100 is the original size. getZoomIncr follows from it: 200% gives 32768, 50% gives 131072.
     */
    public double getZoomPercent();
    /** Returns the source step per output pixel in 1/65536 units: 65536 at 100%. */
    public int getZoomIncr();
    public int getPanX();
    public int getPanY();

    /**
     * The zoom range getters below go with this test, as the pan range getters go with
     * hasPanRangeX and hasPanRangeY.
     */
    public boolean hasZoomRange();
    public double getMinZoomPercent();
    public double getMaxZoomPercent();

    public boolean hasPanRangeX();
    public int getMinPanX();
    public int getMaxPanX();

    public boolean hasPanRangeY();
    public int getMinPanY();
    public int getMaxPanY();

    /** Returns true when another transform gives the same picture (the same place too if includePan). */
    public boolean equivalentTo(FISTrasterTransform another, boolean includePan);

    /**
     * Returns {dx, dy}, this pan less the other, when the two differ in pan only; otherwise null.
     */
    public int[] checkPanOnly(FISTrasterTransform another);
}
