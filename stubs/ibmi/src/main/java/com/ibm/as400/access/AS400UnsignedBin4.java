// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

public class AS400UnsignedBin4 implements AS400DataType {

	public int getByteLength() {
		return 4;
	}

	public byte[] toBytes(long value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public byte[] toBytes(Object value) {
		return toBytes(((Number) value).longValue());
	}

	public long toLong(byte[] data) {
		return ((Long) toObject(data, 0)).longValue();
	}

	public Object toObject(byte[] data, int offset) {
		long value = 0;
		for (int i = offset; i < offset + 4; i++) {
			value = value << 8 | (data[i] & 0xff);
		}
		return Long.valueOf(value);
	}
}
