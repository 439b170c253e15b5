package pririVex.imaging;

/****************************************************************************
 * An object which rotates incoming byte pixels and sends them, as byte pixels,
 * to a ByteFISTrasterDest.
 ****************************************************************************/
public class StdByteFISTrasterRotater
        extends BaseFISTrasterRotater
        implements ByteFISTrasterDest {

    /****************************************************************************
     * Constructor.
     *
     * @param dest the ByteFISTrasterDest to which the pixels should be sent.
     * @param rotation the rotation to apply, 0, 90, 180 or 270 degrees.
     ****************************************************************************/
    public StdByteFISTrasterRotater (ByteFISTrasterDest dest, int rotation) {
        // The value passed up is this class's destination type.
        super (2);
        setDest (dest);
        setRotation (rotation);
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

        int rotation = getRotation ();
        int outX = getOutX (x, y, w, h);
        int outY = getOutY (x, y, w, h);

        // NOTE: If the output has an accessible pixel buffer, work from the
        // source pixels straight into it.
        ByteFISTraster destRaster = dest.getDestByteRaster ();
        byte[] destBuf;
        if (destRaster != null &&
                (destBuf = destRaster.getByteBuffer ()) != null) {
            rasterLib.byteRotate (pix, offset, lineIncr, w, h, destBuf,
                    destRaster.getByteBufferOffset (), destRaster.getByteBufferLineIncr (),
                    destRaster.getWidth (), destRaster.getHeight (), outX, outY, rotation);
            return;
        }

        // NOTE: Otherwise we work tile by tile into a local work buffer, and
        // forward each tile along to the destination.
        int maxWork = suggestMaxWorkBytes ();
        int suggestedTileW = suggestTileW (maxWork, w, h);
        int tileH = getSuggestedTileH (maxWork, w, h, suggestedTileW);
        // Sized for a full tile; edge tiles use only part of it. A null buffer drops the pixels.
        byte[] workBuf = getByteWorkBuffer (suggestedTileW * tileH);
        if (workBuf == null) {
            return;
        }
        int tileY = outY;
        for (int rectY = 0; rectY < h; rectY += tileH) {
            if (rectY + tileH > h) {
                tileH = h - rectY;
            }
            // Each row of tiles starts at the left edge of its first source row, and tileW is
            // reset after the last column cut it.
            int tileOffset = offset;
            int tileW = suggestedTileW;
            int tileX = outX;
            for (int rectX = 0; rectX < w; rectX += suggestedTileW) {
                if (rectX + tileW > w) {
                    tileW = w - rectX;
                }
                // The rotated tile's size, which calcOutW and calcOutH derive from tileW and tileH
                // for the current rotation.
                int outW = calcOutW (tileW, tileH);
                int outH = calcOutH (tileW, tileH);
                // A source row spans w + lineIncr bytes, so a tile of tileW bytes must skip
                // lineIncr + (w - tileW) to reach the next row.
                rasterLib.byteRotate (pix, tileOffset, lineIncr + (w - tileW), tileW, tileH,
                        workBuf, 0, 0, outW, outH, 0, 0, rotation);
                // tileX and tileY advance through the unrotated layout from outX and outY; these
                // map the tile into the rotated rectangle.
                int tileOutX = calcOutX (tileX, tileY, tileW, tileH, outX, outY, w, h);
                int tileOutY = calcOutY (tileX, tileY, tileW, tileH, outX, outY, w, h);
                dest.setPixels (tileOutX, tileOutY, outW, outH, workBuf, 0, 0);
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
