package pririVex.client;

import pririVex.FISTobj;
import pririVex.doc.FISTdoc;

import java.util.Vector;

/**
 * A DocviewFISTclient whose pages carry annotations: when its display client is an
 * AnnotateFISTclient, the page shown hands it the page's annotation list to show and edit, and
 * edits made there mark the page's document as having changed annotations (state 2).
 */
public class AnnotDocviewFISTclient extends DocviewFISTclient
{
	private AnnotateFISTclient itsAnnotClient = null;
	private FISTdoc itsAnnotDoc = null;

	public AnnotDocviewFISTclient ()
	{
		super();
	}

	protected void pageDisplayed (DisplayFISTclient dc, DocviewFISTclientRefView rv)
	{
		super.pageDisplayed(dc, rv);
		AnnotateFISTclient ac = dc instanceof AnnotateFISTclient ? (AnnotateFISTclient)dc : null;
		synchronized (this)
		{
			// Monitoring moves only when the display client changes, so showing another page with
			// the same client does not monitor it twice.
			if (ac != itsAnnotClient)
			{
				unmonitor(itsAnnotClient);
				itsAnnotClient = ac;
				monitor(ac);
			}
		}
		if (ac == null) return;
		Vector annots = null;
		if (!getAnnotsHidden())
		{
			// The page's own list is made on its first showing and handed over as is, so the
			// client's edits stay with the page; with annotations hidden, null shows none.
			if (rv.annots == null) rv.annots = new Vector();
			annots = rv.annots;
		}
		synchronized (this) {itsAnnotDoc = rv.doc;}
		// Handing over the same list again would reset the client's modified flag and clear its
		// undos.
		if (ac.getAnnotationList() != annots) ac.setAnnotationList(annots);
	}

	protected void monitoredObjRevised (FISTobj obj)
	{
		AnnotateFISTclient ac;
		FISTdoc doc;
		synchronized (this) {ac = itsAnnotClient; doc = itsAnnotDoc;}
		// The flag is reset before the document is marked, so one edit marks it only once.
		if (obj == ac && ac != null && ac.getAnnotsModified())
		{
			ac.resetAnnotsModified();
			if (doc != null) setDocState(doc, 2);
		}
		super.monitoredObjRevised(obj);
	}

	protected void localDestroy ()
	{
		itsAnnotClient = null;  // BaseFIST's destroy stops the monitoring, after this
		itsAnnotDoc = null;
		super.localDestroy();
	}
}
