package pririVex.imaging;

/****************************************************************************
 * An object which converts and orients uncompressed input
 * pixel values into uncompressed pixels values in the desired internal format.
 ****************************************************************************/
public class StdByte2IntFISTrasterFlipper
        extends BaseFISTrasterFlipper
        implements LUTIntFISTrasterDest {

    private int itsFormat;
    private int itsDestFormat;


    /****************************************************************************
     * Constructor.
     *
     * @param format the pixel format of the incoming pixel buffers.
     * @param destFormat the pixel format of the target destination pixel buffers.
     * @param dest the IntFISTrasterDest to which the converted pixels should be sent.
     * @param flipH whether the pixels should be flipped horizontally.
     * @param flipV whether the pixels should be flipped vertically.
     ****************************************************************************/
    public StdByte2IntFISTrasterFlipper (int format, int destFormat,
            IntFISTrasterDest dest, boolean flipH, boolean flipV) {
        // The value passed up is this class's destination type.
        super (8);
        itsFormat = format;
        itsDestFormat = destFormat;
        setDest (dest);
        setFlip (flipH, flipV);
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
        return (dest instanceof IntFISTrasterDest);
    }



    /****************************************************************************
     * Sends the incoming pixel values to the destination.
     * See
     * {@link
     * ByteFISTrasterDest#setPixels(int,int,int,int,byte[],int,int)
     * ByteFISTrasterDest.setPixels()}
     * for information about the parameters of this method.
     ****************************************************************************/
    public void setPixels (int x, int y, int w, int h,
            int[] lut, byte[] src, int offset, int srcLineIncr) {

        IntFISTrasterDest dest = (IntFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        // The LUT is converted once per call rather than once per pixel; the caller's array is
        // never changed, because a new one is allocated.
        if (itsDestFormat != itsFormat) {
            int[] newLUT = new int[lut.length];
            for (int i = 0; i < newLUT.length; i++) {
                newLUT[i] = FISTimagingUtils.convertColor
                        (itsFormat, lut[i], itsDestFormat);
            }
            lut = newLUT;
        }

        boolean flipH = getFlipH ();
        boolean flipV = getFlipV ();

        // The flipped origin is computed from the whole rectangle, so each tile's position below
        // is derived relative to it.
        int outX = getOutX (x, y, w, h);
        int outY = getOutY (x, y, w, h);

        // NOTE: If the output has an accessible pixel buffer, flip from the
        // source pixels to the destination buffer.
        IntFISTraster destRaster = dest.getDestIntRaster ();
        int[] destPix;
        if (destRaster != null &&
                (destPix = destRaster.getIntBuffer ()) != null) {
            int destW = destRaster.getWidth ();
            int destH = destRaster.getHeight ();
            int destOffset = destRaster.getIntBufferOffset ();
            int destLineIncr = destRaster.getIntBufferLineIncr ();
            rasterLib.byteIntFlip (src, offset, srcLineIncr, w, h,
                    lut, destPix, destOffset, destLineIncr,
                    destW, destH, outX, outY,
                    flipH, flipV);
            return;
        }

        // NOTE: Otherwise, it must not have an accessible pixel buffer.
        // We'll flip to a local work buffer, and then forward those pixels
        // along to the destination.

        int maxWorkInts = suggestMaxWorkInts ();
        int suggestedTileW = suggestTileW (maxWorkInts, w, h);
        int suggestedTileH = getSuggestedTileH (maxWorkInts, w, h, suggestedTileW);
        // A flip keeps the size, so a tile uses one int per pixel at its width times its height.
        int workBufInts = suggestedTileW * suggestedTileH;
        int[] workBuf = getIntWorkBuffer (workBufInts);
        if (workBuf == null) {
            return;
        }

        int tileY = outY;

        // NOTE: First, we iterate through tiles in the source region.
        for (int rectY = 0; rectY < h; rectY += suggestedTileH) {
            // The last tile row is shortened to fit.
            if (rectY + suggestedTileH > h) {
                suggestedTileH = h - rectY;
            }
            int tileOffset = offset;
            int curTileW = suggestedTileW;
            int tileX = outX;

            // NOTE: Now, we iterate through tiles on each line in the source
            // region.
            for (int rectX = 0; rectX < w; rectX += suggestedTileW) {
                if (rectX + curTileW > w) {
                    curTileW = w - rectX;
                }
                int curTileOutW = curTileW;
                int curTileOutH = suggestedTileH;

                // NOTE: Flip the input tile into the output tile.  We pass
                // in a 0 as the upper-left coordinate of the output.
                // Note that the output tile and the input tile will always
                // be the same size, since the width-height relationships
                // can't change in flipping.
                rasterLib.byteIntFlip
                        (src, tileOffset, srcLineIncr + (w - curTileW), curTileW, suggestedTileH,
                                lut, workBuf, 0, 0, curTileOutW, curTileOutH, 0, 0, flipH, flipV);

                // NOTE: Now we calculate the position in the destination at
                // which the tile *should* be rendered.
                int curTileOutX = calcOutX (tileX, tileY,
                        curTileW, suggestedTileH,
                        outX, outY, w, h);
                int curTileOutY = calcOutY (tileX, tileY,
                        curTileW, suggestedTileH,
                        outX, outY, w, h);

                // NOTE: Dispatch the output tile.
                dest.setPixels (curTileOutX, curTileOutY, curTileOutW, curTileOutH,
                        workBuf, 0, 0);

                // NOTE: Advance horizontally...
                tileOffset += curTileW; // Source offset.
                tileX += curTileW; // Tile X coordinate.
            }
            // Moves down by whole source lines, each w + srcLineIncr bytes long.
            offset += suggestedTileH * (w + srcLineIncr); // Source offset.
            tileY += suggestedTileH; // Tile Y coordinate.

        }

    }

}
