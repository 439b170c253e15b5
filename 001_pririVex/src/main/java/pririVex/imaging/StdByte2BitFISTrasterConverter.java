package pririVex.imaging;

/****************************************************************************
 * An object which converts input in the form of uncompressed pixels
 * into output in the form of compressed bit pixels.
 ****************************************************************************/
public class StdByte2BitFISTrasterConverter
        extends BaseFISTrasterOpDest
        implements ByteFISTrasterDest {

    private int itsFormat;
    private int itsDestFormat;
    private Byte2BitFISTrasterQuantizer itsQuantizer;

    /****************************************************************************
     * Constructor.
     *
     * @param format the pixel format of the incoming pixel buffers.
     * @param destFormat the pixel format of the target destination bit
     * buffers.
     * @param dest the BitFISTrasterDest to which the converted buffers
     * should be sent.
     ****************************************************************************/
    public StdByte2BitFISTrasterConverter (int format, int destFormat,
            BitFISTrasterDest dest) {
        // The value passed up is this class's destination type.
        super (1);
        itsFormat = format;
        itsDestFormat = destFormat;
        setDest (dest);
        // Always a diffusion quantizer, whose state is carried from one line to the next within a
        // single setPixels call.
        itsQuantizer = new DiffusionByte2BitFISTrasterQuantizer ();
    }


    /***************************************************************************
     * Checks to see if a potential destination object is okay for this
     * FISTrasterOpDest object.
     *
     * @param dest the object to check.
     *
     * @see #setDest
     ***************************************************************************/
    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof BitFISTrasterDest);
    }



    /***************************************************************************
     * Sends the incoming pixel values to the destination after quantizing
     * the pixels to bits.
     * See
     * {@link
     * ByteFISTrasterDest#setPixels(int,int,int,int,byte[],int,int)
     * ByteFISTrasterDest.setPixels()}
     * for information about the parameters of this method.
     ***************************************************************************/
    public void setPixels (int x, int y, int w, int h,
            byte[] src, int offset, int lineIncr) {

        BitFISTrasterDest dest = (BitFISTrasterDest) getDest ();
        if (dest == null) {
            return;
        }

        // Holds one line of output bits, rounded up to whole ints.
        int lineInts = (w + 31)/32;
        // Works one line at a time, so the buffer needs only one line's worth of ints.
        int tileH = 1;

        int[] buf = new int[tileH*lineInts];

        // State starts afresh on every call, so nothing is carried between separate rectangles.
        Object quantizeState = null;

        for (int rectY = 0; rectY < h; rectY += tileH) {
            int curTileH = tileH;
            if (rectY + curTileH > h) {
                curTileH = h - rectY;
            }

            quantizeState = itsQuantizer.stateQuantizePixels (itsFormat,
                    w, curTileH,
                    src, offset, lineIncr,
                    buf, 0, lineInts,
                    quantizeState);

            dest.setBits (x, y, w, curTileH, buf, 0, 0, lineInts);
            y += curTileH;
            // Advance source offset count.
            offset += curTileH*(w + lineIncr);
        }
    }



    /***************************************************************************
     * Returns the destination pixel raster if it has full-frame access.
     *
     * @return the destination pixel raster.
     ***************************************************************************/
    public ByteFISTraster getDestByteRaster () {
        return (null);
    }

}
