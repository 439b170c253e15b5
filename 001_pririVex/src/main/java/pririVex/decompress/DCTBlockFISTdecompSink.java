package pririVex.decompress;

/**
 * Takes the decoded image of a block decompressor, either as channel samples (blastChannel) or,
 * when it wantsDCTs, as the quantized DCT coefficients of each 8x8 block.
 * <p>
 * Components: gray 0, RGB 10-12, YCC 20-22, CMYK 30-33, YCCK 40-43 (in that order of the
 * image's components).
 */
public interface DCTBlockFISTdecompSink
{
	/**
	 * Samples of one component: w x h samples from data[offset], dim more to skip after each row;
	 * each sample covers xsf x ysf pixels, the first one at pixel x,y.
	 */
	public void blastChannel(int component, int x, int y, int xsf, int ysf, int w, int h, short[] data, int offset,
		int dim);

	/**
	 * true sends the coefficients through initDCTs, initDCTchannel and blastDCTchannel, and
	 * blastChannel is not called.
	 */
	public boolean wantsDCTs();

	/** nc is the size of a DCT block (8). */
	public void initDCTs(int nc);

	/**
	 * Component c: each of its samples covers xsize x ysize pixels; iquants are the 64
	 * quantization steps in natural (row by row) order.
	 */
	public void initDCTchannel(int c, int xsize, int ysize, int[] iquants);

	/**
	 * The 64 quantized coefficients, in natural order, of the block of component c whose top left
	 * pixel is x,y.
	 */
	public void blastDCTchannel(int c, int x, int y, short[] data);
}
