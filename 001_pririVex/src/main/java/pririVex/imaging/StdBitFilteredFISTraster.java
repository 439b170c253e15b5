package pririVex.imaging;

/****************************************************************************
 * A standard bit FISTraster command sequence filter object
 ****************************************************************************/
public class StdBitFilteredFISTraster
        extends BaseFilteredFISTraster
        implements BitFISTraster, BitPixFISTrasterDest {

    /**
     * Set only while getPixels(..., BitPixFISTrasterDest, ...) is running, so that the setPixels
     * callback knows where to forward to; otherwise it is null.
     */
    private BitPixFISTrasterDest itsBitPixDest;

    /****************************************************************************
     * Constructor.
     *
     * @param source the object supplying the pixels to be filtered.
     * @param filter the object which performs the filter operations on pixels.
     ****************************************************************************/
    public StdBitFilteredFISTraster (BitFISTraster source,
                                     FISTrasterFilter filter) {
        // The source has to be a BitFISTraster, because getBitRaster casts the stored raster back
        // to that type.
        super (source, filter);
        itsBitPixDest = null;
    }



    /****************************************************************************
     * Returns the external data source.
     *
     * @return  the external data source.
     ****************************************************************************/
    protected BitFISTraster getBitRaster () {
        return ((BitFISTraster) (getRaster ()));
    }



    /****************************************************************************
     * Tells which FISTrasterDest types can be used to output pixel information from
     * this BitFilteredFISTraster.
     *
     * @return a bit selection of the destination types that this object
     * understands.
     ****************************************************************************/
    public int getDestTypes () {
        // A bit mask of the destination kinds this raster supports; getPixels below handles bit
        // and bit-pixel destinations.
        return (129);
    }



    /****************************************************************************
     * Gets a rectangle of pixels from the FISTraster, possibly (depending on
     * the filter object) modifies the pixels, and delivers them to the
     * indicated destination.
     *
     * @param x  the <B>x</B> coordinate of the upper-left corner
     *		     of the desired rectangle.
     * @param y  the <B>y</B> coordinate of the upper-left corner
     *		     of the desired rectangle.
     * @param w  the width of the desired rectangle.
     * @param h  the height of the desired rectangle.
     * @param dest  the object that will consume the pixels.
     * @param dx  the <B>x</B> coordinate, in the destination,
     *		      of the upper-left corner of the delivered rectangle.
     * @param dy  the <B>y</B> coordinate, in the destination,
     *		      of the upper-left corner of the delivered rectangle.
     ****************************************************************************/
    public int getPixels (int x, int y, int w, int h,
                          FISTrasterDest dest, int dx, int dy) {

        // Bit destinations are checked first, so an object implementing both interfaces gets raw
        // bits and the filter is never applied.
        if (dest instanceof BitFISTrasterDest) {
            BitFISTrasterDest bitDest = (BitFISTrasterDest) dest;
            return (getBits (x, y, w, h, bitDest, dx, dy));
        }
        if (dest instanceof BitPixFISTrasterDest) {
            BitPixFISTrasterDest bitPixDest = (BitPixFISTrasterDest) dest;
            return (getPixels (x, y, w, h, bitPixDest, dx, dy));
        }

        // Any other kind of destination gets nothing, and 0 is returned.
        return (0);
    }



    /****************************************************************************
     * Returns the "zero" value.
     *
     * @return  the value that corresponds to a bit of zero in some buffer.
     ****************************************************************************/
    public int getZeroPixVal () {
        // Both pixel values are passed through the filter, so callers see the filtered colors.
        int zeroVal = getBitRaster ().getZeroPixVal ();
        return (filterPixel (zeroVal));
    }



    /****************************************************************************
     * Returns the "one" value.
     *
     * @return the value that corresponds to a bit of one in some buffer.
     ****************************************************************************/
    public int getOnePixVal () {
        int oneVal = getBitRaster ().getOnePixVal ();
        return (filterPixel (oneVal));
    }



    /***************************************************************************
     * Gets one bit of pixel data from the FISTraster.
     *
     * @param x the <I>x</I> (column) index of the desired bit.
     * @param y the <I>y</I> (row) index of the desired bit.
     ***************************************************************************/
    public boolean getBit (int x, int y) {
        // Bits go through unchanged; the filter acts only on pixel values.
        boolean b = getBitRaster ().getBit (x, y);
        return (b);
    }



    /****************************************************************************
     * Gets a rectangle of bits from the FISTraster and delivers them to
     * the indicated destination.
     *
     * @param x  the <B>x</B> coordinate of the upper-left corner
     *		     of the desired rectangle.
     * @param y  the <B>y</B> coordinate of the upper-left corner
     *		     of the desired rectangle.
     * @param w  the width of the desired rectangle.
     * @param h  the height of the desired rectangle.
     * @param dest  the object that will consume the bits.
     * @param dx  the <B>x</B> coordinate, in the destination,
     *		      of the upper-left corner of the delivered rectangle.
     * @param dy  the <B>y</B> coordinate, in the destination,
     *		      of the upper-left corner of the delivered rectangle.
     ****************************************************************************/
    public int getBits (int x, int y, int w, int h, BitFISTrasterDest dest,
            int dx, int dy) {
        // Delivered straight from the source, with no filtering.
        int pixels = getBitRaster ().getBits (x, y, w, h, dest, dx, dy);
        return (pixels);
    }



    /****************************************************************************
     * Gets a rectangular block of bits and their decompressed pixel
     * values from the FISTraster, transforms them
     * according to the filter's current command, and delivers them to
     * the indicated destination.
     *
     * @param x  the <B>x</B> coordinate of the upper-left corner
     *		     of the desired rectangle.
     * @param y  the <B>y</B> coordinate of the upper-left corner
     *		     of the desired rectangle.
     * @param w  the width of the desired rectangle.
     * @param h  the height of the desired rectangle.
     * @param dest  the object that will consume the bits.
     * @param dx  the <B>x</B> coordinate, in the destination,
     *		      of the upper-left corner of the delivered rectangle.
     * @param dy  the <B>y</B> coordinate, in the destination,
     *		      of the upper-left corner of the delivered rectangle.
     ****************************************************************************/
    public int getPixels (int x, int y, int w, int h, BitPixFISTrasterDest dest,
            int dx, int dy) {


        // This object stands between source and caller: the source calls this.setPixels, which
        // filters the two pixel values and forwards them to dest.
        itsBitPixDest = dest;

        BitFISTraster source = getBitRaster ();
        // A call made through this object while this one is still running would overwrite and then
        // clear itsBitPixDest.
        int pixels = source.getPixels (x, y, w, h, this, dx, dy);

        // Cleared as soon as the call returns, so a later callback outside getPixels cannot reach
        // a stale destination.
        itsBitPixDest = null;
        return (pixels);
    }



    //*****  Pass-through BIT methods.  *****//

    /***************************************************************************
     * Returns a pixel buffer.
     ***************************************************************************/
    public int[] getBitBuffer () {
        // The bit buffer is shared with the source, because filtering changes only the pixel
        // values, never the bits.
        return (getBitRaster ().getBitBuffer ());
    }

    /***************************************************************************
     * Returns an offset into the pixel buffer.
     ***************************************************************************/
    public int getBitBufferOffset () {
        return (getBitRaster ().getBitBufferOffset ());
    }

    /***************************************************************************
     * Returns an offset into the pixel buffer at which pixels become valid.
     ***************************************************************************/
    public int getBitBufferOffsetBits () {
        return (getBitRaster ().getBitBufferOffsetBits ());
    }

    /***************************************************************************
     * Returns the line increment of the pixel buffer.
     ***************************************************************************/
    public int getBitBufferLineInts () {
        return (getBitRaster ().getBitBufferLineInts ());
    }



    /***************************************************************************
     * Sets a rectangle of pixels from values in a bit buffer.
     *
     * @param x  the <B>x</B> coordinate of the upper-left corner
     *		     of the desired rectangle.
     * @param y  the <B>y</B> coordinate of the upper-left corner
     *		     of the desired rectangle.
     * @param w  the width of the desired rectangle.
     * @param h  the height of the desired rectangle.
     * @param zeroPixVal  the pixel value that corresponds to a 0 bit.
     * @param onePixVal  the pixel value that corresponds to a 1 bit.
     * @param bits  the buffer of pixel bit values to set.
     * @param offset  the offset into the buffer at which the first value
     * occurs.
     * @param offBits  number of bits into each line at which valid
     * bits start.
     * @param lineInts  the increment to take after each line.
     ***************************************************************************/
    public void setPixels (int x, int y, int w, int h,
            int zeroPixVal, int onePixVal,
            int[] bits, int offset, int offBits, int lineInts) {

        // Only the two pixel values are filtered; the bit pattern is passed on as it is.
        int zeroOutPixVal = filterPixel (zeroPixVal);
        int oneOutPixVal = filterPixel (onePixVal);

        // Only valid during getPixels, when itsBitPixDest has been set.
        itsBitPixDest.setPixels (x, y, w, h, zeroOutPixVal, oneOutPixVal,
                bits, offset, offBits, lineInts);
    }



    protected void localDestroy () {

        super.localDestroy ();
    }
}
