package pririVex.imaging;

/****************************************************************************
 * An object which flips incoming bit pixels and sends them, as bit pixels,
 * to a BitFISTrasterDest.
 ****************************************************************************/
public class StdBitFISTrasterFlipper
        extends BaseFISTrasterFlipper
        implements BitFISTrasterDest {

    /****************************************************************************
     * Constructor.
     *
     * @param dest the BitFISTrasterDest to which the pixels should be sent.
     * @param flipH whether the pixels should be flipped horizontally.
     * @param flipV whether the pixels should be flipped vertically.
     ****************************************************************************/
    public StdBitFISTrasterFlipper (BitFISTrasterDest dest, boolean flipH, boolean flipV) {
        // The value passed up is this class's destination type.
        super (1);
        setDest (dest);
        setFlip (flipH, flipV);
    }

    /**
     * Only a BitFISTrasterDest is accepted, and setBits casts the destination to that type.
     */
    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof BitFISTrasterDest);
    }

    /****************************************************************************
     * Sends the incoming pixels to the destination.
     * See
     * {@link
     * BitFISTrasterDest#setBits(int,int,int,int,int[],int,int,int)
     * BitFISTrasterDest.setBits()}
     * for information about the parameters of this method.
     ****************************************************************************/
    public void setBits (int x, int y, int w, int h,
            int[] bits, int offset, int offBits, int lineInts) {

        // With no destination or no raster library the bits are dropped without error.
        BitFISTrasterDest dest = (BitFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        boolean flipH = getFlipH ();
        boolean flipV = getFlipV ();
        int outX = getOutX (x, y, w, h);
        int outY = getOutY (x, y, w, h);

        // NOTE: If the output has an accessible pixel buffer, work from the
        // source pixels straight into it.
        BitFISTraster destRaster = dest.getDestBitRaster ();
        int[] destBuf;
        if (destRaster != null &&
                (destBuf = destRaster.getBitBuffer ()) != null) {
            rasterLib.bitFlip (bits, offset, offBits, lineInts, w, h, destBuf,
                    destRaster.getBitBufferOffset (), destRaster.getBitBufferOffsetBits (),
                    destRaster.getBitBufferLineInts (), destRaster.getWidth (),
                    destRaster.getHeight (), outX, outY, flipH, flipV);
            return;
        }

        // NOTE: Otherwise we work tile by tile into a local work buffer, and
        // forward each tile along to the destination.
        int maxWork = suggestMaxWorkInts ();
        int suggestedTileW = suggestTileW (maxWork, w, h);
        int tileH = getSuggestedTileH (maxWork, w, h, suggestedTileW);
        // Ints per work-buffer line, rounded up: a tile 33 bits wide needs 2 ints. A null buffer
        // below drops the pixels.
        int workInts = (suggestedTileW + 31) / 32;
        int[] workBuf = getIntWorkBuffer (workInts * tileH);
        if (workBuf == null) {
            return;
        }
        int tileY = outY;
        for (int rectY = 0; rectY < h; rectY += tileH) {
            if (rectY + tileH > h) {
                tileH = h - rectY;
            }
            // Reset on each row, since the last column of the previous row cut tileW.
            int tileW = suggestedTileW;
            int tileX = outX;
            // The step is the full tile width; only the rightmost tile is cut to w - rectX.
            for (int rectX = 0; rectX < w; rectX += suggestedTileW) {
                if (rectX + tileW > w) {
                    tileW = w - rectX;
                }
                // A flip keeps the tile's size.
                int outW = tileW;
                int outH = tileH;
                // Any bits the flip does not write, such as the padding past tileW in each line,
                // are zero here rather than left over from the previous tile.
                java.util.Arrays.fill (workBuf, 0, workInts * outH, 0);
                // The work line length stays workInts even for a narrower last tile, which matches
                // what setBits is told below.
                rasterLib.bitFlip (bits, offset, offBits + rectX, lineInts, tileW, tileH,
                        workBuf, 0, 0, workInts, outW, outH, 0, 0, flipH, flipV);
                // tileX and tileY hold the tile's unflipped place; calcOutX and calcOutY give
                // where the flip puts it.
                int tileOutX = calcOutX (tileX, tileY, tileW, tileH, outX, outY, w, h);
                int tileOutY = calcOutY (tileX, tileY, tileW, tileH, outX, outY, w, h);
                dest.setBits (tileOutX, tileOutY, outW, outH, workBuf, 0, 0, workInts);
                tileX += tileW;
            }
            // Source rows are lineInts ints apart; the column is chosen through offBits + rectX,
            // not offset.
            offset += tileH * lineInts;
            tileY += tileH;
        }
    }

    /** This object exposes no bit buffer, so its sources always send tiles. */
    public BitFISTraster getDestBitRaster () {
        return (null);
    }

}
