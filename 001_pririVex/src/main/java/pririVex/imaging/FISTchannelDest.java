/*
 * Receiver for per-channel image data: raw short sample planes arrive through setChannel. Wavelet
 * coefficient blocks arrive through setDWTchannel, framed by start and finish calls, for the
 * channels the receiver accepts.
 */
package pririVex.imaging;

public interface FISTchannelDest {
    void setChannel(int chnum,
                    int x, int y,
                    int width, int height,
                    int dataType,
                    short data[], int offset, int stride);
    boolean wantsDWTchannels(int chnum);
    void startDWTchannels(int channelCount,
                          int numPixels, int numSteps, int numBlocks);
    void setDWTchannel(int channelNum, int level, float coeffs[],
                       int offset, int numBits, int stepBegin,
                       int stepEnd, int stepFirst, int stepCount,
                       int block, int blockCount);
    void finishDWTchannels();
}
