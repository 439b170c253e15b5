package pririVex.imaging;

/**
 * Write access to a {@link FISTrasterTransform}.
 */
public interface FISTrasterTransformWriter
{
    /**
     * Limits the zoom to min .. max percent; clearZoomRange lifts the limit.
     */
    public void setZoomRange(double min, double max);
    public void clearZoomRange();
    public void setPanRangeX(int min, int max);
    public void clearPanRangeX();
    public void setPanRangeY(int min, int max);
    public void clearPanRangeY();
    /**
     * Lifts the pan limits on both axes at once.
     */
    public void clearPanRange();

    public void setFlip(boolean flipH, boolean flipV);
    /** Sets the coarse rotation in degrees clockwise, a multiple of 90. */
    public void setCoarseRotation(int rotDegClockwise);
    /**
     * Sets the fine rotation, -45 .. +45 degrees clockwise, as getRot45 returns it.
     */
    public void setRot45(double rot45DegClockwise);
    /** Sets the zoom in percent of the original size. */
    public void setZoom(double percentOf100);
    /**
     * Example for scaleZoom below: at 50%, scaleZoom(200) brings the zoom back to 100%.
     */
    public void setPan(int x, int y);
    public void setPanX(int x);
    public void setPanY(int y);

    /** Toggles the flips. */
    public void flip(boolean flipH, boolean flipV);
    /** Adds to the coarse rotation. */
    public void coarseRotate(int rotDegClockwise);
    /** Multiplies the zoom by percentFactor / 100. */
    public void scaleZoom(double percentFactor);
    /** Adds to the pan. */
    public void pan(int dx, int dy);
    /** Takes every setting of another transform. */
    public void loadFrom(FISTrasterTransform another);
}
