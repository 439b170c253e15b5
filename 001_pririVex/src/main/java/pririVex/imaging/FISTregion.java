package pririVex.imaging;

import pririVex.FISTobj;

/**
 * An area of device pixels: a rectangle, or lines of runs inside a bounding rectangle. A region
 * hands its lines to a FISTregionDest, filled with a pixel value or with the pixels of a raster,
 * plain, flipped and rotated by quarter turns, or also scaled.
 */
public interface FISTregion extends FISTobj, FISTimaging {

    public int getX();

    public int getY();

    public int getWidth();

    public int getHeight();

    public boolean isEmpty();

    /**
     * True for one plain rectangle; otherwise the region is lines of runs inside the bounding
     * rectangle of getX .. getHeight.
     */
    public boolean isRect();

    /**
     * The rectContains and rectConstrain methods go by the bounding rectangle, not by the runs.
     */
    public boolean rectContainsPoint(int x, int y);

    public boolean rectContainsLine(int x1, int y1, int x2, int y2);

    public boolean rectContainsRect(int x, int y, int w, int h);

    public boolean rectContainsPoly(int pts[]);

    public int rectConstrainX(int x);

    public int rectConstrainY(int y);

    /**
     * Fills the region, moved by (dx, dy), with pixVal. In the rotated forms flip and rot give the
     * quarter-turn orientation.
     */
    public void getRegion(FISTregionDest dest, int dx, int dy, int pixVal);

    public void getRotRegion(FISTregionDest dest, int dx, int dy, int pixVal,
			     boolean flip, int rot);

    /**
     * dxf, dyf are 16-bit fractions of the offset and sx, sy 16.16 scales.
     */
    public void getScaledRotRegion(FISTregionDest dest, int dx, int dy, int dxf, int dyf,
				   int sx, int sy, int pixVal, boolean flip, int rot);

    public void getRegion(FISTregionDest dest, int dx, int dy, FISTraster src);

    public void getRotRegion(FISTregionDest dest, int dx, int dy, FISTraster src,
			     boolean flip, int rot);

    /**
     * With 16.16 scales, 65536 is 1:1 and 32768 halves; a dxf of 32768 adds half a pixel to dx.
     */
    public void getScaledRotRegion(FISTregionDest dest, int dx, int dy, int dxf, int dyf,
				   int sx, int sy, FISTraster src, boolean flip, int rot);
}
