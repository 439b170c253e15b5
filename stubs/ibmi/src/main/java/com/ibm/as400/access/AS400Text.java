// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
// The host's text is EBCDIC, CCSID 37.
package com.ibm.as400.access;

import java.nio.charset.Charset;
import java.util.Arrays;

public class AS400Text implements AS400DataType {

	static final Charset CCSID37 = Charset.forName("Cp037");
	private final int length;

	public AS400Text(int length) {
		this.length = length;
	}

	public int getByteLength() {
		return length;
	}

	public byte[] toBytes(Object value) {
		byte[] text = ((String) value).getBytes(CCSID37);
		byte[] field = Arrays.copyOf(text, length);
		Arrays.fill(field, Math.min(text.length, length), length, (byte) 0x40);
		return field;
	}

	public Object toObject(byte[] data) {
		return toObject(data, 0);
	}

	public Object toObject(byte[] data, int offset) {
		return new String(data, offset, length, CCSID37);
	}
}
