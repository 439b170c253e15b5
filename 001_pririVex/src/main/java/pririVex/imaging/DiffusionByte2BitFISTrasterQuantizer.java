/*
 * Dithers rows of 8-bit grey samples into packed 1-bit rows with Floyd–Steinberg error diffusion,
 * where a set bit marks a dark pixel. quantizePixels is stateQuantizePixels with no prior state.
 * stateQuantizePixels returns the error already pushed into the row after its last one. Passing
 * that array back into the next call continues the dither across bands of rows without a seam. The
 * mode argument is not read here.
 */
package pririVex.imaging;

public class DiffusionByte2BitFISTrasterQuantizer
           implements Byte2BitFISTrasterQuantizer {
    @Override
    public void quantizePixels(int mode,
                               int width,
                               int height,
                               byte[] src,
                               int srcoff,
                               int srcinc,
                               int[] dest,
                               int destoff,
                               int destinc) {
        stateQuantizePixels(mode, width, height, src, srcoff, srcinc, dest, destoff, destinc, null);
    }

    @Override
    public Object stateQuantizePixels(int mode,
                                      int width,
                                      int height,
                                      byte[] src,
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
        // Padded by one slot on each side: pixel x runs from 1 to width, so spreading error to x-1
        // and x+1 never leaves the array.
        int errcur[] = new int[width+2];
        if (state != null && (state instanceof int[])) {
            int initErr[] = (int[]) state;
            // A state of any other length is ignored, and the first row starts with no error.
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
                sval = ((int) src[srcoff++]) & 0xff;
                sval += errcur[x];
                // Example: sample 100 plus carried error 40 gives 140, which counts as white. The
                // bit stays clear and err is 140 - 255 = -115, which darkens the neighbours.
                if (sval >= 128) {
                    err = sval - 0xff;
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
