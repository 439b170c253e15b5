package pririVex.imaging;

/****************************************************************************
 * An object which rotates incoming RLE bit pixels and sends them, as bit pixels,
 * to a BitFISTrasterDest.
 ****************************************************************************/
public class StdRLEBit2BitFISTrasterRotater
        extends BaseFISTrasterRotater
        implements RLEBitBitFISTrasterDest {

    /****************************************************************************
     * Constructor.
     *
     * @param dest the BitFISTrasterDest to which the pixels should be sent.
     * @param rotation the rotation to apply, 0, 90, 180 or 270 degrees.
     ****************************************************************************/
    public StdRLEBit2BitFISTrasterRotater (BitFISTrasterDest dest, int rotation) {
        // The value passed up is this class's destination type.
        super (1);
        setDest (dest);
        setRotation (rotation);
    }

    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof BitFISTrasterDest);
    }

    /****************************************************************************
     * Sends the incoming pixels to the destination.
     * See
     * {@link
     * RLEBitBitFISTrasterDest#setBits(int,int,int,int,byte[],int[],int,short[][],int,int)
     * RLEBitBitFISTrasterDest.setBits()}
     * for information about the parameters of this method.
     ****************************************************************************/
    public void setBits (int x, int y, int w, int h,
            byte[] lineTypes, int[] lineOffsets,
            int bufferSize, short[][] buffers, int bufY, int bufX) {

        BitFISTrasterDest dest = (BitFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        int rotation = getRotation ();
        int outX = getOutX (x, y, w, h);
        int outY = getOutY (x, y, w, h);

        // NOTE: If the output has an accessible pixel buffer, work from the
        // source pixels straight into it.
        BitFISTraster destRaster = dest.getDestBitRaster ();
        int[] destBuf;
        if (destRaster != null &&
                (destBuf = destRaster.getBitBuffer ()) != null) {
            // On this path, the whole rectangle is rotated in one call straight into the
            // destination buffer at outX, outY.
            rasterLib.runBitRotate (lineTypes, lineOffsets, bufferSize, buffers, bufY, bufX, w,
                    h, destBuf, destRaster.getBitBufferOffset (),
                    destRaster.getBitBufferOffsetBits (), destRaster.getBitBufferLineInts (),
                    destRaster.getWidth (), destRaster.getHeight (), outX, outY, false,
                    rotation, 0, null);
            return;
        }

        // NOTE: Otherwise we work tile by tile into a local work buffer, and
        // forward each tile along to the destination.
        int maxWork = suggestMaxWorkInts ();
        int suggestedTileW = suggestTileW (maxWork, w, h);
        int tileH = getSuggestedTileH (maxWork, w, h, suggestedTileW);
        // A turned tile may be as wide as the tile is high.
        int workSide = Math.max (suggestedTileW, tileH);
        // The buffer is square. A 100 by 40 tile gives workSide 100 and workInts 4, so 400 ints.
        int workInts = (workSide + 31) / 32;
        int[] workBuf = getIntWorkBuffer (workInts * workSide);
        if (workBuf == null) {
            return;
        }
        int tileY = outY;
        for (int rectY = 0; rectY < h; rectY += tileH) {
            // Only the last band is shortened, and it stays so because the loop then ends.
            if (rectY + tileH > h) {
                tileH = h - rectY;
            }
            // Each band restarts at full tile width, since the previous band's last tile may have
            // been narrowed.
            int tileW = suggestedTileW;
            int tileX = outX;
            for (int rectX = 0; rectX < w; rectX += suggestedTileW) {
                if (rectX + tileW > w) {
                    tileW = w - rectX;
                }
                // calcOutW and calcOutH give the rotated tile's size. That size decides how many
                // rows are cleared and sent.
                int outW = calcOutW (tileW, tileH);
                int outH = calcOutH (tileW, tileH);
                // The buffer is reused, so the rows this tile fills are cleared first. workSide
                // covers both sides, so outH rows always fit.
                java.util.Arrays.fill (workBuf, 0, workInts * outH, 0);
                rasterLib.runBitRotate (lineTypes, lineOffsets, bufferSize, buffers,
                        bufY + rectY, bufX + rectX, tileW, tileH, workBuf, 0, 0, workInts,
                        outW, outH, 0, 0, false, rotation, 0, null);
                // The tile's place in the output comes from its position in the unrotated whole.
                int tileOutX = calcOutX (tileX, tileY, tileW, tileH, outX, outY, w, h);
                int tileOutY = calcOutY (tileX, tileY, tileW, tileH, outX, outY, w, h);
                // The tile is sent from the start of the buffer, bit offset 0, with rows workInts
                // ints apart.
                dest.setBits (tileOutX, tileOutY, outW, outH, workBuf, 0, 0, workInts);
                tileX += tileW;
            }
            tileY += tileH;
        }
    }

}
