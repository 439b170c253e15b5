// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
package com.ibm.as400.access;

public class IFSFile {

	private final String path;

	public IFSFile(AS400 system, String path) {
		// system is ignored, unlike JTOpen.
		this.path = path;
	}

	public boolean exists() {
		return Host.ifs(path).exists();
	}
}
