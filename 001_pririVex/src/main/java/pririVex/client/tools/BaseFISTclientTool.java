/*
 * Base of the client tools: it holds one client, runs the tool through performTool and turns that
 * client's revision notices into clientRevised calls. Monitoring starts only when a subclass calls
 * monitorClient. After localDestroy the client is null, so performTool does nothing and
 * toolEnabled returns false.
 */
package pririVex.client.tools;

import pririVex.BaseFIST;
import pririVex.FISTobj;
import pririVex.client.FISTclient;

public class BaseFISTclientTool extends BaseFIST {
	
	private FISTclient itsClient;
	
	/**
	 * Starts false; toolEnabled can only become true after a subclass calls enableTool.
	 */
	private boolean itsToolEnabled = false;
	
	protected BaseFISTclientTool (FISTclient theClient) {
		itsClient = theClient;
	}
	
	protected FISTclient getClient() {
		return itsClient;
	}
	
	protected void monitorClient() {
		monitor (itsClient);
	}
	
	protected void enableTool (boolean flag) {
		itsToolEnabled = flag;
	}
	
	protected void clientPerform (FISTclient theClient) {
		// do nothing;
	}
	
	protected void clientRevised (FISTclient theClient) {
		// do nothing;
	}
	
	/**
	 * Notices from any other monitored object are ignored.
	 */
	protected void monitoredObjRevised (FISTobj theObj) {
		if (theObj == itsClient) {
			clientRevised ((FISTclient) theObj);
		}
	}
	
	protected void monitoredObjDestroyed (FISTobj theObj) {
		if (theObj == itsClient) {
		}
	}
	
	public synchronized boolean toolEnabled() {
		return (itsClient != null) && itsToolEnabled;
	}
	
	/**
	 * Both public entry points lock the tool object, so for one tool only one thread at a time is
	 * inside performTool or toolEnabled.
	 */
	public synchronized void performTool() {
		if (itsClient != null) {
			clientPerform (itsClient);
		}
	}
	
	protected void localDestroy() {
		itsClient = null;
		super.localDestroy();
	}
}
