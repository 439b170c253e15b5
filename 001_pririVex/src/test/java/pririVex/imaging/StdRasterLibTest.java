/*
 * Builds the same small black and white picture as a bit raster and as a run-length raster, plus
 * small byte rasters. Each goes through flip, reduce and rotate operations via send, and the
 * destination pixels are compared. Two more tests cover an indexed raster given a colour missing
 * from its palette and the rectangle the AWT wrapper's getData returns.
 */
package pririVex.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.image.Raster;

import org.junit.Test;
import pririVex.imaging.awt.AwtFISTrasterRenderedImage;

/**
 * Flips, reductions and rotations of bit, run-length bit and byte rasters into byte and int
 * rasters, sent the way the display pipeline sends pixels: the source raster's getPixels into
 * the operation, the operation through the raster library into the destination raster.
 */
public class StdRasterLibTest
{
    /**
     * GREY is passed as the type of every byte raster and operation here; W and B are the byte
     * values read back for white and black.
     */
    static final int GREY = 100, W = 255, B = 0;

    /** A 4 by 2 bit raster (grey: bit 0 white, bit 1 black), black where set is 1. */
    static StdBitFISTraster bits(int[][] set)
    {
        StdBitFISTraster r = new StdBitFISTraster(4, 2);
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 4; x++) r.setBit(x, y, set[y][x] == 1);
        return r;
    }

    /** The same picture as a run-length raster, its lines given as runs, white first. */
    static StdRLEBitFISTraster runs(short[][] lines)
    {
        StdRLEBitFISTraster r = new StdRLEBitFISTraster(4, 2);
        for (int y = 0; y < 2; y++) r.setLineRuns(y, lines[y], 0, lines[y].length, false);
        return r;
    }

    static StdByteFISTraster greys(int[] pix, int w, int h)
    {
        StdByteFISTraster r = new StdByteFISTraster(GREY, w, h);
        for (int i = 0; i < pix.length; i++) r.setPixel(i % w, i / w, (byte) pix[i]);
        return r;
    }

    static int[] pixels(FISTraster r)
    {
        int[] p = new int[r.getWidth() * r.getHeight()];
        for (int i = 0; i < p.length; i++) p[i] = r.getPixel(i % r.getWidth(), i / r.getWidth());
        return p;
    }

    /**
     * The operation's rectangle is set first, to the whole source; then getPixels pushes every
     * source pixel into it at offset 0,0.
     */
    static void send(FISTraster src, FISTrasterOpDest op)
    {
        op.setOpRect(0, 0, src.getWidth(), src.getHeight());
        src.getPixels(0, 0, src.getWidth(), src.getHeight(), op, 0, 0);
    }

    static final int[][] PIC = { { 1, 1, 0, 0 }, { 0, 1, 0, 1 } };
    /**
     * Runs alternate white and black, starting with white, and end at -1: 0, 2, 2 is no white, two
     * black, two white, which is the 1100 of PIC's first line.
     */
    static final short[][] PIC_RUNS = { { 0, 2, 2, -1 }, { 1, 1, 1, 1, -1 } };

    @Test
    public void flipsBitRunAndByteRasters()
    {
        StdByteFISTraster d = new StdByteFISTraster(GREY, 4, 2);
        send(bits(PIC), new StdBit2ByteFISTrasterFlipper(GREY, GREY, d, true, false));
        assertArrayEquals(new int[] { W, W, B, B, B, W, B, W }, pixels(d));

        StdIntFISTraster di = new StdIntFISTraster(1, 4, 2);
        // The second flag swaps the lines, giving 0101 then 1100 as int colours.
        send(runs(PIC_RUNS), new StdRLEBit2IntFISTrasterFlipper(GREY, 1, di, false, true));
        int w = FISTimagingUtils.convertColor(GREY, W, 1), b = FISTimagingUtils.convertColor(GREY, B, 1);
        assertArrayEquals(new int[] { w, b, w, b, b, b, w, w }, pixels(di));

        StdByteFISTraster g = new StdByteFISTraster(GREY, 3, 2);
        send(greys(new int[] { 1, 2, 3, 4, 5, 6 }, 3, 2),
          new StdByteFISTrasterFlipper(g, true, true));
        assertArrayEquals(new int[] { 6, 5, 4, 3, 2, 1 }, pixels(g));
    }

    @Test
    public void reducesBitRunAndByteRastersByAveraging()
    {
        // Each 2 by 2 block becomes the mean of its pixels: 4 black, 1 black of 4, ...
        StdByteFISTraster d = new StdByteFISTraster(GREY, 2, 1);
        // The left 2 by 2 block has 3 of its 4 pixels black, so 255 / 4 rounds to 64; the right
        // block has 1 black, so 765 / 4 rounds to 191.
        send(bits(PIC), new StdBit2ByteFISTrasterReducer(GREY, GREY, d, 2));
        assertArrayEquals(new int[] { 64, 191 }, pixels(d));

        StdByteFISTraster dr = new StdByteFISTraster(GREY, 2, 1);
        send(runs(PIC_RUNS), new StdRLEBit2ByteFISTrasterReducer(GREY, GREY, dr, 2));
        assertArrayEquals(new int[] { 64, 191 }, pixels(dr));

        StdByteFISTraster g = new StdByteFISTraster(GREY, 2, 1);
        // On a 3 wide source the right output pixel only has column 2, so it averages 30 and 40
        // into 35, while the left block 10, 20, 0, 30 gives 15.
        send(greys(new int[] { 10, 20, 30, 0, 30, 40 }, 3, 2), new StdByteFISTrasterReducer(g, 2));
        assertArrayEquals(new int[] { 15, 35 }, pixels(g));
    }

    @Test
    public void rotatesBitRunAndByteRastersAsTheUtilsChooseThem()
    {
        int[] sel = new int[1];
        // Turned clockwise, each source column read bottom up becomes a row: column 0, with 0
        // under 1, gives W B.
        int[] turned = { W, B, B, B, W, W, B, W };   // PIC turned 90 degrees clockwise, 2 by 4
        StdByteFISTraster d = new StdByteFISTraster(GREY, 2, 4);
        send(bits(PIC), FISTrasterUtils.newRasterRotater(0x80, GREY, d, GREY, sel, 90));
        assertArrayEquals(turned, pixels(d));

        StdByteFISTraster dr = new StdByteFISTraster(GREY, 2, 4);
        send(runs(PIC_RUNS), FISTrasterUtils.newRasterRotater(0x200, GREY, dr, GREY, sel, 90));
        assertArrayEquals(turned, pixels(dr));
        // sel is filled by newRasterRotater; after the run-length rotate it holds GREY.
        assertEquals(GREY, sel[0]);

        StdByteFISTraster g = new StdByteFISTraster(GREY, 2, 3);
        send(greys(new int[] { 1, 2, 3, 4, 5, 6 }, 3, 2),
          FISTrasterUtils.newRasterRotater(0x2, GREY, g, GREY, sel, 270));
        // At 270 the last source column comes first, read top down: 3, 6 then 2, 5 then 1, 4.
        assertArrayEquals(new int[] { 3, 6, 2, 5, 1, 4 }, pixels(g));
    }

    @Test
    public void indexedPixelMissingFromAShortPaletteReadsAsMinusOne()
    {
        // A colour not in the palette is stored as index 255, past the end of this palette.
        StdIndexedFISTraster r = new StdIndexedFISTraster(1, 2, 1, new int[] { 0, 0xffffff });
        // Written through the library's writer, red is not in the two entry palette and reads back
        // as -1.
        FISTrasterUtils.getWriter(r).setPixel(1, 0, 0xff0000);
        assertEquals(-1, r.getPixel(1, 0));
        StdIntFISTraster d = new StdIntFISTraster(1, 2, 1);
        // getPixels into an int raster carries the -1 across unchanged.
        r.getPixels(0, 0, 2, 1, d, 0, 0);
        assertArrayEquals(new int[] { 0, -1 }, pixels(d));
    }

    @Test
    public void awtImageGivesTheRequestedPartOfARaster()
    {
        int[] src = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        // The returned Raster keeps the source coordinates, so its samples are read at 1,1; band 2
        // of the int raster and band 0 of the byte raster both give the stored values here.
        Raster r = new AwtFISTrasterRenderedImage(new StdIntFISTraster(1, 3, 3, src, 0, 0))
          .getData(new Rectangle(1, 1, 2, 2));
        assertArrayEquals(new int[] { 5, 6, 8, 9 }, r.getSamples(1, 1, 2, 2, 2, (int[]) null));
        r = new AwtFISTrasterRenderedImage(greys(src, 3, 3)).getData(new Rectangle(1, 1, 2, 2));
        assertArrayEquals(new int[] { 5, 6, 8, 9 }, r.getSamples(1, 1, 2, 2, 0, (int[]) null));
    }
}
