package pririVex.imaging;

/****************************************************************************
 * An object which passes input in the form of uncompressed pixels on to a
 * LUTIntFISTrasterDest, together with the LUT that the pixel values refer
 * to.
 ****************************************************************************/
public class StdByte2IntFISTrasterConverter
        extends BaseFISTrasterOpDest
        implements ByteFISTrasterDest {

    private int[] itsLUT;

    /****************************************************************************
     * Constructor.
     * 
     * @param lut the LUT whose values are to be converted into the destination
     *            values.
     * @param dest the LUTIntFISTrasterDest to which the converted pixels
     *             should be sent.
     ****************************************************************************/
    public StdByte2IntFISTrasterConverter (int[] lut, LUTIntFISTrasterDest dest) {
        // The value passed up is this class's destination type.
        super (64);
        itsLUT = lut;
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
        return (dest instanceof LUTIntFISTrasterDest);
    }



    /****************************************************************************
     * Sends the incoming pixel values to the destination. See
     * {@link
     * ByteFISTrasterDest#setPixels(int,int,int,int,byte[],int,int)
     * ByteFISTrasterDest.setPixels()}
     * for information about the parameters of this method.
     ****************************************************************************/
    public void setPixels (int x, int y, int w, int h, byte[] pix, int offset,
            int lineInc) {

        LUTIntFISTrasterDest dest = (LUTIntFISTrasterDest) getDest ();
        if (dest == null) {
            return;
        }

        // No conversion happens here; the LUT goes along with the byte indices, and the
        // destination is left to resolve them.
        dest.setPixels (x, y, w, h, itsLUT, pix, offset, lineInc);
    }



    /****************************************************************************
     * Returns the destination pixel raster if it has full-frame access.
     * 
     * @return the destination pixel raster.
     ****************************************************************************/
    public ByteFISTraster getDestByteRaster () {
        // This object exposes no byte buffer.
        return (null);
    }
}
