/*
 * Decompresses zlib data for the shared base decoder. decodeBuffer creates one Inflater on its
 * first call and keeps it for later calls. It first drains output already pending. Then it feeds
 * the inflater chunks read through readCompressedC, or the preset dictionary once if asked, until
 * the buffer fills or the source runs dry. The chunk size is 1 for GIF89A and 100 otherwise, and
 * setMaxInputSize can only lower it.
 */
package pririVex.decompress;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZlibFISTdecompressor extends BaseFISTdecompressor
{
	private int itsInputSize;
	private Inflater itsInflater;
	private byte[] itsPresetDict;
	private byte[] itsInputBuf;

	/**
	 * A chunk size of 1 means the inflater never holds compressed bytes beyond the one it is
	 * working on when the stream ends; 100 may leave up to 99 read-ahead bytes inside it.
	 */
	public ZlibFISTdecompressor(boolean isGIF89A)
	{
		setDecodeBufferSize(1000);

		if(isGIF89A)
			itsInputSize = 1;
		else
			itsInputSize = 100;
	}

	public ZlibFISTdecompressor()
	{
		this(false);
	}

	public void presetDictionary(byte[] dict)
	{
		itsPresetDict = dict;
	}

	protected int decodeBuffer(byte[] buf, int buf_offset, int len)
	{
		int bytes_decoded;
		int buf_free;
		boolean dict_set;

		if(itsInflater == null)
		{
			itsInflater = new Inflater();
			if(itsInflater == null)
				return 0;
		}

		// Sized once from itsInputSize; later lowering via setMaxInputSize still fits because the
		// fill loop stops at the current, smaller size.
		if(itsInputBuf == null)
			itsInputBuf = new byte[itsInputSize];

		bytes_decoded = 0;
		buf_free = len;
		dict_set = false;
		try
		{
			int inflated_bytes;

			// Output left from the previous call's input is drained before any new bytes are read;
			// a format error here makes the whole call report 0 bytes.
			inflated_bytes = itsInflater.inflate(buf, buf_offset + bytes_decoded, len);

			if(inflated_bytes < 0)
				return 0;

			bytes_decoded += inflated_bytes;
			buf_free = len - inflated_bytes;
		}
		catch(DataFormatException e)
		{
			return 0;
		}

		while(buf_free > 0)
		{
			if(itsInflater.needsInput())
			{
				int p;
				int c;

				p = 0;
				while(p < itsInputSize && (c = readCompressedC()) >= 0)
					itsInputBuf[p++] = (byte)c;

				if(p <= 0)
					break;

				itsInflater.setInput(itsInputBuf, 0, p);
			}
			else if(itsInflater.needsDictionary())
			{
				System.out.println("ZLIBD needsDictionary!!!");

				// The dictionary is supplied at most once per call; a second request, or none
				// preset, ends decoding.
				if(itsPresetDict == null || dict_set)
					break;

				itsInflater.setDictionary(itsPresetDict);
				dict_set = true;
			}
			else
				break;

			try
			{
				int inflated_bytes;

				inflated_bytes = itsInflater.inflate(buf, buf_offset + bytes_decoded, buf_free);

				if(inflated_bytes < 0)
					break;

				bytes_decoded += inflated_bytes;
				buf_free -= inflated_bytes;
			}
			catch(DataFormatException e)
			{
				System.out.println("ZLIBD DataFormatException!!!");
				break;
			}
		}

		return bytes_decoded;
	}

	/**
	 * Only ever shrinks the chunk size, e.g. 100 becomes 10 but a request for 200 is ignored.
	 */
	public void setMaxInputSize(int maxInputSize)
	{
		if(itsInputSize > maxInputSize)
			itsInputSize = maxInputSize;
	}

	protected void localDestroy()
	{
		itsInflater = null;
		itsPresetDict = null;
		itsInputBuf = null;
		super.localDestroy();
	}

}
