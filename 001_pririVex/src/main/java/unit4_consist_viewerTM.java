import java.applet.Applet;

import pririVex.AppletJavascript;
import pririVex.BaseFIST;
import pririVex.FISTobj;
import pririVex.client.DocviewFISTclient;

/**
 * Calls the page's JavaScript method named by thumbdoubleclicked_javascript_method each time a
 * thumbnail of the docview client is double-clicked.
 */
class unit4_consist_viewerTM extends BaseFIST
{
	private DocviewFISTclient	itsClient;
	private Applet				itsApplet;
	private String				itsMethod;

	unit4_consist_viewerTM(DocviewFISTclient client, Applet applet, String method)
	{
		itsClient = client;
		itsApplet = applet;
		itsMethod = method;
		monitor(client);
	}

	/**
	 * When nothing was double-clicked, the take returns null and no call is made.
	 */
	protected void monitoredObjRevised(FISTobj obj)
	{
		// The client hands each double-clicked thumbnail over once, so one click makes one call.
		if (obj == itsClient && itsClient.takeDoubleClickedItem() != null)
			AppletJavascript.queueCall(itsApplet, itsMethod, null);
	}

	protected void localDestroy()
	{
		itsClient = null;
		itsApplet = null;
		super.localDestroy();
	}
}
