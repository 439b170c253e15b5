/*
 * Narrows the generic client tool to annotation clients. clientPerform and clientRevised cast the
 * client and forward to perform and annotateRevised. Both do nothing here and are overridden by
 * concrete tools, and calls for a client of another type are ignored.
 */
package pririVex.client.tools;

import pririVex.client.AnnotateFISTclient;
import pririVex.client.FISTclient;

public class BaseAnnotateFISTclientTool extends BaseFISTclientTool {
	
	/**
	 * With autoMonitor true the tool registers for client revisions, which is what drives
	 * annotateRevised.
	 */
	protected BaseAnnotateFISTclientTool (AnnotateFISTclient theClient,
																				boolean autoMonitor) {
		super (theClient);
		if (autoMonitor) {
			monitorClient();
		}
	}
	
	protected void perform (AnnotateFISTclient theClient) {
		// do nothing;
	}
	
	protected void annotateRevised (
		AnnotateFISTclient theClient) {
		// do nothing;
	}
	
	protected void clientPerform (FISTclient theClient) {
		if (theClient instanceof AnnotateFISTclient) {
			perform ((AnnotateFISTclient) theClient);
		}
	}
	
	protected void clientRevised (FISTclient theClient) {
		if (theClient instanceof AnnotateFISTclient) {
			annotateRevised ((AnnotateFISTclient) theClient);
		}
	}
	
	protected void localDestroy() {
		super.localDestroy();
	}
}
