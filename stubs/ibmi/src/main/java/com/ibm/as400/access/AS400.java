// Stand-in for the IBM i host: replaces the JTOpen class of this name (called members only) and
// does the host's work on this machine (see Host).
// Signing on checks the user profile's password; the job behind the connection has a library list
// and a QTEMP, both gone when all services are disconnected.
package com.ibm.as400.access;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class AS400 {

	private final String systemName;
	private final String userId;
	private final String password;
	private final Set<Integer> services = new HashSet<Integer>();
	private final SocketProperties socketProperties = new SocketProperties();
	final LinkedList<String> libraryList = new LinkedList<String>();
	final Set<String> qtemp = new HashSet<String>();

	public AS400(String systemName, String userId, String password) {
		this.systemName = systemName;
		this.userId = userId;
		this.password = password;
	}

	public void setGuiAvailable(boolean guiAvailable) {
		// the stand-in never shows a sign-on dialog
	}

	public void connectService(int service) throws AS400SecurityException, IOException {
		if (!Host.isThisMachine(systemName)) {
			throw new IOException("No host services at " + systemName);
		}
		Host.signOn(userId, password);
		services.add(service);
	}

	public boolean isConnected() {
		return !services.isEmpty();
	}

	public boolean isConnected(int service) {
		return services.contains(service);
	}

	public SocketProperties getSocketProperties() {
		return socketProperties;
	}

	public void disconnectAllServices() {
		services.clear();
		libraryList.clear();
		qtemp.clear();
	}
}
