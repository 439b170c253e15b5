// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

public class AS400UnsignedBin2 implements AS400DataType {

	public int getByteLength() {
		return 2;
	}

	public byte[] toBytes(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public byte[] toBytes(Object value) {
		return toBytes(((Number) value).intValue());
	}

	public int toInt(byte[] data) {
		return (data[0] & 0xff) << 8 | (data[1] & 0xff);
	}

	public Object toObject(byte[] data, int offset) {
		return Integer.valueOf((data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff));
	}
}
