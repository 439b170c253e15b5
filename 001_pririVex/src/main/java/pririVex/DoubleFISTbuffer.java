/*
 * Stores an append-only run of doubles in a chain of chunks. Full chunks sit in a Vector, and the
 * last chunk, itsCurBuf, is filled up to itsCurBufOffs. The append methods open a new chunk from
 * the base-class allocator when the current one is full. setDoubles overwrites written positions
 * in place from int data, lockdown trims the last chunk to its used length, and readers walk the
 * chunks through getBuf and getBufLen.
 */
package pririVex;

import java.util.Vector;

public class DoubleFISTbuffer extends BaseFIST {

	private int itsBufSize;
	private Vector itsBuffers = null;
	/**
	 * Total count of the doubles held in the chunks moved into itsBuffers; the current chunk is
	 * not included.
	 */
	private int itsBuffersLength = 0;
	private double[] itsCurBuf = null;
	private int itsCurBufOffs = 0;

	public DoubleFISTbuffer() {
		itsBufSize = 1024;
	}

	public DoubleFISTbuffer(int pBufSize) {
		itsBufSize = pBufSize;
	}

	private boolean newBuf() {

		itsCurBuf = newDoubleArray(itsBufSize);
		// A null result is taken as allocation failure, and callers then return without storing
		// the value.
		if (itsCurBuf == null) {
			return false;
		}
		itsCurBufOffs = 0;
		return true;
	}

	/**
	 * Moves the full current chunk into the list and clears it, so newBuf must run before the next
	 * write.
	 */
	private void addBuf() {

		if (itsBuffers == null) {
			itsBuffers = new Vector();
			itsBuffersLength = 0;
		}
		itsBuffers.addElement(itsCurBuf);
		itsBuffersLength += itsCurBuf.length;
		itsCurBuf = null;
		itsCurBufOffs = 0;
	}

	/**
	 * An index below the stored count gives a full chunk, and an index equal to it gives the
	 * current chunk, which may be null; e.g. with two stored chunks, index 2 gives itsCurBuf and
	 * index 3 gives null.
	 */
	double[] getBuf(int pIndex) {

		int i = 0;
		if (itsBuffers != null) {
			i = itsBuffers.size();
		}
		if (pIndex < i) {
			return (double[]) itsBuffers.elementAt(pIndex);
		} else if (pIndex == i) {
			return itsCurBuf;
		}
		return null;
	}

	int getBufLen(double[] pBuf) {

		// Only the current chunk can be partly filled, so its used length is the write offset; any
		// other chunk counts in full.
		if (pBuf == itsCurBuf) {
			return itsCurBufOffs;
		}
		return pBuf.length;
	}

	public int getLength() {

		return itsBuffersLength + itsCurBufOffs;
	}

	public void addDouble(double pData) {

		if (itsCurBuf == null) {
			if (!newBuf()) {
				return;
			}
		} else if (itsCurBufOffs >= itsCurBuf.length) {
			addBuf();
			if (!newBuf()) {
				return;
			}
		}
		itsCurBuf[itsCurBufOffs++] = pData;
	}

	public void addDoubles(double[] pData, int pOffs, int pLen) {

		int i;
		while (pLen > 0) {
			if (itsCurBuf == null) {
				if (!newBuf()) {
					return;
				}
			} else if (itsCurBufOffs >= itsCurBuf.length) {
				addBuf();
				if (!newBuf()) {
					return;
				}
			}
			// Copies only what fits in the current chunk; e.g. with size 1024, offset 1000 and
			// pLen 50, it copies 24 values, rolls over, then copies the other 26.
			int n = itsCurBuf.length - itsCurBufOffs;
			i = pLen;
			if (i > n) {
				i = n;
			}
			System.arraycopy(pData, pOffs, itsCurBuf, itsCurBufOffs, i);
			itsCurBufOffs += i;
			pLen -= i;
			pOffs += i;
		}
	}

	public void addDoublesFrom(DoubleFISTreader pRdr) {

		while (!pRdr.atEOF()) {
			addDouble(pRdr.readDouble());
		}
	}

	private static void copyInts(int[] pSrc, int pSrcOffs, double[] pDst, int pDstOffs, int pLen) {

		for (int n = 0; n < pLen; n++) {
			pDst[pDstOffs + n] = pSrc[pSrcOffs + n];
		}
	}

	/**
	 * Writes ints converted to doubles at the absolute position pOffs; neither the write offset
	 * nor getLength changes.
	 */
	public void setDoubles(int pOffs, int[] pData, int pRdOffs, int pLen) {

		if (pLen <= 0) {
			return;
		}
		if (pOffs >= itsBuffersLength) {
			// The relative index in the current chunk is pOffs minus the stored length.
			copyInts(pData, pRdOffs, itsCurBuf, pOffs - itsBuffersLength, pLen);
			return;
		}
		int l = 0;
		int k = 0;
		int j;
		double[] d;
		// Adds up chunk lengths until the running end passes pOffs, leaving d as the target chunk,
		// j as its start and k as the next index; e.g. chunks of 1024 and pOffs 1500 give j = 1024
		// and i = 476.
		do {
			j = l;
			d = (double[]) itsBuffers.elementAt(k++);
			l = j + d.length;
		} while (l <= pOffs);
		int i = pOffs - j;
		do {
			j = d.length - i;
			int m = pLen;
			if (m > j) {
				m = j;
			}
			copyInts(pData, pRdOffs, d, i, m);
			pLen -= m;
			if (pLen <= 0) {
				return;
			}
			pRdOffs += m;
			// After the last stored chunk, the copy goes on into the current chunk.
			if (k < itsBuffers.size()) {
				d = (double[]) itsBuffers.elementAt(k++);
			} else {
				d = itsCurBuf;
			}
			i = 0;
		} while (true);
	}

	public void lockdown() {

		// Shrinks the last chunk to its used length, or drops it when empty. If the allocation
		// fails, the larger chunk is kept.
		if ((itsCurBuf != null) && (itsCurBufOffs < itsCurBuf.length)) {
			if (itsCurBufOffs <= 0) {
				deleteArray(itsCurBuf);
				itsCurBuf = null;
			} else {
				double[] arrayOfDouble = newDoubleArray(itsCurBufOffs);
				if (arrayOfDouble != null) {
					System.arraycopy(itsCurBuf, 0, arrayOfDouble, 0, itsCurBufOffs);
					deleteArray(itsCurBuf);
					itsCurBuf = arrayOfDouble;
				}
			}
		}
	}

	public DoubleFISTreader newDoubleReader() {

		return new DoubleFISTbufferReader(this);
	}

	protected void localDestroy() {

		// Releases the chunk references before the base-class cleanup runs.
		if (itsBuffers != null) {
			itsBuffers.removeAllElements();
			itsBuffers = null;
		}
		itsCurBuf = null;
		super.localDestroy();
	}
}
