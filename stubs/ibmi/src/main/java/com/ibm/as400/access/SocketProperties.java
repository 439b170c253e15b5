// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

public class SocketProperties {

	int soTimeout;

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}
}
