/*
 * Declares the pixel routines that raster types call on their raw buffers, grouped by operation
 * and by the element type of the arrays they take. Bit data is passed in int arrays, byte, short
 * and int pixels in arrays of their own type, and floatRotate, combineDWT and bltDWT take float
 * arrays. The interface declares no fields, so buffers, offsets, counts and tables all come in as
 * arguments. Most routines write into an array and return nothing; bitRunBlt, intRunBlt,
 * runRunBlt, mergeRuns, bitRunW, compressDCT and compressDWT return an int. The interpolating
 * zooms take a FISTinterpKernel, and two run-length routines take a FISTpixelFunc.
 */
package pririVex.imaging;

/**
 * The pixel library of the raster types: fills, blits, flips, rotations, reductions, shears,
 * conversions, maps, zooms and run-length blits over the raw buffers of the rasters. The rasters
 * hand their buffers with offset, line increment and size; each implementation works the pixels.
 */
public interface FISTrasterLib
{
    /**
     * The only fill that takes a boolean mask and two int arrays, sbase and dbase, each with its
     * own offset (st and dt); the other fills take one array.
     */
    public void bitFill(boolean mask, int pix, int[] sbase, int st, int cnt, int xbit,
      int ybit, int it, int[] dbase, int dt, int bits);

    /**
     * The pixel comes in as a byte, so a caller holding an int pixel value, as FISTimagingUtils
     * produces, must narrow it to the element type first; shortFill and intFill follow the same
     * rule for their own types.
     */
    public void byteFill(byte pix, byte[] sbase, int st, int cnt, int ibit, int bits);

    public void shortFill(short pix, short[] sbase, int st, int cnt, int ibit, int bits);

    public void intFill(int pix, int[] sbase, int st, int cnt, int ibit, int bits);

    /**
     * Takes a single cnt and xbit, so it covers a run along one line. The overload below covers a
     * rectangle.
     */
    public void bitBlt(int[] dbase, int dt, int cnt, int xbit, int[] sbase, int st, int xSt,
      int ybit, int bpl, int xor, int[] xbox, int ibit, int bits);

    /**
     * Takes cols and rows together with separate bpld and bpls, so the destination and the source
     * can have different line increments within one call; planeBits has no counterpart in the
     * overload above.
     */
    public void bitBlt(int[] dbase, int dt, int cols, int rows, int bpld, int xbitd,
      int[] sbase, int st, int xSt, int ybits, int bpls, int xbits, int planeBits, int xor,
      int ibit, int[] xbox);

    /**
     * byteBlt, shortBlt and intBlt share one parameter list and differ only in array type. A
     * change to one list usually has to be mirrored in the other two and in their implementations.
     */
    public void byteBlt(byte[] dbase, int dt, int cnt, int xbit, int ybitd, byte[] sbase,
      int st, int xSt, int ybit, int bpl, int xor, int ibit, int[] xbox);

    public void shortBlt(short[] dbase, int dt, int cnt, int xbit, int ybitd, short[] sbase,
      int st, int xSt, int ybit, int bpl, int xor, int ibit, int[] xbox);

    public void intBlt(int[] dbase, int dt, int cnt, int xbit, int ybitd, int[] sbase, int st,
      int xSt, int ybit, int bpl, int xor, int ibit, int[] xbox);

    /**
     * Writes bit data into int[] dbase from a byte source; pix and igm are bytes here, shorts in
     * bitShortBlt and ints in bitIntBlt, matching the source element type.
     */
    public void bitByteBlt(int[] dbase, int dt, int cnt, int xbit, int bpl, int xor, byte pix,
      byte igm, byte[] sbase, int st, int xSt, int ybit, int sbpl, int bits, int ibit,
      int[] xbox);

    public void bitShortBlt(int[] dbase, int dt, int cnt, int xbit, int bpl, int xor,
      short pix, short igm, short[] sbase, int st, int xSt, int ybit, int sbpl, int bits,
      int ibit, int[] xbox);

    public void bitIntBlt(int[] dbase, int dt, int cnt, int xbit, int bpl, int xor, int pix,
      int igm, int[] sbase, int st, int xSt, int ybit, int sbpl, int bits, int ibit,
      int[] xbox);

    /**
     * Besides sbase, the only arrays passed are xlate and xlbf, both short arrays, the destination
     * element type; byteIntBlt takes int arrays in their place.
     */
    public void byteShortBlt(byte[] sbase, int st, int cnt, int xbit, int ybit, short[] xlate,
      short[] xlbf, int dt, int xSt, int ybitd, int bpl, int xor, int bits, int[] xbox);

    public void byteIntBlt(byte[] sbase, int st, int cnt, int xbit, int ybit, int[] xlate,
      int[] xlbf, int dt, int xSt, int ybitd, int bpl, int xor, int bits, int[] xbox);

    /**
     * Returns an int that callers receive as the result of the run-length pass, and takes a
     * boolean enc that intRunBlt lacks.
     */
    public int bitRunBlt(int[] sbase, int st, int cnt, int xbit, short[] run, int cc, int bpl,
      int xor, boolean enc);

    /**
     * Reads int pixels and writes into short[] run from position cc, returning an int as bitRunBlt
     * does.
     */
    public int intRunBlt(int[] sbase, int st, int cnt, int bpl, int xor, short[] run, int cc,
      int bits, int ibit);

    /**
     * Reads from short[][] runs with an int[] mask and writes into sbase. Unlike the overload
     * below, it takes no edge, ecol or xe.
     */
    public void runBitBlt(int xor, short[][] runs, int y, int xs, int bpl, int[] mask, int cnt,
      int xbit, int dt, int xSt, int ybits, int[] sbase, int bits, int ibit);

    /**
     * Most run-length routines after this one begin with edge, ecol, xe, runs, y, dy and dx in
     * that order. Callers pass these positionally, so the order has to stay the same across the
     * overloads.
     */
    public void runBitBlt(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int pix, int[] mask, int dt, int cnt, int xbit, int ybit, int bpl, int xor,
      int bits, int ibit, int[] dbase);

    /**
     * Draws one byte pix, with xmgn and a byte array. doDtoS selects a mode that the next
     * overload, which takes pixs and mgns arrays instead, does not have.
     */
    public void runByteBlt(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, byte pix, byte xmgn, byte[] bytes, int dt, int cnt, int xbit, int ybit,
      int bpl, int ldbit, boolean doDtoS, int[] dbase);

    public void runByteBlt(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, byte[] pixs, int dt, int cnt, int xbit, int ybits, int bpl, int xor,
      byte[] mgns, int mt, int xSt, int ybitm, int bits, int ibit, int jbit, int[] dbase);

    /**
     * Colors come from fn.getPixel(x, y), in the color format of fn, rather than from a fixed pix.
     * Where getPixel returns -1 the function paints nothing, and rs and rbits come with the byte[]
     * mask.
     */
    public void runByteBlt(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int ydir,
      int yof, int xof, FISTpixelFunc fn, int rs, int rbits, byte[] mask, int dt, int cnt,
      int xbit, int ybits, int bpl, int xor);

    /**
     * The short counterpart of the single-pixel runByteBlt, with short pix and imgn and a short[]
     * pixs.
     */
    public void runShortBlt(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, short pix, short imgn, short[] pixs, int dt, int cnt, int xbit,
      int ybits, int bpl, int xor, boolean doDtoS, int[] dbase);

    /**
     * The short counterpart of the runByteBlt overload that takes pixel and margin arrays, with
     * short[] mgns and the mt, xSt, ybitm, bits, ibit and jbit arguments.
     */
    public void runShortBlt(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, short[] pixs, int dt, int cnt, int xbit, int ybits, int bpl, int xor,
      short[] mgns, int mt, int xSt, int ybitm, int bits, int ibit, int jbit, int[] dbase);

    /**
     * The int counterpart of the single-pixel run routine. pix and imgn are ints and carry a whole
     * int pixel.
     */
    public void runIntBlt(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int pix, int imgn, int[] pixs, int dt, int cnt, int xbit, int ybits,
      int bpl, int xor, boolean doDtoS, int[] dbase);

    /**
     * The int counterpart of the array-driven run routine, with int[] pixs and int[] mgns.
     */
    public void runIntBlt(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int[] pixs, int dt, int cnt, int xbit, int ybits, int bpl, int xor,
      int[] mgns, int mt, int xSt, int ybitm, int bits, int ibit, int jbit, int[] dbase);

    /**
     * The int counterpart of the FISTpixelFunc overload. Here the mask is int[] rather than
     * byte[], and fn still supplies the colors.
     */
    public void runIntBlt(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int ydir,
      int yof, int xof, FISTpixelFunc fn, int rs, int rbits, int[] mask, int dt, int cnt,
      int xbit, int ybits, int bpl, int xor);

    /**
     * Reads short[] run from cc and writes into int[] dbase, with ch choosing the channel.
     */
    public void channelIntBlt(short[] run, int cc, int dps, int ch, int xbit, int ybit,
      int bpl, int[] dbase, int dt, int cnt, int xor, int outof, int bits, int ibit);

    /**
     * Takes one short[] source and writes one short[] run starting at cc, with boolean rot,
     * returning an int.
     */
    public int runRunBlt(short[] sbase, int st, int cnt, boolean rot, short[] run, int cc);

    /**
     * Combines leftRun and rightRun, each with its own start and count, into rows and returns an
     * int.
     */
    public int mergeRuns(int rBits, short[][] rows, int rowStd, int rowDlt, short[] leftRun,
      int cLeft, int cntLeft, short[] rightRun, int cRight, int cntRight);

    /**
     * bitFlip, byteFlip, shortFlip and intFlip take flipV and flipH as separate flags, so one call
     * can mirror vertically, horizontally or both.
     */
    public void bitFlip(int[] sbase, int st, int xSt, int ybits, int bits, int ibit,
      int[] dbase, int dt, int cnt, int xbit, int ybitd, int fdbit, int ldbit, int bpl,
      boolean flipV, boolean flipH);

    public void byteFlip(byte[] sbase, int st, int xSt, int ybit, int bpl, byte[] dbase,
      int dt, int cnt, int xbit, int ybitd, int fdbit, int ldbit, boolean flipV, boolean flipH);

    public void shortFlip(short[] sbase, int st, int xSt, int ybit, int bpl, short[] dbase,
      int dt, int cnt, int xbit, int ybitd, int fdbit, int ldbit, boolean flipV, boolean flipH);

    public void intFlip(int[] sbase, int st, int xSt, int ybit, int bpl, int[] dbase, int dt,
      int cnt, int xbit, int ybitd, int fdbit, int ldbit, boolean flipV, boolean flipH);

    /**
     * Writes bit data from a byte source under flipV and flipH. The short and int versions below
     * take mapFtD and doHist in place of those flags.
     */
    public void bitByteFlip(int[] dbase, int dt, int cnt, int xbit, int bpl, int xor, byte pix,
      byte igm, byte[] sbase, int st, int xSt, int ybit, int sbpl, int bits, int ibit,
      boolean flipV, boolean flipH);

    /**
     * Names its counts Scnt and Gcnt and its bit count GPbit, unlike bitByteFlip, and has no flipV
     * or flipH.
     */
    public void bitShortFlip(int[] dbase, int dt, int Scnt, int xbit, int bpl, int xor,
      short pix, short igm, short[] sbase, int st, int Gcnt, int ybit, int sbpl, int GPbit,
      int ibit, boolean mapFtD, boolean doHist);

    /**
     * Uses the same list shape as bitByteFlip but with int pix and igm, and replaces the flip
     * flags with mapFtD and doHist.
     */
    public void bitIntFlip(int[] dbase, int dt, int cnt, int xbit, int bpl, int xor, int pix,
      int igm, int[] sbase, int st, int xSt, int ybit, int sbpl, int bits, int ibit,
      boolean mapFtD, boolean doHist);

    /**
     * Reads bytes through int[] xlate into int[] dbase; doHist and mapFtD come last, in the
     * reverse order to bitIntFlip.
     */
    public void byteIntFlip(byte[] sbase, int st, int cnt, int xbit, int bpl, int[] xlate,
      int[] dbase, int dt, int xSt, int ybit, int xor, int bits, int ibit, boolean doHist,
      boolean mapFtD);

    /**
     * The run-length flip for bit pixels takes int[] pixs, oddY and int[] ibp, plus a rot flag
     * shared with the other run flips.
     */
    public void runBitFlip(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int[] pixs, int dt, int cnt, int xbit, int ybitd, int bpl, int xor,
      int outof, boolean doHist, boolean rot, int oddY, int[] ibp);

    /**
     * runByteFlip, runShortFlip and runIntFlip share one list shape with the element type changed.
     * runIntFlip passes rot before inv, while the byte and short versions pass inv before rot.
     */
    public void runByteFlip(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, byte pix, byte igm, byte[] gPix, int dt, int cnt, int xbit, int ybitd,
      int bpl, int xor, boolean doHist, boolean inv, boolean rot, int[] xbox);

    public void runShortFlip(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, short pix, short igm, short[] gsPix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, boolean doHist, boolean inv, boolean rot, int[] xbox);

    public void runIntFlip(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int pix, int igm, int[] genPix, int dt, int cnt, int xbit, int ybitd,
      int bpl, int xor, boolean doHist, boolean rot, boolean inv, int[] xbox);

    /**
     * The only rotate taking Sbits, SIbit and Sbpl, and the last argument Plane, which is shared
     * by the byte, short, int and float rotates below.
     */
    public void bitRotate(int[] sbase, int st, int xSt, int ybits, int Sbits, int SIbit,
      int[] dbase, int dt, int yDelta, int Qstart, int Qcnt, int Sbpl, int Qbpl, int Qbit,
      int Plane);

    /**
     * byteRotate, shortRotate, intRotate and floatRotate share one list shape with only the array
     * type changed. floatRotate is the only one that moves float data.
     */
    public void byteRotate(byte[] sbase, int st, int ybit, int bpl, int ibit, byte[] dbase,
      int dt, int yDelta, int Qstart, int Qcnt, int Qbpl, int Qbit, int Plane);

    public void shortRotate(short[] sbase, int st, int ybit, int bpl, int ibit, short[] dbase,
      int dt, int yDelta, int Qstart, int Qcnt, int Qbpl, int Qbit, int Plane);

    public void intRotate(int[] sbase, int st, int ybit, int bpl, int ibit, int[] dbase,
      int dt, int yDelta, int Qstart, int Qcnt, int Qbpl, int Qbit, int Plane);

    public void floatRotate(float[] sbase, int st, int ybit, int bpl, int ibit, float[] dbase,
      int dt, int yDelta, int Qstart, int Qcnt, int Qbpl, int Qbit, int Plane);

    /**
     * Writes bit data into int[] dbase from a byte source, with scols and ybitd. The short and int
     * versions change only the types of pix, igm and sbase.
     */
    public void bitByteRotate(int[] dbase, int dt, int scols, int xbit, int bpl, int xor,
      byte pix, byte igm, byte[] sbase, int st, int xbits, int ybitt, int sbpl, int bits,
      int ibit, int ybitd);

    public void bitShortRotate(int[] dbase, int dt, int scols, int xbit, int bpl, int xor,
      short pix, short igm, short[] sbase, int st, int xbits, int ybit, int sbpl, int bits,
      int ibit, int ybitd);

    public void bitIntRotate(int[] dbase, int dt, int scols, int xbit, int bpl, int xor,
      int pix, int igm, int[] sbase, int st, int xbits, int ybit, int sbpl, int bits, int ibit,
      int ybitd);

    /**
     * Reads bytes through int[] xlate into int[] dbase and bounds the work with xmax and ymax
     * rather than a single count.
     */
    public void byteIntRotate(byte[] sbase, int st, int scols, int xbit, int bpl, int[] xlate,
      int[] dbase, int dt, int xmax, int ymax, int ydir, int Qcols, int Qbpl, int ibit);

    /**
     * Unlike the other run rotates, takes doInvert and int[] ibp, with int[] pixs for the pixels.
     */
    public void runBitRotate(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int[] pixs, int dt, int cnt, int xbit, int ybitd, int bpl, int xor,
      int ibit, boolean doInvert, int outof, int oddY, int[] ibp);

    /**
     * runByteRotate, runShortRotate and runIntRotate share one list shape, each with oddY and stor
     * after doHist.
     */
    public void runByteRotate(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, byte pix, byte igm, byte[] gPix, int dt, int cnt, int xbit, int ybitd,
      int bpl, int xor, boolean doHist, int oddY, boolean stor, int[] xbox);

    public void runShortRotate(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, short pix, short igm, short[] gsPix, int dt, int cnt, int xbit,
      int ybitd, int bpl, int xor, boolean doHist, int oddY, boolean stor, int[] xbox);

    public void runIntRotate(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int pix, int igm, int[] genPix, int dt, int cnt, int xbit, int ybitd,
      int bpl, int xor, boolean doHist, int oddY, boolean stor, int[] xbox);

    /**
     * The horizontal byte shear: fill is a byte, and the shift comes as Hshift with HSbit;
     * byteShearV takes Vshift with VSbit and dcols in place of dcnt.
     */
    public void byteShearH(byte[] sbase, int cnt, int ybit, int bpl, int ibit, byte fill,
      byte[] dbase, int dt, int dcnt, int dbpl, int dybit, int Hshift, int HSbit, int BBland);

    public void byteShearV(byte[] sbase, int cnt, int ybit, int bpl, int ibit, byte fill,
      byte[] dbase, int dt, int dcols, int dbpl, int dybit, int Vshift, int VSbit, int BBland);

    /**
     * The short shears take xbox and fbox with a short fill. The int shears below take igm in the
     * fill's place.
     */
    public void shortShearH(short[] sbase, int cnt, int bpl, int xor, int outof, int[] xbox,
      int[] fbox, short fill, short[] dbase, int dt, int dcols, int dbpl, int ye, int ys,
      int ybpl, int ibit);

    public void shortShearV(short[] sbase, int cnt, int bpl, int xor, int outof, int[] xbox,
      int[] fbox, short fill, short[] dbase, int dt, int dcols, int dbpl, int ye, int ys,
      int ybpl, int ibit);

    public void intShearH(int[] sbase, int cnt, int bpl, int xor, int outof, int[] xbox,
      int[] fbox, int igm, int[] dbase, int dt, int dcols, int dbpl, int ye, int ys, int ybpl,
      int ibit);

    public void intShearV(int[] sbase, int cnt, int bpl, int xor, int outof, int[] xbox,
      int[] fbox, int igm, int[] dbase, int dt, int dcols, int dbpl, int ye, int ys, int ybpl,
      int ibit);

    /**
     * The byte reduce uses ycnt, ytyp and ytDlt. The short and int reduces below instead take xbox
     * and pbox boxes with xinc, yinc, vert and lstream.
     */
    public void byteReduce(byte[] sbase, int st, int ycnt, int ytyp, int ytDlt, byte[] dbase,
      int dt, int cnt, int ydir, int yDelta, int xnb, int tail, int ibit);

    public void shortReduce(short[] sbase, int st, int cnt, int xnb, int fxnb, int[] xbox,
      int[] pbox, short[] dbase, int dt, int xinc, int yinc, int vert, int fill, int lstream,
      int ibit);

    public void intReduce(int[] sbase, int st, int cnt, int xnb, int fxnb, int[] xbox,
      int[] pbox, int[] dbase, int dt, int xinc, int yinc, int vert, int fill, int lstream,
      int ibit);

    /**
     * bitByteReduce, bitShortReduce and bitIntReduce write bit data into int[] dbase. The short
     * version adds pbox and panl, and the int version adds abox, panl, cnx and bddr.
     */
    public void bitByteReduce(int[] dbase, int dt, int cnt, int xdbl, int bpl, int xor,
      byte pix, byte igm, byte[] sbase, int st, int Gcnt, int ybit, int sbpl, int GPbits,
      int ibit, int ybitd);

    public void bitShortReduce(int[] dbase, int dt, int cnt, int xdbl, int bpl, int xor,
      int[] pbox, int[] panl, short pix, short igm, short[] sbase, int st, int Gcnt, int ybit,
      int sbpl, int GPbits, int ibit, int ybitd);

    public void bitIntReduce(int[] dbase, int dt, int cnt, int xdbl, int bpl, int xor,
      int[] abox, int[] panl, int cnx, int bddr, int[] sbase, int st, int Gcnt, int ybit,
      int sbpl, int GPbits, int ibit, int ybitd);

    /**
     * Reads bytes through int[] xlate and writes int pixels bounded by xbox and ybox.
     */
    public void byteIntReduce(byte[] sbase, int st, int cnt, int xdbl, int bpl, int[] xlate,
      int[] dbase, int[] xbox, int[] ybox, int dt, int dcx, int outof, int dydir, int loDr,
      int xook, int ibit);

    /**
     * The run-length reduces share the edge and run prefix. The short and int versions add pbox
     * and panl, and the int version also takes cnx and bddr in place of pix and igm.
     */
    public void runByteReduce(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, byte pix, byte igm, byte[] gpix, int dt, int cnt, int xbit, int ybitd,
      int bpl, int xor, int ibit);

    public void runShortReduce(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int[] pbox, int[] panl, short pix, short igm, short[] gpix, int dt,
      int cnt, int xbit, int ybitd, int bpl, int xor, int ibit);

    public void runIntReduce(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int[] pbox, int[] panl, int cnx, int bddr, int[] gpix, int dt, int cnt,
      int xbit, int ybitd, int bpl, int xor, int ibit);

    /**
     * The converts begin with fplanes and the source array. The versions that write short or int
     * from another type take plexX and cnx where the same-width versions take nway and Dbyts.
     */
    public void shortConvert(int fplanes, short[] sbase, int st, int cnt, int fbpl, int fbit,
      int bits, short[] dbase, int dt, int outof, int dxir, int nway, int plO2, int Dbyts);

    public void shortByteConvert(int fplanes, short[] sbase, int st, int cnt, int fbpl,
      int fbit, int bits, byte[] dbase, int dt, int outof, int dxir, int nway, int plO2,
      int Dbyts);

    public void shortIntConvert(int fplanes, short[] sbase, int st, int cnt, int fbpl,
      int fbit, int bits, int[] dbase, int dt, int plexX, int outof, int dxir, int cnx,
      int plO2);

    public void intConvert(int fplanes, int[] sbase, int st, int cnt, int fbpl, int fbit,
      int bits, int[] dbase, int dt, int outof, int dxir, int nway, int plO2, int Dbyts);

    public void intByteConvert(int fplanes, int[] sbase, int st, int cnt, int fbpl, int fbit,
      int bits, byte[] dbase, int dt, int outof, int dxir, int nway, int plO2, int Dbyts);

    public void intShortConvert(int fplanes, int[] sbase, int st, int cnt, int fbpl, int fbit,
      int bits, short[] dbase, int dt, int plexX, int outof, int dxir, int cnx, int plO2);

    /**
     * byteMap takes nway where shortMap and intMap take igm. All three take a short[] table (xpand
     * or xbox) and finish with cnx and bddr.
     */
    public void byteMap(int outof, byte[] sbase, int st, int cnt, int nway, int bits,
      short[] xpand, byte[] dbase, int dt, int xdir, int xmax, int ydir, int cnx, int bddr);

    public void shortMap(int outof, short[] sbase, int st, int cnt, int igm, int bits,
      short[] xbox, short[] dbase, int dt, int xdir, int xmax, int ydir, int cnx, int bddr);

    public void intMap(int outof, int[] sbase, int st, int cnt, int igm, int bits,
      short[] xpand, int[] dbase, int dt, int xdir, int xmax, int ydir, int cnx, int bddr);

    /**
     * Writes runs into short[] run up to cmax, under end and mode, and returns an int; nRuns comes
     * in as the last argument.
     */
    public int bitRunW(int[] sbase, int st, int cnt, int xbit, int bpl, int xor, short[] run,
      int cmax, int bits, int ibit, int end, int mode, int nRuns);

    /**
     * The NN zooms take no FISTinterpKernel. byteZoomNN, byteShortZoomNN and byteIntZoomNN also
     * take an RLdst array of the destination type, which the short and int NN zooms lack.
     */
    public void byteZoomNN(int dxstart, int dxstop, byte[] sbase, int st, int scx, int sdx,
      int sxs, int sys, int sd, int dstlen, int dstoff, int[] dbox, int yDelta, int scy,
      byte[] srow0, int scx0, int sdx0, int srow1, int scx1, byte[] RLdst);

    /**
     * Takes knl, whose getWeights() holds getPhases() (16) rows of getTaps() 16.16 weights, each
     * row summing to exactly 65536. For a LINEAR kernel, phase 0 has f = 0.5/16 = 0.03125, giving
     * weights 63488 and 2048 on the taps at offsets 0 and 1.
     */
    public void byteZoom(int dx0, int dxstop, byte[] sbase, int stp, int sbpps, int sx0,
      int sphase, int slen, int sddelt, int dj, int dcx, int[] dbox, int DCdy, int xvdx,
      byte[] Interp, int DIout, int DIDlta, FISTinterpKernel knl, int[] rbox, int Rspace,
      int rbBase, byte[] fract, int rT, int rs, int dfract, int dsco, byte[] srow0, int[] rV);

    public void shortZoomNN(int dxstart, int dxstop, short[] sbase, int st, int scx, int sdx,
      int sxs, int sys, int sd, int dstlen, int dstoff, int[] dbox, int yDelta, int scy,
      short[] srow0, int scx0, int sdx0, int srow1, int scx1);

    /**
     * The short zoom adds xlate and xlbf, f888 and dshift to the byte zoom's list. A CUBIC knl has
     * 4 taps starting at offset -1, and its outer weights are negative (weight(1.5) = -0.0625), so
     * a weighted sum can fall outside the range of the source values.
     */
    public void shortZoom(int dx0, int dxstop, short[] sbase, int stp, int sbpps, int[] xlate,
      int[] xlbf, int sx0, int sphase, int slen, int sddelt, int dj, int dcx, int[] dbox,
      int DCdy, int xvdx, short[] Interp, int DIout, int DIDlta, boolean f888,
      FISTinterpKernel knl, int[] rbox, int Rspace, int rbBase, short[] fract, int rT, int rs,
      int dfract, int dsco, int dshift, int[] rV);

    /**
     * The int NN zoom has the same list as shortZoomNN with int arrays; for a NEAREST kernel
     * elsewhere, phases 0 to 7 weight only tap 0 and phases 8 to 15 only tap 1, each with 65536.
     */
    public void intZoomNN(int dxstart, int dxstop, int[] sbase, int st, int scx, int sdx,
      int sxs, int sys, int sd, int dstlen, int dstoff, int[] dbox, int yDelta, int scy,
      int[] srow0, int scx0, int sdx0, int srow1, int scx1);

    /**
     * The int zoom has the same list as shortZoom with int arrays for sbase, Interp and fract.
     */
    public void intZoom(int dx0, int dxstop, int[] sbase, int stp, int sbpps, int[] xlate,
      int[] xlbf, int sx0, int sphase, int slen, int sddelt, int dj, int dcx, int[] dbox,
      int DCdy, int xvdx, int[] Interp, int DIout, int DIDlta, boolean f888,
      FISTinterpKernel knl, int[] rbox, int Rspace, int rbBase, int[] fract, int rT, int rs,
      int dfract, int dsco, int dshift, int[] rV);

    /**
     * Reads bytes and writes shorts into RLdst and srow0, without interpolation.
     */
    public void byteShortZoomNN(int dxstart, int dxstop, byte[] sbase, int st, int scx,
      int sdx, int sxs, int sys, int sd, int dstlen, int dstoff, int[] dbox, int yDelta,
      int scy, short[] srow0, int scx0, int sdx0, int srow1, int scx1, short[] RLdst);

    /**
     * Reads bytes with knl's weights and writes short[] Interp and short[] srow0, while fract
     * stays a byte array of the source type.
     */
    public void byteShortZoom(int dx0, int dxstop, byte[] sbase, int stp, int sbpps, int sx0,
      int sphase, int slen, int sddelt, int dj, int dcx, int[] dbox, int DCdy, int xvdx,
      short[] Interp, int DIout, int DIDlta, FISTinterpKernel knl, int[] rbox, int Rspace,
      int rbBase, byte[] fract, int rT, int rs, int dfract, int dsco, short[] srow0, int[] rV);

    /**
     * Reads bytes and writes int[] RLdst and int[] srow0, without interpolation.
     */
    public void byteIntZoomNN(int dxstart, int dxstop, byte[] sbase, int st, int scx, int sdx,
      int sxs, int sys, int sd, int dstlen, int dstoff, int[] dbox, int yDelta, int scy,
      int[] srow0, int scx0, int sdx0, int srow1, int scx1, int[] RLdst);

    /**
     * Reads bytes with knl's weights and writes int[] Interp and srow0, with byte[] fract.
     */
    public void byteIntZoom(int dx0, int dxstop, byte[] sbase, int stp, int sbpps, int sx0,
      int sphase, int slen, int sddelt, int dj, int dcx, int[] dbox, int DCdy, int xvdx,
      int[] Interp, int DIout, int DIDlta, FISTinterpKernel knl, int[] rbox, int Rspace,
      int rbBase, byte[] fract, int rT, int rs, int dfract, int dsco, int[] srow0, int[] rV);

    /**
     * Reads shorts through xlate and xlbf and writes byte[] Interp and srow0, with short[] fract
     * of the source type.
     */
    public void shortByteZoom(int dx0, int dxstop, short[] sbase, int stp, int sbpps,
      int[] xlate, int[] xlbf, int sx0, int sphase, int slen, int sddelt, int dj, int dcx,
      int[] dbox, int DCdy, int xvdx, byte[] Interp, int DIout, int DIDlta,
      FISTinterpKernel knl, int[] rbox, int Rspace, int rbBase, short[] fract, int rT, int rs,
      int dfract, int dsco, byte[] srow0, int[] rV);

    /**
     * The only zoom with MatteIn and MatteEd arrays, passed between DIDlta and knl.
     */
    public void shortIntZoom(int dx0, int dxstop, short[] sbase, int stp, int sbpps,
      int[] xlate, int[] xlbf, int sx0, int sphase, int slen, int sddelt, int dj, int dcx,
      int[] dbox, int DCdy, int xvdx, int[] Interp, int DIout, int DIDlta, int[] MatteIn,
      int[] MatteEd, FISTinterpKernel knl, int[] rbox, int Rspace, int rbBase, short[] fract,
      int rT, int rs, int dfract, int dsco, int[] srow0, int[] rV);

    /**
     * The blits whose names end in C add threshold as their last argument. The byte, short and int
     * versions also take ldbit, and the short and int versions read through xlate and xlbf.
     */
    public void byteBltC(byte[] dbase, int dt, int cnt, int xbit, int ybit, byte[] sbase,
      int st, int xSt, int ybits, int bpl, int xor, int ibit, int[] xbox, int ldbit,
      int threshold);

    public void shortBltC(short[] dbase, int dt, int cnt, int xbit, int ybit, int[] xlate,
      int[] xlbf, short[] sbase, int st, int xSt, int ybits, int bpl, int xor, int ibit,
      int[] xbox, int ldbit, int threshold);

    public void intBltC(int[] dbase, int dt, int cnt, int xbit, int ybit, int[] xlate,
      int[] xlbf, int[] sbase, int st, int xSt, int ybits, int bpl, int xor, int ibit,
      int[] xbox, int ldbit, int threshold);

    /**
     * The bit-destination C blits add mbpl and threshold after xbox to the lists of bitByteBlt and
     * its siblings.
     */
    public void bitByteBltC(int[] dbase, int dt, int cnt, int xbit, int bpl, int xor, byte pix,
      byte igm, byte[] sbase, int st, int xSt, int ybit, int sbpl, int bits, int ibit,
      int[] xbox, int mbpl, int threshold);

    public void bitShortBltC(int[] dbase, int dt, int cnt, int xbit, int bpl, int xor,
      short pix, short igm, int[] xlate, int[] xlbf, short[] sbase, int st, int xSt, int ybit,
      int sbpl, int bits, int ibit, int[] xbox, int mbpl, int threshold);

    public void bitIntBltC(int[] dbase, int dt, int cnt, int xbit, int bpl, int xor, int pix,
      int igm, int[] xlate, int[] xlbf, int[] sbase, int st, int xSt, int ybit, int sbpl,
      int bits, int ibit, int[] xbox, int mbpl, int threshold);

    /**
     * The run-length C blits take int[] dlyn, mbpl and threshold after doDtoS. The RotateC
     * versions take doHist, oddY, stor and xbox in doDtoS's place.
     */
    public void runByteBltC(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, byte pix, byte igm, byte[] pixs, int dt, int cnt, int xbit, int ybits,
      int bpl, int xor, boolean doDtoS, int[] dlyn, int mbpl, int threshold);

    public void runByteRotateC(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, byte pix, byte igm, byte[] pixs, int dt, int cnt, int xbit, int ybits,
      int bpl, int xor, boolean doHist, int oddY, boolean stor, int[] xbox, int mbpl,
      int threshold);

    /**
     * The short C run blit reads through xlate and xlbf, which the byte version does not take.
     */
    public void runShortBltC(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, short pix, short igm, int[] xlate, int[] xlbf, short[] pixs, int dt,
      int cnt, int xbit, int ybits, int bpl, int xor, boolean doDtoS, int[] dlyn, int mbpl,
      int threshold);

    public void runShortRotateC(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, short pix, short igm, int[] xlate, int[] xlbf, short[] pixs, int dt,
      int cnt, int xbit, int ybits, int bpl, int xor, boolean doHist, int oddY, boolean stor,
      int[] xbox, int mbpl, int threshold);

    /**
     * The int C run blit carries int pix and igm along with xlate and xlbf.
     */
    public void runIntBltC(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int pix, int igm, int[] xlate, int[] xlbf, int[] pixs, int dt, int cnt,
      int xbit, int ybits, int bpl, int xor, boolean doDtoS, int[] dlyn, int mbpl,
      int threshold);

    public void runIntRotateC(byte[] edge, int[] ecol, int xe, short[][] runs, int y, int dy,
      int dx, int xof, int pix, int igm, int[] xlate, int[] xlbf, int[] pixs, int dt, int cnt,
      int xbit, int ybits, int bpl, int xor, boolean doHist, int oddY, boolean stor,
      int[] xbox, int mbpl, int threshold);

    /**
     * In the A blits the source array is wider than the destination: short[] into byte[], int[]
     * into short[], and int[] into int[] in intBltA. Each takes a single int alpha.
     */
    public void byteBltA(short[] sbase, int st, int Scnt, int xSt, int ybits, byte[] dbase,
      int dt, int cnt, int ibit, int bpl, int xor, int alpha);

    public void shortBltA(int[] sbase, int st, int Scnt, int xSt, int ybits, short[] dbase,
      int dt, int cnt, int ibit, int bpl, int xor, int alpha);

    public void intBltA(int[] sbase, int st, int Scnt, int xSt, int ybits, int[] dbase, int dt,
      int cnt, int ibit, int bpl, int xor, int alpha);

    /**
     * The only Y routine with a pbase array bounded by plo, phi and pmax, and with flopY and flop
     * flags.
     */
    public void runBitY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, boolean flopY, int yDelta, int pix, int[] mask, int ldyn, int xor,
      int bpl, int xbit, int ybit, int[] pbase, int pdlt, int plo, int phi, int pmax,
      boolean flop, int ibit, int[] sbase, int st);

    /**
     * This runByteY overload takes a single byte pix with yBox. The overload below takes byte[]
     * pixs and gPix with gbox and xbox.
     */
    public void runByteY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, byte pix, int yDelta, int Scols, byte[] sbase, int st, int igm, int cnt,
      int lArr, int[] yBox, int ybit, int bbit, int bpl, int xor, boolean flY, int ibit,
      int[] dbase, int dt, int bits);

    public void runByteY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, byte[] pixs, int st, int yDelta, int Scols, int plq0, int plOS,
      int plBit, byte[] gPix, int sD, int gDlta, int gLarr, int gbit, int[] gbox, int ybitG,
      int bitG, int bpl, int xor, boolean flY, int CTdlt, int[] xbox, int ybit, int dt);

    /**
     * runShortY and the first runIntY take xlate and xlbf after pix, otherwise following the
     * single-pixel runByteY list.
     */
    public void runShortY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, short pix, int[] xlate, int[] xlbf, int yDelta, int Scols,
      short[] sbase, int st, int igm, int cnt, int lArr, int[] yBox, int ybit, int bbit,
      int bpl, int xor, boolean flY, int ibit, int[] dbase, int dt, int bits);

    public void runIntY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, int pix, int[] xlate, int[] xlbf, int yDelta, int Scols, int[] sbase,
      int st, int igm, int cnt, int lArr, int[] yBox, int ybit, int bbit, int bpl, int xor,
      boolean flY, int ibit, int[] dbase, int dt, int bits);

    /**
     * The array-driven int Y routine inserts xlate and xlbf after plq0, which the byte version
     * does not take.
     */
    public void runIntY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, int[] pixs, int st, int yDelta, int Scols, int plq0, int[] xlate,
      int[] xlbf, int plOS, int plBit, int[] gPix, int sD, int gDlta, int gLarr, int gbit,
      int[] gbox, int ybitG, int bitG, int bpl, int xor, boolean flY, int CTdlt, int[] xbox,
      int ybit, int dt);

    /**
     * The bit FillY takes int[] alpha with aspace, boolean doNUY and oddY, and writes into int[]
     * dbase at cdt.
     */
    public void runBitFillY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, boolean doNUY, boolean oddY, int cnt, int bits, int[] alpha, int aspace,
      int cstart, int pdirp, int pmax, int doMask, int[] sbase, int st, int frq, int ffarr,
      int findplane, boolean lplane, int ibit, int[] dbase, int cdt);

    /**
     * The byte, short and int FillY routines share gmin, gmax, sfhbox, grwMin, lyn and dsco. The
     * short and int versions add xlate and xlbf.
     */
    public void runByteFillY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, byte pix, byte igm, int cnt, int yDelta, byte[] sbase, int st, int goff,
      int gmin, int gmax, int[] sfhbox, int ybit, int bits, int big, int ibit, boolean doDtoS,
      int grwMin, int[] dbase, int lyn, int dsco);

    public void runShortFillY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, short pix, short igm, int[] xlate, int[] xlbf, int cnt, int yDelta,
      short[] sbase, int st, int goff, int gmin, int gmax, int[] sfhbox, int ybit, int bits,
      int big, int ibit, boolean doDtoS, int grwMin, int[] dbase, int lyn, int dsco);

    public void runIntFillY(byte[] edge, int[] ecol, int xe, short[][] rows, int yD, int dy,
      int dx, int yof, int pix, int igm, int[] xlate, int[] xlbf, int cnt, int yDelta,
      int[] sbase, int st, int goff, int gmin, int gmax, int[] sfhbox, int ybit, int bits,
      int big, int ibit, boolean doDtoS, int grwMin, int[] dbase, int lyn, int dsco);

    /**
     * Takes a short[] map from mbase with int[] bpC and returns an int.
     */
    public int compressDCT(short[] map, int mbase, int[] bpC);

    /**
     * Writes from short[] sbase through cmap and vmap, with oddX choosing between cases;
     * cChannelIntIDCT takes int[] sbase with uvc, alpha and ychannel instead.
     */
    public void channelIntIDCT(short[] sbase, int st, int R, int dps, int[] cmap, int[] vmap,
      boolean oddX, int si_x, int[] xbox, int ofst, int vfst, int ibit, int dbit);

    public void cChannelIntIDCT(int[] sbase, int st, int RY, int TY, int[] uvc, short[] alpha,
      int[] ychannel, boolean odd, int si_x, int[] xbox, int uvst, int strt, int ibit,
      int dbit);

    /**
     * compressDWT has a short[] form and an int[] form; only the int form takes nbin. Both return
     * an int and fill cplo.
     */
    public int compressDWT(short[] hicb, int[] cplo);

    public int compressDWT(int[] hicb, int nbin, int[] cplo);

    /**
     * Combines float[] Cball and padbf with the int arrays chb, phb and dhb, under the float
     * scales dQSC, cQSC and padQSC.
     */
    public void combineDWT(int padrX, int ebc, int pdirp, int pmaxp, float[] Cball, int dxs,
      int[] chb, float dQSC, int[] phb, float cQSC, int[] dhb, float padQSC, int pbase,
      float[] padbf, int lyQSC);

    /**
     * bltDWT reads float[] src; this overload writes byte[] yarr and the next one takes int[]
     * gammaTable with dstMin, alub and comps.
     */
    public void bltDWT(float[] src, int strt, int stblks, int flpx, int flpy, int xst, int yst,
      int Bsiz, int dlen, int dstrt, byte[] yarr, int ylen, int yst2, int fillp, int dbit);

    public void bltDWT(float[] src, int strt, int stblks, int flpx, int flpy, int fillCmp,
      int sp, int cenStart, int cenStart2, int aSiz, int bits, int[] gammaTable, int dstMin,
      int alub, int bost, int comps);
}
