// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

public class AS400SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	AS400SecurityException(String message) {
		super(message);
	}
}
