import pririVex.FISTcombo;
import pririVex.FISText;
import pririVex.FISTmemoryPolicy;
import pririVex.FISTqueue;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.FISTtextUtils;
import pririVex.LocalFISTenvironment;
import pririVex.StdCharFISTreader;
import pririVex.StdFISTfileCache;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.client.tools.FISTclientToolAnnotProcessor;
import pririVex.doc.CompoundFISTdoc;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocGroup;
import pririVex.doc.FISTdocViewPlacement;
import pririVex.doc.load.FISTdocLoadConfig;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.doc.load.FISTdocLoadStatus;
import pririVex.doc.load.FISTdocLoadUtils;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocSpecLoader;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.doc.spec.FISTdocSpecUtils;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.imaging.SharedFISTfonts;
import pririVex.imaging.screen.ProgressFISTscreenGroup;
import pririVex.ui.FISTuiProgressPanel;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiImageAccessor;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;

import java.applet.Applet;
import java.awt.LayoutManager;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class unit4_consist_viewer extends Applet
  implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable, FISTdocLoadNotify,
     PrintFISTclientDest,
     FISTclientStorage, FISTclientResourceManager, FISTclientHelp,
     FISTqueueFilter, FISText
{

  // MEMBERS: GENERAL

         /** debug logging enabled */
  private                  boolean itsDebugging = false;

         /** log start and end of queue runs */
  private                  boolean itsDebugThreads = false;

  private          SharedFISTfonts itsSharedFonts;

  private                  boolean itsAutoCacheResources;

  private                  boolean itsInitedFileCache;

  private                  DocviewFISTclient itsDocviewClient;

  // MEMBERS: PROGRESS INDICATION

  private          ProgressFISTscreenGroup itsProgressScreenGroup;

  // MEMBERS: EXTERNAL PARAMETERS

  private          Hashtable itsDocsExtParams;

  // MEMBERS: QUEUE MANAGEMENT

  /**
   * URL of the document currently being loaded from the queue, or null
   */
  private          URL itsLoadingURL;

  // PARTIAL SPDOC LOADING

  private          FISTdoc itsPartialAddedDoc;


  // METHODS: QUEUE MANAGEMENT

  /**
   * Runs the queue: takes each item with its association and handles it.<P>
   * Synch is performed on queue around getNext()/getAssoc()
   * to reliably exit when queue empty.<P>
   * Items on queue are:<UL>
   * <LI>docfile (URL), alone, with a resource type (Integer), with a FISTcombo
   *     holding its default name, or with unit4_consist_viewerL params
   * <LI>data document (String) with unit4_consist_viewerL params
   * <LI>unit4_consist_viewerD item with an action (Integer),
   *     a unit4_consist_viewerS spec or a FISTdocViewableSpec
   * <LI>unit4_consist_viewerS spec
   * <LI>cmd (String)
   * <LI>FISTdoc with an action (Integer)
   * </UL>
   * A failed load may show a dialog and run the configured external commands.
   */
  public void run(FISTqueue queue)
  {
    DocviewFISTclient cl;

    if (itsDebugging&&itsDebugThreads)
      log("RUN QUEUE START");
    // The file cache is installed at most once per applet; the flag is set before the install, so
    // a later run skips it even if the install throws.
    if (itsAutoCacheResources&&!itsInitedFileCache)
    {
      itsInitedFileCache = true;
      LocalFISTenvironment.setFileCache(new StdFISTfileCache("unit4_consist_viewer"));
    }
    cl = itsDocviewClient;
    FISTmemoryPolicy mempol=null;
    SharedFISTfonts sharedFonts = itsSharedFonts;
    Object oTmp;
    Object item;
    while (queue!=null&&cl!=null)
    {
      // get next queue item

      synchronized(queue)
      {
        itsLoadingURL = null;
        // Reading the item and its association under the queue lock keeps the pair consistent with
        // other producers, and a null item is the only way out of the outer loop.
        if ((item = queue.getNext())==null) break; // <=== LOOP EXIT
        oTmp = queue.getAssoc();

        // The current URL is recorded only for plain document loads, a bare URL or one with load
        // params, and never for resource loads or combo items; it is cleared on every pass so it
        // is null between items.
        if (item instanceof URL&&
          (oTmp==null||oTmp instanceof unit4_consist_viewerL))
          itsLoadingURL = (URL)item;
      }

      // The memory policy is created once per run, on the first item, and is reused for every
      // later load.
      if (mempol==null)
        mempol = new FISTmemoryPolicy().canFail();

      boolean retried = false;
      // Each pass builds fresh per-attempt state, so a retry through continue reloads the item
      // from scratch with retried set.
      SpDOC: while (true)
      {
        FISTdocSpec sp=null;
        int nVbs=-1;
        FISTdocViewableSpec vbspec=null;
        itsPartialAddedDoc = null;
        boolean isResource = false;
        FISTdoc doc = null, doc_before = null, doc_after = null;
        FISTdocLoadStatus qstat = null;
        Hashtable extparams = null;
        boolean resProtected=false, resDlg=true;
        int gridx_spec = -1;
        FISTdocGroup group = null;
        URL url=null;
        String docuid = null;
        byte[] datadoc = null;

        if ((item instanceof URL||item instanceof String)&&
          oTmp instanceof unit4_consist_viewerL)
        {

          // OPERATION: LOAD DOC/RES

          FISTdocLoadConfig config = null;
          Vector vec = null;
          unit4_consist_viewerL l = (unit4_consist_viewerL)oTmp;
          config = l.config;
          extparams = l.extparams;
          vec = l.vec;
          group = getGroup(l.group,true);
          gridx_spec = l.index;
          FISTdoc d=null;
          if (l.d!=null)
            d = getDoc(cl,l.d);
          if (d!=null)
            if (l.before)
              doc_before = d;
            else
              doc_after = d;
          qstat = newDocLoadStatus(cl,false,retried);
          if (config!=null)
            docuid = config.getOverrideUID();
          if (item instanceof URL)
            url = (URL)item;
          else
          if (item instanceof String)
            datadoc = getContent((String)item);

          if (vec!=null)
          {
            CompoundFISTdoc file_cpd = new CompoundFISTdoc();
            if (config!=null)
            {
              String defName = config.getDefaultName();
              if (defName!=null)
                file_cpd.setDocName(defName);
            }
            if (docuid!=null)
              file_cpd.setDocUID(docuid);
            boolean fail=false;
            long millis=0;
            if (itsDebugging)
            {
              log("LoadDoc: "+url);
              millis = System.currentTimeMillis();
            }
            FISTdoc baseDoc=null;
            if (url!=null)
              baseDoc = FISTdocLoadUtils.loadDoc(
                url,qstat,mempol,
                sharedFonts);
            else
            if (datadoc!=null)
              baseDoc = FISTdocLoadUtils.loadDoc(
                datadoc,0,datadoc.length,
                qstat,mempol,sharedFonts);
            // The first vector entry is the Boolean flag for the base document; without a loaded
            // base document the whole compound document fails and nothing from the vector is
            // added.
            if (baseDoc!=null)
              file_cpd.addBaseDoc(baseDoc,((Boolean)(vec.elementAt(0))).booleanValue());
            else
              fail = true;
            // remaining entries come in pairs: (URL or Integer type, link)
            for (int j=1; !fail&&j<vec.size(); ++j)
            {
              Object aitem = vec.elementAt(j);
              if (aitem instanceof URL)
              {
                // Each URL or Integer entry consumes the next entry as its link, so the vector
                // must hold complete pairs after its first element; an odd tail throws
                // ArrayIndexOutOfBoundsException.
                Object link1 = vec.elementAt(++j);
                if (link1 instanceof Integer&&
                  ((Integer)link1).intValue()==10)
                {
                  Vector vA = FISTdocLoadUtils.
                    loadDocAnnots((URL)aitem,qstat);
                  if (vA!=null)
                    file_cpd.addDocAnnots(vA,(URL)aitem);
                  else
                    fail = true;
                }
                else
                if (link1 instanceof Integer&&
                  ((Integer)link1).intValue()==20)
                {
                  FISTdocSpecNote note = FISTdocLoadUtils.
                    loadDocNote((URL)aitem,qstat);
                  if (note!=null)
                    file_cpd.addNote(note);
                  else
                    fail = true;
                }
                else
                {
                  if (itsDebugging)
                    log("LoadDoc(extra): "+aitem);
                  FISTdoc extraDoc = FISTdocLoadUtils.loadDoc(
                    (URL)aitem,qstat,mempol,
                    sharedFonts);
                  // Link values 1 and 2 add a further base document, and the boolean passed is
                  // true only for 2; other Integer values load the document but drop it.
                  if (link1 instanceof Integer)
                  {
                    int nlink = ((Integer)link1).intValue();
                    switch (nlink)
                    {
                      case 1:
                      case 2:
                        if (extraDoc!=null)
                          file_cpd.addBaseDoc(
                            extraDoc,
                            (nlink==2));
                        else
                          fail = true;
                        break;
                    }
                  }
                  else
                  if (link1 instanceof FISTdocViewPlacement)
                  {
                    if (extraDoc!=null)
                      file_cpd.addOverlayDoc(extraDoc,(FISTdocViewPlacement)link1);
                    else
                      fail = true;
                  }
                }
              }
              else
              if (aitem instanceof Integer)
              {
                Object link1 = vec.elementAt(++j);
                int ntype = ((Integer)aitem).intValue();
                switch (ntype)
                {
                  case 1:
                    if (link1 instanceof Integer)
                      file_cpd.addNullOverlayPages(
                        (Integer)link1);
                    break;
                  case 2:
                    if (link1 instanceof Integer)
                    {
                      int sm = ((Integer)link1).intValue();
                      switch (sm)
                      {
                        case 1:
                          file_cpd.extendDocAnnots();
                          break;

                        default:
                          file_cpd.addDocAnnots(null);
                          break;
                      }
                    }
                    break;
                  case 3:
                    if (link1 instanceof FISTdocSpecNote)
                      file_cpd.addNote((FISTdocSpecNote)link1);
                    break;
                }
              }
            }
            file_cpd.complete(true);
            if (millis!=0)
            {
              double ndetails = (double)(System.currentTimeMillis()-millis);
              log(
                "time elapsed: "+
                (ndetails/1000.0)+" secs.");
            }
            // The compound document is always completed, and then destroyed if any part failed, so
            // a partial compound document is never handed to the client.
            if (fail)
              file_cpd.destroy();
            else
              doc = file_cpd;
          }
          else
          {
            long millis=0;
            if (itsDebugging)
            {
              log("LoadDoc: "+url);
              millis = System.currentTimeMillis();
            }
            if (url!=null)
            {
              FISTdocLoadConfig config2 = adjustConfig(config);
              setupPartial(qstat,cl,gridx_spec,doc_before,doc_after,group);
              doc = FISTdocLoadUtils.loadDoc(
                url,qstat,config2,mempol,
                sharedFonts);
              if (millis!=0)
              {
                double ndetails = (double)(System.currentTimeMillis()-millis);
                log(
                  "time elapsed: "+
                  (ndetails/1000.0)+" secs.");
              }
            }
            else
            if (datadoc!=null)
              doc = FISTdocLoadUtils.loadDoc(
                datadoc,0,datadoc.length,
                qstat,config,mempol,
                sharedFonts);
          }
        }
        else
        if (item instanceof URL&&oTmp instanceof FISTcombo)
        {
          FISTcombo portionObj = (FISTcombo)oTmp;
          Object portion1 = portionObj.get1();
          Object portion2 = portionObj.get2();
          if (portion1 instanceof String)
          {
            if (portion2 instanceof Integer)
            {
              isResource = true;
              int queue1=((Integer)portion2).intValue();
              // Bit 0 of the resource flags marks the resource as protected and bit 1 allows the
              // failure dialog; for example, 3 sets both and 1 gives a protected resource with no
              // dialog.
              resProtected = (queue1&1)!=0;
              resDlg = (queue1&2)!=0;
            }

            qstat = newDocLoadStatus(cl,isResource,retried);

            url = (URL)item;
            long millis=0;
            if (itsDebugging)
            {
              log((isResource?"LoadRes: ":"LoadDoc: ")+url);
              millis = System.currentTimeMillis();
            }
            FISTdocLoadConfig config = new FISTdocLoadConfig().
              defaultName((String)portion1);
            if (!isResource)
            {
              config = adjustConfig(config);
              setupPartial(qstat,cl,gridx_spec,
                doc_before,doc_after,group);
            }
            doc = FISTdocLoadUtils.loadDoc(
              url,qstat,config,mempol,
              sharedFonts);
            if (millis!=0)
            {
              double ndetails = (double)(System.currentTimeMillis()-millis);
              log(
                "time elapsed: "+
                (ndetails/1000.0)+" secs.");
            }
          }
        }
        else
        if (item instanceof URL)
        {
          if (oTmp instanceof Integer)
          {
            isResource = true;
            int queue1=((Integer)oTmp).intValue();
            resProtected = (queue1&1)!=0;
            resDlg = (queue1&2)!=0;
          }

          qstat = newDocLoadStatus(cl,isResource,retried);

          url = (URL)item;
          long millis2=0;
          if (itsDebugging)
          {
            log((isResource?"LoadRes: ":"LoadDoc: ")+url);
            millis2 = System.currentTimeMillis();
          }
          FISTdocLoadConfig config=null;
          if (!isResource)
          {
            config = adjustConfig(config);
            setupPartial(qstat,cl,gridx_spec,
              doc_before,doc_after,group);
          }
          doc = FISTdocLoadUtils.loadDoc(
            url,qstat,config,mempol,
            sharedFonts);
          if (millis2!=0)
          {
            double ndetails2 = (double)(System.currentTimeMillis()-millis2);
            log(
              "time elapsed: "+
              (ndetails2/1000.0)+" secs.");
          }
        }
        else
        {
          // OPERATION: DOC ITEM, SPEC OR COMMAND

          if (item instanceof unit4_consist_viewerD)
          {
            unit4_consist_viewerD dItem = (unit4_consist_viewerD)item;
            if (oTmp instanceof Integer)
            {
              switch (((Integer)oTmp).intValue())
              {
                case 1:
                {
                  String uid = dItem.getUid();
                  if (uid!=null)
                  {
                    cl.select(uid);
                    break;
                  }
                  URL dUrl = dItem.getUrl();
                  if (dUrl!=null)
                    cl.select(dUrl);
                  break;
                }
                case 5:
                {
                  FISTdoc d = getDoc(cl,dItem);
                  if (d!=null)
                    cl.restoreDoc(d);
                  break;
                }
                case 10:
                {
                  FISTdoc d = getDoc(cl,dItem);
                  if (d!=null)
                    cl.removeDoc(d);
                  break;
                }
              }
            }
            else
            if (oTmp instanceof unit4_consist_viewerS)
            {
              unit4_consist_viewerS sItem = (unit4_consist_viewerS)oTmp;
              if (sItem.url!=null)
              {
                try
                {
                  FISTdocSpec[] specs = FISTdocSpecLoader.loadDocSpecs(
                    new StdCharFISTreader(sItem.url.openStream()).UTF8());
                  if (specs!=null)
                  {
                    doc = getDoc(cl,dItem);
                    if (doc!=null)
                    {
                      // With a single spec it is applied without matching; with several, only a
                      // spec that matches the item is used, and if none matches the document is
                      // dropped so nothing is applied.
                      if (specs.length!=1)
                      {
                        for (int j=0; j<specs.length; j++)
                          if (match(dItem,specs[j]))
                          {
                            sp = specs[j];
                            break;
                          }
                      }
                      else
                        sp = specs[0];
                      if (sp==null)
                        doc = null;
                    }
                  }
                }
                catch (IOException e)
                {
                  // spec not readable; nothing is applied
                }
              }
              // The view-state count is taken from the spec item even when its URL is null or
              // unreadable; in that case sp stays null and no spec is applied.
              nVbs = sItem.states;
            }
            else
            if (oTmp instanceof FISTdocViewableSpec)
            {
              doc = getDoc(cl,dItem);
              if (doc!=null)
                vbspec = (FISTdocViewableSpec)oTmp;
            }
          }
          else
          if (item instanceof unit4_consist_viewerS)
          {
            unit4_consist_viewerS sItem = (unit4_consist_viewerS)item;
            if (sItem.url!=null)
            {
              try
              {
                FISTdocSpec[] specs = FISTdocSpecLoader.loadDocSpecs(
                  new StdCharFISTreader(sItem.url.openStream()).UTF8());
                if (specs!=null)
                  for (int j=0; j<specs.length; j++)
                  {
                    FISTdoc d = null;
                    String uid = specs[j].getUID();
                    // A spec locates its document by UID first and falls back to its URL; specs
                    // that match no loaded document are skipped.
                    if (uid!=null)
                      d = cl.getDoc(uid);
                    if (d==null)
                    {
                      URL specUrl = specs[j].getURL();
                      if (specUrl!=null)
                        d = cl.getDoc(specUrl);
                    }
                    if (d!=null)
                    {
                      FISTdocSpecUtils.processSpecAnnots(
                        specs[j],
                        new FISTclientToolAnnotProcessor());
                      cl.applyDocSpec(d,specs[j],sItem.states);
                    }
                  }
              }
              catch (IOException e)
              {
                // spec not readable; nothing is applied
              }
            }
          }
          else
          if (item instanceof String)
            ProcessCmd((String)item);
          else
          if (item instanceof FISTdoc&&oTmp instanceof Integer)
          {
            switch (((Integer)oTmp).intValue())
            {
              case 1:
                cl.select((FISTdoc)item);
                break;
              case 5:
                cl.restoreDoc((FISTdoc)item);
                break;
              case 10:
                cl.removeDoc((FISTdoc)item);
                break;
            }
          }
        }
        // Precedence: a spec, then a viewable spec, then a resource add, and only then a regular
        // add with placement.
        if (doc!=null)
        {
          if (sp!=null)
          {
            FISTdocSpecUtils.processSpecAnnots(
              sp,
              new FISTclientToolAnnotProcessor());
            cl.applyDocSpec(doc,sp,nVbs);
          }
          else
          if (vbspec!=null)
            cl.applyDocViewSpec(doc,vbspec);
          else
          if (isResource)
            cl.addResourceDoc(doc,resProtected);
          else
          {
            // When a partial load has already placed the document in the client, it is not added a
            // second time; only the marker is cleared.
            if (itsPartialAddedDoc!=null)
            {
              itsPartialAddedDoc = null;
            }
            else
            if (gridx_spec>=0)
              cl.addDocAt(doc,group,gridx_spec);
            else
            if (doc_before!=null)
              cl.addDocBefore(doc,group,doc_before);
            else
            if (doc_after!=null)
              cl.addDocAfter(doc,group,doc_after);
            else
              cl.addDoc(doc,group);

            if (extparams!=null)
            {
              // External params are stored under both the UID and the URL, so they can be found by
              // either key.
              Hashtable docsParams = itsDocsExtParams;
              if (docsParams!=null)
              {
                if (docuid!=null)
                  docsParams.put(docuid,extparams);
                if (url!=null)
                  docsParams.put(url,extparams);
              }
            }
          }
        }
        else
        if (qstat!=null)
        {
          // OPERATION: LOAD FAILURE

          int respCode = qstat.getResponseCode();
          String respMsg = qstat.getResponseMessage();
          String[] ioErrors = qstat.getIoErrors();
          boolean needsSingleBuffer = qstat.getNeedsSingleBuffer();
          boolean outOfMemory = qstat.getOutOfMemory();

          // A document that was added to the client while loading partially is taken out again on
          // failure, before any retry, so a retry never leaves a stale entry behind.
          if (itsPartialAddedDoc!=null)
          {
            cl.removeDoc(itsPartialAddedDoc);
            itsPartialAddedDoc = null;
          }

          // A load that reports it needs a single buffer is retried once through the labelled
          // loop; retried is set first so a second such failure falls through to the error
          // handling instead of looping.
          if (needsSingleBuffer&&!retried)
          {
            retried = true;
            continue; // <=== SPDOC RETRY
          }

          // A failed load with no URL, no I/O errors and no memory failure ends quietly, with no
          // dialog or external commands.
          if (url==null&&ioErrors==null&&!outOfMemory) break SpDOC;

          String cmdtype = (isResource?"resloadfail":"docloadfail");
          boolean showDlg = getBoolParamT(cmdtype+"dialog")&&resDlg;
          if (showDlg)
          {
            boolean hasTryAgain = getBoolParamT(cmdtype+"dialog_tryagain");
            // Try Again is withheld when memory ran out with no I/O errors, since reloading would
            // fail in the same way.
            if (outOfMemory&&ioErrors==null)
              hasTryAgain = false;
            AwtFISTuiOkCancelDialog dlg = new AwtFISTuiOkCancelDialog(true,hasTryAgain,true);
            AwtFISTuiListPanel panel = new AwtFISTuiListPanel();
            dlg.setMain(new AwtFISTuiEnclosure(panel,10));
            if (hasTryAgain)
              dlg.setOkText("Try Again");
            dlg.setStyledMessage("<B>"+
              (isResource?"RESOURCE":"DOCUMENT")+
              " FAILED TO LOAD</B>");
            AwtFISTuiList list = panel.getList();
            list.setWrapText(true);
            if (url!=null)
              list.addItem("Doc URL: "+url);
            boolean showError = ioErrors!=null;
            if (respCode>=0)
            {
              if (respMsg!=null)
              {
                list.addItem(""+respCode+": "+respMsg);
                // With a message, a response code other than 200 replaces the I/O error lines, so
                // only the HTTP status is shown.
                if (respCode!=200)
                  showError = false;
              }
              else
                list.addItem(""+respCode);
            }
            else
            if (respMsg!=null)
              list.addItem(respMsg);
            int nByte = qstat.getBytesRead();
            if (nByte>=0)
              list.addItem(""+nByte+" bytes read.");
            if (showError)
              for (int j=0; j < ioErrors.length; j++)
                list.addItem(ioErrors[j]);
            if (outOfMemory)
              list.addItem("OUT OF MEMORY");
            // A result of 1 from the dialog is Try Again and reloads the item; retried keeps its
            // current value.
            if (dlg.doModal(this,true)==1)
              continue; // <=== SPDOC RETRY
          }
          boolean isExtCmdImmediate = getBoolParamF(cmdtype+"_extcmd_immed")||
            getBoolParamF(cmdtype+"_extcmds_immed");
          // External commands are read as _extcmd, _extcmd1, _extcmd2 and so on; a gap at index 0
          // or 1 is tolerated, but the first missing name from 2 upward ends the scan, and at most
          // 100 are read.
          for (int nextcmd=0; nextcmd < 100; ++nextcmd)
          {
            String propName = cmdtype+"_extcmd";
            if (nextcmd > 0)
              propName = propName + ""+nextcmd;
            String extcmd = getParameter(propName);
            if (extcmd!=null)
            {
              Hashtable substs = new Hashtable();
              if (docuid!=null)
                substs.put("DOCUID",docuid);
              if (url!=null)
                substs.put("DOCURL",url.toString());
              if (respCode>=0)
                substs.put("RESPONSECODE",""+respCode);
              if (respMsg!=null)
                substs.put("RESPONSEMESSAGE",""+respMsg);
              String responseContent = qstat.getResponseContent();
              if (responseContent!=null)
                substs.put("RESPONSECONTENT",""+responseContent);
              if (ioErrors!=null)
              {
                StringBuffer errBuf = new StringBuffer();
                for (int j=0; j < ioErrors.length; j++)
                {
                  if (j!=0)
                    errBuf.append("\n");
                  errBuf.append(ioErrors[j]);
                }
                substs.put("IOERRORS",new String(errBuf));
              }
              substs.put("OUTOFMEMORY",(outOfMemory?"yes":"no"));
              extcmd = FISTtextUtils.substitute(extcmd,substs,null);
              substs.clear();
              // Immediate commands run at once on this thread; otherwise they are appended to this
              // same queue and run after the items already queued.
              if (isExtCmdImmediate)
                ProcessCmd(extcmd);
              else
                QueueCmd(extcmd,queue,false);
            }
            else
            if (nextcmd >= 2)
              break;
          }
        }
        break;
      }

      // The client is read again after each item, so a client cleared while an item runs stops the
      // loop.
      cl = itsDocviewClient;

    } // while()

    // Progress is cleared on the screen group when present, and otherwise on the client's panel.
    if (itsProgressScreenGroup!=null)
      itsProgressScreenGroup.setProgress(null);
    else
    if (cl!=null)
    {
      FISTuiProgressPanel ppanel = cl.getUiProgressPanel();
      if (ppanel!=null)
        ppanel.setProgress(null);
    }
    if (itsDebugging&&itsDebugThreads)
      log("RUN QUEUE END");

  } //run()

} // unit4_consist_viewer
