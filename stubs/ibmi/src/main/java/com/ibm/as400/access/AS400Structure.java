// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

import java.io.ByteArrayOutputStream;

public class AS400Structure implements AS400DataType {

	private static final long serialVersionUID = 1L;
	private AS400DataType[] members;

	public void setMembers(AS400DataType[] members) {
		this.members = members;
	}

	public AS400DataType getMembers(int index) {
		return members[index];
	}

	public int getByteLength() {
		int length = 0;
		for (AS400DataType member : members) {
			length += member.getByteLength();
		}
		return length;
	}

	public byte[] toBytes(Object value) {
		Object[] values = (Object[]) value;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < members.length; i++) {
			out.writeBytes(members[i].toBytes(values[i]));
		}
		return out.toByteArray();
	}

	public Object getDefaultValue() {
		Object[] values = new Object[members.length];
		for (int i = 0; i < members.length; i++) {
			values[i] = members[i].toObject(new byte[members[i].getByteLength()], 0);
		}
		return values;
	}

	public Object toObject(byte[] data, int offset) {
		Object[] values = new Object[members.length];
		for (int i = 0; i < members.length; i++) {
			values[i] = members[i].toObject(data, offset);
			offset += members[i].getByteLength();
		}
		return values;
	}
}
