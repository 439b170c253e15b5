import pririVex.FISText;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.HashtableFISTloader;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocGroup;
import pririVex.doc.load.FISTdocLoadConfig;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.doc.load.FISTdocLoadStatus;
import pririVex.ui.awt.AwtFISTuiImageAccessor;

import java.applet.Applet;
import java.awt.LayoutManager;
import java.util.Enumeration;
import java.util.Hashtable;

public class unit4_consist_viewer extends Applet implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable, FISTdocLoadNotify, PrintFISTclientDest, FISTclientStorage, FISTclientResourceManager, FISTclientHelp, FISTqueueFilter, FISText
{

	private boolean itsLoadAlwaysMakePages;

        private Hashtable itsCookies;
	private Hashtable itsParams;

	private DocviewFISTclient itsPartialDocviewClient;
	private int itsPartialDocIndex;
	private FISTdoc itsPartialDocBefore;
	private FISTdoc itsPartialDocAfter;
	private FISTdocGroup itsPartialDocGroup;

	private Hashtable itsContents;

	
	/***************************************************************************
	***
	*** Content, cookie and param storage
	***
	***************************************************************************/

	
			private void makeContent(String contentName, String privateName, String xmlString)
			{
				if (itsContents == null)
					itsContents = new Hashtable();
				else if (itsContents.get(contentName) != null)
					{}
				if (xmlString != null)
				{
					// Each char is cast to a byte, so only its low 8 bits are kept: 'A' (65) stays
					// 65, while a char above 255 such as 0x0141 becomes 0x41. The array holds one
					// byte per char.
					byte[] newData = new byte[xmlString.length()];
					for (int i = 0; i < newData.length; i++)
						newData[i] = (byte) xmlString.charAt(i);
					itsContents.put(contentName, newData);
				}
			}

			/**
			 * Returns null for a null href, before any content is made, or for a name never
			 * stored.
			 */
			private byte[] getContent(String href)
			{
				byte[] theContent = null;
				if (href != null)
				{
					if (itsContents != null)
						theContent = (byte[]) itsContents.get(href);
				}
				return theContent;
			}

			private void addContent(String contentName, String privateName, String xmlString)
			{
				if (contentName != null && xmlString != null)
				{
					if (itsContents != null)
					{
						byte[] oldData = (byte[]) itsContents.get(contentName);
						if (oldData != null)
						{
							// Text is appended only to content already made under this name.
							// Appending to an unknown name is silently ignored. For example, 10
							// stored bytes plus 4 chars give a 14-byte array.
							byte[] newData = new byte[oldData.length + xmlString.length()];
							System.arraycopy(oldData, 0, newData, 0, oldData.length);
							for (int i = 0; i < xmlString.length(); i++)
								newData[oldData.length+i] = (byte) xmlString.charAt(i);
							itsContents.put(contentName, newData);
						}
					}
				}
			}

			private void addCookies(Hashtable cookies, String text)
			{
				HashtableFISTloader.loadTo(text, cookies);
			}

			private void makeCookies(String key, String preFix, String text)
			{
				if (itsCookies == null)
					itsCookies = new Hashtable();
				else if (itsCookies.get(key) != null)
					{}
				if (text != null)
				{
					// A fresh table replaces any cookies stored under the key, rather than merging
					// with them.
					Hashtable cookies = new Hashtable();
					addCookies(cookies, text);
					itsCookies.put(key, cookies);
				}
			}

			private Hashtable getCookies(String key)
			{
				Hashtable theResult = null;
				if (key != null)
				{
					if (itsCookies != null)
					{
						// The "shared" cookie table is the base for every key. The key's own
						// entries override it, and a key with no table of its own gets the shared
						// one directly.
						Hashtable shared = (Hashtable) itsCookies.get("shared");
						Hashtable choice = (Hashtable) itsCookies.get(key);
						if (choice == null || choice == shared)
							theResult = shared;
						else if (shared == null)
							theResult = choice;
						else
						{
							// The shared table is cloned first so that the merge never writes into
							// the stored shared cookies. Because the clone is shallow, values are
							// still shared.
							theResult = (Hashtable) shared.clone();
							for (Enumeration i = choice.keys(); i.hasMoreElements();)
							{
								Object k = i.nextElement();
								Object v = choice.get(k);
								// Null keys or values are skipped.
								if (k != null && v != null)
									theResult.put(k, v);
							}
						}
					}
				}
				return theResult;
			}

			private void addCookies(String key, String preFix, String text)
			{
				// Cookies are added only to a table already made for this key. An unknown key is
				// ignored.
				if (key != null && text != null)
				{
					if (itsCookies != null)
					{
						Hashtable cookies = (Hashtable) itsCookies.get(key);
						if (cookies != null)
						{
							addCookies(cookies, text);
						}
					}
				}
			}
			private void addParams(Hashtable params, String text)
			{
				HashtableFISTloader.loadTo(text, params);
			}

			private void setParams(String key, Hashtable params)
			{
				if (itsParams == null)
					itsParams = new Hashtable();
				else if (itsParams.get(key) != null)
					{}
				if (params != null)
				{
					itsParams.put(key, params);
				}
				else
				{
					// Passing null params drops any table stored under the key.
					itsParams.remove(key);
				}
			}

			private void makeParams(String key, String preFix, String text)
			{
				Hashtable params = null;
				if (text != null)
				{
					params = new Hashtable();
					addParams(params, text);
				}
				setParams(key, params);
			}

			private Hashtable getParams(String key, Hashtable params)
			{
				Hashtable theResult = null;
				if (key != null)
				{
					if (itsParams != null)
					{
						// The table stored under the key is the base here, and the passed params
						// override it. If either side is missing, the other is returned as is,
						// which may be null.
						Hashtable shared = (Hashtable) itsParams.get(key);
						if (shared != null)
						{
							if (params == null)
								theResult = shared;
							else
							{
								// The clone keeps the stored params unchanged by the overrides.
								theResult = (Hashtable) shared.clone();
								for (Enumeration i = params.keys(); i.hasMoreElements();)
								{
									Object k = i.nextElement();
									Object v = params.get(k);
									if (k != null && v != null)
										theResult.put(k, v);
								}
							}
						}
						else
							theResult = params;
					}
					else
						theResult = params;
				}
				else
					theResult = params;
				return theResult;
			}

			private void addParams(String key, String preFix, String text)
			{
				if (key != null && text != null)
				{
					if (itsParams != null)
					{
						// Params are added only to a table already set for this key. An unknown
						// key is ignored.
						Hashtable params = (Hashtable) itsParams.get(key);
						if (params != null)
						{
							addParams(params, text);
						}
					}
				}
			}


	
	/***************************************************************************
	***
	*** Other load helpers
	***
	***************************************************************************/

	/**
	 * Adjust the config to meet the needs of the viewer
	 */
	private FISTdocLoadConfig adjustConfig(FISTdocLoadConfig theConfig)
	{
		// When the flag is off, the config is returned untouched, so the result may still be null.
		if (itsLoadAlwaysMakePages)
		{
			if (theConfig == null)
				theConfig = new FISTdocLoadConfig();
			theConfig.makePages();
		}
		return theConfig;
	}

	/**
	 * Prepare partial document stuff
	 */
	private void setupPartial(FISTdocLoadStatus theStatus, DocviewFISTclient theClient, int thePartialDocIndex, FISTdoc thePartialDocBefore, FISTdoc thePartialDocAfter, FISTdocGroup thePartialDocGroup)
	{
		if (theStatus != null && theClient != null)
		{
			// Partial-document state is recorded, and this object is registered for load
			// notifications, only when the client asks for partial docs. Otherwise the earlier
			// partial fields are kept.
			if (theClient.wantsPartialDocs())
			{
				theStatus.setNotify(this);
				itsPartialDocviewClient = theClient;
				itsPartialDocIndex = thePartialDocIndex;
				itsPartialDocBefore = thePartialDocBefore;
				itsPartialDocAfter = thePartialDocAfter;
				itsPartialDocGroup = thePartialDocGroup;
			}
		}
	}
}
