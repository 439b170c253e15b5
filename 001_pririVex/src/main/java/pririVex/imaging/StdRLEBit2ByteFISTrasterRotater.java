package pririVex.imaging;

/****************************************************************************
 * An object which rotates incoming RLE bit pixels and sends them, as byte pixels,
 * to a ByteFISTrasterDest.
 ****************************************************************************/
public class StdRLEBit2ByteFISTrasterRotater
        extends BaseFISTrasterRotater
        implements RLEBitPixFISTrasterDest {

    private int itsFormat;
    private int itsDestFormat;

    /****************************************************************************
     * Constructor.
     *
     * @param format the pixel format of the incoming zero and one pixel values.
     * @param destFormat the pixel format of the target destination pixel buffers.
     * @param dest the ByteFISTrasterDest to which the pixels should be sent.
     * @param rotation the rotation to apply, 0, 90, 180 or 270 degrees.
     ****************************************************************************/
    public StdRLEBit2ByteFISTrasterRotater (int format, int destFormat,
            ByteFISTrasterDest dest, int rotation) {
        // The value passed up is this class's destination type.
        super (2);
        itsFormat = format;
        itsDestFormat = destFormat;
        setDest (dest);
        setRotation (rotation);
    }

    /**
     * setPixels casts the destination to ByteFISTrasterDest, so this must accept no other type.
     */
    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof ByteFISTrasterDest);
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

        ByteFISTrasterDest dest = (ByteFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        // With no destination or no raster library, the pixels are dropped without any error.
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        // Only the two pixel values are converted, not the bits.
        int zero = FISTimagingUtils.convertColor (itsFormat, zeroPixVal, itsDestFormat);
        int one = FISTimagingUtils.convertColor (itsFormat, onePixVal, itsDestFormat);
        int rotation = getRotation ();
        // The output origin is worked out once for the whole rectangle, and every tile below is
        // placed relative to it.
        int outX = getOutX (x, y, w, h);
        int outY = getOutY (x, y, w, h);

        // NOTE: If the output has an accessible pixel buffer, work from the
        // source pixels straight into it.
        ByteFISTraster destRaster = dest.getDestByteRaster ();
        byte[] destBuf;
        if (destRaster != null &&
                (destBuf = destRaster.getByteBuffer ()) != null) {
            // The whole rectangle is rotated in one call with no work buffer. The converted values
            // are cast to byte, so only their low 8 bits reach the destination.
            rasterLib.runByteRotate (lineTypes, lineOffsets, bufferSize, buffers, bufY, bufX,
                    w, h, (byte) zero, (byte) one, destBuf, destRaster.getByteBufferOffset (),
                    destRaster.getByteBufferLineIncr (), destRaster.getWidth (),
                    destRaster.getHeight (), outX, outY, false, rotation, false, null);
            return;
        }

        // NOTE: Otherwise we work tile by tile into a local work buffer, and
        // forward each tile along to the destination.
        int maxWork = suggestMaxWorkBytes ();
        int suggestedTileW = suggestTileW (maxWork, w, h);
        int tileH = getSuggestedTileH (maxWork, w, h, suggestedTileW);
        // One work buffer holds one full tile and is overwritten by every tile, so the destination
        // must take the pixels during its setPixels call.
        byte[] workBuf = getByteWorkBuffer (suggestedTileW * tileH);
        if (workBuf == null) {
            return;
        }
        int tileY = outY;
        for (int rectY = 0; rectY < h; rectY += tileH) {
            // Only the last row of tiles is clipped. For h = 100 and tileH = 32, rows start at 0,
            // 32, 64 and 96, and the last is 4 high.
            if (rectY + tileH > h) {
                tileH = h - rectY;
            }
            int tileW = suggestedTileW;
            int tileX = outX;
            // The step is the unclipped width, so a clipped last tile never shortens the stride.
            // tileW is reset at the start of each row.
            for (int rectX = 0; rectX < w; rectX += suggestedTileW) {
                if (rectX + tileW > w) {
                    tileW = w - rectX;
                }
                // The output tile size follows the rotation and may differ from the source tile
                // size.
                int outW = calcOutW (tileW, tileH);
                int outH = calcOutH (tileW, tileH);
                rasterLib.runByteRotate (lineTypes, lineOffsets, bufferSize, buffers,
                        bufY + rectY, bufX + rectX, tileW, tileH, (byte) zero, (byte) one,
                        workBuf, 0, 0, outW, outH, 0, 0, false, rotation, false, null);
                // tileX and tileY track the tile in unrotated terms. calcOutX and calcOutY map it
                // to its place in the rotated rectangle.
                int tileOutX = calcOutX (tileX, tileY, tileW, tileH, outX, outY, w, h);
                int tileOutY = calcOutY (tileX, tileY, tileW, tileH, outX, outY, w, h);
                dest.setPixels (tileOutX, tileOutY, outW, outH, workBuf, 0, 0);
                tileX += tileW;
            }
            tileY += tileH;
        }
    }

}
