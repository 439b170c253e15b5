/*
 * Document part describing a link: a reference type and name as plain strings, plus the linked
 * part. The linked part is swapped with ref before and deref after the locked assignment.
 */
package pririVex.doc;

public class BaseFISTdocLink extends BaseFISTdocPart implements FISTdocLink
{
	private String itsRefType;
	private String itsRefName;
	private FISTdocPart itsLinkedPart;

	protected BaseFISTdocLink()
	{
		itsRefType = null;
		itsRefName = null;
		itsLinkedPart = null;
	}

	protected synchronized void setRefType(String refType)
	{
		itsRefType = refType;
	}

	protected synchronized void setRefName(String refName)
	{
		itsRefName = refName;
	}

	/**
	 * Null is accepted and clears the link, releasing any previous part.
	 */
	protected void setPart(FISTdocPart linkedPart)
	{
		ref(linkedPart);
		FISTdocPart unrefObj;

		synchronized (this)
		{
			unrefObj = itsLinkedPart;
			itsLinkedPart = linkedPart;
		}
		deref(unrefObj);
	}

	public synchronized String getLinkRefType()
	{
		return itsRefType;
	}

	public synchronized String getLinkRefName()
	{
		return itsRefName;
	}

	public synchronized FISTdocPart getLinkedPart()
	{
		return itsLinkedPart;
	}

	protected void localDestroy()
	{
		itsRefType = null;
		itsRefName = null;
		itsLinkedPart = null;
		super.localDestroy();
	}

}
