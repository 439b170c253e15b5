/*
 * Holds one document part's descriptive data: type, name, URL, three message lists (errors,
 * warnings, notifications) and a props object. The set methods store arrays as given. The insert
 * methods put new messages ahead of existing ones. The getters hand back the stored arrays
 * themselves, so callers share them with this part. Props are swapped with ref before and deref
 * after the locked assignment.
 */
package pririVex.doc;

import pririVex.BaseFIST;
import pririVex.FISTpropsObj;

import java.net.URL;

public class BaseFISTdocPart extends BaseFIST implements FISTdocPart
{
	private String itsPartType;
	private String itsPartName;
	private URL itsPartURL;
	private String[] itsPartErrors;
	private String[] itsPartWarnings;
	private String[] itsPartNotifications;
	private FISTpropsObj itsPartProps;

	protected BaseFISTdocPart()
	{
		itsPartType = null;
		itsPartName = null;
		itsPartURL = null;
		itsPartErrors = null;
		itsPartWarnings = null;
		itsPartNotifications = null;
		itsPartProps = null;
	}

	protected synchronized void setType(String partType)
	{
		itsPartType = partType;
	}

	protected synchronized void setName(String partName)
	{
		itsPartName = partName;
	}

	protected synchronized void setURL(URL partURL)
	{
		itsPartURL = partURL;
	}

	/**
	 * Replaces the whole list, and null clears it; contrast with insertErrors, which keeps the old
	 * entries.
	 */
	protected synchronized void setErrors(String[] errors)
	{
		itsPartErrors = errors;
	}

	protected synchronized void setWarnings(String[] warnings)
	{
		itsPartWarnings = warnings;
	}

	protected synchronized void setNotifications(String[] notifications)
	{
		itsPartNotifications = notifications;
	}

	/**
	 * The new props are referenced before the swap; the old ones are released after the lock, and
	 * null is accepted.
	 */
	protected void setProps(FISTpropsObj partProps)
	{
		ref(partProps);
		FISTpropsObj unrefObj;

		synchronized (this)
		{
			unrefObj = itsPartProps;
			itsPartProps = partProps;
		}
		deref(unrefObj);
	}

	/**
	 * New messages go first. For example, existing {"x"} plus {"a","b"} gives {"a","b","x"}. When
	 * nothing is stored yet, the passed array itself is kept, and a null argument changes nothing.
	 */
	public synchronized void insertErrors(String[] newErrors)
	{
		if(newErrors == null)
			return;

		if(itsPartErrors == null)
			itsPartErrors = newErrors;
		else
		{
			String[] oldErrors = itsPartErrors;
			itsPartErrors = new String[oldErrors.length + newErrors.length];
			System.arraycopy(newErrors, 0, itsPartErrors, 0, newErrors.length);
			System.arraycopy(oldErrors, 0, itsPartErrors, newErrors.length, oldErrors.length);
		}
	}

	/**
	 * Same prepend rule as insertErrors: new warnings precede existing ones, and the passed array
	 * is kept as-is when none existed.
	 */
	public synchronized void insertWarnings(String[] newWarnings)
	{
		if(newWarnings == null)
			return;

		if(itsPartWarnings == null)
			itsPartWarnings = newWarnings;
		else
		{
			String[] oldWarnings = itsPartWarnings;
			itsPartWarnings = new String[oldWarnings.length + newWarnings.length];
			System.arraycopy(newWarnings, 0, itsPartWarnings, 0, newWarnings.length);
			System.arraycopy(oldWarnings, 0, itsPartWarnings, newWarnings.length, oldWarnings.length);
		}
	}

	/**
	 * Same prepend rule as insertErrors, applied to notifications.
	 */
	public synchronized void insertNotifications(String[] newNotifications)
	{
		if(newNotifications == null)
			return;

		if(itsPartNotifications == null)
			itsPartNotifications = newNotifications;
		else
		{
			String[] oldNotifications = itsPartNotifications;
			itsPartNotifications = new String[oldNotifications.length + newNotifications.length];
			System.arraycopy(newNotifications, 0, itsPartNotifications, 0, newNotifications.length);
			System.arraycopy(oldNotifications, 0, itsPartNotifications, newNotifications.length, oldNotifications.length);
		}
	}

	public synchronized String getPartType()
	{
		return itsPartType;
	}

	public synchronized String getPartName()
	{
		return itsPartName;
	}

	public synchronized URL getPartURL()
	{
		return itsPartURL;
	}

	/**
	 * Returns the stored array itself, which may be the very array a caller passed in, or null if
	 * none was set.
	 */
	public synchronized String[] getPartErrors()
	{
		return itsPartErrors;
	}

	public synchronized String[] getPartWarnings()
	{
		return itsPartWarnings;
	}

	public synchronized String[] getPartNotifications()
	{
		return itsPartNotifications;
	}

	public synchronized FISTpropsObj getPartProps()
	{
		return itsPartProps;
	}

	protected void localDestroy()
	{
		itsPartType = null;
		itsPartName = null;
		itsPartURL = null;
		itsPartErrors = null;
		itsPartWarnings = null;
		itsPartNotifications = null;
		itsPartProps = null;
		super.localDestroy();
	}

}
