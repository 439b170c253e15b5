/*
 * Holds one document's identity (UID, name, URL, file extension), ordered lists of parts, parts
 * views and views, one props object, and resources grouped by name. Each adder calls ref on the
 * object first, appends it under the object lock, then calls incRevision outside the lock. Added
 * views are also passed to monitor, and monitoredObjRevised raises the document's revision only
 * for objects still in the view list. localDestroy empties and nulls every collection; afterwards
 * counts return -1, lookups return null and adders no longer store anything.
 */
package pririVex.doc;

import pririVex.BaseFIST;
import pririVex.FISTobj;
import pririVex.FISTpropsObj;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class BaseFISTdoc extends BaseFIST implements FISTdoc
{
	private String itsDocUID;
	private String itsDocName;
	private URL itsDocURL;
	private String itsDocFileExt;
	private Vector itsDocParts;
	private Vector itsDocPartsViews;
	private Vector itsDocViews;
	private FISTpropsObj itsDocProps;
	/**
	 * Each value is either the single resource added under that key or, once a second arrives, a
	 * Vector of all of them in insertion order.
	 */
	private Hashtable itsDocResources;
	/**
	 * Holds each distinct resource name once, in the order the name was first used.
	 */
	private Vector itsDocResourceNames;
	/**
	 * Built lazily by getDocResourceNames and dropped whenever a new name is recorded.
	 */
	private String[] itsCachedDocResourceNames;

	protected BaseFISTdoc()
	{
		itsDocUID = null;
		itsDocName = null;
		itsDocURL = null;
		itsDocFileExt = null;
		itsDocParts = new Vector();
		itsDocPartsViews = new Vector();
		itsDocViews = new Vector();
		itsDocProps = null;
		itsDocResources = new Hashtable();
		itsDocResourceNames = new Vector();
		itsCachedDocResourceNames = null;
	}

	protected synchronized void setUID(String docUID)
	{
		itsDocUID = docUID;
	}

	protected synchronized void setName(String docName)
	{
		itsDocName = docName;
	}

	protected synchronized void setURL(URL docURL)
	{
		itsDocURL = docURL;
	}

	protected synchronized void setFileExt(String docFileExt)
	{
		itsDocFileExt = docFileExt;
	}

	protected void addPart(FISTdocPart docPart)
	{
		if(docPart == null)
			return;

		// Taken before the lock and kept even if the list has already been destroyed and nothing
		// is stored.
		ref(docPart);

		synchronized (this)
		{
			if(itsDocParts != null)
				itsDocParts.addElement(docPart);
		}

		incRevision();
	}

	protected void addPartsView(FISTdocPartsView docPartsView)
	{
		if(docPartsView == null)
			return;

		ref(docPartsView);

		synchronized (this)
		{
			if(itsDocPartsViews != null)
				itsDocPartsViews.addElement(docPartsView);
		}

		incRevision();
	}

	protected void addView(FISTdocView docView)
	{
		if(docView == null)
			return;

		ref(docView);

		synchronized (this)
		{
			if(itsDocViews != null)
				itsDocViews.addElement(docView);
		}

		// Lets a later revision of this view reach monitoredObjRevised, which checks itsDocViews
		// before bumping the revision.
		monitor(docView);

		incRevision();
	}

	/**
	 * The new object is referenced before the swap and the old one released after the lock is
	 * left; null is accepted and simply clears the props.
	 */
	protected void setProps(FISTpropsObj docProps)
	{
		ref(docProps);
		FISTpropsObj unrefObj;

		synchronized (this)
		{
			unrefObj = itsDocProps;
			itsDocProps = docProps;
		}
		deref(unrefObj);
	}

	protected void addResource(String resourceName, Object docResource)
	{
		if(docResource == null)
			return;

		// A missing name falls back to the document name, then to the empty string. For example,
		// two unnamed resources in a document named "a" both land under "a".
		if(resourceName == null)
			resourceName = itsDocName;
		if(resourceName == null)
			resourceName = ""; // let's make up a name

		if(docResource instanceof FISTobj)
			ref((FISTobj)docResource);

		synchronized (this)
		{
			if(itsDocResources != null)
			{
				Object docOldResources = itsDocResources.get(resourceName);

				// The first resource for a name is stored bare; only here is the name recorded and
				// the cached name array invalidated.
				if(docOldResources == null)
				{
					itsDocResources.put(resourceName, docResource);
					itsDocResourceNames.addElement(resourceName);
					itsCachedDocResourceNames = null;
				}
				else
				{
					Vector docResourcesVector;

					// On the second add the bare value is wrapped in a new Vector with the old
					// value first; later adds append to that Vector. The name list is untouched.
					if(docOldResources instanceof Vector)
						docResourcesVector = (Vector)docOldResources;
					else
					{
						docResourcesVector = new Vector();
						docResourcesVector.addElement(docOldResources);
						itsDocResources.put(resourceName, docResourcesVector);
					}
					docResourcesVector.addElement(docResource);
				}
			}
		}

		// The back-link to this document is set after the lock is released.
		if(docResource instanceof FISTdocResource)
			((FISTdocResource)docResource).setDoc(this);

		incRevision();
	}

	protected void monitoredObjRevised(FISTobj obj)
	{
		boolean revise = false;

		if(obj instanceof FISTdocView && itsDocViews != null && itsDocViews.contains(obj))
			revise = true;

		if(revise)
			incRevision();
	}

	public synchronized String getDocUID()
	{
		return itsDocUID;
	}

	public synchronized String getDocName()
	{
		return itsDocName;
	}

	public synchronized URL getDocURL()
	{
		return itsDocURL;
	}

	public synchronized String getDocFileExt()
	{
		return itsDocFileExt;
	}

	/**
	 * Returns -1 after localDestroy, so callers can tell a destroyed document from one with zero
	 * parts.
	 */
	public synchronized int getNumDocParts()
	{
		if(itsDocParts == null)
			return -1;

		return itsDocParts.size();
	}

	public synchronized FISTdocPart getDocPart(int partIndex)
	{
		if(itsDocParts == null || partIndex < 0 || partIndex >= itsDocParts.size())
			return null;

		return (FISTdocPart)itsDocParts.elementAt(partIndex);
	}

	public synchronized int getNumDocPartsViews()
	{
		if(itsDocPartsViews == null)
			return -1;

		return itsDocPartsViews.size();
	}

	public synchronized FISTdocPartsView getDocPartsView(int partsViewIndex)
	{
		if(itsDocPartsViews == null || partsViewIndex < 0 || partsViewIndex >= itsDocPartsViews.size())
			return null;

		return (FISTdocPartsView)itsDocPartsViews.elementAt(partsViewIndex);
	}

	public synchronized int getNumDocViews()
	{
		if(itsDocViews == null)
			return -1;

		return itsDocViews.size();
	}

	public synchronized FISTdocView getDocView(int viewIndex)
	{
		if(itsDocViews == null || viewIndex < 0 || viewIndex >= itsDocViews.size())
			return null;

		return (FISTdocView)itsDocViews.elementAt(viewIndex);
	}

	public synchronized FISTpropsObj getDocProps()
	{
		return itsDocProps;
	}

	/**
	 * Every caller gets the same cached array until a new name is added; returns null when no
	 * names exist.
	 */
	public synchronized String[] getDocResourceNames()
	{
		if(itsCachedDocResourceNames != null)
			return itsCachedDocResourceNames;

		if(itsDocResourceNames == null || itsDocResourceNames.size() <= 0)
			return null;

		itsCachedDocResourceNames = new String[itsDocResourceNames.size()];
		itsDocResourceNames.copyInto(itsCachedDocResourceNames);

		return itsCachedDocResourceNames;
	}

	/**
	 * Always returns a fresh array: length 1 for a single resource, otherwise a copy of the
	 * Vector's contents.
	 */
	public synchronized Object[] getDocResources(String resourceName)
	{
		if(resourceName == null || itsDocResources == null)
			return null;

		Object docResources = itsDocResources.get(resourceName);

		if(docResources == null)
			return null;

		if(docResources instanceof Vector)
		{
			Vector docResourcesVector = (Vector)docResources;
			Object[] docResourcesArray = new Object[docResourcesVector.size()];
			docResourcesVector.copyInto(docResourcesArray);
			return docResourcesArray;
		}

		Object[] docResourcesArray = new Object[1];
		docResourcesArray[0] = docResources;
		return docResourcesArray;
	}

	protected void localDestroy()
	{
		itsDocUID = null;
		itsDocName = null;
		itsDocURL = null;
		itsDocFileExt = null;
		if(itsDocViews != null)
		{
			itsDocViews.removeAllElements();
			itsDocViews = null;
		}
		if(itsDocPartsViews != null)
		{
			itsDocPartsViews.removeAllElements();
			itsDocPartsViews = null;
		}
		if(itsDocParts != null)
		{
			itsDocParts.removeAllElements();
			itsDocParts = null;
		}
		itsDocProps = null;
		if(itsDocResources != null)
		{
			itsDocResources.clear();
			itsDocResources = null;
		}
		if(itsDocResourceNames != null)
		{
			itsDocResourceNames.removeAllElements();
			itsDocResourceNames = null;
		}
		itsCachedDocResourceNames = null;
		super.localDestroy();
	}

}
