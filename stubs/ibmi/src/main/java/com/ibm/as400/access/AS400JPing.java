// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
// A ping succeeds when the host name stands for this machine, where the stand-in's services run.
package com.ibm.as400.access;

public class AS400JPing {

	private final String systemName;

	public AS400JPing(String systemName, int service) {
		// service is ignored, unlike JTOpen.
		this.systemName = systemName;
	}

	public boolean ping() {
		return Host.isThisMachine(systemName);
	}
}
