package pririVex.imaging;

/****************************************************************************
 * An object which flips incoming byte pixels and sends them, as byte pixels,
 * to a ByteFISTrasterDest.
 ****************************************************************************/
public class StdByteFISTrasterFlipper
        extends BaseFISTrasterFlipper
        implements ByteFISTrasterDest {

    /****************************************************************************
     * Constructor.
     *
     * @param dest the ByteFISTrasterDest to which the pixels should be sent.
     * @param flipH whether the pixels should be flipped horizontally.
     * @param flipV whether the pixels should be flipped vertically.
     ****************************************************************************/
    public StdByteFISTrasterFlipper (ByteFISTrasterDest dest, boolean flipH, boolean flipV) {
        // The value passed up is this class's destination type.
        super (2);
        setDest (dest);
        setFlip (flipH, flipV);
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

        boolean flipH = getFlipH ();
        boolean flipV = getFlipV ();
        int outX = getOutX (x, y, w, h);
        int outY = getOutY (x, y, w, h);

        // NOTE: If the output has an accessible pixel buffer, work from the
        // source pixels straight into it.
        ByteFISTraster destRaster = dest.getDestByteRaster ();
        byte[] destBuf;
        if (destRaster != null &&
                (destBuf = destRaster.getByteBuffer ()) != null) {
            rasterLib.byteFlip (pix, offset, lineIncr, w, h, destBuf,
                    destRaster.getByteBufferOffset (), destRaster.getByteBufferLineIncr (),
                    destRaster.getWidth (), destRaster.getHeight (), outX, outY, flipH, flipV);
            return;
        }

        // NOTE: Otherwise we work tile by tile into a local work buffer, and
        // forward each tile along to the destination.
        int maxWork = suggestMaxWorkBytes ();
        int suggestedTileW = suggestTileW (maxWork, w, h);
        int tileH = getSuggestedTileH (maxWork, w, h, suggestedTileW);
        // Sized for a full tile, with rows packed at a line increment of 0. A null buffer drops
        // the pixels.
        byte[] workBuf = getByteWorkBuffer (suggestedTileW * tileH);
        if (workBuf == null) {
            return;
        }
        int tileY = outY;
        for (int rectY = 0; rectY < h; rectY += tileH) {
            if (rectY + tileH > h) {
                tileH = h - rectY;
            }
            // Each row of tiles starts at the left edge of its first source row.
            int tileOffset = offset;
            // Reset on each row, since the last column of the previous row cut tileW.
            int tileW = suggestedTileW;
            int tileX = outX;
            for (int rectX = 0; rectX < w; rectX += suggestedTileW) {
                if (rectX + tileW > w) {
                    tileW = w - rectX;
                }
                int outW = tileW;
                int outH = tileH;
                // A source row spans w + lineIncr bytes. Reading only tileW of them means skipping
                // lineIncr + (w - tileW) more. For example, with w 100, lineIncr 4 and tileW 64,
                // it skips 40, and 64 + 40 = 104.
                rasterLib.byteFlip (pix, tileOffset, lineIncr + (w - tileW), tileW, tileH,
                        workBuf, 0, 0, outW, outH, 0, 0, flipH, flipV);
                // These give where the flip puts the tile, starting from its unflipped place in
                // tileX and tileY.
                int tileOutX = calcOutX (tileX, tileY, tileW, tileH, outX, outY, w, h);
                int tileOutY = calcOutY (tileX, tileY, tileW, tileH, outX, outY, w, h);
                dest.setPixels (tileOutX, tileOutY, outW, outH, workBuf, 0, 0);
                // One byte per pixel, so the next tile starts tileW bytes to the right.
                tileOffset += tileW;
                tileX += tileW;
            }
            // Moves down tileH source rows of w + lineIncr bytes each.
            offset += tileH * (w + lineIncr);
            tileY += tileH;
        }
    }

    /** This object exposes no pixel buffer, so its sources always send tiles. */
    public ByteFISTraster getDestByteRaster () {
        return (null);
    }

}
