package pririVex.imaging;

/****************************************************************************
 * An object which reduces incoming bit pixels and sends them, as int pixels,
 * to a IntFISTrasterDest.
 ****************************************************************************/
public class StdBit2IntFISTrasterReducer
        extends BaseFISTrasterReducer
        implements BitPixFISTrasterDest {

    private int itsFormat;
    private int itsDestFormat;

    /****************************************************************************
     * Constructor.
     *
     * @param format the pixel format of the incoming zero and one pixel values.
     * @param destFormat the pixel format of the target destination pixel buffers.
     * @param dest the IntFISTrasterDest to which the pixels should be sent.
     * @param reduction the reduction factor to apply.
     ****************************************************************************/
    public StdBit2IntFISTrasterReducer (int format, int destFormat,
            IntFISTrasterDest dest, int reduction) {
        // The value passed up is this class's destination type.
        super (8);
        itsFormat = format;
        itsDestFormat = destFormat;
        setDest (dest);
        setReduction (reduction);
    }

    /**
     * Only int destinations are accepted, because setPixels casts getDest() to IntFISTrasterDest.
     */
    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof IntFISTrasterDest);
    }

    /****************************************************************************
     * Sends the incoming pixels to the destination.
     * See
     * {@link
     * BitPixFISTrasterDest#setPixels(int,int,int,int,int,int,int[],int,int,int)
     * BitPixFISTrasterDest.setPixels()}
     * for information about the parameters of this method.
     ****************************************************************************/
    public void setPixels (int x, int y, int w, int h,
            int zeroPixVal, int onePixVal,
            int[] bits, int offset, int offBits, int lineInts) {

        IntFISTrasterDest dest = (IntFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        // Without a destination or a raster library, the pixels are dropped silently.
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        // Only the two pixel values are converted, not the bits.
        int zero = FISTimagingUtils.convertColor (itsFormat, zeroPixVal, itsDestFormat);
        int one = FISTimagingUtils.convertColor (itsFormat, onePixVal, itsDestFormat);
        // The destination format's component layout is passed to every reduce call.
        int[] compBits = FISTimagingUtils.getComponentBits (itsDestFormat);
        int[] compShifts = FISTimagingUtils.getComponentShifts (itsDestFormat);
        int reduction = getReduction ();
        int outX = getOutX (x);
        int outY = getOutY (y);

        // NOTE: If the output has an accessible pixel buffer, work from the
        // source pixels straight into it.
        IntFISTraster destRaster = dest.getDestIntRaster ();
        int[] destBuf;
        if (destRaster != null &&
                (destBuf = destRaster.getIntBuffer ()) != null) {
            // The whole source rectangle is reduced in one call at the reduced origin outX, outY,
            // without narrowing the values.
            rasterLib.bitIntReduce (bits, offset, offBits, lineInts, w, h, compBits,
                    compShifts, zero, one, destBuf, destRaster.getIntBufferOffset (),
                    destRaster.getIntBufferLineIncr (), destRaster.getWidth (),
                    destRaster.getHeight (), outX, outY, reduction);
            return;
        }

        // NOTE: Otherwise we work tile by tile into a local work buffer, and
        // forward each tile along to the destination.
        int maxWork = suggestMaxWorkInts ();
        // Tile sizes here are in output pixels, so the work buffer holds one reduced tile.
        int outTileW = suggestReducedTileW (maxWork, w, h);
        int outTileH = getSuggestedReducedTileH (maxWork, w, h, outTileW);
        int[] workBuf = getIntWorkBuffer (outTileW * outTileH);
        // With no work buffer, nothing is sent.
        if (workBuf == null) {
            return;
        }
        // Source tiles are whole multiples of the reduction.
        int srcTileW = outTileW * reduction;
        int tileH = outTileH * reduction;
        int tileY = outY;
        for (int rectY = 0; rectY < h; rectY += tileH) {
            if (rectY + tileH > h) {
                tileH = h - rectY;
            }
            // Reset for each tile row, because the last column of the previous row shrank it.
            int tileW = srcTileW;
            // Round up so a partial block still yields a pixel: tileH 7 with reduction 2 gives
            // outH 4.
            int outH = (tileH + reduction - 1) / reduction;
            int tileX = outX;
            for (int rectX = 0; rectX < w; rectX += srcTileW) {
                if (rectX + tileW > w) {
                    tileW = w - rectX;
                }
                int outW = (tileW + reduction - 1) / reduction;
                // offBits + rectX moves to the tile's first bit in each source row.
                rasterLib.bitIntReduce (bits, offset, offBits + rectX, lineInts, tileW, tileH,
                        compBits, compShifts, zero, one, workBuf, 0, 0, outW, outH, 0, 0,
                        reduction);
                dest.setPixels (tileX, tileY, outW, outH, workBuf, 0, 0);
                // Output positions advance by reduced sizes, and source positions by unreduced
                // ones.
                tileX += outW;
            }
            // lineInts is ints per source row, so this skips the source lines just used.
            offset += tileH * lineInts;
            tileY += outH;
        }
    }

}
