// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

import java.util.Arrays;

public class AS400ByteArray implements AS400DataType {

	private final int length;

	public AS400ByteArray(int length) {
		this.length = length;
	}

	public int getByteLength() {
		return length;
	}

	public byte[] toBytes(Object value) {
		return Arrays.copyOf((byte[]) value, length);
	}

	public Object toObject(byte[] data, int offset) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
