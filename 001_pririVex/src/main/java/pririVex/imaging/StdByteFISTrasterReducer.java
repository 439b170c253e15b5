package pririVex.imaging;

/****************************************************************************
 * An object which reduces incoming byte pixels and sends them, as byte pixels,
 * to a ByteFISTrasterDest.
 ****************************************************************************/
public class StdByteFISTrasterReducer
        extends BaseFISTrasterReducer
        implements ByteFISTrasterDest {

    /****************************************************************************
     * Constructor.
     *
     * @param dest the ByteFISTrasterDest to which the pixels should be sent.
     * @param reduction the reduction factor to apply.
     ****************************************************************************/
    public StdByteFISTrasterReducer (ByteFISTrasterDest dest, int reduction) {
        // The value passed up is this class's destination type.
        super (2);
        setDest (dest);
        setReduction (reduction);
    }

    /**
     * Only a ByteFISTrasterDest is accepted, and setPixels casts the destination to that type.
     */
    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof ByteFISTrasterDest);
    }

    /****************************************************************************
     * Sends the incoming pixels to the destination.
     * See
     * {@link
     * ByteFISTrasterDest#setPixels(int,int,int,int,byte[],int,int)
     * ByteFISTrasterDest.setPixels()}
     * for information about the parameters of this method.
     ****************************************************************************/
    public void setPixels (int x, int y, int w, int h,
            byte[] pix, int offset, int lineIncr) {

        // With no destination or no raster library the pixels are dropped without error.
        ByteFISTrasterDest dest = (ByteFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        int reduction = getReduction ();
        int outX = getOutX (x);
        int outY = getOutY (y);

        // NOTE: If the output has an accessible pixel buffer, work from the
        // source pixels straight into it.
        ByteFISTraster destRaster = dest.getDestByteRaster ();
        byte[] destBuf;
        if (destRaster != null &&
                (destBuf = destRaster.getByteBuffer ()) != null) {
            rasterLib.byteReduce (pix, offset, lineIncr, w, h, destBuf,
                    destRaster.getByteBufferOffset (), destRaster.getByteBufferLineIncr (),
                    destRaster.getWidth (), destRaster.getHeight (), outX, outY, reduction);
            return;
        }

        // NOTE: Otherwise we work tile by tile into a local work buffer, and
        // forward each tile along to the destination.
        int maxWork = suggestMaxWorkBytes ();
        // The tile size is chosen in reduced pixels, because the work buffer holds the output. A
        // null buffer below drops the pixels.
        int outTileW = suggestReducedTileW (maxWork, w, h);
        int outTileH = getSuggestedReducedTileH (maxWork, w, h, outTileW);
        byte[] workBuf = getByteWorkBuffer (outTileW * outTileH);
        if (workBuf == null) {
            return;
        }
        // Source tiles are whole multiples of the reduction.
        int srcTileW = outTileW * reduction;
        // Since full tiles span whole blocks, no block is split across two tiles. Only the last
        // row or column of tiles may end in a partial block.
        int tileH = outTileH * reduction;
        int tileY = outY;
        for (int rectY = 0; rectY < h; rectY += tileH) {
            if (rectY + tileH > h) {
                tileH = h - rectY;
            }
            int tileOffset = offset;
            int tileW = srcTileW;
            // Rounded up so a partial block still gives an output pixel: with tileH 10 and
            // reduction 4, outH is 3.
            int outH = (tileH + reduction - 1) / reduction;
            int tileX = outX;
            for (int rectX = 0; rectX < w; rectX += srcTileW) {
                if (rectX + tileW > w) {
                    tileW = w - rectX;
                }
                int outW = (tileW + reduction - 1) / reduction;
                // Skips the rest of each source row: a row spans w + lineIncr bytes, of which
                // tileW are read.
                rasterLib.byteReduce (pix, tileOffset, lineIncr + (w - tileW), tileW, tileH,
                        workBuf, 0, 0, outW, outH, 0, 0, reduction);
                // Reduction keeps the order of tiles, so tileX and tileY are already output
                // positions and need no remapping.
                dest.setPixels (tileX, tileY, outW, outH, workBuf, 0, 0);
                tileOffset += tileW;
                // Output positions advance by reduced sizes, while tileOffset advances by source
                // bytes.
                tileX += outW;
            }
            // Moves down tileH source rows of w + lineIncr bytes each.
            offset += tileH * (w + lineIncr);
            tileY += outH;
        }
    }

    /** This object exposes no pixel buffer, so its sources always send tiles. */
    public ByteFISTraster getDestByteRaster () {
        return (null);
    }

}
