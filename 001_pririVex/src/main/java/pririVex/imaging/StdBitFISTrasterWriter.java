package pririVex.imaging;

/******************************************************************************
 * A FISTraster writer which sets bits of a bit FISTraster through a
 * bit FISTrasterDest.
 ******************************************************************************/
public class StdBitFISTrasterWriter
        extends BaseFISTrasterWriter
        implements BitFISTrasterWriter {

    /**
     * Pixel values read from the raster when the object is built; later changes to the raster are
     * not picked up.
     */
    private int itsZeroPixVal;
    private int itsOnePixVal;
    private BitFISTrasterDest itsBitRasterDest;
    /**
     * Constant all-zero and all-one source lines, one raster width long, fed to the destination as
     * fill patterns.
     */
    private int[] itsZeroLineBuf;
    private int[] itsOneLineBuf;

    /***************************************************************************
     * Constructor.
     *
     * @param raster the bit raster being written.
     * @param dest the destination for the written bits.
     ***************************************************************************/
    public StdBitFISTrasterWriter (BitFISTraster raster,
                                   BitFISTrasterDest dest) {
        super (raster);

        itsZeroPixVal = raster.getZeroPixVal ();
        itsOnePixVal = raster.getOnePixVal ();
        itsBitRasterDest = dest;

        // Rounds the width up to whole ints; a width of 70 needs 3 ints.
        int lineInts = (itsWidth + 31)/32;
        itsZeroLineBuf = newIntArray (lineInts);
        itsOneLineBuf = newIntArray (lineInts);
        for (int i = 0; i < lineInts; i++) {
            itsZeroLineBuf[i] = 0;
            itsOneLineBuf[i] = ~0;
        }
    }



    /***************************************************************************
     * Sets a single pixel in the destination.
     *
     * @param x the <B>x</B> coordinate of the specified pixel.
     * @param y the <B>y</B> coordinate of the specified pixel.
     * @param pixVal the value of the pixel in the format of the pixel buffer.
     ***************************************************************************/
    public void setPixel (int x, int y, int pixVal) {
        // Any value other than the zero pixel value counts as a one bit.
        setBit (x, y, (pixVal != itsZeroPixVal));
    }

    /***************************************************************************
     * Sets a rectangle of pixels in the destination.
     *
     * @param x the <B>x</B> coordinate of the upper-left corner
     * of the specified rectangle.
     * @param y the <B>y</B> coordinate of the upper-left corner
     * of the specified rectangle.
     * @param w the width of the specified rectangle.
     * @param h the height of the specified rectangle.
     * @param pixVal the value of the pixel in the format of the pixel buffer.
     ***************************************************************************/
    public void setPixels (int x, int y, int w, int h, int pixVal) {
        setBits (x, y, w, h, (pixVal != itsZeroPixVal));
    }

    /***************************************************************************
     * Sets the pixels in the destination around a rectangle.
     *
     * @param x the <B>x</B> coordinate of the upper-left corner
     * of the specified rectangle.
     * @param y the <B>y</B> coordinate of the upper-left corner
     * of the specified rectangle.
     * @param w the width of the specified rectangle.
     * @param h the height of the specified rectangle.
     * @param pixVal the uncompressed pixel value to set the pixels around
     * the specified rectangle to.
     ***************************************************************************/
    public void setPixelsAround (int x, int y, int w, int h, int pixVal) {
        setBitsAround (x, y, w, h, (pixVal != itsZeroPixVal));
    }

    /***************************************************************************
     * Sets a single bit in the destination.
     *
     * @param x the <B>x</B> coordinate of the specified pixel.
     * @param y the <B>y</B> coordinate of the specified pixel.
     * @param set the value of the bit.
     ***************************************************************************/
    public void setBit (int x, int y, boolean set) {

        // Points outside the raster are ignored without error.
        if ((x < 0) || (y < 0) ||
                (x >= itsWidth) || (y >= itsHeight)) {
            return;
        }

        if (itsBitRasterDest != null) {
            // A 1x1 rectangle read from bit 0 of the fill buffer.
            itsBitRasterDest.setBits (x, y, 1, 1,
                    set ? itsOneLineBuf : itsZeroLineBuf, 0, 0, 1);
        }
    }

    /***************************************************************************
     * Sets a rectangle of bits in the destination.
     *
     * @param x the <B>x</B> coordinate of the upper-left corner
     * of the specified rectangle.
     * @param y the <B>y</B> coordinate of the upper-left corner
     * of the specified rectangle.
     * @param w the width of the specified rectangle.
     * @param h the height of the specified rectangle.
     * @param set the value of the bits in the rectangle.
     ***************************************************************************/
    public void setBits (int x, int y, int w, int h, boolean set) {

        // Clips the rectangle to the raster: a negative origin shrinks the size by the same
        // amount, so x = -3, w = 10 becomes x = 0, w = 7.
        if (x < 0) {
            w += x;
            x = 0;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }
        if (x + w > itsWidth) {
            w = itsWidth - x;
        }
        if (y + h > itsHeight) {
            h = itsHeight - y;
        }
        // A rectangle that is empty after clipping, or was empty to begin with, writes nothing.
        if ((w <= 0) || (h <= 0)) {
            return;
        }

        if (itsBitRasterDest != null) {
            // A line stride of 0 makes the destination read the same single fill line for every
            // row, so the buffer only has to be one line high.
            itsBitRasterDest.setBits (x, y, w, h,
                    set ? itsOneLineBuf : itsZeroLineBuf, 0, 0, 0);
        }
    }

    /***************************************************************************
     * Sets the bits in the destination around a rectangle.
     *
     * @param x the <B>x</B> coordinate of the upper-left corner
     * of the specified rectangle.
     * @param y the <B>y</B> coordinate of the upper-left corner
     * of the specified rectangle.
     * @param w the width of the specified rectangle.
     * @param h the height of the specified rectangle.
     * @param set the value to set the bits around the specified
     * rectangle to.
     ***************************************************************************/
    public void setBitsAround (int x, int y, int w, int h, boolean set) {

        // The exclusive right and bottom edges of the rectangle.
        int x1 = x + w;
        int y1 = y + h;
        // The rectangle covers the whole raster, so nothing lies around it.
        if (x <= 0 && y <= 0 && x1 >= itsWidth && y1 >= itsHeight) {
            return;                         // Rectangle is whole source.
        }

        if (itsBitRasterDest == null) {
            return;
        }
        // The rectangle does not meet the raster at all, so the whole raster is filled.
        if (x >= itsWidth || x1 <= 0 || y >= itsHeight || y1 <= 0) {
            // Rectangle is outside of source.
            itsBitRasterDest.setBits (0, 0, itsWidth, itsHeight,
                    set ? itsOneLineBuf : itsZeroLineBuf, 0, 0, 0);
            return;
        }

        // Fill in areas around the rectangle.
        if (y > 0) {
            itsBitRasterDest.setBits (0, 0, itsWidth, y,
                    set ? itsOneLineBuf : itsZeroLineBuf, 0, 0, 0);
        }
        if (y1 < itsHeight) {
            itsBitRasterDest.setBits (0, y1, itsWidth, itsHeight - y1,
                    set ? itsOneLineBuf : itsZeroLineBuf, 0, 0, 0);
        }
        // Clamps to the rows the side bands actually cover inside the raster.
        if (y < 0) {
            y = 0;
        }
        if (y1 > itsHeight) {
            y1 = itsHeight;
        }
        if (y < y1) {
            if (x > 0) {
                itsBitRasterDest.setBits (0, y, x, y1 - y,
                        set ? itsOneLineBuf : itsZeroLineBuf, 0, 0, 0);
            }
            if (x1 < itsWidth) {
                itsBitRasterDest.setBits (x1, y, itsWidth - x1, y1 - y,
                        set ? itsOneLineBuf : itsZeroLineBuf, 0, 0, 0);
            }
        }
    }

    /****************************************************************************
     * Returns the bit raster destination.
     *
     * @return  the current bit raster destination.
     *****************************************************************************/
    public BitFISTrasterDest getBitRasterDest () {

        return (itsBitRasterDest);
    }

    /**
     * Drops references to the destination and the buffers, then lets the base class run its own
     * teardown.
     */
    protected void localDestroy () {

        itsBitRasterDest = null;
        itsZeroLineBuf = null;
        itsOneLineBuf = null;

        super.localDestroy ();
    }
}
