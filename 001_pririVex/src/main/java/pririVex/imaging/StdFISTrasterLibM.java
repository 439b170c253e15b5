package pririVex.imaging;

/**
 * Pixel maps of the standard raster library, over byte buffers (see StdFISTrasterLibB): each
 * pixel of a w by h block is replaced by its entry in a map table and the block copied to
 * (x, y) of the destination. The table already holds pixels of the destination's format, so
 * the format argument is not needed here.
 */
public class StdFISTrasterLibM extends StdFISTrasterLibB
{
    public static void byteMap(int format, byte[] src, int off, int lineIncr, int w, int h,
      short[] map, byte[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    {
        // A null map does nothing.
        if (map == null) return;
        int[] lut = new int[256];
        // Only the low byte of each entry is used. When the map is shorter than 256, the pixels
        // past its end map to 0.
        for (int i = 0; i < 256 && i < map.length; i++) lut[i] = map[i] & 0xff;
        walk(Src.pix(BYTES, src, off, lineIncr, lut), w, h, 0,
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y);
    }
}
