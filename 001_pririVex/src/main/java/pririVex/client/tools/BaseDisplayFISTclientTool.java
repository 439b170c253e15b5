/*
 * Narrows the generic client tool to display clients. clientPerform and clientRevised forward to
 * perform and displayRevised only when the client is a DisplayFISTclient. Subclasses such as the
 * pan scroll tools pass true for autoMonitor, so displayRevised runs on each client revision, and
 * they use getDisplayClient when reacting to their own events.
 */
package pririVex.client.tools;

import pririVex.client.DisplayFISTclient;
import pririVex.client.FISTclient;

public class BaseDisplayFISTclientTool extends BaseFISTclientTool {
	
	protected BaseDisplayFISTclientTool (DisplayFISTclient theClient,
																			 boolean autoMonitor) {
		super (theClient);
		if (autoMonitor) {
			monitorClient();
		}
	}
	
	/**
	 * Returns null after destroy, because the base then clears its client, and also when the
	 * client is not a display client, so callers must check.
	 */
	protected DisplayFISTclient getDisplayClient() {
		FISTclient tclient = getClient();
		if (tclient instanceof DisplayFISTclient) {
			return (DisplayFISTclient) tclient;
		}
		return null;
	}
	
	protected void perform (DisplayFISTclient theClient) {
		// do nothing;
	}
	
	protected void displayRevised (DisplayFISTclient theClient) {
		// do nothing;
	}
	
	protected void clientPerform (FISTclient theClient) {
		if (theClient instanceof DisplayFISTclient) {
			perform ((DisplayFISTclient) theClient);
		}
	}
	
	protected void clientRevised (FISTclient theClient) {
		if (theClient instanceof DisplayFISTclient) {
			displayRevised ((DisplayFISTclient) theClient);
		}
	}
	
	protected void localDestroy() {
		super.localDestroy();
	}
}
