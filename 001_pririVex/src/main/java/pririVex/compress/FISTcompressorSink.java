package pririVex.compress;

/**
 * Takes the output of a compressor.
 */
public interface FISTcompressorSink
{
	/**
	 * c holds one byte of output, 0 to 255.
	 */
	public void writeCompressedC(int c);

	public void writeCompressedBytes(byte[] buf, int offset, int len);
}
