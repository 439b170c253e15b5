import pririVex.CharFISTbuffer;
import pririVex.FISText;
import pririVex.FISTqueue;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.beans.FISTbeanUtils;
import pririVex.beans.awt.ComponentLayoutAwtFISTbean;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.DisplayFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.client.SaveAnnotsFISTclient;
import pririVex.client.SaveNotesFISTclient;
import pririVex.client.tools.ZoomBackFISTclientTool;
import pririVex.doc.FISTdoc;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.doc.spec.FISTdocPartSpec;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocSpecSaver;
import pririVex.doc.spec.FISTdocViewPageSpec;
import pririVex.ui.awt.AwtFISTuiImageAccessor;

import java.applet.Applet;
import java.awt.LayoutManager;
import java.net.URL;
import java.util.Hashtable;

/**
 * Applet that answers string queries and takes string commands from the hosting page. Every query
 * returns a String, and "" means no answer was available.
 */
public class unit4_consist_viewer 
extends Applet
implements AwtFISTuiImageAccessor,
		   LayoutManager,
		   FISTqueueRunnable,
		   FISTdocLoadNotify,
		   PrintFISTclientDest,
		   FISTclientStorage,
		   FISTclientResourceManager,
		   FISTclientHelp,
		   FISTqueueFilter,
		   FISText
		   {
	private DocviewFISTclient	itsDocviewClient;
	private ZoomBackFISTclientTool	itsZoomBack = null;
	private String			itsLastCpLoc;
	private int			itsLastCpState = -1;
	private ComponentLayoutAwtFISTbean	itsAnnotLayout;
	private FISTqueue		itsDocQueue;
	private boolean			itsDebugging = false;
	private URL			itsLoadingURL;
	private int			itsLastNumFilesSaved = -1;
		
    /**
     * Null or empty commands are dropped. The queue is created lazily on the first command, under
     * the applet's lock, so two callers cannot each create one.
     */
    public void ExtCmd(String cmd)
    {
    	if (cmd != null && cmd.length() > 0)
    		{
    		FISTqueue qq;
    		
    		synchronized (this)
    			{
    			if (itsDocQueue == null)
    				{
    				itsDocQueue = new FISTqueue();
    				}
    				
    			qq = itsDocQueue;
    			}
    			
   			// The command is queued outside the lock, so a slow enqueue does not block queries
   			// that also take this lock.
   			QueueCmd(cmd,qq,false);
   			}
    }
    
    /**
     * Returns "yes" when the document state shares any bit with the state mask built from sp, and
     * "no" when it shares none or there is no docview client. It returns "error" only when the
     * client reports -1. With a document given, that document's state is used; otherwise curdoc
     * chooses between the current document and all documents. For example, state 6 with mask 2
     * gives "yes", and with mask 1 it gives "no".
     */
    private String retSpecChanged(String sp, FISTdoc doc, boolean curdoc)
    {
    String res = "no";
    int sps = specStates(sp);
    if (itsDocviewClient != null) 
    	{
    	int cs = -1;
    	if (doc != null)
    		{
      		cs = itsDocviewClient.getDocState(doc);
    		}
    		else
    		{
    		if (curdoc)
    			{
    			cs = itsDocviewClient.getCurrentDocState();
    			}
    			else
    			{
    			cs = itsDocviewClient.getAllDocsState();
    			}
    		}
    		
     	// A state of -1 is the client's failure value and must be checked before masking, because
     	// -1 has every bit set and would otherwise always read as "yes".
     	if (cs == -1)
    		{
    		res = "error";
    		}
    		else
    		{
    		if ((cs & sps) != 0)
    			{
    			res = "yes";
    			}
    		}
    
     	}
    return(res);
    }
    
    /**
     * Dispatches on a bracketed tag at the start of qq. The first tag that matches wins, so a tag
     * that is a prefix of another must be tested after the longer one. A null, empty or unknown
     * query returns "".
     */
    public String ExtQuery(String qq)
    {
    String res = null;
    
    if (qq != null && qq.length() > 0)
	    {
	    // Each tag is matched case-insensitively against the start of the query only, so anything
	    // after the closing bracket is passed on as an argument. The match length must equal the
	    // tag length (here 20 for "[getviewerdebugging]"), or a shorter tag would also accept
	    // longer ones.
	    if (qq.regionMatches(true,0,"[getviewerdebugging]",0,20))
	    	{
	    	res = itsDebugging ? "on" : "off";
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcontrolpanellocation]",0,25))
	    	{
	    	// The last value set takes precedence over the page parameter, whose default is
	    	// "left".
	    	String sv = itsLastCpLoc != null ? itsLastCpLoc : getParam("cp_location","left");
	    	res = sv.toLowerCase();
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcontrolpanelcollapsed]",0,26))
	    	{
	    	// An itsLastCpState below zero means nothing has been set yet, so the page parameter
	    	// is used instead.
	    	boolean c = itsLastCpState >= 0 ? (itsLastCpState == 1) : getBoolParamF("cp_collapsed");
	    	res = c ? "yes" : "no";
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getannottoolshidden]",0,21))
	    	{
	    	// The tools count as hidden when the layout exists but is off. The page parameter is
	    	// consulted only before the layout exists.
	    	boolean h = itsAnnotLayout != null ? (!itsAnnotLayout.getOn()) : getBoolParamF("annottools_hidden");
	    	res = h ? "yes" : "no";
	    	}
	    else
	    if (qq.regionMatches(true,0,"[containsdoc]",0,13))
	    	{
	    	res = "no";
	    	// The argument starts right after the 13-character tag; deBracket strips its brackets
	    	// and may return null, in which case the answer stays "no".
	    	String uu = deBracket(qq.substring(13));
	    	if (uu != null && itsDocviewClient != null)
	    		{
	    		URL url = makeURL(uu);
	    		FISTdoc docp = itsDocviewClient.getDoc(url);
	    		if (docp != null) 
	    			{
	    			res = "yes";
	    			}
	    		}
	    	
	    	}
	    else
	    if (qq.regionMatches(true,0,"[loadingdoc]",0,12))
	    	{
	    	res = "no";
	    	String uu = deBracket(qq.substring(12));
	    	FISTqueue qq2;
	    	
	    	// The queue field is read under the applet's lock, because ExtCmd may create it
	    	// concurrently. The local copy is then used so a later change of the field cannot
	    	// affect this query.
	    	synchronized (this) {
	    		qq2 = itsDocQueue;
	    	}
	    	if (uu != null && qq2 != null) 
	    		{
	    		// itsLoadingURL is compared under the queue's own lock, so the comparison sees the
	    		// value set by whoever holds that lock while loading.
	    		synchronized (qq2)
	    			{
	    			URL url = makeURL(uu);
	    			if (itsLoadingURL != null && itsLoadingURL.equals(url))
	    				{
	    				res = "yes";
	    				}
	    			}
	    		}
	    	
	    	}
	    else
	    if (qq.regionMatches(true,0,"[queueddoc]",0,11))
	    	{
	    	res = "no";
	    	String uu = deBracket(qq.substring(11));
	    	FISTqueue qq2;
	    	
	    	synchronized (this) {
	    		qq2 = itsDocQueue;
	    	}
	    	if (uu != null && qq2 != null) 
	    		{
	    		URL url = makeURL(uu);
	    	 	// Queries whether the URL is still waiting in the queue, which differs from
	    	 	// [loadingdoc] because that one checks the document now being loaded.
	    	 	if (qq2.containsF(url,this))
	    	 		{
	    	 		res = "yes";
	    	 		}
	    		}
	    	
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getalldocspecs]",0,16))
	    	{
	    	if (itsDocviewClient != null)
	    		{
	    		FISTdocSpec[] scs = itsDocviewClient.getAllDocSpecs();
	    		if (scs != null) 
	    			{
	    			CharFISTbuffer cb = FISTdocSpecSaver.saveDocSpecs(scs);
	    			if (cb != null) 
	    				{
	    				res = cb.makeString();
	    				cb.destroy();
	    				}
	    			}
	    		
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getalldocspecschanged]",0,23))
	    	{
	    	// A null document with curdoc false selects the combined state of all documents.
	    	res = retSpecChanged(deBracket(qq.substring(23)),null,false);
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getalldocnames]",0,16))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdoc[] docs = itsDocviewClient.getAllDocs();
	    		if (docs != null)
	    			{
	    			for (int i=0; i< docs.length; i++)
	    				{
	    				if (docs[i] != null)
	    					{
			    			// Names are joined with newlines and documents that are null are
			    			// skipped. If there are no documents, res stays null and becomes "".
			    			res = (res == null ? "" : (res + "\n")) + docs[i].getDocName();
	    					}
	    				}
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getalldocurls]",0,15))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdoc[] docs = itsDocviewClient.getAllDocs();
	    		if (docs != null)
	    			{
	    			for (int i=0; i< docs.length; i++)
	    				{
	    				if (docs[i] != null)
	    					{
	    					URL url = docs[i].getDocURL();
	    					if (url != null)
	    						{
	    						res = (res == null ? "" : (res + "\n")) + url.toExternalForm();
	    						}
	    					}
	    				}
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocspec]",0,15))
	    	{
	    	if (itsDocviewClient != null)
	    		{
	    		FISTdocSpec sc = itsDocviewClient.getCurrentDocSpec();
	    		if (sc != null) 
	    			{
	    			CharFISTbuffer cb = FISTdocSpecSaver.saveDocSpec(sc);
	    			if (cb != null) 
	    				{
	    				res = cb.makeString();
	    				cb.destroy();
	    				}
	    			}
	    		
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocspecchanged]",0,22))
	    	{
	    	res = retSpecChanged(deBracket(qq.substring(22)),null,true);
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocname]",0,15))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdoc doc = itsDocviewClient.getCurrentDoc();
	    		if (doc != null)
	    			{

	    			res = doc.getDocName();

	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocurl]",0,14))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdoc doc = itsDocviewClient.getCurrentDoc();
	    		if (doc != null)
	    			{
	    			URL url = doc.getDocURL();
	    			if (url != null)
	    				{
	    				res = url.toExternalForm();
	    				}
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocnumparts]",0,19))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdoc doc = itsDocviewClient.getCurrentDoc();
	    		if (doc != null)
	    			{
	    			int np = doc.getNumDocParts();
	    			res = "" + np;
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocpartindex]",0,20))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdocPartSpec dps = itsDocviewClient.getCurrentDocPartSpec();
	    		if (dps != null)
	    			{
	    			int i = dps.getIndex();
	    			res = "" + i;
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocpartaggindex]",0,23))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdocPartSpec dps = itsDocviewClient.getCurrentDocPartSpec();
	    		if (dps != null)
	    			{
	    			int i = dps.getIndex();
	    			// The aggregate index adds the part counts of the documents before this one,
	    			// so parts are numbered across all loaded documents as one sequence. For
	    			// example, index 2 with 5 prior parts gives 7.
	    			i += itsDocviewClient.getPriorDocsNumParts();
	    			res = "" + i;
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocnumpages]",0,19))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdoc doc = itsDocviewClient.getCurrentDoc();
	    		if (doc != null)
	    			{
	    			int np = 0;
	    			// The page count is the sum of the pages in every view of the current
	    			// document.
	    			for (int i=0; i<doc.getNumDocViews(); i++)
	    				{
	    				np += doc.getDocView(i).getNumViewPages();
	    				}
	    			res = "" + np;
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocpageindex]",0,20))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdocViewPageSpec dvps = itsDocviewClient.getCurrentDocViewPageSpec();
	    		if (dvps != null)
	    			{
	    			int i = dvps.getIndex();
	    			res = "" + i;
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcurdocpageaggindex]",0,23))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		FISTdocViewPageSpec dvps = itsDocviewClient.getCurrentDocViewPageSpec();
	    		if (dvps != null)
	    			{
	    			int i = dvps.getIndex();
	    			// Works like the part aggregate: a page index of 0 with 12 prior pages gives
	    			// 12.
	    			i += itsDocviewClient.getPriorDocsNumPages();
	    			res = "" + i;
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getdocspecchanged]",0,19))
	    	{
	    	// The query defaults to "error" so that a malformed URL or an unknown document can be
	    	// told apart from an unchanged one.
	    	res = "error";
	    	String uu = deBracket(qq.substring(19));
	    	if (uu != null)
	    		{
	    		String sp = null;
	    		// findX marks where the URL ends and a two-character separator begins. The state
	    		// mask follows that separator, and without the separator sp stays null.
	    		int ii = findX(uu);
	    		if (ii >= 0) 
	    			{
	    			sp = uu.substring(ii+2);
	    			uu = uu.substring(0,ii);
	    			}
	    		
	    		URL url = makeURL(uu);
	    		if (url != null && itsDocviewClient != null) 
	    			{
	    			FISTdoc doc = itsDocviewClient.getDoc(url);
		    		if (doc != null)
		    			{
		    			res = retSpecChanged(sp,doc,false);
		    			}
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[canfirst]",0,10))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	     		res = itsDocviewClient.canFirst() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[canprev]",0,9))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		res = itsDocviewClient.canPrev() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[cannext]",0,9))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		res = itsDocviewClient.canNext() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[canlast]",0,9))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	    		res = itsDocviewClient.canLast() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getdisplayzoom]",0,16))
	    	{
	    	DisplayFISTclient dc = getDispClient();
	    	if (dc != null) 
	    		{
	    		res = "" + dc.getZoom();
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[canzoomback]",0,13))
	    	{
	    	res = (itsZoomBack != null && itsZoomBack.toolEnabled()) ? "yes" : "no";
	    	}
	    else
	    if (qq.regionMatches(true,0,"[isbusy]",0,8))
	    	{
	    	if (itsDocviewClient != null) 
	    		{
	     		res = itsDocviewClient.isBusy() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getbuildversion]",0,17))
	    	{
	    	res = "fistu4c2015cD1";
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getbuilddate]",0,14))
	    	{
	    	res =  "2015/12/14";
	    	}
	    else
	    if (qq.regionMatches(true,0,"[annot_cancopy]",0,15))
	    	{
	    	AnnotateFISTclient ac = getAnnotClient();
	    	if (ac != null) 
	    		{
	    		res = (ac.getCopyableElem() != null) ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[annot_candelete]",0,17))
	    	{
	    	AnnotateFISTclient ac = getAnnotClient();
	    	if (ac != null) 
	    		{
	    		res = ac.canDeleteAnnotateElem() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[annot_cancut]",0,14))
	    	{
	    	AnnotateFISTclient ac = getAnnotClient();
	    	if (ac != null) 
	    		{
	    		// Cutting is allowed exactly when deleting is allowed, so this test is the same
	    		// one [annot_candelete] uses.
	    		res = ac.canDeleteAnnotateElem() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[annot_canpaste]",0,16))
	    	{
	    	if (getAnnotClient() != null) 
	    		{
	    		// Pasting depends only on the shared clipboard holding annotation elements, but
	    		// the answer is given only while an annotation client exists.
	    		res = (FISTbeanUtils.clipboardGetNumCopied("AnnotElem") > 0) ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[annot_canundo]",0,15))
	    	{
	    	AnnotateFISTclient ac = getAnnotClient();
	    	if (ac != null) 
	    		{
	    		res = ac.canUndo() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[annot_canredo]",0,15))
	    	{
	    	AnnotateFISTclient ac = getAnnotClient();
	    	if (ac != null) 
	    		{
	    		res = ac.canRedo() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[savecurrentdocannotsmodca]",0,27))
	    	{
	   		if (itsDocviewClient != null) 
	    		{
	    		StringBuffer sb = null;
	    		String arg = deBracket(qq.substring(27));
	    		// The argument "messages" asks for the save messages as text in place of the error
	    		// count. With any other argument, or none, the error count is returned.
	    		if (arg != null && arg.equalsIgnoreCase("messages"))
	    			{
	    			sb = new StringBuffer();
	    			}
	    			
	    		SaveAnnotsFISTclient saver = new SaveAnnotsFISTclient();
	    		int errs = saver.saveCurrent(itsDocviewClient,"MODCA",this,sb);
		    	if (sb != null)
		    		{
		    		res = new String(sb);
		    		}
		    		else
		    		{
		    		res = "" + errs;
		    		}
		    	}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[savealldocsannotsmodca]",0,24))
	    	{
	   		if (itsDocviewClient != null) 
	    		{
	    		StringBuffer sb = null;
	    		String arg = deBracket(qq.substring(24));
	    		if (arg != null && arg.equalsIgnoreCase("messages"))
	    			{
	    			sb = new StringBuffer();
	    			}
	    			
	    		SaveAnnotsFISTclient saver = new SaveAnnotsFISTclient();
	    		int errs = saver.saveAll(itsDocviewClient,"MODCA",this,sb);
		    	if (sb != null)
		    		{
		    		res = new String(sb);
		    		}
		    		else
		    		{
		    		res = "" + errs;
		    		}
		    	}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[savechangeddocsannotsmodca]",0,28))
	    	{
	   		if (itsDocviewClient != null) 
	    		{
	    		StringBuffer sb = null;
	    		String arg = deBracket(qq.substring(28));
	    		if (arg != null && arg.equalsIgnoreCase("messages"))
	    			{
	    			sb = new StringBuffer();
	    			}
	    			
	    		SaveAnnotsFISTclient saver = new SaveAnnotsFISTclient();
	    		int errs = saver.saveChanged(itsDocviewClient,"MODCA",this,sb);
		    	if (sb != null)
		    		{
		    		res = new String(sb);
		    		}
		    		else
		    		{
		    		res = "" + errs;
		    		}
		    	}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[savedocannotsmodca]",0,20))
	    	{
	    	String uu = deBracket(qq.substring(20));
	    	if (uu != null)
	    		{
	    		String sp = null;
	    		int ii = findX(uu);
	    		if (ii >= 0) 
	    			{
	    			sp = uu.substring(ii+2);
	    			uu = uu.substring(0,ii);
	    			}
	    		
	    		URL url = makeURL(uu);
	    		if (url != null && itsDocviewClient != null) 
	    			{
	    			FISTdoc doc = itsDocviewClient.getDoc(url);
		    		if (doc != null)
		    			{
		    			StringBuffer sb = null;
		    			// For a single document, "messages" comes after the URL separator rather
		    			// than as the whole argument.
		    			if (sp != null && sp.equalsIgnoreCase("messages"))
		    				{
		    				sb = new StringBuffer();
		    				}
		    				
		    			SaveAnnotsFISTclient saver = new SaveAnnotsFISTclient();
		    			int errs = saver.save(doc,itsDocviewClient,"MODCA",this,sb);
		    			if (sb != null)
		    				{
		    				res = new String(sb);
		    				}
		    				else
		    				{
		    				res = "" + errs;
		    				}
		    			}
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[savecurrentdocnotes]",0,21))
	    	{
	   		if (itsDocviewClient != null) 
	    		{
	    		StringBuffer sb = null;
	    		String arg = deBracket(qq.substring(21));
	    		if (arg != null && arg.equalsIgnoreCase("messages"))
	    			{
	    			sb = new StringBuffer();
	    			}
	    			
	    		SaveNotesFISTclient saver = new SaveNotesFISTclient();
	    		int errs = saver.saveCurrent(itsDocviewClient,this,sb);
		    	if (sb != null)
		    		{
		    		res = new String(sb);
		    		}
		    		else
		    		{
		    		res = "" + errs;
		    		}
		    	}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[savealldocsnotes]",0,18))
	    	{
	   		if (itsDocviewClient != null) 
	    		{
	    		StringBuffer sb = null;
	    		String arg = deBracket(qq.substring(18));
	    		if (arg != null && arg.equalsIgnoreCase("messages"))
	    			{
	    			sb = new StringBuffer();
	    			}
	    			
	    		SaveNotesFISTclient saver = new SaveNotesFISTclient();
	    		int errs = saver.saveAll(itsDocviewClient,this,sb);
		    	if (sb != null)
		    		{
		    		res = new String(sb);
		    		}
		    		else
		    		{
		    		res = "" + errs;
		    		}
		    	}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[savechangeddocsnotes]",0,22))
	    	{
	   		if (itsDocviewClient != null) 
	    		{
	    		StringBuffer sb = null;
	    		String arg = deBracket(qq.substring(22));
	    		if (arg != null && arg.equalsIgnoreCase("messages"))
	    			{
	    			sb = new StringBuffer();
	    			}
	    			
	    		SaveNotesFISTclient saver = new SaveNotesFISTclient();
	    		int errs = saver.saveChanged(itsDocviewClient,this,sb);
		    	if (sb != null)
		    		{
		    		res = new String(sb);
		    		}
		    		else
		    		{
		    		res = "" + errs;
		    		}
		    	}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[savedocnotes]",0,14))
	    	{
	    	String uu = deBracket(qq.substring(14));
	    	if (uu != null)
	    		{
	    		String sp = null;
	    		int ii = findX(uu);
	    		if (ii >= 0) 
	    			{
	    			sp = uu.substring(ii+2);
	    			uu = uu.substring(0,ii);
	    			}
	    		
	    		URL url = makeURL(uu);
	    		if (url != null && itsDocviewClient != null) 
	    			{
	    			FISTdoc doc = itsDocviewClient.getDoc(url);
		    		if (doc != null)
		    			{
		    			StringBuffer sb = null;
		    			if (sp != null && sp.equalsIgnoreCase("messages"))
		    				{
		    				sb = new StringBuffer();
		    				}
		    				
		    			SaveNotesFISTclient saver = new SaveNotesFISTclient();
		    			int errs = saver.save(doc,itsDocviewClient,this,sb);
		    			if (sb != null)
		    				{
		    				res = new String(sb);
		    				}
		    				else
		    				{
		    				res = "" + errs;
		    				}
		    			}
	    			}
	    		}
	    	}
		else
	    if (qq.regionMatches(true,0,"[getdocextparam]",0,16))
	    	{
	    	String uu = deBracket(qq.substring(16));
	    	if (uu != null)
	    		{
	    		String av = null;
	    		int ii = findX(uu);
	    		if (ii >= 0) 
	    			{
	    			av = uu.substring(ii+2);
	    			uu = uu.substring(0,ii);
	    			}
	    		
	    		// The document is resolved through makeD. The requested parameter name follows the
	    		// separator, and without one no lookup is made.
	    		unit4_consist_viewerD d = makeD(uu);
    			if (d != null && av != null)
    				{
    				Hashtable ht = getExtParams(d.getUid(),d.getUrl());
    				if (ht != null)
    					{
    					// A name absent from the table gives null, which becomes "".
    					res = (String)ht.get(av);
    					}
    				}

	    		}
	    	}	
	    else
	    if (qq.regionMatches(true,0,"[getlastnumfilessaved]",0,22))
	    	{
	    	// Until a save records a count, this reports -1.
	    	res = "" + itsLastNumFilesSaved;
	    	}
	    }
	    
	// Callers always receive a String and never null.
	if (res == null)
		{
		res = "";
		}
		
    return(res);
    }
}
