// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

import java.nio.ByteBuffer;

public class AS400Bin8 implements AS400DataType {

	public int getByteLength() {
		return 8;
	}

	public byte[] toBytes(long value) {
		return ByteBuffer.allocate(8).putLong(value).array();
	}

	public byte[] toBytes(Object value) {
		return toBytes(((Number) value).longValue());
	}

	public Object toObject(byte[] data, int offset) {
		return Long.valueOf(ByteBuffer.wrap(data, offset, 8).getLong());
	}
}
