package pririVex.decompress;

import pririVex.BaseFIST;
import pririVex.ByteFISTreader;

/**
 * Base of the stream decompressors: decoded bytes are made a buffer at a time by decodeBuffer,
 * which takes its compressed bytes from readCompressedC. Once decodeBuffer gives nothing (end of
 * data or an error) the decompressor stays at its end.
 */
public abstract class BaseFISTdecompressor extends BaseFIST implements FISTdecompressor
{
	private ByteFISTreader itsSource;
	private byte[] itsDecodeBuf;
	/**
	 * Default size of the decode buffer in bytes; setDecodeBufferSize replaces it.
	 */
	private int itsDecodeBufSize = 4096;
	private int itsDecodePos;
	private int itsDecodeLen;
	private boolean itsAtEnd;

	/**
	 * Decodes up to len bytes into buf at buf_offset; returns the count, 0 or less at the end of
	 * the data or on an error.
	 */
	protected abstract int decodeBuffer(byte[] buf, int buf_offset, int len);

	/** Size of the buffer decodeBuffer fills; takes effect at the next allocation. */
	protected void setDecodeBufferSize(int size)
	{
		if(size > 0)
			itsDecodeBufSize = size;
	}

	/** The next compressed byte, -1 at the end of the source. */
	protected int readCompressedC()
	{
		if(itsSource == null)
			return -1;
		return itsSource.readByte();
	}

	/** All compressed bytes that are left. */
	protected byte[] readAllCompressed()
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int c;

		// Reads until the source gives -1; with no source set, the result is empty.
		while((c = readCompressedC()) >= 0)
			out.write(c);
		return out.toByteArray();
	}

	public void setSource(ByteFISTreader src)
	{
		itsSource = src;
	}

	public ByteFISTreader getSource()
	{
		return itsSource;
	}

	private boolean fill()
	{
		int n;

		if(itsAtEnd)
			return false;
		// A new buffer is made only when the size changed since the last fill, so a new size takes
		// effect here.
		if(itsDecodeBuf == null || itsDecodeBuf.length != itsDecodeBufSize)
			itsDecodeBuf = new byte[itsDecodeBufSize];
		n = decodeBuffer(itsDecodeBuf, 0, itsDecodeBuf.length);
		if(n <= 0)
		{
			// The end sticks: later calls return false without calling decodeBuffer again, so a
			// decoder that failed is never asked twice.
			itsAtEnd = true;
			return false;
		}
		itsDecodePos = 0;
		itsDecodeLen = n;
		return true;
	}

	public int readByte()
	{
		if(itsDecodePos >= itsDecodeLen && !fill())
			return -1;
		// The mask keeps the byte in 0..255, so a 0xFF byte is never taken for the -1 end mark.
		return itsDecodeBuf[itsDecodePos++] & 0xFF;
	}

	public int readBytes(byte[] buf, int offset, int len)
	{
		int done = 0;

		while(done < len)
		{
			int n;

			if(itsDecodePos >= itsDecodeLen && !fill())
				break;
			n = Math.min(len - done, itsDecodeLen - itsDecodePos);
			System.arraycopy(itsDecodeBuf, itsDecodePos, buf, offset + done, n);
			itsDecodePos += n;
			done += n;
		}
		// -1 only when nothing was read for a nonzero len; a len of 0 gives 0.
		return (done == 0 && len > 0) ? -1 : done;
	}

	protected void localDestroy()
	{
		itsSource = null;
		itsDecodeBuf = null;
		super.localDestroy();
	}
}
