/*
 * Adapts a byte-pixel source to a destination that takes a short lookup table: each byte block is
 * passed on unchanged, together with the table given at construction, so the destination maps the
 * bytes through that table.
 */
package pririVex.imaging;

public class StdByte2ShortFISTrasterConverter extends BaseFISTrasterOpDest
    implements ByteFISTrasterDest
{
    //***
    // Constructor
    public
    StdByte2ShortFISTrasterConverter(short[] lut, LUTShortFISTrasterDest dest)
    {
        super(32);
        itsLUT = lut;
        setDest(dest);
    }

    protected boolean
    validDest(FISTrasterDest dest)
    {
        return dest instanceof LUTShortFISTrasterDest;
    }//validDest


    //***
    // ByteFISTrasterDest impl
    @Override
    public void
    setPixels(int tX0, int tY0,
            int tWidth, int tHeight,
            byte[] tPixData, int tOffset, int tLineOffset)
    {
        LUTShortFISTrasterDest dest = (LUTShortFISTrasterDest) getDest();
        if (dest == null) return;
        dest.setPixels(tX0, tY0, tWidth, tHeight, itsLUT, tPixData, tOffset, tLineOffset);
    }//setPixels

    @Override
    public ByteFISTraster
    getDestByteRaster()
    {
        // No byte raster is exposed, so byte data reaches the destination only through setPixels,
        // where the table is attached.
        return null;
    }//getDestByteRaster


    //*
    // Members
    private short[] itsLUT;

}//class StdByte2ShortFISTrasterConverter
