/*
 * Dithers rows of 32-bit packed pixels into packed 1-bit rows with the same Floyd–Steinberg scheme
 * as the byte quantizer. First, mode turns each pixel into a 16-bit level: 32768 and above clears
 * the bit, and lower values set it. stateQuantizePixels returns the error carried into the row
 * after its last one, for use as the next call's state.
 */
package pririVex.imaging;

public class DiffusionInt2BitFISTrasterQuantizer
           implements Int2BitFISTrasterQuantizer {
    public void quantizePixels(int mode,
                               int width,
                               int height,
                               int[] src,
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
                                      int[] src,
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
            for (int x = 1, slim = srcoff+width; srcoff < slim; x++) {
                sval = src[srcoff++];
                // mode picks how a pixel becomes a level on the 0..0xffff scale; mode 2 uses the
                // low 16 bits unchanged.
                switch (mode) {
                case 2:
                    sval &= 0xffff;
                    break;
                // Mode 3 moves bits 16 to 27 into bits 4 to 15, so that 12-bit field fills the top
                // of the 16-bit range.
                case 3:
                    sval >>= 12;
                    sval &= 0xfff0;
                    break;
                case 4:
                    {
                        // alpha sits in the lowest byte
                        int r = (sval >> 24) & 0xff;
                        int g = (sval >> 16) & 0xff;
                        int b = (sval >>  8) & 0xff;
                        int a = (sval >>  0) & 0xff;
                        // Each channel becomes c - c*a/255 + a and is then clamped: a = 0 leaves
                        // it unchanged, and a = 0xff gives 0xff. The mean is then inverted, so r =
                        // g = b = 0xff gives 0xffff - 65280 = 255, which sets the bit.
                        r -= ((r * a) / 0xff) - a;
                        if (r < 0) r = 0; else if (r > 0xff) r = 0xff;
                        g -= ((g * a) / 0xff) - a;
                        if (g < 0) g = 0; else if (g > 0xff) g = 0xff;
                        b -= ((b * a) / 0xff) - a;
                        if (b < 0) b = 0; else if (b > 0xff) b = 0xff;
                        sval = 0xffff - (((r+g+b) << 8) / 3);
                    }
                    break;
                case 5:
                    {
                        // Reads the same three top bytes as mode 4, ignoring the low byte, each
                        // scaled into bits 8 to 15; the mean is inverted as in mode 4.
                        int r = 0xff00 & (sval >> 16);
                        int g = 0xff00 & (sval >>  8);
                        int b = 0xff00 & (sval >>  0);
                        sval = 0xffff - (((r+g+b) / 3));
                    }
                    break;
                default:
                    {
                        // Default: the bytes at bits 16-23, 8-15 and 0-7 are each moved into bits
                        // 8 to 15 and averaged without inversion, so 0xffffff gives 0xff00 and the
                        // bit stays clear.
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
                if (bit == 0) {
                    dest[didx++] = data;
                    bit = 0x80000000;
                    data = 0;
                }
                // Integer division truncates toward zero, so a little error is dropped per term;
                // e.g. err -115 spreads as -50, -21, -35 and -7.
                errcur[x+1] += (err * 7) / 16;
                errnext[x-1] += (err * 3) / 16;
                errnext[x]   += (err * 5) / 16;
                errnext[x+1] += (err * 1) / 16;
            }
            if (bit != 0x80000000) {
                dest[didx++] = data;
            }
            int swap[] = errcur;
            errcur = errnext;
            errnext = swap;
            for (int i = 0; i < width+2; i++) {
                errnext[i] = 0;
            }
            srcoff += srcinc;
            destoff += destinc;
        }
        return errcur;
    }
}
