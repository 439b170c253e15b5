package pririVex.imaging;

/**
 * Rotates incoming bit pixels about (0, 0) and forwards them to a bit destination, either straight
 * into the destination's bit buffer or tile by tile through a work buffer.
 */
public class StdBitFISTrasterRotater
        extends BaseFISTrasterRotater
        implements BitFISTrasterDest {

    /****************************************************************************
     * Constructor.
     *
     * @param dest an object to consume the source pixels after the
     * command sequence has been executed on them.
     * @param rotation  the rotation to be applied to the source pixels.
     *****************************************************************************/
    public StdBitFISTrasterRotater (BitFISTrasterDest dest, int rotation)
    {
        // The value passed up is this class's destination type; validDest limits destinations to
        // BitFISTrasterDest.
        super (1);
        setDest (dest);
        setRotation (rotation);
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



    /**************************************************************************
     * Sets a rectangle of pixels.  This method passes the new pixels to the
     * destination, after rotating them around (0, 0).
     * See
     * {@link
     * BitFISTrasterDest#setBits(int,int,int,int,int[],int,int,int)
     * BitFISTrasterDest.setBits()}
     * for information about the parameters of this method.
     **************************************************************************/
    public void setBits (int x, int y, int w, int h,
            int[] srcBits, int offset, int offBits, int lineInts) {

        // The cast relies on validDest having admitted only BitFISTrasterDest objects.
        BitFISTrasterDest dest = (BitFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        // With no destination or raster library there is nowhere to write, so the pixels are
        // dropped without error.
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        int rotation = getRotation ();

        // Computed from the whole source rectangle, so both paths below share the same rotated
        // origin.
        int outX = getOutX (x, y, w, h);
        int outY = getOutY (x, y, w, h);

        // NOTE: If the output has an accessible bit buffer, rotate from the
        // source pixels to the destination buffer.  The output position
        // should already be taken care of, since we passed in our final
        // desired x and y coordinates.
        BitFISTraster destRaster = dest.getDestBitRaster ();
        int[] destBits;
        if (destRaster != null &&
                (destBits = destRaster.getBitBuffer ()) != null) {
            int destW = destRaster.getWidth ();
            int destH = destRaster.getHeight ();
            int destOffset = destRaster.getBitBufferOffset ();
            int destOffsetBits = destRaster.getBitBufferOffsetBits ();
            int destLineInts = destRaster.getBitBufferLineInts ();
            rasterLib.bitRotate
                    (srcBits, offset, offBits, lineInts, w, h,
                            destBits, destOffset, destOffsetBits,
                            destLineInts, destW, destH,
                            outX, outY, rotation);
            return;
        }

        // NOTE: Otherwise, it must not have an accessible bit buffer.
        // We'll rotate to a local integer work buffer, and then forward
        // those pixels along to the destination.

        int maxWorkInts = suggestMaxWorkInts ();
        int suggestedTileW = suggestTileW (maxWorkInts, w, h);
        int suggestedTileH = getSuggestedTileH (maxWorkInts, w, h, suggestedTileW);
        // Rounds the rotated tile's bits up to whole 32-bit ints per work-buffer line; a tile 33
        // bits wide needs 2 ints.
        int suggestedTileWInts = (calcOutW (suggestedTileW, suggestedTileH) + 31)/32;
        // The work buffer is sized from the rotated tile's width in ints and its height, and each
        // rotated tile is written with this same line stride.
        int workBufInts = suggestedTileWInts * calcOutH (suggestedTileW, suggestedTileH);
        int[] workBuf = getIntWorkBuffer (workBufInts);
        if (workBuf == null) {
            return;
        }

        int tileY = outY;

        // NOTE: First, we iterate through tiles in the source region.
        for (int rectY = 0; rectY < h; rectY += suggestedTileH) {
            // The last tile row is shortened to fit, and it stays shortened because the loop ends
            // after it.
            if (rectY + suggestedTileH > h) {
                suggestedTileH = h - rectY;
            }
            // Each tile row starts again at the caller's bit offset within the line; only the int
            // offset moves down the rows.
            int tileOffBits = offBits;
            // The tile width is reset on each row, because the last column of the previous row may
            // have shortened it.
            int curTileW = suggestedTileW;
            int tileX = outX;

            // NOTE: Now, we iterate through tiles on each line in the source
            // region.
            for (int rectX = 0; rectX < w; rectX += suggestedTileW) {
                if (rectX + curTileW > w) {
                    curTileW = w - rectX;
                }

                // NOTE: The size of the output tile (after rotation) is based
                // on the size of the input tile and the rotation.
                int curTileOutW = calcOutW (curTileW, suggestedTileH);
                int curTileOutH = calcOutH (curTileW, suggestedTileH);

                // NOTE: Rotate the input tile into the output tile.  We pass
                // in a 0 as the upper-left coordinate of the output.
                rasterLib.bitRotate (srcBits, offset, tileOffBits, lineInts,
                        curTileW, suggestedTileH,
                        workBuf, 0, 0, suggestedTileWInts,
                        curTileOutW, curTileOutH, 0, 0, rotation);

                // NOTE: Now we calculate the position in the destination at
                // which the tile *should* be rendered.
                int curTileOutX = calcOutX (tileX, tileY,
                        curTileW, suggestedTileH,
                        outX, outY, w, h);
                int curTileOutY = calcOutY (tileX, tileY,
                        curTileW, suggestedTileH,
                        outX, outY, w, h);

                // NOTE: Dispatch the output tile.
                dest.setBits (curTileOutX, curTileOutY, curTileOutW, curTileOutH,
                        workBuf, 0, 0, suggestedTileWInts);

                // NOTE: Advance horizontally...

                tileOffBits += curTileW;  // Source bit offset.
                tileX += curTileW;        // Tile X coordinate.
            }

            // Moves down one tile height in source lines, measured in ints.
            offset += suggestedTileH*lineInts;  // Source array offset.
            tileY += suggestedTileH;            // Tile Y coordinate.
        }

    }



    /***************************************************************************
     * Returns the destination raster if it has an accessible pixel buffer.
     *
     * @return the destination bit pixel raster.
     ***************************************************************************/
    public BitFISTraster getDestBitRaster () {
        // This object exposes no bit buffer, so anything feeding it always takes the tiled path.
        return (null);
    }



}
