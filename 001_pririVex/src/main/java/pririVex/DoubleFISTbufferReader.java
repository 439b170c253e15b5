/*
 * Reads the values of a DoubleFISTbuffer in order, going to the next chunk through getBuf once
 * getBufLen says the current one is used up.
 */
package pririVex;

class DoubleFISTbufferReader implements DoubleFISTreader {

	private DoubleFISTbuffer itsBuf;
	private int itsReadBufIndex;
	private double[] itsReadBuffer;
	private int itsReadBufOffset;

	DoubleFISTbufferReader(DoubleFISTbuffer pBuf) {

		itsBuf = pBuf;
		itsReadBufIndex = 0;
		// A reader made while the buffer is empty holds null and stays at EOF even if values are
		// added later.
		itsReadBuffer = itsBuf.getBuf(itsReadBufIndex);
		itsReadBufOffset = 0;
	}

	public double readDouble() {

		if (itsReadBuffer == null) {
			// Past the end it returns -1.0, which looks like a stored -1.0, so callers test atEOF
			// first.
			return -1.0D;
		}
		if (itsReadBufOffset >= itsBuf.getBufLen(itsReadBuffer)) {
			itsReadBuffer = itsBuf.getBuf(++itsReadBufIndex);
			if (itsReadBuffer == null) {
				return -1.0D;
			}
			itsReadBufOffset = 0;
		}
		return itsReadBuffer[(itsReadBufOffset++)];
	}

	/**
	 * Becomes true once every stored value has been read.
	 */
	public boolean atEOF() {

		// Also checks the next chunk, since a reader can stand at the end of a chunk before it
		// rolls over.
		return itsReadBuffer == null || (itsReadBufOffset >= itsBuf.getBufLen(itsReadBuffer) && itsBuf.getBuf(itsReadBufIndex + 1) == null);
	}
}
