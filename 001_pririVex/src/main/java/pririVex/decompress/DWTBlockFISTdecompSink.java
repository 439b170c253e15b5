package pririVex.decompress;

import pririVex.FISTarray;

/**
 * Takes a wavelet image (JPEG 2000) as its bands, when it wantsDWTs; else the image comes as
 * channel samples through the DCTBlockFISTdecompSink side of the sink.
 */
public interface DWTBlockFISTdecompSink
{
	/**
	 * true makes BlockFISTdecompressor hand the image as bands; otherwise it goes out as channel
	 * samples.
	 */
	public boolean wantsDWTs();

	/** cmps components, chnls channels. */
	public void initDWTs(int cmps, int chnls);

	/** Channel numc with xsize x ysize samples. */
	public void initDWTchannel(int numc, int xsize, int ysize);

	/** Channel c takes component cmp of tile tile. */
	public void initDWTtileChannel(int c, int cmp, int tile);

	/**
	 * One band of channel c in tile tile: w x h coefficients at xstart,ystart of the band, from src
	 * (dim more to skip after each row), each value times normalize; level 0 is the lowest band
	 * (LL) of an image with no decomposition levels, mask the bits of the band's samples.
	 */
	public void blastDWTband(int c, int tile, int xstart, int ystart, int w, int h, FISTarray src, float normalize,
		int level, int mask, int dim);
}
