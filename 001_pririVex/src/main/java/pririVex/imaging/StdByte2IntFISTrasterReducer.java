package pririVex.imaging;

/****************************************************************************
 * An object which reduces incoming pixel values into output pixels in
 * uncompressed form.
 ****************************************************************************/
public class StdByte2IntFISTrasterReducer
        extends BaseFISTrasterReducer
        implements LUTIntFISTrasterDest {

    private int itsFormat;
    private int itsDestFormat;


    /****************************************************************************
     * Constructor.
     *
     * @param format the pixel format of the incoming pixel buffers.
     * @param destFormat the pixel format of the target destination pixel buffers.
     * @param dest the IntFISTrasterDest to which the converted pixels should be sent.
     * @param reduction  the reduction factor to apply.
     ****************************************************************************/
    public StdByte2IntFISTrasterReducer (int format, int destFormat,
            IntFISTrasterDest dest, int reduction) {
        // The value passed up is this class's destination type.
        super (8);
        itsFormat = format;
        itsDestFormat = destFormat;
        setDest (dest);
        setReduction (reduction);
    }



    /****************************************************************************
     * Checks to see if a potential destination object is okay for this
     * FISTrasterOpDest object.
     *
     * @param dest the object to check.
     *
     * @see #setDest
     ****************************************************************************/
    protected boolean validDest (FISTrasterDest dest) {
        return (dest instanceof IntFISTrasterDest);
    }



    /****************************************************************************
     * Sends the incoming pixel values to the destination.
     * See
     * {@link
     * ByteFISTrasterDest#setPixels(int,int,int,int,byte[],int,int)
     * ByteFISTrasterDest.setPixels()}
     * for information about the parameters of this method.
     ****************************************************************************/
    public void setPixels (int x, int y, int w, int h,
            int[] lut, byte[] src, int offset, int lineIncr) {

        IntFISTrasterDest dest = (IntFISTrasterDest) getDest ();
        FISTrasterLib rasterLib = getRasterLib ();
        if ((dest == null) || (rasterLib == null)) {
            return;
        }

        // The caller's LUT is left alone; a converted copy is made.
        if (itsDestFormat != itsFormat) {
            int[] newLUT = new int[lut.length];
            for (int i = 0; i < newLUT.length; i++) {
                newLUT[i] = FISTimagingUtils.convertColor
                        (itsFormat, lut[i], itsDestFormat);
            }
            lut = newLUT;
        }

        int[] compBits = FISTimagingUtils.getComponentBits (itsDestFormat);
        int[] compShifts = FISTimagingUtils.getComponentShifts (itsDestFormat);

        int reduction = getReduction ();

        // Reduction needs only the origin, since it does not reorient the image.
        int outX = getOutX (x);                   // Destination X coordinate.
        int outY = getOutY (y);                   // Destination Y coordinate.

        // NOTE: If the output has an accessible pixel buffer, reduce from the
        // source pixels to the destination buffer.
        IntFISTraster destRaster = dest.getDestIntRaster ();
        int[] destPix;
        if (destRaster != null &&
                (destPix = destRaster.getIntBuffer ()) != null) {
            int destW = destRaster.getWidth ();
            int destH = destRaster.getHeight ();
            int destOffset = destRaster.getIntBufferOffset ();
            int destLineIncr = destRaster.getIntBufferLineIncr ();
            rasterLib.byteIntReduce (
                    src, offset, lineIncr,
                    w, h,
                    compBits, compShifts,
                    lut,
                    destPix, destOffset, destLineIncr,
                    destW, destH,
                    outX, outY, reduction);
            return;
        }

        // NOTE: Otherwise, it must not have an accessible pixel buffer.
        // We'll reduce to a local work buffer, and then forward those pixels
        // along to the destination.

        int maxWorkInts = suggestMaxWorkInts ();
        int suggestedTileW = suggestReducedTileW (maxWorkInts, w, h);
        int suggestedTileH = getSuggestedReducedTileH (maxWorkInts, w, h, suggestedTileW);
        int workBufInts = suggestedTileW * suggestedTileH;
        int[] workBuf = getIntWorkBuffer (workBufInts);
        if (workBuf == null) {
            return;
        }

        // Each output pixel takes up to reduction x reduction source pixels; with reduction 2, a
        // 16x8 tile reads 32x16 source pixels.
        int tileSrcW = suggestedTileW * reduction; //     Source tile width.
        int tileSrcH = suggestedTileH * reduction; //     Source tile height.

        // NOTE: First, we iterate through tiles in the source region.
        int tileY = outY;
        for (int rectY = 0; rectY < h; rectY += tileSrcH) {
            if (rectY + tileSrcH > h) {
                tileSrcH = h - rectY; // Restrict tile size.
            }
            int tileOffset = offset;
            int tileSrcWidth = tileSrcW;
            // Rounds up, so a partial block on the edge still yields an output pixel; 5 rows at
            // reduction 2 gives 3.
            int tileH = ((tileSrcH + reduction - 1) / reduction);
            int tileX = outX;

            // NOTE: Now, we iterate through tiles on each line in the source
            // region.
            for (int rectX = 0; rectX < w; rectX += tileSrcW) {
                if (rectX + tileSrcWidth > w) {
                    tileSrcWidth = w - rectX; // Restrict tile size.
                }
                int tileW = ((tileSrcWidth + reduction - 1) / reduction);

                // NOTE: Reduce the input tile into the output tile.  We pass
                // in a 0 as the upper-left coordinate of the output.

                rasterLib.byteIntReduce (
                        src, tileOffset, lineIncr + (w - tileSrcWidth),
                        tileSrcWidth, tileSrcH,
                        compBits, compShifts,
                        lut,
                        workBuf, 0, 0,
                        tileW, tileH,
                        0, 0, reduction);

                // NOTE: Dispatch the output tile.
                dest.setPixels (tileX, tileY, tileW, tileH,
                        workBuf, 0, 0);

                // NOTE: Advance horizontally...
                tileOffset += tileSrcWidth; // Source offset.
                tileX += tileW; // Destination X coordinate.

            }

            // Moves down by whole source lines, each w + lineIncr bytes long.
            offset += tileSrcH * (w + lineIncr); // Source offset.
            tileY += tileH; // Destination Y coordinate.
        }
    }


}
