package pririVex.imaging;

/**
 * Run encoding of several bit lines at once, for the standard raster library. Nothing in the
 * program calls it, and no caller gives its arguments a meaning, so it reports itself
 * unsupported as the fax library does.
 */
public class StdFISTrasterLibW extends StdFISTrasterLibB
{
    /**
     * Always prints and returns -1, whatever the arguments; -1 is the only result a caller gets.
     */
    public static int bitRunW(int[] sbase, int st, int cnt, int xbit, int bpl, int xor,
      short[] run, int cmax, int bits, int ibit, int end, int mode, int nRuns)
    { System.out.println("RL unsupported: bitRunW"); return -1; }
}
