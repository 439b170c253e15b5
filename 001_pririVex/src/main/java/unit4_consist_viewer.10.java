import pririVex.BaseFISTpropsLoader;
import pririVex.ByteFISTbuffer;
import pririVex.CharFISTbuffer;
import pririVex.CrcFISTbyteProcessor;
import pririVex.FISTcombo;
import pririVex.FISText;
import pririVex.FISTlanguage;
import pririVex.FISTnetUtils;
import pririVex.FISTpropsObj;
import pririVex.FISTqueue;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.FISTutfUtils;
import pririVex.StdFISTprogress;
import pririVex.StringCharFISTreader;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.client.SaveAnnotsFISTclient;
import pririVex.client.SaveNotesFISTclient;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocGroup;
import pririVex.doc.StdFISTdocGroup;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.doc.load.FISTdocLoadStatus;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.imaging.screen.ProgressFISTscreenGroup;
import pririVex.ui.FISTuiProgressPanel;
import pririVex.ui.awt.AwtFISTuiImageAccessor;
import pririVex.ui.awt.AwtFISTuiPanel;
import pririVex.ui.awt.AwtFISTuiUtils;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class unit4_consist_viewer extends Applet implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable, FISTdocLoadNotify, PrintFISTclientDest, FISTclientStorage, FISTclientResourceManager, FISTclientHelp, FISTqueueFilter, FISText
{
    //
    // Docviewer
    //
    private boolean itsDontCacheStreams;
    private boolean itsAutoCacheResources;
    private boolean itsShowLoadProgress;
    private String itsContextHelpURL;
    private String itsContextHelpTarget;
    private FISTlanguage itsHelpLanguage = null;
    private AwtFISTuiPanel itsContent;
    private ProgressFISTscreenGroup itsProgressScreenGroup;
    private Hashtable itsGroups;
    private FISTqueue itsDocQueue;
    private String itsResourceVarURL;
    /**
     * Saves character content for the null client only, uploading to the save_url parameter;
     * returns whether the save succeeded and appends displayable response lines to resultSb.
     */
    public boolean store(FISTclient fistClient, CharFISTbuffer buf, String uid, URL url, StringBuffer resultSb)
    {
	if (fistClient == null)
	{
	    String str = getParameter("save_url");
	    if (str != null)
	    {
		URL saveURL = makeURL(str);
		if (saveURL != null)
		{
		    Hashtable cookies = getCookies("save");
		    String argName = getParameter("save_filename");
		    Hashtable paramTab = null;
		    boolean docParams = getBoolParamF("save_include_doc_extparams");
		    if (docParams)
		    {
			if ((uid != null) || (url != null))
			{
			    paramTab = getExtParams(uid, url);
			}
		    }
		    paramTab = getParams("save", paramTab);
		    Vector resultStrings = new Vector();
		    boolean success, fireCommands, fireMessages;
		    fireCommands = false;
		    fireMessages = false;
		    String resultType = getParameter("save_response");
		    if (resultType != null)
		    {
			if (resultType.equalsIgnoreCase("command"))
			{
			    fireCommands = true;
			}
			else
			{
			    if (resultType.equalsIgnoreCase("message"))
			    {
				fireMessages = true;
			    }
			}
		    }
		    ByteFISTbuffer encodedBuf = new ByteFISTbuffer();
		    // The character buffer is sent as UTF-8 bytes, so a non-ASCII character takes two to
		    // four bytes in the upload.
		    FISTutfUtils.encodeUTF8(buf.newCharReader(), encodedBuf);
		    // Upload runs even when the text is empty; success reflects only the transport result
		    // and, in command mode, any "[failure]" line.
		    success = FISTnetUtils.uploadFile(saveURL, cookies, argName, encodedBuf, paramTab, resultStrings);
		    {
			boolean first;
			FISTqueue queue;
			queue = null;
			if (success)
			{
			    if (fireCommands)
			    {
				// The queue is read under the lock once and reused, so response lines are queued
				// against one consistent queue even if it is replaced meanwhile.
				synchronized (this)
				{
				    queue = itsDocQueue;
				}
			    }
			}
			// In command mode a response line may mark failure, carry a message or be queued as a command
			first = true;
			for (int i = 0; i < resultStrings.size(); i++)
			{
			    String resultStr = (String) resultStrings.elementAt(i);
			    if (resultStr != null)
			    {
				String sbStr = null;
				if (!success)
				{
				    sbStr = resultStr;
				}
				else
				{
				    if (fireCommands)
				    {
					// Prefix tests ignore case; "[failure]" is 9 characters, so "[FAILURE] disk
					// full" also clears success, and later lines then go to the result text
					// verbatim.
					if (resultStr.regionMatches(true, 0, "[failure]", 0, 9))
					{
					    success = false;
					}
					else
					{
					    if (resultStr.regionMatches(true, 0, "[message]", 0, 9))
					    {
						// Substring 9 skips "[message]"; for "[message][Saved]" the text passed on
						// is "[Saved]" before deBracket.
						String callSbStr = resultStr.substring(9);
						sbStr = deBracket(callSbStr);
					    }
					    else
					    {
						if (resultStr.regionMatches(true, 0, "[msg]", 0, 5))
						{
						    // Substring 5 skips "[msg]", the short form of the message prefix.
						    String callSbStr = resultStr.substring(5);
						    sbStr = deBracket(callSbStr);
						}
						else
						{
						    // Lines with no known prefix become commands, but only when the upload
						    // succeeded and a queue existed.
						    if (queue != null)
						    {
							boolean hi = false;
							QueueCmd(resultStr, queue, hi);
						    }
						}
					    }
					}
				    }
				    else
				    {
					if (fireMessages)
					{
					    sbStr = resultStr;
					}
				    }
				}
				if (sbStr != null)
				{
				    if (resultSb != null)
				    {
					// Lines are joined with newlines only between entries, so a single message
					// gets no trailing newline; the flag changes even when resultSb is null.
					if (!first)
					{
					    resultSb.append('\n');
					}
					resultSb.append(sbStr);
				    }
				    first = false;
				}
			    }
			}
			// The vector is cleared before returning so no response lines outlive the call.
			resultStrings.removeAllElements();
			return success;
		    }
		}
	    }
	}
	// Reached when a client is given, or when save_url is missing or does not form a URL.
	return false;
    }
    /**
     * Saves annotation bytes for the null client or an annotation-save client; with no
     * saveannots_url it falls back to putting the bytes straight to workDirURL.
     */
    public boolean store(FISTclient fistClient, ByteFISTbuffer buf, URL workDirURL, String uid, URL url, StringBuffer resultSb)
    {
	if ((fistClient == null) || (fistClient instanceof SaveAnnotsFISTclient))
	{
	    // The cast succeeds for null too, so the null client reaches this path.
	    SaveAnnotsFISTclient sac = (SaveAnnotsFISTclient) fistClient;
	    String pfx = "saveannots_";
	    String str = getParameter(pfx + "url");
	    Vector resultStrings = new Vector();
	    boolean success = false;
	    boolean fireCommands = false;
	    boolean fireMessages = false;
	    // Cookies are read before the URL check because the direct put fallback also uses them.
	    Hashtable cookies = getCookies("saveannots");
	    if (str != null)
	    {
		URL saveURL = makeURL(str);
		if (saveURL != null)
		{
		    String fileName = null;
		    Hashtable paramTab = null;
		    if (workDirURL != null)
		    {
			String nameStr = getParameter(pfx + "ref_url_name");
			if (nameStr != null)
			{
			    if (paramTab == null)
			    {
				paramTab = new Hashtable();
			    }
			    paramTab.put(nameStr, workDirURL);
			}
			// The working file name becomes the upload file name, independent of whether a
			// ref_url_name parameter exists.
			fileName = workDirURL.getFile();
		    }
		    if (uid != null)
		    {
			String nameStr = getParameter(pfx + "doc_uid_name");
			if (nameStr != null)
			{
			    if (paramTab == null)
			    {
				paramTab = new Hashtable();
			    }
			    paramTab.put(nameStr, uid);
			}
		    }
		    if (url != null)
		    {
			String nameStr = getParameter(pfx + "doc_url_name");
			if (nameStr != null)
			{
			    if (paramTab == null)
			    {
				paramTab = new Hashtable();
			    }
			    paramTab.put(nameStr, url);
			}
		    }
		    if (buf != null)
		    {
			String nameStr = getParameter(pfx + "crc_name");
			if (nameStr != null)
			{
			    CrcFISTbyteProcessor proc = new CrcFISTbyteProcessor();
			    buf.process(proc);
			    if (paramTab == null)
			    {
				paramTab = new Hashtable();
			    }
			    // The checksum is sent as decimal text, computed over the whole buffer before any
			    // upload.
			    paramTab.put(nameStr, "" + proc.getCrc());
			}
		    }
		    boolean docParams = getBoolParamF(pfx + "include_doc_extparams");
		    if (docParams)
		    {
			if ((uid != null) || (url != null))
			{
			    Hashtable docTab = getExtParams(uid, url);
			    if (docTab != null)
			    {
				if (paramTab == null)
				{
				    paramTab = new Hashtable();
				}
				for (Enumeration e = docTab.keys(); e.hasMoreElements();)
				{
				    String key = (String) e.nextElement();
				    String value = (String) docTab.get(key);
				    // Document parameters overwrite same-named entries put earlier, such as the
				    // uid or crc fields.
				    paramTab.put(key, value);
				}
			    }
			}
		    }
		    // With a simple field name the content goes as a plain form field instead of a file upload
		    boolean usePostForm = false;
		    String nameStr = getParameter(pfx + "simple_name");
		    if (nameStr != null)
		    {
			if (paramTab == null)
			{
			    paramTab = new Hashtable();
			}
			String putStr = "";
			if (buf != null)
			{
			    byte[] barr = buf.makeSingleArray();
			    if (barr != null)
				putStr = new String(barr, 0);
			}
			paramTab.put(nameStr, putStr);
			usePostForm = true;
		    }
		    // The configured saveannots parameters are merged last, after the per-document fields.
		    paramTab = getParams("saveannots", paramTab);
		    String resultType = getParameter(pfx + "response");
		    if (resultType != null)
		    {
			if (resultType.equalsIgnoreCase("command"))
			{
			    fireCommands = true;
			}
			else
			{
			    if (resultType.equalsIgnoreCase("message"))
			    {
				fireMessages = true;
			    }
			}
		    }
		    if (usePostForm)
		    {
			success = FISTnetUtils.post(saveURL, cookies, null, paramTab, resultStrings);
		    }
		    else
		    {
			success = FISTnetUtils.uploadFile(saveURL, cookies, fileName, buf, paramTab, resultStrings);
		    }
		}
	    }
	    else
	    {
		// With neither a save URL nor a working directory, success stays false and no response
		// lines exist.
		if (workDirURL != null)
		{
		    // In the direct put fallback every response line is shown, since no response mode is
		    // read there.
		    fireMessages = true;
		    success = FISTnetUtils.putFile(workDirURL, cookies, buf, resultStrings);
		}
	    }
	    {
		boolean first;
		FISTqueue queue;
		queue = null;
		if (success)
		{
		    if (fireCommands)
		    {
			synchronized (this)
			{
			    queue = itsDocQueue;
			}
		    }
		}
		// In command mode a response line may mark failure, carry a message or be queued as a command
		first = true;
		for (int i = 0; i < resultStrings.size(); i++)
		{
		    String resultStr = (String) resultStrings.elementAt(i);
		    if (resultStr != null)
		    {
			String sbStr = null;
			if (!success)
			{
			    sbStr = resultStr;
			}
			else
			{
			    if (fireCommands)
			    {
				if (resultStr.regionMatches(true, 0, "[failure]", 0, 9))
				{
				    success = false;
				}
				else
				{
				    if (resultStr.regionMatches(true, 0, "[message]", 0, 9))
				    {
					String callSbStr = resultStr.substring(9);
					sbStr = deBracket(callSbStr);
				    }
				    else
				    {
					if (resultStr.regionMatches(true, 0, "[msg]", 0, 5))
					{
					    String callSbStr = resultStr.substring(5);
					    sbStr = deBracket(callSbStr);
					}
					else
					{
					    if (queue != null)
					    {
						boolean hi = false;
						QueueCmd(resultStr, queue, hi);
					    }
					}
				    }
				}
			    }
			    else
			    {
				if (fireMessages)
				{
				    sbStr = resultStr;
				}
			    }
			}
			if (sbStr != null)
			{
			    if (resultSb != null)
			    {
				if (!first)
				{
				    resultSb.append('\n');
				}
				resultSb.append(sbStr);
			    }
			    first = false;
			}
		    }
		}
		resultStrings.removeAllElements();
		return success;
	    }
	}
	return false;
    }
    /**
     * Saves note text for the null client or a note-save client, encoding it to UTF-8 first; a
     * null text leaves the sent buffer null.
     */
    public boolean store(FISTclient fistClient, String buf, URL workDirURL, String uid, URL url, StringBuffer resultSb)
    {
	if ((fistClient == null) || (fistClient instanceof SaveNotesFISTclient))
	{
	    SaveNotesFISTclient snc = (SaveNotesFISTclient) fistClient;
	    ByteFISTbuffer sent = null;
	    if (buf != null)
	    {
		sent = new ByteFISTbuffer();
		StringCharFISTreader reader = new StringCharFISTreader(buf);
		FISTutfUtils.encodeUTF8(reader, sent);
	    }
	    String pfx = "savenotes_";
	    String str = getParameter(pfx + "url");
	    Vector resultStrings = new Vector();
	    boolean success = false;
	    boolean fireCommands = false;
	    boolean fireMessages = false;
	    Hashtable cookies = getCookies("savenotes");
	    if (str != null)
	    {
		URL saveURL = makeURL(str);
		if (saveURL != null)
		{
		    String fileName = null;
		    Hashtable paramTab = null;
		    if (workDirURL != null)
		    {
			String nameStr = getParameter(pfx + "ref_url_name");
			if (nameStr != null)
			{
			    if (paramTab == null)
			    {
				paramTab = new Hashtable();
			    }
			    paramTab.put(nameStr, workDirURL);
			}
			fileName = workDirURL.getFile();
		    }
		    if (uid != null)
		    {
			String nameStr = getParameter(pfx + "doc_uid_name");
			if (nameStr != null)
			{
			    if (paramTab == null)
			    {
				paramTab = new Hashtable();
			    }
			    paramTab.put(nameStr, uid);
			}
		    }
		    if (url != null)
		    {
			String nameStr = getParameter(pfx + "doc_url_name");
			if (nameStr != null)
			{
			    if (paramTab == null)
			    {
				paramTab = new Hashtable();
			    }
			    paramTab.put(nameStr, url);
			}
		    }
		    if (sent != null)
		    {
			String nameStr = getParameter(pfx + "crc_name");
			if (nameStr != null)
			{
			    CrcFISTbyteProcessor proc = new CrcFISTbyteProcessor();
			    sent.process(proc);
			    if (paramTab == null)
			    {
				paramTab = new Hashtable();
			    }
			    paramTab.put(nameStr, "" + proc.getCrc());
			}
		    }
		    boolean docParams = getBoolParamF(pfx + "include_doc_extparams");
		    if (docParams)
		    {
			if ((uid != null) || (url != null))
			{
			    Hashtable docTab = getExtParams(uid, url);
			    if (docTab != null)
			    {
				if (paramTab == null)
				{
				    paramTab = new Hashtable();
				}
				for (Enumeration e = docTab.keys(); e.hasMoreElements();)
				{
				    String key = (String) e.nextElement();
				    String value = (String) docTab.get(key);
				    paramTab.put(key, value);
				}
			    }
			}
		    }
		    paramTab = getParams("savenotes", paramTab);
		    String resultType = getParameter(pfx + "response");
		    if (resultType != null)
		    {
			if (resultType.equalsIgnoreCase("command"))
			{
			    fireCommands = true;
			}
			else
			{
			    if (resultType.equalsIgnoreCase("message"))
			    {
				fireMessages = true;
			    }
			}
		    }
		    // Unlike annotations, notes always go as a file upload; there is no simple form-field
		    // mode.
		    success = FISTnetUtils.uploadFile(saveURL, cookies, fileName, sent, paramTab, resultStrings);
		}
	    }
	    else
	    {
		if (workDirURL != null)
		{
		    fireMessages = true;
		    success = FISTnetUtils.putFile(workDirURL, cookies, sent, resultStrings);
		}
	    }
	    {
		boolean first;
		FISTqueue queue;
		queue = null;
		if (success)
		{
		    if (fireCommands)
		    {
			synchronized (this)
			{
			    queue = itsDocQueue;
			}
		    }
		}
		// In command mode a response line may mark failure, carry a message or be queued as a command
		first = true;
		for (int i = 0; i < resultStrings.size(); i++)
		{
		    String resultStr = (String) resultStrings.elementAt(i);
		    if (resultStr != null)
		    {
			String sbStr = null;
			if (!success)
			{
			    sbStr = resultStr;
			}
			else
			{
			    if (fireCommands)
			    {
				if (resultStr.regionMatches(true, 0, "[failure]", 0, 9))
				{
				    success = false;
				}
				else
				{
				    if (resultStr.regionMatches(true, 0, "[message]", 0, 9))
				    {
					String callSbStr = resultStr.substring(9);
					sbStr = deBracket(callSbStr);
				    }
				    else
				    {
					if (resultStr.regionMatches(true, 0, "[msg]", 0, 5))
					{
					    String callSbStr = resultStr.substring(5);
					    sbStr = deBracket(callSbStr);
					}
					else
					{
					    if (queue != null)
					    {
						boolean hi = false;
						QueueCmd(resultStr, queue, hi);
					    }
					}
				    }
				}
			    }
			    else
			    {
				if (fireMessages)
				{
				    sbStr = resultStr;
				}
			    }
			}
			if (sbStr != null)
			{
			    if (resultSb != null)
			    {
				if (!first)
				{
				    resultSb.append('\n');
				}
				resultSb.append(sbStr);
			    }
			    first = false;
			}
		    }
		}
		resultStrings.removeAllElements();
		return success;
	    }
	}
	return false;
    }
    /**
     * Queues a resource fetch; returns true once the request is accepted even when the built URL
     * is malformed and nothing is queued.
     */
    public boolean requestResource(FISTclient fistClient, String resourceName, boolean persistent)
    {
	FISTqueue queue;
	synchronized (this)
	{
	    queue = itsDocQueue;
	}
	String resourceVarURL = itsResourceVarURL;
	boolean ok = (queue != null) && (resourceVarURL != null) && (resourceName != null);
	if (ok)
	{
	    // Substitute the resource name for the $RES$ placeholder
	    int varPos = resourceVarURL.indexOf("$RES$");
	    if (varPos >= 0)
	    {
		StringBuffer resourceNameStrBuf = new StringBuffer(resourceVarURL.substring(0, varPos));
		resourceNameStrBuf.append(resourceName);
		resourceNameStrBuf.append(resourceVarURL.substring(varPos + "$RES$".length()));
		resourceVarURL = resourceNameStrBuf.toString();
	    }
	    URL reqURL = makeURL(resourceVarURL);
	    if (reqURL != null)
	    {
		// Persistent requests are tagged 2 and others 0 in the queued combo.
		FISTcombo combo = new FISTcombo(resourceName, new Integer(persistent ? 2 : 0));
		queue.add(reqURL, combo);
	    }
	    return true;
	}
	return false;
    }
    /**
     * Queues the document with tag 10 and returns its name; anything not a document, or no queue,
     * yields null.
     */
    public String releaseResourceRef(FISTclient fistClient, Object obj)
    {
	FISTqueue queue;
	synchronized (this)
	{
	    queue = itsDocQueue;
	}
	FISTdoc doc = null;
	if (obj instanceof FISTdoc)
	{
	    doc = (FISTdoc) obj;
	}
	boolean ok = (queue != null) && (doc != null);
	if (ok)
	{
	    queue.add(doc, new Integer(10));
	    return doc.getDocName();
	}
	return null;
    }
    public void setHelpLanguage(FISTlanguage lang)
    {
	itsHelpLanguage = lang;
    }
    /**
     * Builds contextHelpURL + optional "<iconBase>/" + "docview_applet/top_<tool>.htm";
     * contextHelpURL must end with a separator. A malformed result is dropped silently.
     */
    public void showToolHelp(String tool)
    {
	String contextHelpURL = itsContextHelpURL;
	if (contextHelpURL != null)
	{
	    String contextHelpURLTail = "";
	    String langName = null;
	    if (itsHelpLanguage != null)
		langName = itsHelpLanguage.getIconBase();
	    if (langName != null)
		contextHelpURLTail += langName + "/";
	    contextHelpURLTail += "docview_applet/";
	    StringBuffer buf = new StringBuffer(contextHelpURL);
	    buf.append(contextHelpURLTail);
	    buf.append("top_");
	    buf.append(tool);
	    buf.append(".htm");
	    String target = itsContextHelpTarget;
	    if (target == null)
		target = "unit4_consist_viewer_help";
	    try
	    {
		URL url = new URL(buf.toString());
		AppletContext appletContext = getAppletContext();
		appletContext.showDocument(url, target);
	    }
	    catch (MalformedURLException e)
	    {
	    }
	}
    }
    /**
     * Accepts URL descriptors with no subject or a viewer subject, and String descriptors only
     * with a viewer subject; everything else is rejected.
     */
    public boolean filter(FISTqueue queue, Object desc, Object subj)
    {
	if (desc instanceof URL)
	{
	    if ((subj == null) || (subj instanceof unit4_consist_viewerL))
	    {
		return true;
	    }
	}
	else
	{
	    if (desc instanceof String)
	    {
		if ((subj instanceof unit4_consist_viewerL))
		{
		    return true;
		}
	    }
	}
	return false;
    }
    public void addLayoutComponent(String name, Component comp)
    {
    }
    public void removeLayoutComponent(Component comp)
    {
    }
    /**
     * Only this applet is laid out; other containers fall back to their own sizes.
     */
    private Component getLayoutContent(Container cont)
    {
	if (cont == this)
	{
	    return itsContent;
	}
	return null;
    }
    public Dimension preferredLayoutSize(Container cont)
    {
	synchronized (AwtFISTuiUtils.getTreeLock(cont))
	{
	    Component comp = getLayoutContent(cont);
	    if (comp != null)
		return comp.preferredSize();
	    return cont.preferredSize();
	}
    }
    public Dimension minimumLayoutSize(Container cont)
    {
	synchronized (AwtFISTuiUtils.getTreeLock(cont))
	{
	    Component comp = getLayoutContent(cont);
	    if (comp != null)
		return comp.minimumSize();
	    return cont.minimumSize();
	}
    }
    public void layoutContainer(Container cont)
    {
	synchronized (AwtFISTuiUtils.getTreeLock(cont))
	{
	    Dimension size = cont.size();
	    if (size != null)
	    {
		Component comp = getLayoutContent(cont);
		if (comp != null)
		{
		    // The content fills the whole applet from the origin.
		    comp.reshape(0, 0, size.width, size.height);
		}
	    }
	}
    }
    /**
     * Every load shares the stream-caching flag and doc_load cookies; the resource cache applies
     * only when both resource loading and auto-caching are on.
     */
    private FISTdocLoadStatus newDocLoadStatus(DocviewFISTclient fistClient, boolean forResources, boolean forSimpleUI)
    {
	FISTdocLoadStatus loadStatus = new FISTdocLoadStatus();
	loadStatus.setDontCacheStreams(itsDontCacheStreams);
	if ((forResources) && (itsAutoCacheResources))
	{
	    loadStatus.setCache("resources");
	}
	Hashtable loadCookieTab = getCookies("doc_load");
	if (loadCookieTab != null)
	{
	    loadStatus.addCookies(loadCookieTab);
	}
	if (forSimpleUI)
	{
	    loadStatus.useSingleBuffer();
	}
	if (itsShowLoadProgress)
	{
	    if (itsProgressScreenGroup != null)
	    {
		// Progress is a "Page" counter with a percentage sub-progress out of 100; the applet's
		// screen group takes precedence over the client's panel.
		StdFISTprogress tmp = new StdFISTprogress("%", false, 100);
		StdFISTprogress progress = new StdFISTprogress("Page", true);
		progress.addSub(tmp);
		loadStatus.setProgress(progress);
		itsProgressScreenGroup.setProgress(progress);
	    }
	    else if (fistClient != null)
	    {
		FISTuiProgressPanel uipp = fistClient.getUiProgressPanel();
		if (uipp != null)
		{
		    StdFISTprogress tmp = new StdFISTprogress("%", false, 100);
		    StdFISTprogress progress = new StdFISTprogress("Page", true);
		    progress.addSub(tmp);
		    loadStatus.setProgress(progress);
		    uipp.setProgress(progress);
		}
	    }
	}
	return loadStatus;
    }
    /**
     * A uid takes precedence over a URL; with neither, or a null client, the result is null.
     */
    private FISTdoc getDoc(DocviewFISTclient fistClient, unit4_consist_viewerD details)
    {
	FISTdoc doc = null;
	if ((fistClient != null) && (details != null))
	{
	    String uid = details.getUid();
	    if (uid != null)
	    {
		doc = fistClient.getDoc(uid);
	    }
	    else
	    {
		URL url = details.getUrl();
		if (url != null)
		{
		    doc = fistClient.getDoc(url);
		}
	    }
	}
	return doc;
    }
    /**
     * Matching follows the same uid-first rule as getDoc, so a details object with a uid never
     * matches by URL.
     */
    private boolean match(unit4_consist_viewerD details, FISTdocSpec spec)
    {
	if ((details != null) && (spec != null))
	{
	    String uid = details.getUid();
	    if (uid != null)
	    {
		return uid.equals(spec.getUID());
	    }
	    else
	    {
		URL url = details.getUrl();
		if (url != null)
		{
		    return url.equals(spec.getURL());
		}
	    }
	}
	return false;
    }
    /**
     * Reuses a standard group of that name; a non-standard group under the name loses one
     * reference and is replaced by a new group holding one reference.
     */
    private FISTdocGroup makeGroup(String groupName, String groupProps)
    {
	StdFISTdocGroup group = null;
	if (itsGroups == null)
	{
	    itsGroups = new Hashtable();
	    group = null;
	}
	else
	{
	    FISTdocGroup dg = (FISTdocGroup) itsGroups.get(groupName);
	    if (dg != null)
	    {
		if (dg instanceof StdFISTdocGroup)
		{
		    group = (StdFISTdocGroup) dg;
		}
		else
		{
		    dg.decRef(1);
		}
	    }
	}
	if (group == null)
	{
	    group = new StdFISTdocGroup();
	    group.incRef();
	    group.setGroupName(groupName);
	}
	if (groupProps != null)
	{
	    if (group instanceof FISTpropsObj)
	    {
		// Properties are loaded onto reused groups too, adding to their existing settings.
		BaseFISTpropsLoader.loadTo(groupProps, group);
	    }
	}
	itsGroups.put(groupName, group);
	return group;
    }
    private FISTdocGroup getGroup(String groupName, boolean create)
    {
	FISTdocGroup group = null;
	if (groupName != null)
	{
	    if (itsGroups != null)
	    {
		group = (FISTdocGroup) itsGroups.get(groupName);
	    }
	    // A missing group is created only on request; a null name never creates one.
	    if ((group == null) && (create))
	    {
		group = makeGroup(groupName, null);
	    }
	}
	return group;
    }
}
