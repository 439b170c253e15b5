package pririVex.decompress;

import pririVex.ByteFISTreader;
import pririVex.FISTobj;

/**
 * A decompressor reads compressed bytes from its source and hands out the decoded bytes through
 * readByte (-1 once the data is used up or cannot be decoded).
 */
public interface FISTdecompressor extends FISTobj, ByteFISTreader
{
	/** Sets the reader the compressed bytes come from. */
	public void setSource(ByteFISTreader src);

	/**
	 * The reader set by setSource, or null.
	 */
	public ByteFISTreader getSource();

	/** Reads up to len decoded bytes into buf; returns the count, -1 at the end. */
	public int readBytes(byte[] buf, int offset, int len);
}
