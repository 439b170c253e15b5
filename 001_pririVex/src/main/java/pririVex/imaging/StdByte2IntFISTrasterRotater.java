package pririVex.imaging;

/**
 * Rotates 8-bit indexed pixels into an int destination, mapping each byte through a LUT on the
 * way.
 */
public class StdByte2IntFISTrasterRotater extends BaseFISTrasterRotater
    implements LUTIntFISTrasterDest
{
    //***
    // Constructor
    public
    StdByte2IntFISTrasterRotater(int format, int destFormat,
            IntFISTrasterDest dest, int tfRotSet)
    {
        super(8);
        itsFormat       = format;
        itsDestFormat   = destFormat;
        setDest(dest);
        setRotation(tfRotSet);
    }

    protected boolean
    validDest(FISTrasterDest dest)
    {
        return dest instanceof IntFISTrasterDest;
    }//validDest


    //***
    // LUTIntFISTrasterDest impl
    @Override
    public void
    setPixels(int tX0, int tY0,
            int tWidth, int tHeight,
            int[] lut,
            byte[] tPixData, int tOffset, int tLineOffset)
    {
        IntFISTrasterDest dest = (IntFISTrasterDest) getDest();
        FISTrasterLib rl = getRasterLib();
        if (dest == null || rl == null) return;
        
        // normalize the LUT
        if (itsDestFormat != itsFormat) {
            // Converting into a new array leaves the caller's LUT untouched; each entry moves from
            // itsFormat to itsDestFormat once, not once per pixel.
            int[] newLut = new int[lut.length];
            for (int i = 0; i < newLut.length; ++i) {
                newLut[i] = FISTimagingUtils.convertColor(itsFormat, lut[i], itsDestFormat);
            }
            lut = newLut;
        }
        

        int rotSet = getRotation();
        // The paste origin for the whole rotated block is worked out once; tiles are later placed
        // relative to it.
        int destX0 = getOutX(tX0, tY0, tWidth, tHeight);
        int destY0 = getOutY(tX0, tY0, tWidth, tHeight);

        IntFISTraster intRaster = dest.getDestIntRaster();
        // Fast path: when the destination exposes its int buffer, one rotate writes straight into
        // it and no tiling or work buffer is needed.
        if (intRaster != null) {
            int[] mData = intRaster.getIntBuffer();
            if (mData != null) {
                int mWidth = intRaster.getWidth(),
                    mHeight = intRaster.getHeight();
                rl.byteIntRotate(
                        tPixData, tOffset, tLineOffset, tWidth, tHeight,
                        lut,
                        mData, intRaster.getIntBufferOffset(), intRaster.getIntBufferLineIncr(), mWidth, mHeight,
                        destX0, destY0,
                        rotSet
                        );
                return;     // done
            }//if mData
        }//if intRaster

        //normal path

        // we cant rot the whole thing, so chunk it and write it
        int maxWorkWords = suggestMaxWorkInts();
        // Tiles are sized so tile width times tile height fits the suggested work size in ints.
        int tTileW = suggestTileW(maxWorkWords, tWidth, tHeight);
        int tTileH = getSuggestedTileH(maxWorkWords, tWidth, tHeight, tTileW);
        // get our work buffer
        int[] work = getIntWorkBuffer(tTileW * tTileH);
        // With no work buffer nothing is written at all.
        if (work == null) return;

        // keep track of out current destination paste point
        int currDestY0 = destY0;

        // aH only ever shrinks, so it is correct only because the short tile is the last row of
        // tiles.
        int aH = tTileH;
        for (int rTileY = 0; rTileY < tHeight; rTileY += aH) {
            // fix up the actual width and height
            if (rTileY + aH > tHeight) {
                // Clips the last tile row, e.g. tHeight 100 and tile height 32 give rows of 32,
                // 32, 32 and 4.
                aH = tHeight - rTileY;
            }
            // take care of the x ops
            int rOffset = tOffset;
            // aW is reset for every tile row because it may have shrunk on the previous row's last
            // tile.
            int aW = tTileW;
            int currDestX0 = destX0;
            for (int rTileX = 0; rTileX < tWidth; rTileX += tTileW) {
                // fix up actual width
                if (rTileX + aW > tWidth) {
                    // Clips the last tile in a row to the remaining source columns.
                    aW = tWidth - rTileX;
                }
                // do a mini rotate
                // get our dimensions
                int aD_W = calcOutW(aW, aH);
                // Output width and height come from the rotation, so a 90 degree turn swaps them.
                int aD_H = calcOutH(aW, aH);
                // rotate into the buffer
                rl.byteIntRotate(
                        tPixData, rOffset, tLineOffset + (tWidth - aW),
                        aW, aH,
                        lut,
                        work, 0, 0, aD_W, aD_H,
                        0, 0,
                        rotSet
                        );
                // bump current dest pt and paste it in
                int currOutX0 = calcOutX(currDestX0, currDestY0, aW, aH, destX0, destY0, tWidth, tHeight);
                int currOutY0 = calcOutY(currDestX0, currDestY0, aW, aH, destX0, destY0, tWidth, tHeight);
                // The work buffer is packed with no line gap, hence offset 0 and line increment 0.
                dest.setPixels(currOutX0, currOutY0, aD_W, aD_H, work, 0, 0);
                // The source line skip above adds tWidth - aW so each tile row lands on the next
                // source line after reading only aW pixels.
                rOffset += aW;
                currDestX0 += aW;
            }//for tTileX
            // Steps past aH full source lines, each tWidth pixels plus tLineOffset padding.
            tOffset += aH * (tWidth + tLineOffset);
            // next cd PT
            currDestY0 += aH;
        }
    }//setPixels


    //*
    // Members
    private int itsFormat;
    private int itsDestFormat;

}//class StdByte2IntFISTrasterRotater
