package pririVex.imaging;

/****************************************************************************
 * An object which reduces incoming RLE bit pixels and sends them, as short pixels,
 * to a ShortFISTrasterDest.
 ****************************************************************************/
public class StdRLEBit2ShortFISTrasterReducer
        extends BaseFISTrasterReducer
        implements RLEBitPixFISTrasterDest {

    private int itsFormat;
    private int itsDestFormat;

    /****************************************************************************
     * Constructor.
     *
     * @param format the pixel format of the incoming zero and one pixel values.
     * @param destFormat the pixel format of the target destination pixel buffers.
     * @param dest the ShortFISTrasterDest to which the pixels should be sent.
     * @param reduction the reduction factor to apply.
     ****************************************************************************/
    public StdRLEBit2ShortFISTrasterReducer (int format, int destFormat,
            ShortFISTrasterDest dest, int reduction) {
        // The value passed up is this class's destination type.
        super (4);
        itsFormat = format;
        itsDestFormat = destFormat;
        setDest (dest);
        setReduction (reduction);
    }

    /**
     * setPixels casts the destination to ShortFISTrasterDest, so this must accept no other type.
     */
    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof ShortFISTrasterDest);
    }

    /****************************************************************************
     * Sends the incoming pixels to the destination.
     * See
     * {@link
     * RLEBitPixFISTrasterDest#setPixels(int,int,int,int,int,int,byte[],int[],int,short[][],int,int)
     * RLEBitPixFISTrasterDest.setPixels()}
     * for information about the parameters of this method.
     ****************************************************************************/
    public void setPixels (int x, int y, int w, int h,
            int zeroPixVal, int onePixVal,
            byte[] lineTypes, int[] lineOffsets,
            int bufferSize, short[][] buffers, int bufY, int bufX) {

        ShortFISTrasterDest dest = (ShortFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        // With no destination or no raster library, the pixels are dropped without any error.
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        // Only the two pixel values are converted, not the bits.
        int zero = FISTimagingUtils.convertColor (itsFormat, zeroPixVal, itsDestFormat);
        int one = FISTimagingUtils.convertColor (itsFormat, onePixVal, itsDestFormat);
        int[] compBits = FISTimagingUtils.getComponentBits (itsDestFormat);
        // The component layout of the destination format is fetched once per call and passed to
        // every reduce call.
        int[] compShifts = FISTimagingUtils.getComponentShifts (itsDestFormat);
        int reduction = getReduction ();
        // The reduced origin depends only on x and y, not on the rectangle size.
        int outX = getOutX (x);
        int outY = getOutY (y);

        // NOTE: If the output has an accessible pixel buffer, work from the
        // source pixels straight into it.
        ShortFISTraster destRaster = dest.getDestShortRaster ();
        short[] destBuf;
        if (destRaster != null &&
                (destBuf = destRaster.getShortBuffer ()) != null) {
            // The converted values are cast to short, so only their low 16 bits reach the
            // destination.
            rasterLib.runShortReduce (lineTypes, lineOffsets, bufferSize, buffers, bufY, bufX,
                    w, h, compBits, compShifts, (short) zero, (short) one, destBuf,
                    destRaster.getShortBufferOffset (), destRaster.getShortBufferLineIncr (),
                    destRaster.getWidth (), destRaster.getHeight (), outX, outY, reduction);
            return;
        }

        // NOTE: Otherwise we work tile by tile into a local work buffer, and
        // forward each tile along to the destination.
        int maxWork = suggestMaxWorkShorts ();
        // These tile sizes are counted in output pixels, so the work buffer holds exactly one
        // reduced tile. It is overwritten by every tile.
        int outTileW = suggestReducedTileW (maxWork, w, h);
        int outTileH = getSuggestedReducedTileH (maxWork, w, h, outTileW);
        short[] workBuf = getShortWorkBuffer (outTileW * outTileH);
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
            int tileW = srcTileW;
            // Rounding up lets a partial block at the bottom edge still give a pixel. For tileH =
            // 10 and reduction 4, outH is 3. Full tiles divide exactly, so neighbouring tiles
            // never overlap.
            int outH = (tileH + reduction - 1) / reduction;
            int tileX = outX;
            for (int rectX = 0; rectX < w; rectX += srcTileW) {
                if (rectX + tileW > w) {
                    tileW = w - rectX;
                }
                // For tileW = 7 and reduction 3, outW is 3.
                int outW = (tileW + reduction - 1) / reduction;
                rasterLib.runShortReduce (lineTypes, lineOffsets, bufferSize, buffers,
                        bufY + rectY, bufX + rectX, tileW, tileH, compBits, compShifts,
                        (short) zero, (short) one, workBuf, 0, 0, outW, outH, 0, 0, reduction);
                // Tiles are placed in output space, so tileX and tileY advance by the reduced
                // size, not the source size.
                dest.setPixels (tileX, tileY, outW, outH, workBuf, 0, 0);
                tileX += outW;
            }
            tileY += outH;
        }
    }

}
