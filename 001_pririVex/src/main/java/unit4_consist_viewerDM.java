import java.applet.Applet;

import pririVex.AppletJavascript;
import pririVex.BaseFIST;
import pririVex.FISTobj;
import pririVex.client.DisplayFISTclient;

/**
 * Calls the page's JavaScript method named by displayimagechanged_javascript_method each time the
 * display client shows another image (another page, or none).
 */
class unit4_consist_viewerDM extends BaseFIST
{
	private DisplayFISTclient	itsClient;
	private Applet				itsApplet;
	private String				itsMethod;
	/**
	 * Starts as null, so the first revision that shows an image makes a call.
	 */
	private Object				itsImage = null;

	unit4_consist_viewerDM(DisplayFISTclient client, Applet applet, String method)
	{
		itsClient = client;
		itsApplet = applet;
		itsMethod = method;
		monitor(client);
	}

	protected void monitoredObjRevised(FISTobj obj)
	{
		if (obj != itsClient)
			return;
		// Images are compared by identity, and a change to null (no image) also makes a call.
		Object image = itsClient.getImageObject();
		// Zoom, pan and other revisions keep the same image object and make no call.
		if (image != itsImage)
		{
			itsImage = image;
			AppletJavascript.queueCall(itsApplet, itsMethod, null);
		}
	}

	protected void localDestroy()
	{
		itsClient = null;
		itsApplet = null;
		itsImage = null;
		super.localDestroy();
	}
}
