import java.applet.Applet;

import pririVex.AppletJavascript;
import pririVex.BaseFIST;
import pririVex.FISTobj;
import pririVex.client.AnnotateFISTclient;
import pririVex.imaging.annot.FISTannotElem;

/**
 * Calls the page's JavaScript method named by annotsmodified_javascript_method when the
 * annotations of the displayed image change (one added, removed or altered), or, for
 * annotstextmodified_javascript_method, when the text of one of them changes. Showing another
 * image only takes the new image's annotations as the state to compare with.
 */
class unit4_consist_viewerAM extends BaseFIST
{
	private AnnotateFISTclient	itsClient;
	private Applet				itsApplet;
	private String				itsMethod;
	private boolean				itsText;
	private Object				itsImage = null;
	private Object[]			itsState = null;

	unit4_consist_viewerAM(AnnotateFISTclient client, Applet applet, String method, boolean text)
	{
		itsClient = client;
		itsApplet = applet;
		itsMethod = method;
		itsText = text;
		itsImage = client.getImageObject();
		itsState = state(client);
		monitor(client);
	}

	/**
	 * Each annotation with its revision, or in text mode with its text.
	 */
	private Object[] state(AnnotateFISTclient client)
	{
		FISTannotElem[] annots = client.getAnnotations();
		// With no annotations the state is null, and two nulls compare as the same.
		if (annots == null)
			return null;
		// Pairs are stored flat, with the element at 2i and its revision or text at 2i + 1, so an
		// added, removed or reordered element also shows as a change.
		Object[] state = new Object[annots.length * 2];
		for (int i = 0; i < annots.length; i++)
		{
			state[2 * i] = annots[i];
			// The revision is boxed so that same compares it by equals.
			state[2 * i + 1] = itsText ? (Object)annots[i].getText() : (Object)new Integer(annots[i].getRevision());
		}
		return state;
	}

	private static boolean same(Object[] a, Object[] b)
	{
		if (a == null || b == null)
			return a == b;
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++)
			if (a[i] == null ? b[i] != null : !a[i].equals(b[i]))
				return false;
		return true;
	}

	protected void monitoredObjRevised(FISTobj obj)
	{
		if (obj != itsClient)
			return;
		Object image = itsClient.getImageObject();
		Object[] state = state(itsClient);
		// A change of image only takes the new state; a call is queued only when the image stayed
		// the same and the state differs.
		boolean changed = image == itsImage && !same(state, itsState);
		itsImage = image;
		itsState = state;
		if (changed)
			AppletJavascript.queueCall(itsApplet, itsMethod, null);
	}

	protected void localDestroy()
	{
		itsClient = null;
		itsApplet = null;
		itsImage = null;
		itsState = null;
		super.localDestroy();
	}
}
