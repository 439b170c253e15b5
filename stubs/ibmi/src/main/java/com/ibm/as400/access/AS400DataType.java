// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

import java.io.Serializable;

public interface AS400DataType extends Serializable {

	int getByteLength();

	byte[] toBytes(Object value);

	Object toObject(byte[] data, int offset);
}
