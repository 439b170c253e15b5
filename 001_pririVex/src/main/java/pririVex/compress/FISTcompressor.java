package pririVex.compress;

/**
 * A compressor takes plain bytes through compressC and writes what it makes to its sink.
 */
public interface FISTcompressor
{
	public void setSink(FISTcompressorSink sink);

	/**
	 * c holds one byte, 0 to 255.
	 */
	public void compressC(int c);

	/**
	 * Takes len bytes of buf from offset.
	 */
	public void compressBytes(byte[] buf, int offset, int len);

	/** Writes out whatever the compressor still holds (a last partial byte). */
	public void flushCompressor();
}
