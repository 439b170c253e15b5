/*
 * Dithers rows of 16-bit samples into packed 1-bit rows by Floyd–Steinberg error diffusion. A
 * level of 32768 or more gives a clear (light) bit and a lower level a set (dark) bit.
 * quantizePixels runs stateQuantizePixels without prior state. stateQuantizePixels returns the
 * error carried past its last row, so a later call can continue from it.
 */
package pririVex.imaging;

public class DiffusionShort2BitFISTrasterQuantizer
           implements Short2BitFISTrasterQuantizer {
    public void quantizePixels(int mode,
                               int width,
                               int height,
                               short[] src,
                               int srcoff,
                               int srcinc,
                               int[] dest,
                               int destoff,
                               int destinc)
    {
        stateQuantizePixels(mode, width, height, src, srcoff, srcinc, dest, destoff, destinc, null);
    }

    public Object stateQuantizePixels(int mode,
                                      int width,
                                      int height,
                                      short[] src,
                                      int srcoff,
                                      int srcinc,
                                      int[] dest,
                                      int destoff,
                                      int destinc,
                                      Object state) {
        if (src == null || width <= 0 || height <= 0 || dest == null) {
            return null;
        }
        int bit, data, didx, sval, err;
        int errcur[] = new int[width+2];
        if (state != null && (state instanceof int[])) {
            int initErr[] = (int[]) state;
            if (initErr.length == errcur.length) {
                System.arraycopy(initErr, 0, errcur, 0, errcur.length);
            }
        }
        int errnext[] = new int[width+2];
        while (--height >= 0) {
            didx = destoff;
            bit = 0x80000000;
            data = 0;
            // x counts from 1 to width and indexes the error arrays, which have a spare slot at
            // each end; srcoff itself drives the loop's end test.
            for (int x = 1, slim = srcoff+width; srcoff < slim; x++) {
                sval = src[srcoff++];
                switch (mode) {
                case 2:
                    // Widening a short sign-extends it, so the mask turns (short)0x8000 into 32768
                    // instead of -32768.
                    sval &= 0xffff;
                    break;
                default:
                    {
                        // Any other mode averages three byte fields, each scaled into bits 8 to
                        // 15, as the int quantizer's default mode does.
                        int r = 0xff00 & (sval >>  8);
                        int g = 0xff00 & (sval >>  0);
                        int b = 0xff00 & (sval <<  8);
                        sval = (r+g+b) / 3;
                    }
                }
                sval += errcur[x];
                if (sval >= 32768) {
                    err = sval - 0xffff;
                } else {
                    data |= bit;
                    err = sval - 0;
                }
                bit >>>= 1;
                // One int holds 32 pixels, most significant bit first. The unsigned shift lets the
                // mask reach zero, which triggers the store.
                if (bit == 0) {
                    dest[didx++] = data;
                    bit = 0x80000000;
                    data = 0;
                }
                errcur[x+1] += (err * 7) / 16;
                errnext[x-1] += (err * 3) / 16;
                errnext[x]   += (err * 5) / 16;
                errnext[x+1] += (err * 1) / 16;
            }
            // A partly filled last int is still written, with its unused low bits left zero.
            if (bit != 0x80000000) {
                dest[didx++] = data;
            }
            int swap[] = errcur;
            errcur = errnext;
            errnext = swap;
            // After the swap, the old current row is cleared to become the next row's accumulator.
            for (int i = 0; i < width+2; i++) {
                errnext[i] = 0;
            }
            srcoff += srcinc;
            destoff += destinc;
        }
        return errcur;
    }
}
