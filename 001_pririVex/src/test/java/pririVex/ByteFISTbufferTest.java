package pririVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;

import org.junit.Test;

public class ByteFISTbufferTest
{
	static int[] readAll(ByteFISTreader r)
	{
		int[] a = new int[64];
		int n = 0, b;
		while ((b = r.readByte()) >= 0) a[n++] = b;
		int[] ret = new int[n];
		System.arraycopy(a, 0, ret, 0, n);
		return ret;
	}

	/** Growth over chunks of 4, then every reader and writer walks the same 10 bytes. */
	@Test
	public void positionsAcrossChunks()
	{
		ByteFISTbuffer buf = new ByteFISTbuffer(4);
		// held, as its owners hold it; the reverse reader releases its own hold at the end
		buf.incRef();
		buf.addByte(0);
		buf.addBytes(new byte[] { 1, 2, 3, 4, 5, 6, 7 }, 0, 7);
		buf.writeByte((byte) 0xF8);
		buf.addByte(9);
		assertEquals(10, buf.getLength());
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 0xF8, 9 }, readAll(buf.newByteReader()));
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5 }, readAll(buf.newByteReader(6)));
		assertArrayEquals(new int[] { 9, 0xF8, 7, 6, 5, 4, 3, 2, 1, 0 }, readAll(buf.newReverseByteReader()));

		// overwrite across the chunk border at 4
		buf.setBytes(3, new byte[] { 30, 40, 50 }, 0, 3);
		byte[] all = buf.makeSingleArray();
		assertArrayEquals(new byte[] { 0, 1, 2, 30, 40, 50, 6, 7, (byte) 0xF8, 9 }, all);

		// the CRC of the bytes from offset 5 on is that of the JDK
		CrcFISTbyteProcessor crc = new CrcFISTbyteProcessor();
		buf.process(crc, 5);
		CRC32 jdk = new CRC32();
		jdk.update(all, 5, 5);
		assertEquals((int) jdk.getValue(), crc.getCrc());

		ByteFISTbuffer copy = new ByteFISTbuffer();
		buf.writeTo(copy);
		assertArrayEquals(all, copy.makeSingleArray());
		buf.reset();
		assertEquals(0, buf.getLength());
		assertEquals(-1, buf.newByteReader().readByte());
	}

	/** Bits come most significant first; clearPending skips to the next byte. */
	@Test
	public void bitsReader()
	{
		BitsFISTreader r = new BitsFISTreader(new StdByteFISTreader(new byte[] { (byte) 0xB5, (byte) 0xC3, 0x0F }));
		assertEquals(0x2, r.readBits(2));
		assertEquals(0xD, r.readBits(4));
		assertEquals(0x0, r.readBits(1));
		r.clearPending();
		assertEquals(0xC30, r.readBits(12));
		assertEquals(0xF, r.readBits(4));
		assertEquals(-1, r.readBits(1));
	}

	/** Copying from a reader takes the stored values alone, across chunks and at the end. */
	@Test
	public void doublesAndIntsFromReaders()
	{
		DoubleFISTbuffer d = new DoubleFISTbuffer(2);
		d.addDoubles(new double[] { 1.5, 2.5, 3.5 }, 0, 3);
		DoubleFISTbuffer dc = new DoubleFISTbuffer(2);
		dc.addDoublesFrom(d.newDoubleReader());
		assertEquals(3, dc.getLength());
		IntFISTbuffer i = new IntFISTbuffer(2);
		i.addInts(new int[] { 7, 8 }, 0, 2);
		IntFISTbuffer ic = new IntFISTbuffer();
		ic.addIntsFrom(i.newIntReader());
		assertArrayEquals(new int[] { 7, 8 }, ic.makeSingleArray());
	}
}
