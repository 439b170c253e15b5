package pririVex.imaging;

/****************************************************************************
 * An object which flips incoming bit pixels and sends them, as byte pixels,
 * to a ByteFISTrasterDest.
 ****************************************************************************/
public class StdBit2ByteFISTrasterFlipper
        extends BaseFISTrasterFlipper
        implements BitPixFISTrasterDest {

    private int itsFormat;
    private int itsDestFormat;

    /****************************************************************************
     * Constructor.
     *
     * @param format the pixel format of the incoming zero and one pixel values.
     * @param destFormat the pixel format of the target destination pixel buffers.
     * @param dest the ByteFISTrasterDest to which the pixels should be sent.
     * @param flipH whether the pixels should be flipped horizontally.
     * @param flipV whether the pixels should be flipped vertically.
     ****************************************************************************/
    public StdBit2ByteFISTrasterFlipper (int format, int destFormat,
            ByteFISTrasterDest dest, boolean flipH, boolean flipV) {
        // The value passed up is this class's destination type.
        super (2);
        // The two formats are used only to convert the zero and one values.
        itsFormat = format;
        itsDestFormat = destFormat;
        setDest (dest);
        setFlip (flipH, flipV);
    }

    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof ByteFISTrasterDest);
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

        ByteFISTrasterDest dest = (ByteFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        // Without a destination or raster library, nothing is drawn.
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        // Only the two pixel values are converted, not the bits.
        int zero = FISTimagingUtils.convertColor (itsFormat, zeroPixVal, itsDestFormat);
        int one = FISTimagingUtils.convertColor (itsFormat, onePixVal, itsDestFormat);
        boolean flipH = getFlipH ();
        boolean flipV = getFlipV ();
        // outX and outY place the whole w by h block after flipping.
        int outX = getOutX (x, y, w, h);
        int outY = getOutY (x, y, w, h);

        // NOTE: If the output has an accessible pixel buffer, work from the
        // source pixels straight into it.
        ByteFISTraster destRaster = dest.getDestByteRaster ();
        byte[] destBuf;
        if (destRaster != null &&
                (destBuf = destRaster.getByteBuffer ()) != null) {
            // The flipped block is written straight into the destination buffer at outX, outY,
            // using that buffer's own offset and line increment. Each value is cast to byte,
            // keeping its low 8 bits.
            rasterLib.bitByteFlip (bits, offset, offBits, lineInts, w, h, (byte) zero,
                    (byte) one, destBuf, destRaster.getByteBufferOffset (),
                    destRaster.getByteBufferLineIncr (), destRaster.getWidth (),
                    destRaster.getHeight (), outX, outY, flipH, flipV);
            return;
        }

        // NOTE: Otherwise we work tile by tile into a local work buffer, and
        // forward each tile along to the destination.
        int maxWork = suggestMaxWorkBytes ();
        // Tiles are sized to the work budget, and the work buffer holds one tile. Without a
        // buffer, nothing is drawn.
        int suggestedTileW = suggestTileW (maxWork, w, h);
        int tileH = getSuggestedTileH (maxWork, w, h, suggestedTileW);
        byte[] workBuf = getByteWorkBuffer (suggestedTileW * tileH);
        if (workBuf == null) {
            return;
        }
        int tileY = outY;
        for (int rectY = 0; rectY < h; rectY += tileH) {
            // Only the last row of tiles is cut short, so tileH can shrink in place.
            if (rectY + tileH > h) {
                tileH = h - rectY;
            }
            // Reset on each row, since the last column of the row before cut it short.
            int tileW = suggestedTileW;
            int tileX = outX;
            for (int rectX = 0; rectX < w; rectX += suggestedTileW) {
                if (rectX + tileW > w) {
                    tileW = w - rectX;
                }
                int outW = tileW;
                int outH = tileH;
                // Source columns advance as a bit offset, and each tile lands packed at the start
                // of workBuf.
                rasterLib.bitByteFlip (bits, offset, offBits + rectX, lineInts, tileW, tileH,
                        (byte) zero, (byte) one, workBuf, 0, 0, outW, outH, 0, 0, flipH,
                        flipV);
                // The tile's output corner depends on the whole block too, since a flip moves
                // tiles across it.
                int tileOutX = calcOutX (tileX, tileY, tileW, tileH, outX, outY, w, h);
                int tileOutY = calcOutY (tileX, tileY, tileW, tileH, outX, outY, w, h);
                // The line increment is 0 because the tile's rows lie back to back in workBuf.
                dest.setPixels (tileOutX, tileOutY, outW, outH, workBuf, 0, 0);
                tileX += tileW;
            }
            // offset counts ints: tileH of 16 rows at lineInts of 4 moves it by 64.
            offset += tileH * lineInts;
            tileY += tileH;
        }
    }

}
