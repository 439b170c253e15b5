package pririVex.imaging;

/**
 * Byte zooms of the standard raster library. The program zooms through StdFISTrasterZoom and
 * FaxFISTrasterZoom, and nothing calls these entries or gives their arguments a meaning, so
 * they report themselves unsupported as the fax library does for its other zooms.
 */
public class StdFISTrasterLibZ extends StdFISTrasterLibB
{
    /**
     * Prints a notice and does nothing else. No argument is read, so any values, nulls included,
     * are accepted.
     */
    public static void byteZoomNN(int dxstart, int dxstop, byte[] sbase, int st, int scx,
      int sdx, int sxs, int sys, int sd, int dstlen, int dstoff, int[] dbox, int yDelta,
      int scy, byte[] srow0, int scx0, int sdx0, int srow1, int scx1, byte[] RLdst)
    { System.out.println("RL unsupported: byteZoomNN"); }

    /**
     * Like byteZoomNN, this only prints a notice. Nothing is written to any array passed in.
     */
    public static void byteZoom(int dx0, int dxstop, byte[] sbase, int stp, int sbpps, int sx0,
      int sphase, int slen, int sddelt, int dj, int dcx, int[] dbox, int DCdy, int xvdx,
      byte[] Interp, int DIout, int DIDlta, FISTinterpKernel knl, int[] rbox, int Rspace,
      int rbBase, byte[] fract, int rT, int rs, int dfract, int dsco, byte[] srow0, int[] rV)
    { System.out.println("RL unsupported: byteZoom"); }
}
