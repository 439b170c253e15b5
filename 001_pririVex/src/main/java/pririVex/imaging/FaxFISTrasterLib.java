/*
 * Implements FISTrasterLib as a stateless pass-through: every method either calls the same-named
 * static method on a StdFISTrasterLib helper class, handing on the arguments it received, or
 * prints one line starting "RL unsupported: " to standard output and returns. Fills and flips go
 * to StdFISTrasterLibF, blits and run utilities to StdFISTrasterLibB, rotates to
 * StdFISTrasterLibR, shears to StdFISTrasterLibH, reduces to StdFISTrasterLibS, colormaps to
 * StdFISTrasterLibM, bitRunW to StdFISTrasterLibW, zooms to StdFISTrasterLibZ, clip blits to
 * StdFISTrasterLibBC and Y runs to StdFISTrasterLibY. Forwarded results return unchanged, and
 * unsupported int-returning methods return -1. With no fields there is no shared state and no
 * required call order.
 */
package pririVex.imaging;

/**
 * Fax raster library of the FIST (Fast Imaging Support Tools) raster
 * companion library.  Bit and byte operations are delegated to the standard
 * FIST raster libraries; short, int and float variants are not supported
 * and only print a notice when called.
 */
public class FaxFISTrasterLib implements FISTrasterLib
{

// general filling constructors

    public void bitFill(boolean mask, int pix, int[] sbase,
      int st, int cnt, int xbit, int ybit, int it,
      int[] dbase, int dt, int bits)
    { StdFISTrasterLibF.bitFill(mask, pix,
            sbase, st, cnt, xbit, ybit, it,
            dbase, dt, bits); }


    /**
     * Passes its six arguments unchanged and in the same order to StdFISTrasterLibF.byteFill, the
     * helper class bitFill also uses; nothing is checked here, so null and range handling are
     * whatever that helper does.
     */
    public void byteFill(byte pix, byte[] sbase, int st, int cnt, int ibit, int bits)
    { StdFISTrasterLibF.byteFill(pix, sbase, st, cnt, ibit, bits); }


    /**
     * Ignores every argument and only prints "RL unsupported: shortFill"; sbase is not written, so
     * a caller expecting a filled span keeps the old short values and gets no exception to signal
     * it.
     */
    public void shortFill(short pix, short[] sbase, int st, int cnt, int ibit, int bits)
    { System.out.println("RL unsupported: shortFill"); }

    /**
     * Same no-op as shortFill for int rasters: one notice line per call, no write to sbase, no
     * exception. Calling it once per row for 1000 rows prints 1000 identical lines.
     */
    public void intFill(int pix, int[] sbase, int st, int cnt, int ibit, int bits)
    { System.out.println("RL unsupported: intFill"); }

// general blt constructors (partial)

    public void bitBlt(int[] dbase, int dt, int cnt, int xbit,
      int[] sbase, int st, int xSt, int ybit,
      int bpl, int xor, int[] xbox, int ibit, int bits)
    { StdFISTrasterLibB.bitBlt(dbase, dt, cnt, xbit,
            sbase, st, xSt, ybit,
            bpl, xor, xbox, ibit, bits); }

    /**
     * Second bitBlt overload, chosen by the compiler when the caller supplies separate bpld and
     * bpls values and a cols/rows pair instead of the single bpl and cnt of the first overload;
     * all sixteen arguments go to the matching StdFISTrasterLibB.bitBlt overload in the order
     * received.
     */
    public void bitBlt(int[] dbase, int dt, int cols, int rows,
      int bpld, int xbitd,
      int[] sbase, int st, int xSt, int ybits,
      int bpls, int xbits, int planeBits, int xor, int ibit, int[] xbox)
    { StdFISTrasterLibB.bitBlt(dbase, dt, cols, rows,
          bpld, xbitd,
          sbase, st, xSt, ybits,
          bpls, xbits, planeBits, xor, ibit, xbox); }


    /**
     * Forwards its thirteen arguments to StdFISTrasterLibB.byteBlt in order; of the byteBlt,
     * shortBlt and intBlt trio this is the only one that reaches a helper.
     */
    public void byteBlt(byte[] dbase, int dt, int cnt, int xbit, int ybitd,
      byte[] sbase, int st, int xSt, int ybit,
      int bpl, int xor, int ibit, int[] xbox)
    { StdFISTrasterLibB.byteBlt(dbase, dt, cnt, xbit, ybitd,
            sbase, st, xSt, ybit,
            bpl, xor, ibit, xbox); }

    /**
     * Unsupported short blit: prints the notice and returns without touching dbase or sbase, so
     * the destination keeps its previous contents.
     */
    public void shortBlt(short[] dbase, int dt, int cnt, int xbit, int ybitd,
      short[] sbase, int st, int xSt, int ybit,
      int bpl, int xor, int ibit, int[] xbox)
    { System.out.println("RL unsupported: shortBlt"); }


    /**
     * Unsupported int blit with the same parameter layout as byteBlt apart from array types; it
     * prints "RL unsupported: intBlt" and leaves dbase unchanged.
     */
    public void intBlt(int[] dbase, int dt, int cnt, int xbit, int ybitd,
      int[] sbase, int st, int xSt, int ybit,
      int bpl, int xor, int ibit, int[] xbox)
    { System.out.println("RL unsupported: intBlt"); }



    /**
     * Forwards all sixteen arguments to StdFISTrasterLibB.bitByteBlt, keeping the int[] dbase
     * first and the byte[] sbase later exactly as received; pix and igm travel as bytes with no
     * widening here.
     */
    public void bitByteBlt(
      int[] dbase, int dt, int cnt, int xbit,
      int bpl, int xor, byte pix, byte igm,
      byte[] sbase, int st, int xSt, int ybit, int sbpl, int bits,
      int ibit, int[] xbox)
    { StdFISTrasterLibB.bitByteBlt(
          dbase, dt, cnt, xbit,
            bpl, xor, pix, igm,
            sbase, st, xSt, ybit, sbpl, bits,
            ibit, xbox); }


    /**
     * Short-source counterpart of bitByteBlt; not forwarded, it prints a notice and leaves dbase
     * as it was.
     */
    public void bitShortBlt(
      int[] dbase, int dt, int cnt, int xbit,
      int bpl, int xor, short pix, short igm,
      short[] sbase, int st, int xSt, int ybit, int sbpl, int bits,
      int ibit, int[] xbox)
    { System.out.println("RL unsupported: bitShortBlt"); }


    /**
     * Int-source counterpart of bitByteBlt; like bitShortBlt it only prints a notice, so neither
     * wider source type produces bit output through this class.
     */
    public void bitIntBlt(
      int[] dbase, int dt, int cnt, int xbit,
      int bpl, int xor, int  pix, int  igm,
      int[] sbase, int st, int xSt, int ybit, int sbpl, int bits,
      int ibit, int[] xbox)
    { System.out.println("RL unsupported: bitIntBlt"); }

    /**
     * Unsupported byte-to-short blit; the xlate and xlbf arrays are ignored along with everything
     * else and only the notice is printed.
     */
    public void byteShortBlt(
      byte[] sbase, int st, int cnt, int xbit, int ybit,
      short[] xlate, short[] xlbf, int dt, int xSt, int ybitd,
      int bpl, int xor, int bits, int[] xbox)
    { System.out.println("RL unsupported: byteShortBlt"); }

    /**
     * Unsupported byte-to-int blit; behaves exactly like byteShortBlt apart from the printed
     * method name.
     */
    public void byteIntBlt(
      byte[] sbase, int st, int cnt, int xbit, int ybit,
      int[] xlate, int[] xlbf, int dt, int xSt, int ybitd,
      int bpl, int xor, int bits, int[] xbox)
    { System.out.println("RL unsupported: byteIntBlt"); }


// run plane utilities

    public int bitRunBlt(int[] sbase, int st, int cnt, int xbit, short[] run, int cc, int bpl, int xor, boolean enc)
    { return StdFISTrasterLibB.bitRunBlt(sbase, st, cnt, xbit, run, cc, bpl, xor, enc); }


    /**
     * Returns whatever StdFISTrasterLibB.intRunBlt returns, unchanged. Unlike every other method
     * here whose name contains Int, this one is forwarded instead of reduced to a notice, so
     * callers of intRunBlt reach helper code while intBlt and runIntBlt do not.
     */
    public int intRunBlt(int[] sbase, int st, int cnt, int bpl, int xor, short[] run, int cc, int bits, int ibit)
    { return StdFISTrasterLibB.intRunBlt(sbase, st, cnt, bpl, xor, run, cc, bits, ibit); }


// run to raster blits

    public void runBitBlt(int xor, short[][] runs, int y, int xs, int bpl, int[] mask, int cnt, int xbit,
      int dt, int xSt, int ybits, int[] sbase, int bits, int ibit)
    { StdFISTrasterLibB.runBitBlt(xor, runs, y, xs, bpl, mask, cnt, xbit,
            dt, xSt, ybits, sbase, bits, ibit); }


    /**
     * Second runBitBlt overload, selected when the caller passes edge and ecol arrays first; its
     * eighteen arguments reach the matching StdFISTrasterLibB.runBitBlt overload in the same
     * order, and this class hands on the caller's dbase reference without copying it.
     */
    public void runBitBlt(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx,  int pix,
      int[] mask, int dt, int cnt, int xbit, int ybit,
      int bpl, int xor, int bits, int ibit, int[] dbase)
    { StdFISTrasterLibB.runBitBlt(edge, ecol, xe,
            runs, y, dy, dx, pix,
            mask, dt, cnt, xbit, ybit,
            bpl, xor, bits, ibit, dbase); }


    /**
     * First of three runByteBlt overloads, picked when a single byte pix and a byte xmgn are
     * supplied along with the doDtoS flag; its nineteen arguments are forwarded unchanged to the
     * matching StdFISTrasterLibB overload.
     */
    public void runByteBlt(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, byte pix,
      byte xmgn, byte[] bytes, int dt, int cnt, int xbit,
      int ybit, int bpl, int ldbit, boolean doDtoS,
      int[] dbase)
    { StdFISTrasterLibB.runByteBlt(edge, ecol, xe,
            runs, y, dy, dx, xof, pix, xmgn,
            bytes, dt, cnt, xbit, ybit, bpl,
            ldbit, doDtoS, dbase); }


    /**
     * Overload taking byte[] pixs and mgns arrays plus extra int parameters mt, xSt and ybitm;
     * because the parameter lists differ in type, Java picks the overload at compile time, and all
     * twenty-three arguments go through in order.
     */
    public void runByteBlt(byte[] edge, int[] ecol,  int xe,
      short[][] runs, int y, int dy, int dx, int xof, byte[] pixs,
      int dt, int cnt, int xbit, int ybits, int bpl, int xor,
      byte[] mgns, int mt, int xSt, int ybitm, int bits, int ibit, int jbit,
      int[] dbase)
    { StdFISTrasterLibB.runByteBlt(edge, ecol, xe,
            runs, y, dy, dx, xof, pixs,
            dt, cnt, xbit, ybits, bpl, xor,
            mgns, mt, xSt, ybitm, bits, ibit, jbit,
            dbase); }


    /**
     * Overload driven by a FISTpixelFunc fn and a byte[] mask; it has no dbase parameter, and its
     * eighteen arguments, fn included, are handed to StdFISTrasterLibB.runByteBlt as received.
     */
    public void runByteBlt(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int ydir, int yof, int xof,
      FISTpixelFunc fn, int rs, int rbits, byte[] mask,
      int dt, int cnt, int xbit, int ybits, int bpl, int xor)
    { StdFISTrasterLibB.runByteBlt(edge, ecol, xe, runs, y, ydir,
      yof, xof, fn, rs, rbits, mask, dt,
      cnt, xbit, ybits, bpl, xor); }


    /**
     * Unsupported short run blit taking a single pix; both runShortBlt overloads print the same
     * text, so the console line does not tell which one was called.
     */
    public void runShortBlt(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, short pix,
      short imgn, short[] pixs, int dt, int cnt, int xbit,
      int ybits, int bpl, int xor, boolean doDtoS,
      int[] dbase)
    { System.out.println("RL unsupported: runShortBlt"); }


    /**
     * Array-based runShortBlt overload; prints the same notice as the other overload and writes
     * nothing.
     */
    public void runShortBlt(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, short[] pixs,
      int dt, int cnt, int xbit, int ybits, int bpl, int xor,
      short[] mgns, int mt, int xSt, int ybitm, int bits, int ibit, int jbit,
      int[] dbase)
    { System.out.println("RL unsupported: runShortBlt"); }


    /**
     * First of three runIntBlt overloads, all unsupported and all printing the identical "RL
     * unsupported: runIntBlt" line.
     */
    public void runIntBlt(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, int pix,
      int imgn, int[] pixs, int dt, int cnt, int xbit,
      int ybits, int bpl, int xor, boolean doDtoS,
      int[] dbase)
    { System.out.println("RL unsupported: runIntBlt"); }


    /**
     * Array-based runIntBlt overload; ignores pixs, mgns and dbase and prints the shared notice.
     */
    public void runIntBlt(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, int[] pixs,
      int dt, int cnt, int xbit, int ybits, int bpl, int xor,
      int[] mgns, int mt, int xSt, int ybitm, int bits, int ibit, int jbit,
      int[] dbase)
    { System.out.println("RL unsupported: runIntBlt"); }


    /**
     * FISTpixelFunc-driven runIntBlt overload; fn is never invoked, so nothing a caller expects
     * the pixel function to do happens.
     */
    public void runIntBlt(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int ydir, int yof, int xof,  FISTpixelFunc fn,
      int rs, int rbits, int[] mask,
      int dt, int cnt, int xbit, int ybits, int bpl, int xor)
    { System.out.println("RL unsupported: runIntBlt"); }

    /**
     * Unsupported channel blit into an int dbase; the run array and the ch index are ignored.
     */
    public void channelIntBlt(short[] run, int cc,
      int dps, int ch, int xbit, int ybit, int bpl, int[] dbase,
      int dt, int cnt, int xor, int outof, int bits, int ibit)
    { System.out.println("RL unsupported: channelIntBlt"); }


// run++ utilities

    public int runRunBlt(short[] sbase, int st, int cnt, boolean rot,
      short[] run, int cc)
    { return StdFISTrasterLibB.runRunBlt(sbase, st, cnt, rot, run, cc); }


    /**
     * Always returns -1 after printing the notice, and rows, leftRun and rightRun are left as they
     * were. A caller that adds the result to a running count of 10 would get 9, so the -1 must be
     * tested before use.
     */
    public int mergeRuns(int rBits,
      short[][] rows, int rowStd, int rowDlt,
      short[] leftRun, int cLeft, int cntLeft,
      short[] rightRun, int cRight, int cntRight)
    { System.out.println("RL unsupported: mergeRuns"); return -1; }


// flip constructors

    public void bitFlip(int[] sbase, int st, int xSt, int ybits, int bits, int ibit,
       int[] dbase, int dt, int cnt, int xbit, int ybitd,
       int fdbit, int ldbit, int bpl, boolean flipV, boolean flipH)
    { StdFISTrasterLibF.bitFlip(sbase, st, xSt, ybits, bits, ibit,
             dbase, dt, cnt, xbit, ybitd, fdbit, ldbit, bpl, flipV, flipH); }


    /**
     * Forwards fourteen arguments to StdFISTrasterLibF.byteFlip with flipV and flipH last, in that
     * order; nothing here tells the two booleans apart, so their order must match what the helper
     * expects.
     */
    public void byteFlip(byte[] sbase, int st,int xSt, int ybit, int bpl,
      byte[] dbase, int dt, int cnt, int xbit, int ybitd,
      int fdbit, int ldbit, boolean flipV, boolean flipH)
    { StdFISTrasterLibF.byteFlip(sbase, st, xSt, ybit, bpl,
             dbase, dt, cnt, xbit, ybitd, fdbit, ldbit, flipV, flipH); }

    /**
     * Unsupported short flip; neither flipV nor flipH is acted on, and dbase is left unchanged.
     */
    public void shortFlip(short[] sbase, int st, int xSt, int ybit, int bpl,
      short[] dbase, int dt, int cnt, int xbit, int ybitd,
      int fdbit, int ldbit, boolean flipV, boolean flipH)
    { System.out.println("RL unsupported: shortFlip"); }


    /**
     * Unsupported int flip; same effect as shortFlip apart from the printed name.
     */
    public void intFlip(int[] sbase, int st, int xSt, int ybit, int bpl,
      int[] dbase, int dt, int cnt, int xbit, int ybitd,
      int fdbit, int ldbit, boolean flipV, boolean flipH)
    { System.out.println("RL unsupported: intFlip"); }


    /**
     * Forwards its seventeen arguments, ending with flipV and flipH, to
     * StdFISTrasterLibF.bitByteFlip in the order received.
     */
    public void bitByteFlip(
      int[] dbase, int dt, int cnt, int xbit, int bpl, int xor,
      byte pix, byte igm, byte[] sbase, int st, int xSt, int ybit, int sbpl, int bits,
      int ibit, boolean flipV, boolean flipH)
    { StdFISTrasterLibF.bitByteFlip(
            dbase, dt, cnt, xbit, bpl, xor,
            pix, igm, sbase, st, xSt, ybit, sbpl, bits,
            ibit, flipV, flipH); }


    /**
     * Unsupported; its trailing booleans are mapFtD and doHist rather than flipV and flipH, so its
     * signature differs in shape from bitByteFlip even though the names pair up.
     */
    public void bitShortFlip(
      int[] dbase, int dt, int Scnt, int xbit, int bpl, int xor,
      short pix, short igm, short[] sbase, int st, int Gcnt, int ybit, int sbpl, int GPbit,
      int ibit, boolean mapFtD, boolean doHist)
    { System.out.println("RL unsupported: bitShortFlip"); }


    /**
     * Unsupported int-source flip with the same mapFtD and doHist tail as bitShortFlip; only the
     * notice is printed.
     */
    public void bitIntFlip(
      int[] dbase, int dt, int cnt, int xbit, int bpl, int xor,
      int pix, int igm, int[] sbase, int st, int xSt, int ybit, int sbpl, int bits,
      int ibit, boolean mapFtD, boolean doHist)
    { System.out.println("RL unsupported: bitIntFlip"); }


    /**
     * Unsupported byte-to-int flip; xlate is ignored and dbase is not written.
     */
    public void byteIntFlip(
      byte[] sbase, int st, int cnt, int xbit, int bpl,
      int[] xlate, int[] dbase, int dt, int xSt, int ybit, int xor, int bits,
      int ibit, boolean doHist, boolean mapFtD)
    { System.out.println("RL unsupported: byteIntFlip"); }


    /**
     * Forwards twenty arguments to StdFISTrasterLibF.runBitFlip; oddY is an int and ibp an int
     * array here, and both pass through without checks.
     */
    public void runBitFlip(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      int[] pixs, int dt, int cnt, int xbit, int ybitd,
      int bpl, int xor, int outof, boolean doHist,
      boolean rot, int oddY, int[] ibp)
    { StdFISTrasterLibF.runBitFlip(edge, ecol, xe,
            runs, y, dy, dx, xof,
            pixs, dt, cnt, xbit, ybitd,
            bpl, xor, outof, doHist,
            rot, oddY, ibp); }


    /**
     * Forwards twenty-one arguments to StdFISTrasterLibF.runByteFlip; its boolean tail is doHist,
     * inv, rot, and callers must keep that order.
     */
    public void runByteFlip(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      byte pix, byte igm, byte[] gPix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, boolean doHist,
      boolean inv, boolean rot, int[] xbox)
    { StdFISTrasterLibF.runByteFlip(edge, ecol, xe,
            runs, y, dy, dx, xof,
            pix, igm, gPix, dt, cnt, xbit,
            ybitd, bpl, xor, doHist,
            inv, rot, xbox); }


    /**
     * Unsupported short run flip; shares runByteFlip's parameter order, including doHist, inv,
     * rot.
     */
    public void runShortFlip(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      short pix, short igm, short[] gsPix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, boolean doHist,
      boolean inv, boolean rot, int[] xbox)
    { System.out.println("RL unsupported: runShortFlip"); }


    /**
     * Unsupported int run flip. Its booleans run doHist, rot, inv, so rot and inv sit in the
     * reverse order from runByteFlip and runShortFlip; call sites written for those two must not
     * be reused positionally here.
     */
    public void runIntFlip(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      int pix, int igm, int[] genPix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, boolean doHist,
      boolean rot, boolean inv, int[] xbox)
    { System.out.println("RL unsupported: runIntFlip"); }

// rotate constructors

    public void bitRotate(int[] sbase, int st, int xSt, int ybits, int Sbits, int SIbit,
      int[] dbase, int dt, int yDelta, int Qstart, int Qcnt, int Sbpl, int Qbpl,
      int Qbit, int Plane)
    { StdFISTrasterLibR.bitRotate(sbase, st, xSt, ybits, Sbits, SIbit,
            dbase, dt, yDelta, Qstart, Qcnt, Sbpl, Qbpl,
            Qbit, Plane); }


    /**
     * Forwards thirteen arguments to StdFISTrasterLibR.byteRotate, the helper class also used by
     * bitRotate, bitByteRotate, runBitRotate and runByteRotate.
     */
    public void byteRotate(byte[] sbase, int st, int ybit, int bpl, int ibit,
      byte[] dbase, int dt, int yDelta, int Qstart, int Qcnt, int Qbpl,
      int Qbit, int Plane)
    { StdFISTrasterLibR.byteRotate(sbase, st, ybit, bpl, ibit, dbase, dt, yDelta,
            Qstart, Qcnt, Qbpl, Qbit, Plane); }

    /**
     * Unsupported short rotate; Qstart, Qcnt and the rest are ignored and only the notice prints.
     */
    public void shortRotate(short[] sbase, int st, int ybit, int bpl, int ibit,
      short[] dbase, int dt, int yDelta, int Qstart, int Qcnt, int Qbpl,
      int Qbit, int Plane)
    { System.out.println("RL unsupported: shortRotate"); }


    /**
     * Unsupported int rotate; same effect as shortRotate.
     */
    public void intRotate(int[] sbase, int st, int ybit, int bpl, int ibit,
      int[] dbase, int dt, int yDelta, int Qstart, int Qcnt, int Qbpl,
      int Qbit, int Plane)
    { System.out.println("RL unsupported: intRotate"); }


    /**
     * Unsupported float rotate, the only float-array method among the rotates; like the others it
     * leaves dbase untouched.
     */
    public void floatRotate(float[] sbase, int st, int ybit, int bpl, int ibit,
      float[] dbase, int dt, int yDelta, int Qstart, int Qcnt, int Qbpl,
      int Qbit, int Plane)
    { System.out.println("RL unsupported: floatRotate"); }


    /**
     * Forwards sixteen arguments to StdFISTrasterLibR.bitByteRotate; sbpl and bpl are separate
     * parameters and both pass through unchanged.
     */
    public void bitByteRotate(
      int[] dbase, int dt, int scols, int xbit, int bpl, int xor,
      byte pix, byte igm, byte[] sbase, int st, int xbits, int ybitt, int sbpl, int bits,
      int ibit, int ybitd)
    { StdFISTrasterLibR.bitByteRotate(
            dbase, dt, scols, xbit, bpl, xor,
            pix, igm, sbase, st, xbits, ybitt, sbpl, bits,
            ibit, ybitd); }


    /**
     * Unsupported short-source bit rotate; prints the notice and returns.
     */
    public void bitShortRotate(
      int[] dbase, int dt, int scols, int xbit, int bpl, int xor,
      short pix, short igm, short[] sbase, int st, int xbits, int ybit, int sbpl, int bits,
      int ibit, int ybitd)
    { System.out.println("RL unsupported: bitShortRotate"); }


    /**
     * Unsupported int-source bit rotate; prints the notice and returns.
     */
    public void bitIntRotate(
      int[] dbase, int dt, int scols, int xbit, int bpl, int xor,
      int pix, int igm, int[] sbase, int st, int xbits, int ybit, int sbpl, int bits,
      int ibit, int ybitd)
    { System.out.println("RL unsupported: bitIntRotate"); }


    /**
     * Unsupported byte-to-int rotate; xlate, xmax and ymax are ignored.
     */
    public void byteIntRotate(
      byte[] sbase, int st, int scols, int xbit, int bpl,
      int[] xlate, int[] dbase, int dt, int xmax, int ymax, int ydir, int Qcols, int Qbpl,
      int ibit)
    { System.out.println("RL unsupported: byteIntRotate"); }


    /**
     * Forwards twenty arguments to StdFISTrasterLibR.runBitRotate, including the doInvert flag and
     * the ibp array, in the order received.
     */
    public void runBitRotate(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      int[] pixs, int dt, int cnt, int xbit, int ybitd,
      int bpl, int xor, int ibit, boolean doInvert, int outof, int oddY, int[] ibp)
    { StdFISTrasterLibR.runBitRotate(edge, ecol, xe,
            runs, y, dy, dx, xof,
            pixs, dt, cnt, xbit, ybitd,
            bpl, xor, ibit, doInvert, outof, oddY, ibp); }


    /**
     * Forwards twenty-one arguments to StdFISTrasterLibR.runByteRotate; oddY is an int while stor
     * is a boolean, and both go through unchanged.
     */
    public void runByteRotate(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      byte pix, byte igm, byte[] gPix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, boolean doHist, int oddY,
      boolean stor, int[] xbox)
    { StdFISTrasterLibR.runByteRotate(edge, ecol, xe,
            runs, y, dy, dx, xof,
            pix, igm, gPix, dt, cnt, xbit,
            ybitd, bpl, xor, doHist, oddY,
            stor, xbox); }


    /**
     * Unsupported short run rotate; gsPix and xbox are ignored.
     */
    public void runShortRotate(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      short pix, short igm, short[] gsPix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, boolean doHist, int oddY,
      boolean stor, int[] xbox)
    { System.out.println("RL unsupported: runShortRotate"); }


    /**
     * Unsupported int run rotate; genPix and xbox are ignored.
     */
    public void runIntRotate(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      int pix, int igm, int[] genPix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, boolean doHist, int oddY,
      boolean stor, int[] xbox)
    { System.out.println("RL unsupported: runIntRotate"); }

// shear constructors

    public void byteShearH(byte[] sbase, int cnt, int ybit, int bpl, int ibit,
      byte fill, byte[] dbase, int dt, int dcnt, int dbpl, int dybit, int Hshift, int HSbit,
      int BBland)
    { StdFISTrasterLibH.byteShearH(sbase,cnt,ybit,bpl,ibit,fill,dbase,dt,dcnt,dbpl,dybit,Hshift,HSbit,BBland); }


    /**
     * Counterpart of byteShearH, forwarded with its fourteen arguments to
     * StdFISTrasterLibH.byteShearV; the byte fill value is passed as is.
     */
    public void byteShearV(byte[] sbase, int cnt, int ybit, int bpl, int ibit,
      byte fill, byte[] dbase, int dt, int dcols, int dbpl, int dybit, int Vshift, int VSbit,
      int BBland)
    { StdFISTrasterLibH.byteShearV(sbase,cnt,ybit,bpl,ibit,fill,dbase,dt,dcols,dbpl,dybit,Vshift,VSbit,BBland); }


    /**
     * Unsupported short horizontal shear with a different parameter list from byteShearH (xbox,
     * fbox, ye, ys); nothing is written to dbase.
     */
    public void shortShearH(short[] sbase, int cnt, int bpl, int xor, int outof,
      int[] xbox, int[] fbox, short fill, short[] dbase, int dt, int dcols, int dbpl, int ye, int ys,
      int ybpl, int ibit)
    { System.out.println("RL unsupported: shortShearH"); }


    /**
     * Unsupported short vertical shear; prints the notice only.
     */
    public void shortShearV(short[] sbase, int cnt, int bpl, int xor, int outof,
      int[] xbox, int[] fbox, short fill, short[] dbase, int dt, int dcols, int dbpl, int ye, int ys,
      int ybpl, int ibit)
    { System.out.println("RL unsupported: shortShearV"); }


    /**
     * Unsupported int horizontal shear; takes an int igm where shortShearH takes a short fill, and
     * both are ignored.
     */
    public void intShearH(int[] sbase, int cnt, int bpl, int xor, int outof,
      int[] xbox, int[] fbox, int igm, int[] dbase, int dt, int dcols, int dbpl, int ye, int ys,
      int ybpl, int ibit)
    { System.out.println("RL unsupported: intShearH"); }


    /**
     * Unsupported int vertical shear; prints the notice only.
     */
    public void intShearV(int[] sbase, int cnt, int bpl, int xor, int outof,
      int[] xbox, int[] fbox, int igm, int[] dbase, int dt, int dcols, int dbpl, int ye, int ys,
      int ybpl, int ibit)
    { System.out.println("RL unsupported: intShearV"); }



// reduce/expand constructors

    public void byteReduce(byte[] sbase, int st, int ycnt, int ytyp, int ytDlt,
      byte[] dbase, int dt, int cnt, int ydir, int yDelta, int xnb, int tail, int ibit)
    { StdFISTrasterLibS.byteReduce(sbase, st, ycnt, ytyp, ytDlt, dbase, dt, cnt,
            ydir, yDelta, xnb, tail, ibit); }


    /**
     * Unsupported short reduce; xbox and pbox are ignored and dbase keeps its contents.
     */
    public void shortReduce(short[] sbase, int st, int cnt, int xnb, int fxnb,
      int[] xbox, int[] pbox, short[] dbase, int dt, int xinc, int yinc, int vert,
      int fill, int lstream, int ibit)
    { System.out.println("RL unsupported: shortReduce"); }


    /**
     * Unsupported int reduce; same effect as shortReduce.
     */
    public void intReduce(int[] sbase, int st, int cnt, int xnb, int fxnb,
      int[] xbox, int[] pbox, int[] dbase, int dt, int xinc, int yinc, int vert,
      int fill, int lstream, int ibit)
    { System.out.println("RL unsupported: intReduce"); }


    /**
     * Forwards sixteen arguments to StdFISTrasterLibS.bitByteReduce, the same helper class as
     * byteReduce and runByteReduce.
     */
    public void bitByteReduce(
      int[] dbase, int dt, int cnt, int xdbl, int bpl, int xor,
      byte pix, byte igm, byte[] sbase, int st, int Gcnt, int ybit, int sbpl, int GPbits,
      int ibit, int ybitd)
    { StdFISTrasterLibS.bitByteReduce(
            dbase, dt, cnt, xdbl, bpl, xor,
            pix, igm, sbase, st, Gcnt, ybit, sbpl, GPbits,
            ibit, ybitd); }


    /**
     * Unsupported short-source bit reduce; pbox and panl are ignored.
     */
    public void bitShortReduce(
      int[] dbase, int dt, int cnt, int xdbl, int bpl, int xor,
      int[] pbox, int[] panl, short pix, short igm, short[] sbase, int st, int Gcnt, int ybit, int sbpl, int GPbits,
      int ibit, int ybitd)
    { System.out.println("RL unsupported: bitShortReduce"); }


    /**
     * Unsupported int-source bit reduce; abox, panl, cnx and bddr are ignored.
     */
    public void bitIntReduce(
      int[] dbase, int dt, int cnt, int xdbl, int bpl, int xor,
      int[] abox, int[] panl, int cnx, int bddr, int[] sbase, int st, int Gcnt, int ybit, int sbpl, int GPbits,
      int ibit, int ybitd)
    { System.out.println("RL unsupported: bitIntReduce"); }


    /**
     * Unsupported byte-to-int reduce; prints the notice only.
     */
    public void byteIntReduce(
      byte[] sbase, int st, int cnt, int xdbl, int bpl,
      int[] xlate, int[] dbase, int[] xbox, int[] ybox,
      int dt, int dcx, int outof, int dydir, int loDr, int xook, int ibit)
    { System.out.println("RL unsupported: byteIntReduce"); }


    /**
     * Forwards eighteen arguments to StdFISTrasterLibS.runByteReduce in the order received.
     */
    public void runByteReduce(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      byte pix, byte igm, byte[] gpix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, int ibit)
    { StdFISTrasterLibS.runByteReduce(edge, ecol, xe,
            runs, y, dy, dx, xof,
            pix, igm, gpix, dt, cnt, xbit,
            ybitd, bpl, xor, ibit); }


    /**
     * Unsupported short run reduce; pbox and panl are ignored.
     */
    public void runShortReduce(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      int[] pbox, int[] panl, short pix, short igm, short[] gpix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, int ibit)
    { System.out.println("RL unsupported: runShortReduce"); }


    /**
     * Unsupported int run reduce; prints the notice and writes nothing.
     */
    public void runIntReduce(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof,
      int[] pbox, int[] panl, int cnx, int bddr, int[] gpix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, int ibit)
    { System.out.println("RL unsupported: runIntReduce"); }



// promote / demote constructors

    public void shortConvert(int fplanes, short[] sbase, int st, int cnt, int fbpl,
      int fbit, int bits, short[] dbase, int dt, int outof, int dxir, int nway,
      int plO2, int Dbyts)
    { System.out.println("RL unsupported: shortConvert"); }


    /**
     * Every promote/demote method from shortConvert through intShortConvert only prints a notice,
     * so no type conversion happens through this class; shortByteConvert leaves its byte dbase
     * unchanged.
     */
    public void shortByteConvert(int fplanes, short[] sbase, int st, int cnt, int fbpl,
      int fbit, int bits, byte[] dbase, int dt, int outof, int dxir, int nway,
      int plO2, int Dbyts)
    { System.out.println("RL unsupported: shortByteConvert"); }


    /**
     * Unsupported short-to-int convert; its trailing parameters are plexX, outof, dxir, cnx, plO2
     * rather than the nway and Dbyts of shortByteConvert.
     */
    public void shortIntConvert(int fplanes, short[] sbase, int st, int cnt, int fbpl,
      int fbit, int bits,
      int[] dbase, int dt, int plexX, int outof, int dxir, int cnx, int plO2)
    { System.out.println("RL unsupported: shortIntConvert"); }


    /**
     * Unsupported int convert; prints the notice only.
     */
    public void intConvert(int fplanes,  int[] sbase, int st, int cnt, int fbpl,
      int fbit, int bits,  int[] dbase, int dt, int outof, int dxir, int nway,
      int plO2, int Dbyts)
    { System.out.println("RL unsupported: intConvert"); }


    /**
     * Unsupported int-to-byte convert; prints the notice only.
     */
    public void intByteConvert(int fplanes, int[] sbase, int st, int cnt, int fbpl,
      int fbit, int bits, byte[] dbase, int dt, int outof, int dxir, int nway,
      int plO2, int Dbyts)
    { System.out.println("RL unsupported: intByteConvert"); }


    /**
     * Unsupported int-to-short convert, with the same plexX and cnx parameters as shortIntConvert.
     */
    public void intShortConvert(int fplanes, int[] sbase, int st, int cnt, int fbpl,
      int fbit, int bits, short[] dbase, int dt, int plexX, int outof, int dxir,
      int cnx, int plO2)
    { System.out.println("RL unsupported: intShortConvert"); }



// colormap constructors

    public void byteMap(int outof, byte[] sbase, int st, int cnt, int nway,
      int bits, short[] xpand, byte[] dbase, int dt, int xdir, int xmax,
      int ydir, int cnx, int bddr)
    { StdFISTrasterLibM.byteMap(outof,sbase,st,cnt,nway,bits,xpand,dbase,dt,xdir,xmax,ydir,cnx,bddr); }



    /**
     * Unsupported short colormap; only byteMap in this group reaches StdFISTrasterLibM.
     */
    public void shortMap(int outof, short[] sbase, int st, int cnt, int igm,
      int bits, short[] xbox, short[] dbase, int dt, int xdir, int xmax,
      int ydir, int cnx, int bddr)
    { System.out.println("RL unsupported: shortMap"); }


    /**
     * Unsupported int colormap; the xpand table is ignored.
     */
    public void intMap(int outof,  int[] sbase, int st, int cnt, int igm,
      int bits,  short[] xpand, int[] dbase, int dt, int xdir, int xmax,
      int ydir, int cnx, int bddr)
    { System.out.println("RL unsupported: intMap"); }


// extract/insert/boolean constructors
    public int bitRunW(
      int[] sbase, int st, int cnt, int xbit, int bpl, int xor,
      short[] run, int cmax, int bits, int ibit, int end, int mode, int nRuns)
    { return StdFISTrasterLibW.bitRunW(
            sbase, st, cnt, xbit, bpl, xor,
            run, cmax, bits, ibit, end, mode, nRuns); }

// Zoom constructors

    public void byteZoomNN(int dxstart, int dxstop, byte[] sbase, int st,
      int scx, int sdx, int sxs, int sys, int sd, int dstlen, int dstoff,
      int[] dbox, int yDelta, int scy, byte[] srow0, int scx0, int sdx0, int srow1, int scx1,
      byte[] RLdst)
    { StdFISTrasterLibZ.byteZoomNN(dxstart, dxstop, sbase, st,
            scx, sdx, sxs, sys, sd, dstlen, dstoff,
            dbox, yDelta, scy, srow0, scx0, sdx0, srow1, scx1,
            RLdst); }


    /**
     * Forwards all twenty-eight arguments, the FISTinterpKernel knl included, to
     * StdFISTrasterLibZ.byteZoom; knl is an object reference, so the helper receives the same
     * kernel instance the caller built.
     */
    public void byteZoom(int dx0, int dxstop, byte[] sbase, int stp,
      int sbpps, int sx0, int sphase, int slen, int sddelt, int dj, int dcx,
      int[] dbox, int DCdy, int xvdx, byte[] Interp, int DIout, int DIDlta,
      FISTinterpKernel knl, int[] rbox, int Rspace, int rbBase, byte[] fract,
      int rT, int rs, int dfract, int dsco, byte[] srow0, int[] rV)
    { StdFISTrasterLibZ.byteZoom(dx0, dxstop, sbase, stp,
            sbpps, sx0, sphase, slen, sddelt, dj, dcx,
            dbox, DCdy, xvdx, Interp, DIout, DIDlta,
            knl, rbox, Rspace, rbBase, fract,
            rT, rs, dfract, dsco, srow0, rV); }


    /**
     * Unsupported short counterpart of byteZoomNN; unlike it, there is no RLdst parameter.
     */
    public void shortZoomNN(int dxstart, int dxstop, short[] sbase, int st,
      int scx, int sdx, int sxs, int sys, int sd, int dstlen, int dstoff,
      int[] dbox, int yDelta, int scy, short[] srow0, int scx0, int sdx0, int srow1, int scx1)
    { System.out.println("RL unsupported: shortZoomNN"); }


    /**
     * Unsupported short zoom; ignores the xlate and xlbf tables, the f888 flag and knl, so no
     * kernel method is called.
     */
    public void shortZoom(int dx0, int dxstop, short[] sbase, int stp,
      int sbpps, int[] xlate, int[] xlbf, int sx0, int sphase, int slen, int sddelt,
      int dj, int dcx, int[] dbox, int DCdy, int xvdx, short[] Interp,
      int DIout, int DIDlta, boolean f888, FISTinterpKernel knl, int[] rbox,
      int Rspace, int rbBase, short[] fract, int rT, int rs, int dfract, int dsco,
      int dshift, int[] rV)
    { System.out.println("RL unsupported: shortZoom"); }


    /**
     * Unsupported int counterpart of byteZoomNN, also without an RLdst parameter.
     */
    public void intZoomNN(int dxstart, int dxstop, int[] sbase, int st,
      int scx, int sdx, int sxs, int sys, int sd, int dstlen, int dstoff,
      int[] dbox, int yDelta, int scy, int[] srow0, int scx0, int sdx0, int srow1, int scx1)
    { System.out.println("RL unsupported: intZoomNN"); }


    /**
     * Unsupported int zoom; same parameter list as shortZoom with int arrays.
     */
    public void intZoom(int dx0, int dxstop, int[] sbase, int stp,
      int sbpps, int[] xlate, int[] xlbf, int sx0, int sphase, int slen, int sddelt,
      int dj, int dcx, int[] dbox, int DCdy, int xvdx, int[] Interp,
      int DIout, int DIDlta, boolean f888, FISTinterpKernel knl, int[] rbox,
      int Rspace, int rbBase, int[] fract, int rT, int rs, int dfract, int dsco,
      int dshift, int[] rV)
    { System.out.println("RL unsupported: intZoom"); }


    /**
     * Unsupported byte-to-short ZoomNN; RLdst is a short array here and is not written.
     */
    public void byteShortZoomNN(int dxstart, int dxstop, byte[] sbase, int st,
      int scx, int sdx, int sxs, int sys, int sd, int dstlen, int dstoff,
      int[] dbox, int yDelta, int scy, short[] srow0, int scx0, int sdx0, int srow1, int scx1,
      short[] RLdst)
    { System.out.println("RL unsupported: byteShortZoomNN"); }


    /**
     * Unsupported byte-to-short zoom; prints the notice only.
     */
    public void byteShortZoom(int dx0, int dxstop, byte[] sbase, int stp,
      int sbpps, int sx0, int sphase, int slen, int sddelt, int dj, int dcx,
      int[] dbox, int DCdy, int xvdx, short[] Interp, int DIout, int DIDlta,
      FISTinterpKernel knl, int[] rbox, int Rspace, int rbBase, byte[] fract,
      int rT, int rs, int dfract, int dsco, short[] srow0, int[] rV)
    { System.out.println("RL unsupported: byteShortZoom"); }


    /**
     * Unsupported byte-to-int ZoomNN; RLdst is not written.
     */
    public void byteIntZoomNN(int dxstart, int dxstop, byte[] sbase, int st,
      int scx, int sdx, int sxs, int sys, int sd, int dstlen, int dstoff,
      int[] dbox, int yDelta, int scy, int[] srow0, int scx0, int sdx0, int srow1, int scx1,
      int[] RLdst)
    { System.out.println("RL unsupported: byteIntZoomNN"); }


    /**
     * Unsupported byte-to-int zoom; prints the notice only.
     */
    public void byteIntZoom(int dx0, int dxstop, byte[] sbase, int stp,
      int sbpps, int sx0, int sphase, int slen, int sddelt, int dj, int dcx,
      int[] dbox, int DCdy, int xvdx, int[] Interp, int DIout, int DIDlta,
      FISTinterpKernel knl, int[] rbox, int Rspace, int rbBase, byte[] fract,
      int rT, int rs, int dfract, int dsco, int[] srow0, int[] rV)
    { System.out.println("RL unsupported: byteIntZoom"); }


    /**
     * Unsupported short-to-byte zoom; the byte Interp buffer is left as it was.
     */
    public void shortByteZoom(int dx0, int dxstop, short[] sbase, int stp,
      int sbpps, int[] xlate, int[] xlbf, int sx0, int sphase, int slen, int sddelt,
      int dj, int dcx, int[] dbox, int DCdy, int xvdx, byte[] Interp,
      int DIout, int DIDlta, FISTinterpKernel knl, int[] rbox,
      int Rspace, int rbBase, short[] fract, int rT, int rs, int dfract, int dsco,
      byte[] srow0, int[] rV)
    { System.out.println("RL unsupported: shortByteZoom");  }


    /**
     * Unsupported short-to-int zoom, the only zoom here taking MatteIn and MatteEd arrays; both
     * are ignored.
     */
    public void shortIntZoom(int dx0, int dxstop, short[] sbase, int stp,
      int sbpps, int[] xlate, int[] xlbf, int sx0, int sphase, int slen, int sddelt,
      int dj, int dcx, int[] dbox, int DCdy, int xvdx, int[] Interp,
      int DIout, int DIDlta, int[] MatteIn, int[] MatteEd, FISTinterpKernel knl, int[] rbox,
      int Rspace, int rbBase, short[] fract, int rT, int rs, int dfract, int dsco,
      int[] srow0, int[] rV)
    { System.out.println("RL unsupported: shortIntZoom"); };



// blits with clips

    public void byteBltC(byte[] dbase, int dt, int cnt, int xbit, int ybit,
      byte[] sbase, int st, int xSt, int ybits, int bpl, int xor, int ibit,
      int[] xbox, int ldbit, int threshold)
    { StdFISTrasterLibBC.byteBltC(dbase, dt, cnt, xbit, ybit,
            sbase, st, xSt, ybits, bpl, xor, ibit,
            xbox, ldbit, threshold); }


    /**
     * Unsupported short blit of the clip group; threshold and ldbit are ignored along with the
     * rest.
     */
    public void shortBltC(short[] dbase, int dt, int cnt, int xbit, int ybit,
      int[] xlate, int[] xlbf, short[] sbase, int st, int xSt, int ybits, int bpl, int xor,
      int ibit, int[] xbox, int ldbit, int threshold)
    { System.out.println("RL unsupported: shortBltC"); }


    /**
     * Unsupported int blit of the clip group; prints the notice only.
     */
    public void intBltC(int[] dbase, int dt, int cnt, int xbit, int ybit,
      int[] xlate, int[] xlbf, int[] sbase, int st, int xSt, int ybits, int bpl, int xor,
      int ibit, int[] xbox, int ldbit, int threshold)
    { System.out.println("RL unsupported: intBltC"); }


    /**
     * Forwards eighteen arguments to StdFISTrasterLibBC.bitByteBltC, ending with mbpl and
     * threshold, which the non-clip bitByteBlt does not take.
     */
    public void bitByteBltC(
      int[] dbase, int dt, int cnt, int xbit, int bpl, int xor,
      byte pix, byte igm, byte[] sbase, int st, int xSt, int ybit, int sbpl, int bits,
      int ibit, int[] xbox, int mbpl, int threshold)
    { StdFISTrasterLibBC.bitByteBltC(dbase, dt, cnt, xbit, bpl, xor,
            pix, igm, sbase, st, xSt, ybit, sbpl, bits,
            ibit, xbox, mbpl, threshold); }


    /**
     * Unsupported short-source clip blit; xlate and xlbf are ignored.
     */
    public void bitShortBltC(
      int[] dbase, int dt, int cnt, int xbit, int bpl, int xor,
      short pix, short igm, int[] xlate, int[] xlbf, short[] sbase, int st, int xSt,
      int ybit, int sbpl, int bits, int ibit, int[] xbox, int mbpl, int threshold)
    { System.out.println("RL unsupported: bitShortBltC"); }


    /**
     * Unsupported int-source clip blit; prints the notice only.
     */
    public void bitIntBltC(
      int[] dbase, int dt, int cnt, int xbit, int bpl, int xor,
      int pix, int igm, int[] xlate, int[] xlbf, int[] sbase, int st, int xSt,
      int ybit, int sbpl, int bits, int ibit, int[] xbox, int mbpl, int threshold)
    { System.out.println("RL unsupported: bitIntBltC"); }


    /**
     * Forwards twenty-one arguments to StdFISTrasterLibBC.runByteBltC in order, with dlyn handed
     * on as the caller's array reference.
     */
    public void runByteBltC(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, byte pix,
      byte igm, byte[] pixs, int dt, int cnt, int xbit, int ybits,
      int bpl, int xor, boolean doDtoS, int[] dlyn,
      int mbpl, int threshold)
    { StdFISTrasterLibBC.runByteBltC(edge, ecol, xe,
            runs, y, dy, dx, xof, pix,
            igm, pixs, dt, cnt, xbit, ybits,
            bpl, xor, doDtoS, dlyn,
            mbpl, threshold); }


    /**
     * Forwards to StdFISTrasterLibBC.runByteRotateC, ending with xbox, mbpl and threshold; it is
     * the only rotate in the clip group that reaches a helper.
     */
    public void runByteRotateC(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, byte pix,
      byte igm, byte[] pixs, int dt, int cnt, int xbit, int ybits,
      int bpl, int xor, boolean doHist, int oddY, boolean stor, int[] xbox,
      int mbpl, int threshold)
    { StdFISTrasterLibBC.runByteRotateC(edge, ecol, xe,
            runs, y, dy, dx, xof, pix,
            igm, pixs, dt, cnt, xbit, ybits,
            bpl, xor, oddY, stor, xbox,
            mbpl, threshold); }


    /**
     * Unsupported short run clip blit; prints the notice only.
     */
    public void runShortBltC(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, short pix,
      short igm, int[] xlate, int[] xlbf, short[] pixs, int dt, int cnt, int xbit,
      int ybits, int bpl, int xor, boolean doDtoS, int[] dlyn, int mbpl,
      int threshold)
    { System.out.println("RL unsupported: runShortBltC"); }


    /**
     * Unsupported short run clip rotate; prints the notice only.
     */
    public void runShortRotateC(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, short pix,
      short igm, int[] xlate, int[] xlbf, short[] pixs, int dt, int cnt, int xbit,
      int ybits, int bpl, int xor, boolean doHist, int oddY, boolean stor,
      int[] xbox, int mbpl, int threshold)
    { System.out.println("RL unsupported: runShortRotateC"); }


    /**
     * Unsupported int run clip blit; prints the notice only.
     */
    public void runIntBltC(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, int pix,
      int igm, int[] xlate, int[] xlbf, int[] pixs, int dt, int cnt, int xbit,
      int ybits, int bpl, int xor, boolean doDtoS, int[] dlyn,
      int mbpl, int threshold)
    { System.out.println("RL unsupported: runIntBltC"); }


    /**
     * Unsupported int run clip rotate; prints the notice only.
     */
    public void runIntRotateC(byte[] edge, int[] ecol, int xe,
      short[][] runs, int y, int dy, int dx, int xof, int pix,
      int igm, int[] xlate, int[] xlbf, int[] pixs, int dt, int cnt, int xbit,
      int ybits, int bpl, int xor, boolean doHist, int oddY, boolean stor,
      int[] xbox, int mbpl, int threshold)
    { System.out.println("RL unsupported: runIntRotateC"); }


// blits with alpha
    public void byteBltA(short[] sbase, int st, int Scnt, int xSt, int ybits,
      byte[] dbase, int dt, int cnt, int ibit, int bpl, int xor, int alpha)
    { System.out.println("RL unsupported: byteBltA"); }


    /**
     * Unsupported alpha blit whose source is an int array and destination a short array; neither
     * is read or written, and all three alpha blits here, byte included, only print.
     */
    public void shortBltA(int[] sbase, int st, int Scnt, int xSt, int ybits,
      short[] dbase, int dt, int cnt, int ibit, int bpl, int xor, int alpha)
    { System.out.println("RL unsupported: shortBltA"); }


    /**
     * Unsupported int alpha blit; the alpha value is ignored.
     */
    public void intBltA(int[] sbase, int st, int Scnt, int xSt, int ybits,
      int[] dbase, int dt, int cnt, int ibit, int bpl, int xor, int alpha)
    { System.out.println("RL unsupported: intBltA"); }


// Y blits

    public void runBitY(byte[] edge, int[] ecol,  int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      boolean flopY, int yDelta, int pix,
      int[] mask, int ldyn, int xor, int bpl, int xbit, int ybit,
      int[] pbase, int pdlt, int plo, int phi, int pmax,
      boolean flop, int ibit, int[] sbase, int st)
    { StdFISTrasterLibY.runBitY(edge, ecol, xe,
            rows, yD, dy, dx, yof, flopY, yDelta,
            pix, mask, ldyn, xor, bpl, xbit, ybit,
            pbase, pdlt, plo, phi, pmax, flop, ibit,
            sbase, st); }


    /**
     * First runByteY overload, taking a single byte pix and an int[] dbase; its twenty-six
     * arguments go unchanged to StdFISTrasterLibY.runByteY.
     */
    public void runByteY(byte[] edge, int[] ecol, int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      byte pix, int yDelta, int Scols, byte[] sbase, int st, int igm,
      int cnt, int lArr, int[] yBox, int ybit, int bbit, int bpl, int xor, boolean flY,
      int ibit, int[] dbase, int dt, int bits)
    { StdFISTrasterLibY.runByteY(edge, ecol, xe,
            rows, yD, dy, dx, yof,
            pix, yDelta, Scols, sbase, st, igm,
            cnt, lArr, yBox, ybit, bbit, bpl, xor, flY,
            ibit, dbase, dt, bits); }


    /**
     * Second runByteY overload, chosen when a byte[] pixs array is given; it has no dbase and
     * forwards its thirty arguments to the matching StdFISTrasterLibY overload.
     */
    public void runByteY(byte[] edge, int[] ecol, int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      byte[] pixs, int st, int yDelta, int Scols, int plq0, int plOS, int plBit,
      byte[] gPix, int sD, int gDlta, int gLarr, int gbit, int[] gbox,
      int ybitG, int bitG, int bpl, int xor, boolean flY, int CTdlt, int[] xbox, int ybit,
      int dt)
    { StdFISTrasterLibY.runByteY(edge, ecol, xe,
            rows, yD, dy, dx, yof,
            pixs, st, yDelta, Scols, plq0, plOS, plBit,
            gPix, sD, gDlta, gLarr, gbit, gbox,
            ybitG, bitG, bpl, xor, flY, CTdlt, xbox, ybit,
            dt); }


    /**
     * Unsupported short Y run; xlate and xlbf are ignored.
     */
    public void runShortY(byte[] edge, int[] ecol, int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      short pix, int[] xlate, int[] xlbf, int yDelta, int Scols, short[] sbase, int st, int igm,
      int cnt, int lArr, int[] yBox, int ybit, int bbit, int bpl, int xor, boolean flY,
      int ibit, int[] dbase, int dt, int bits)
    { System.out.println("RL unsupported: runShortY"); }


    /**
     * First of two runIntY overloads; both print the same notice and write nothing to their
     * arrays.
     */
    public void runIntY(byte[] edge, int[] ecol, int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      int pix, int[] xlate, int[] xlbf, int yDelta, int Scols, int[] sbase, int st, int igm,
      int cnt, int lArr, int[] yBox, int ybit, int bbit, int bpl, int xor, boolean flY,
      int ibit, int[] dbase, int dt, int bits)
    { System.out.println("RL unsupported: runIntY"); }


    /**
     * Array-based runIntY overload; prints the shared notice only.
     */
    public void runIntY(byte[] edge, int[] ecol, int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      int[] pixs, int st, int yDelta, int Scols, int plq0, int[] xlate, int[] xlbf,
      int plOS, int plBit, int[] gPix, int sD, int gDlta, int gLarr, int gbit, int[] gbox,
      int ybitG, int bitG, int bpl, int xor, boolean flY, int CTdlt, int[] xbox, int ybit,
      int dt)
    { System.out.println("RL unsupported: runIntY"); }


    /**
     * Forwards twenty-seven arguments to StdFISTrasterLibY.runBitFillY; oddY is a boolean here,
     * unlike the int oddY of the run flip and rotate methods, and doMask is an int.
     */
    public void runBitFillY(byte[] edge, int[] ecol, int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      boolean doNUY, boolean oddY, int cnt, int bits,
      int[] alpha, int aspace, int cstart, int pdirp, int pmax, int doMask,
      int[] sbase, int st, int frq, int ffarr, int findplane, boolean lplane,
      int ibit, int[] dbase, int cdt)
    { StdFISTrasterLibY.runBitFillY(edge, ecol, xe,
            rows, yD, dy, dx, yof,
            doNUY, oddY, cnt, bits,
            alpha, aspace, cstart, pdirp, pmax, doMask,
            sbase, st, frq, ffarr, findplane, lplane,
            ibit, dbase, cdt); }



    /**
     * Forwards twenty-seven arguments to StdFISTrasterLibY.runByteFillY, passing the byte pix and
     * igm without conversion.
     */
    public void runByteFillY(byte[] edge, int[] ecol, int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      byte pix, byte igm, int cnt, int yDelta, byte[] sbase, int st,
      int goff, int gmin, int gmax,
      int[] sfhbox, int ybit, int bits, int big, int ibit, boolean doDtoS,
      int grwMin, int[] dbase, int lyn, int dsco)
    { StdFISTrasterLibY.runByteFillY(edge, ecol, xe,
            rows, yD, dy, dx, yof,
            pix, igm, cnt, yDelta, sbase, st,
            goff, gmin, gmax,
            sfhbox, ybit, bits, big, ibit, doDtoS,
            grwMin, dbase, lyn, dsco); }


    /**
     * Unsupported short Y fill; prints the notice only.
     */
    public void runShortFillY(byte[] edge, int[] ecol, int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      short pix, short igm, int[] xlate, int[] xlbf, int cnt, int yDelta, short[] sbase, int st,
      int goff, int gmin, int gmax,
      int[] sfhbox, int ybit, int bits, int big, int ibit, boolean doDtoS,
      int grwMin, int[] dbase, int lyn, int dsco)
    { System.out.println("RL unsupported: runShortFillY"); }


    /**
     * Unsupported int Y fill; prints the notice only.
     */
    public void runIntFillY(byte[] edge, int[] ecol, int xe,
      short[][] rows, int yD, int dy, int dx, int yof,
      int pix, int igm, int[] xlate, int[] xlbf, int cnt, int yDelta, int[] sbase, int st,
      int goff, int gmin, int gmax,
      int[] sfhbox, int ybit, int bits, int big, int ibit, boolean doDtoS,
      int grwMin, int[] dbase, int lyn, int dsco)
    { System.out.println("RL unsupported: runIntFillY"); }


// DCT
    public int compressDCT(short[] map,int mbase,int[] bpC)
    { System.out.println("RL unsupported: compressDCT");  return -1; }



// IDCT

    public void channelIntIDCT(short[] sbase, int st, int R, int dps,
      int[] cmap, int[] vmap, boolean oddX, int si_x, int[] xbox, int ofst, int vfst,
      int ibit, int dbit)
    { System.out.println("RL unsupported: channelIntIDCT"); }


    /**
     * Unsupported; both IDCT methods only print a notice, so ychannel and xbox are not filled.
     */
    public void cChannelIntIDCT(int[] sbase, int st, int RY, int TY,
      int[] uvc, short[] alpha, int[] ychannel, boolean odd, int si_x, int[] xbox, int uvst,
      int strt, int ibit, int dbit)
    { System.out.println("RL unsupported: cChannelIntIDCT"); }


// DWT
    public int compressDWT( short[] hicb, int[] cplo)
    { System.out.println("RL unsupported: compressDWT");  return -1; }


    /**
     * Second compressDWT overload, with an extra nbin count; like the first it prints the same
     * "compressDWT" notice and returns -1, so the output line cannot tell the overloads apart.
     */
    public int compressDWT( int[] hicb, int nbin, int[] cplo)
    { System.out.println("RL unsupported: compressDWT");  return -1; }


    /**
     * Unsupported; the float Cball and padbf arrays are neither read nor written.
     */
    public void combineDWT(int padrX, int ebc, int pdirp, int pmaxp, float[] Cball,
      int dxs, int[] chb, float dQSC, int[] phb, float cQSC, int[] dhb, float padQSC,
      int pbase,float[] padbf, int lyQSC)
    { System.out.println("RL unsupported: combineDWT"); }


    /**
     * First bltDWT overload, with a byte yarr destination; unsupported, so yarr is left as it was.
     */
    public void bltDWT(float[] src, int strt, int stblks, int flpx, int flpy,
      int xst, int yst, int Bsiz, int dlen, int dstrt, byte[] yarr, int ylen,
      int yst2, int fillp, int dbit)
    { System.out.println("RL unsupported: bltDWT"); }


    /**
     * Second bltDWT overload, taking a gammaTable; prints the same notice as the first and ignores
     * the table.
     */
    public void bltDWT(float[] src, int strt, int stblks, int flpx, int flpy,
      int fillCmp, int sp, int cenStart,  int cenStart2, int aSiz, int bits, int[] gammaTable,
      int dstMin, int alub, int bost, int comps)
    { System.out.println("RL unsupported: bltDWT"); }


} // FaxFISTrasterLib
