package pririVex.imaging;

/****************************************************************************
 * An object which performs simple color translations to incoming pixels,
 * then passes them on to a BitPixFISTrasterDest destination.
 ****************************************************************************/
public class StdBitPixFISTrasterConverter
        extends BaseFISTrasterOpDest
        implements BitPixFISTrasterDest {


    private int itsFormat;
    private int itsDestFormat;

    /****************************************************************************
     * Constructor.
     *
     * @param format the pixel format of the incoming pixel buffers.
     * @param destFormat the pixel format of the target destination pixel buffers.
     * @param dest the BitPixFISTrasterDest to which the converted buffers
     * should be sent.
     ****************************************************************************/
    public StdBitPixFISTrasterConverter (int format, int destFormat,
            BitPixFISTrasterDest dest) {
        // The value passed up is this class's destination type.
        super (128);
        itsFormat = format;
        itsDestFormat = destFormat;
        setDest (dest);
    }



    /****************************************************************************
     * Checks to see if a potential destination object is okay for this
     * FISTrasterOpDest object.
     *
     * @param dest the object to check.
     *
     * @see #setDest
     ****************************************************************************/
    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof BitPixFISTrasterDest);
    }



    /****************************************************************************
     * Sends the incoming pixel values to the destination after converting
     * the pixels to the target pixel format.
     * See
     * {@link
     * BitPixFISTrasterDest#setPixels(int,int,int,int,int,int,int[],int,int,int)
     * BitPixFISTrasterDest.setPixels()}
     * for information about the parameters of this method.
     ****************************************************************************/
    public void setPixels (int x, int y, int w, int h,
            int zeroPixVal, int onePixVal,
            int[] bits, int offset, int offBits, int lineInts) {

        // The cast relies on validDest having admitted only BitPixFISTrasterDest objects.
        BitPixFISTrasterDest dest = (BitPixFISTrasterDest) getDest ();
        // With no destination set, the pixels are dropped.
        if (dest == null) {
            return;
        }

        // Only the two palette values are converted; the bits themselves are never touched, so the
        // cost does not depend on the rectangle size.
        int zeroOutPix = FISTimagingUtils.convertColor
                (itsFormat, zeroPixVal, itsDestFormat);
        int oneOutPix = FISTimagingUtils.convertColor
                (itsFormat, onePixVal, itsDestFormat);

        dest.setPixels (x, y, w, h, zeroOutPix, oneOutPix,
                bits, offset, offBits, lineInts);
    }



}
