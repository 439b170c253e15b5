package pririVex.decompress;

/**
 * A decompressor of bilevel images that can hand each decoded line to a sink as runs.
 */
public interface RLEBitFISTdecompressor extends FISTdecompressor
{
	/** Decodes up to n lines into the sink; returns the number of lines decoded. */
	public int readLines(int n, RLEBitFISTdecompSink sink);
}
