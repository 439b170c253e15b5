/*
 * Runs a document viewer applet around one shared docview client. start() reads the applet's
 * parameters, builds the toolbars, control panel and annotate display, then fills a work queue
 * with documents, resources, specs and startup commands. Items reach run() from that queue: loads
 * go into the docview client, and command strings go to ProcessCmd, with load failures reported by
 * dialog and by follow-up commands. Page scripts call ExtCmd to queue a bracket-tagged command and
 * ExtQuery to get an answer at once. The store methods upload saved specs, annotations and notes
 * and can queue the server's reply lines as more commands, while stop() saves the chosen user
 * preferences and releases what start() built.
 */
import pririVex.FISTdateUtils;
import pririVex.FISText;
import pririVex.FISTlanguage;
import pririVex.FISTnetUtils;
import pririVex.FISTqueue;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.FISTuserPrefs;
import pririVex.IntObjFISThashtable;
import pririVex.beans.awt.ComponentLayoutAwtFISTbean;
import pririVex.beans.awt.FindTextAwtFISTbean;
import pririVex.beans.awt.PrintAwtFISTbean;
import pririVex.beans.awt.SaveExportFileAwtFISTbean;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.client.tools.ZoomBackFISTclientTool;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocGroup;
import pririVex.doc.FISTdocImage;
import pririVex.doc.FISTdocPart;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.doc.load.FISTdocLoadUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.SharedFISTfonts;
import pririVex.imaging.screen.ProgressFISTscreenGroup;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiImageAccessor;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiPanel;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import pririVex.FISTsysUtils;
import pririVex.FISTtextUtils;
import pririVex.LocalFISTenvironment;
import pririVex.beans.awt.AnnotNewNoteIconAwtFISTbean;
import pririVex.beans.awt.FlyingMagAwtFISTbean;
import pririVex.beans.awt.FlyingMarkersAwtFISTbean;
import pririVex.beans.awt.HelpAwtFISTbean;
import pririVex.beans.awt.HorizSystemInfoAwtFISTbean;
import pririVex.beans.awt.LanguageAwtFISTbean;
import pririVex.beans.awt.PageMenuAwtFISTbean;
import pririVex.beans.awt.PageSuperMenuAwtFISTbean;
import pririVex.beans.awt.SaveAllAwtFISTbean;
import pririVex.beans.awt.SaveAnnotsAwtFISTbean;
import pririVex.beans.awt.SaveAwtFISTbean;
import pririVex.beans.awt.SaveNotesAwtFISTbean;
import pririVex.beans.awt.SelectImageAwtFISTbean;
import pririVex.beans.awt.SelectTextAwtFISTbean;
import pririVex.beans.awt.VertSystemInfoAwtFISTbean;
import pririVex.ui.awt.AwtFISTuiCanvas;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiChoiceTool;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiVertToolbar;
import java.awt.Container;
import java.awt.Dimension;
import pririVex.beans.awt.AnnotImageStampToolAwtFISTbean;
import pririVex.beans.awt.AnnotTextStampToolAwtFISTbean;
import pririVex.beans.awt.AnnotsListAwtFISTbean;
import pririVex.beans.awt.BaseAnnotToolAwtFISTbean;
import pririVex.beans.awt.BaseToolAwtFISTbean;
import pririVex.beans.awt.DocviewAwtFISTbean;
import pririVex.ui.awt.AwtFISTuiCollapsablePanel;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiTabbedPanel;
import pririVex.ui.awt.AwtFISTuiViewerLayout;
import java.awt.Point;
import java.awt.Window;
import pririVex.BaseFISTpropsLoader;
import pririVex.FIST214Utils;
import pririVex.FISTa;
import pririVex.FISTcombo;
import pririVex.FISTmemoryManager;
import pririVex.FISTposition;
import pririVex.FISTpropsObj;
import pririVex.Java2FISTuserPrefs;
import pririVex.StdFISTextQuerier;
import pririVex.StdFISTmenuExt;
import pririVex.beans.FISTbeanPrintSpec;
import pririVex.beans.FISTbeanUtils;
import pririVex.beans.awt.AnnotateAwtFISTbean;
import pririVex.beans.awt.InfoLogoAwtFISTbean;
import pririVex.client.AnnotDocviewFISTclient;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.tools.HorizPanScrollFISTclientTool;
import pririVex.client.tools.OpenIconFISTclientTool;
import pririVex.client.tools.VertPanScrollFISTclientTool;
import pririVex.doc.FISTdocViewPlacementLoader;
import pririVex.doc.StdFISTdocGroup;
import pririVex.doc.StdFISTdocViewPlacement;
import pririVex.doc.load.FISTdocLoadConfig;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.doc.spec.FISTdocViewableSpecLoader;
import pririVex.engine.DisplayFISTengine;
import pririVex.engine.DocexportFISTengine;
import pririVex.imaging.FISTgraphicUtils;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.awt.AwtFISTrasterFactory;
import pririVex.imaging.screen.IconsFISTscreenGroup;
import pririVex.imaging.screen.StdFISTscreen;
import pririVex.ui.FISTuiRasterDisplay;
import pririVex.ui.awt.AwtFISTuiFrame;
import pririVex.ui.awt.AwtFISTuiTextEditor;
import pririVex.ui.awt.AwtFISTuiUtils;
import pririVex.ui.awt.AwtFISTuiWindow;
import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Properties;
import pririVex.beans.awt.AwtFISTbeanUtils;
import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;
import java.awt.Event;
import java.awt.Graphics;
import pririVex.client.DisplayClientXformWriter;
import pririVex.client.FISTclientPrintSpec;
import pririVex.client.PrintFISTclient;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.FISTuiListItem;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.AppletJavascript;
import pririVex.CharFISTbuffer;
import pririVex.client.SaveAnnotsFISTclient;
import pririVex.client.SaveNotesFISTclient;
import pririVex.client.tools.AnnotNewNoteIconFISTclientTool;
import pririVex.client.tools.AnnotNewTextStampFISTclientTool;
import pririVex.doc.FISTdocView;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocSpecSaver;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.StdFISTrasterMap;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import pririVex.doc.spec.FISTdocPartSpec;
import pririVex.doc.spec.FISTdocViewPageSpec;
import pririVex.ByteFISTbuffer;
import pririVex.CrcFISTbyteProcessor;
import pririVex.FISTutfUtils;
import pririVex.StdFISTprogress;
import pririVex.StringCharFISTreader;
import pririVex.client.FISTclient;
import pririVex.doc.load.FISTdocLoadStatus;
import pririVex.ui.FISTuiProgressPanel;
import java.applet.AppletContext;
import java.net.MalformedURLException;
import pririVex.HashtableFISTloader;
import pririVex.FISTmemoryPolicy;
import pririVex.StdCharFISTreader;
import pririVex.StdFISTfileCache;
import pririVex.client.tools.FISTclientToolAnnotProcessor;
import pririVex.doc.CompoundFISTdoc;
import pririVex.doc.FISTdocViewPlacement;
import pririVex.doc.spec.FISTdocSpecLoader;
import pririVex.doc.spec.FISTdocSpecUtils;
import pririVex.doc.load.FISTdocLoader;

/**
 * The applet is its own layout manager, icon source, print destination, storage target, resource
 * manager, help handler, queue runnable, queue filter and load-notify target; the interface
 * methods near the end of the class let the library call back into the same fields start() sets
 * up.
 */
public class unit4_consist_viewer extends Applet implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable, FISTdocLoadNotify, PrintFISTclientDest, FISTclientStorage, FISTclientResourceManager, FISTclientHelp, FISTqueueFilter, FISText  {

    /**
     * Shared by every viewer in the JVM: start() adds this instance and stop() removes it, calling
     * LocalFISTenvironment.destroyLocal() only when the list becomes empty, so one viewer stopping
     * does not tear down the environment of another.
     */
    private static Vector           itsInstances = new Vector();
    /**
     * From dont_cache_streams; newDocLoadStatus copies it into every load status it builds, so it
     * applies to documents and resources alike.
     */
    private boolean                 itsDontCacheStreams;
    /**
     * From autocache_resources; resource loads then use the "resources" cache, and run() installs
     * a file cache the first time it runs.
     */
    private boolean                 itsAutoCacheResources;
    /**
     * Cleared by start() and set by run() when it installs the file cache, so the cache is created
     * once per start even though run() may be entered many times.
     */
    private boolean                 itsInitedFileCache;
    /**
     * From load_always_make_pages; adjustConfig uses it to force makePages() on plain URL loads,
     * creating a config when none was given.
     */
    private boolean                 itsLoadAlwaysMakePages;
    /**
     * From show_load_progress, default true; when false newDocLoadStatus attaches no progress
     * object, so neither the glass-UI group nor the client's progress panel shows anything.
     */
    private boolean                 itsShowLoadProgress;
    /**
     * Relative default resolved against the document base by makeURL when the help bean is built;
     * help_url replaces it before any bean exists.
     */
    private String                  itsHelpURL = "help.html";
    private String                  itsHelpTarget = "_new";
    /**
     * Both come from contexthelp_url and contexthelp_target; a non-null URL makes start() register
     * this applet as the help handler, and showToolHelp builds a page name from it.
     */
    private String                  itsContextHelpURL;
    private String                  itsContextHelpTarget;
    /**
     * Set through setHelpLanguage; its icon base becomes one folder of the context help URL, and
     * it stays null until the client reports a language.
     */
    private FISTlanguage            itsHelpLanguage = null;
    /**
     * Non-null only when the popup parameter is on; then the viewer lives in this frame and the
     * applet area is drawn as a button that paint and handleEvent use to show or hide it.
     */
    private Frame                   itsPopup;
    /**
     * Root panel of the viewer, laid out by an AwtFISTuiViewerLayout; the LayoutManager methods
     * below make it fill the applet or the popup frame.
     */
    private AwtFISTuiPanel          itsContent;
    /**
     * One font set passed to the docview client, the annotate client, the markers bean and every
     * load in run(); stop() destroys it only after the docview client has been released.
     */
    private SharedFISTfonts         itsSharedFonts;
    /**
     * Reference counted: start() calls incRef and stop() calls decRef(1) before dropping it; run()
     * and most commands do nothing when it is null.
     */
    private DocviewFISTclient       itsDocviewClient;
    /**
     * Exists only when glass-UI scrollbars were installed on the display; newDocLoadStatus then
     * sends load progress here instead of to the client's progress panel.
     */
    private ProgressFISTscreenGroup itsProgressScreenGroup;
    /**
     * Created only when a display menu item's command starts with [zoomback]; the [zoomback]
     * command and the [canzoomback] query both do nothing useful while it is null.
     */
    private ZoomBackFISTclientTool  itsZoomBack = null;
    /**
     * Name to component map used by doFocus; start() and addControlPanel register "display" and
     * "docslist", and a null component removes the name.
     */
    private Hashtable               itsFocusables = new Hashtable();
    /**
     * Tools by the id used in a toolbar spec, or by stamp parameter name such as "stamp2";
     * [tool_apply] looks them up here.
     */
    private Hashtable               itsTools = new Hashtable();
    /**
     * Key code to tool map built lazily by populateBars when a tool spec carries a /CTRL-x or /Fn
     * key; handleEvent checks it for every key press.
     */
    private IntObjFISThashtable     itsAccelKeys = null;
    /**
     * The four itsLastCp fields hold the control panel button, its name, its location and its
     * state as last given to configCpButton, so later calls can pass null to reuse them; stop()
     * saves location and state as user preferences.
     */
    private AwtFISTuiButton         itsLastCpBtn;
    private String                  itsLastCpName;
    private String                  itsLastCpLoc;
    /**
     * -1 until configCpButton first runs, then 0 when the panel is open and 1 when collapsed;
     * [getcontrolpanelcollapsed] falls back to the cp_collapsed parameter while it is -1.
     */
    private int                     itsLastCpState = -1;
    /**
     * Filled by setPrintError and setPrintPageErrors while a print runs; doPrintCmd shows it in a
     * dialog afterwards and sets it back to null.
     */
    private AwtFISTuiList           itsPrintErrorsList;
    /**
     * Built by makePrintBean on the first [uiprint] command and reused after that; stop() destroys
     * it.
     */
    private PrintAwtFISTbean        itsUiPrintBean = null;
    /**
     * One shared bean that controls whether annotation tools are visible; toolbars register tools
     * and tabs with it, and itsAnnotLayoutHidesAnnots makes toggling it also hide or show the
     * annotations themselves.
     */
    private ComponentLayoutAwtFISTbean  itsAnnotLayout;
    private boolean                 itsAnnotLayoutHidesAnnots;
    /**
     * Each is created only when its *_javascript_method parameter is set; stop() destroys the
     * itsDM and itsAM objects.
     */
    private unit4_consist_viewerTM  itsTM;
    private unit4_consist_viewerDM  itsDM;
    private unit4_consist_viewerAM  itsAM;
    /**
     * Document groups by name, each holding one reference taken by incRef; stop() releases them
     * with decRef(1).
     */
    private Hashtable               itsGroups;
    /**
     * Content id to byte array, fed by the content parameters and [define]/[add] commands; a
     * String queue item is looked up here as the document data.
     */
    private Hashtable               itsContents;
    /**
     * Cookie tables by key, with the key "shared" merged into every lookup by getCookies.
     */
    private Hashtable               itsCookies;
    /**
     * Extra form fields by key ("save", "saveannots", "savenotes"), merged into uploads by
     * getParams.
     */
    private Hashtable               itsParams;
    /**
     * Per-document external parameters stored by run() after a successful load, keyed by both the
     * UID and the URL, and read by getExtParams.
     */
    private Hashtable               itsDocsExtParams;
    /**
     * Created lazily by start() or ExtCmd while holding the lock on this; every reader copies it
     * under that lock, and stop() destroys it under the same lock.
     */
    private FISTqueue               itsDocQueue;
    /**
     * From resource_var_url; when present the applet registers as the docview client's resource
     * manager and requestResource fills its $RES$ placeholder.
     */
    private String                  itsResourceVarURL;
    /**
     * Raw text of active_local_userprefs; prefIsActive searches it for a parameter name to decide
     * whether a user preference may override or save that parameter.
     */
    private String                  itsActivePrefs = null;
    /**
     * Only created when itsActivePrefs is set and the platform supports Java 2 at 1.42; closed and
     * nulled by stop().
     */
    private FISTuserPrefs           itsUserPrefs = null;
    /**
     * Kept so stop() can save the search text as the findtext_text preference.
     */
    private FindTextAwtFISTbean     itsFindTextBean = null;
    private boolean                 itsDebugging = false;
    private boolean                 itsDateStamp = false;
    private boolean                 itsTimeStamp = false;
    private boolean                 itsDebugThreads = false;
    /**
     * Set inside the queue lock in run() to the URL of the document being loaded, and cleared
     * before the next item is taken; [loadingdoc] compares against it under the same lock.
     */
    private URL                     itsLoadingURL;
    /**
     * The next five fields are written by setupPartial before a load so docLoadNotifyPartialReady
     * can insert a partly loaded document at the position the queue item asked for.
     */
    private DocviewFISTclient       itsPartialDocviewClient;
    private int                     itsPartialDocIndex;
    private FISTdoc                 itsPartialDocBefore;
    private FISTdoc                 itsPartialDocAfter;
    private FISTdocGroup            itsPartialDocGroup;
    /**
     * Set by docLoadNotifyPartialReady when a partial document was already inserted; run() then
     * skips adding it again on success, or removes it on failure.
     */
    private FISTdoc                 itsPartialAddedDoc;
    /**
     * Drives the pressed look of the popup button drawn by paint; true between mouse down and
     * mouse up.
     */
    private boolean                 itsMouseDown;
    /**
     * Count returned by the last annotation or note save command, or -1 when there was no client
     * or no document; [javascript] substitutes it for %%LASTNUMFILESSAVED%%.
     */
    private int                     itsLastNumFilesSaved = -1;

    //++++++++++++++++++++++
    //+++   Utilities   +++
    //++++++++++++++++++++++

    private void    log(String text) {

        // Every line starts with "VIEWER ", then the date when debug_datestamp is on and the time
        // when debug_timestamp is on, each followed by a space, then the text.
        String  str = "VIEWER ";
        if (itsDateStamp || itsTimeStamp) {

            Date   now = new Date();
            if (itsDateStamp)
                str += FISTdateUtils.getDate(now,"yyyymmdd") + " ";
            if (itsTimeStamp)
                str += FISTdateUtils.getTime(now,"hhmmssmms") + " ";

        }
        System.out.println(str+text);

    }


    private URL     makeURL(String name) {

        // A null name gives null so callers can pass an unset parameter straight through.
        if (name==null) return null;
        URL base = getDocumentBase();
        // Relative names resolve against the page's document base, so "docs/a.tif" is found beside
        // the hosting page, not beside the applet code.
        return FISTnetUtils.makeURL(base,name);

    }


    private String  translate(String name) {

        // Falls back to the English text whenever there is no content panel, no language or no
        // translation, so the caller always gets a printable string.
        if (itsContent!=null) {

            FISTlanguage  lang = itsContent.getLanguage();
            if (lang!=null) {
                
                String  val = lang.translateEnglish(name);
                if (val!=null) return val;

            }

        }
        return name;

    }


    private int     decodeColor(String name) {

        String  str;
        int     ii,aCol;

        // Parallel arrays: the name at each index maps to the RGB value at the same index,
        // compared without case, so "Gray" gives 0x808080.
        String  names[] = {"black","white","red","green","blue","cyan","magenta","yellow","orange","pink","gray","lightgray","darkgray"};
        int     vals[]  = {0x000000,0xffffff,0xff0000,0x00ff00,0x0000ff,0x00ffff,0xff00ff,0xffff00,0xffc800,0xffafaf,0x808080,0xc0c0c0,0x404040};
        // A missing colour parameter means white.
        if (name==null) return 0xffffff;
        for (ii=0; ii<names.length; ii++)
            if (name.equalsIgnoreCase(names[ii])) return vals[ii];
        try {

            // A leading '#' selects hex and anything else decimal: "#ff8000" gives 0xff8000, while
            // "255" gives 255, which is pure blue.
            if (name.charAt(0)=='#') str = name.substring(1);
            else                     str = name;
            if (name.charAt(0)=='#') aCol = Integer.parseInt(str,16);
            else                     aCol = Integer.parseInt(str);

        } catch (NumberFormatException e) {
            // Text that parses in neither form falls back to white, the same as a missing name.
            aCol = 0xffffff;
        }
        return  aCol;

    }


    private int     decodeAlignment(String name) {

        // Positions are numbered 1 to 9 row by row from the top left, so "center" gives 5 and
        // "bottomright" 9; any other name returns 0.
        String  names[] = {"topleft","top","topright","left","center","right","bottomleft","bottom","bottomright"};
        int     vals[]  = {1,2,3,    4,5,6,    7,8,9};
        int     ii;

        for (ii=0; ii<names.length; ii++)
            if (name.equalsIgnoreCase(names[ii])) return vals[ii];

        // default
        return 0;

    }


    private AwtFISTuiIcon   makeIcon(String name, int wdef, int hdef) {

        AwtFISTuiIcon   icon;
        int             ww,hh;
        // The parameter holds the icon URL; a missing parameter makes makeURL return null and the
        // method returns no icon.
        URL url = makeURL(getParameter(name));
        if (url!=null) {

            icon = new AwtFISTuiIcon(Toolkit.getDefaultToolkit().getImage(url));

            // name_w and name_h override the default size; for example logo1_w=40 with no logo1_h
            // gives 40 by the default height.
            String  str = getParameter(name+"_w");
            if (str!=null) {

                try {

                    ww = Integer.parseInt(str);

                } catch (NumberFormatException e) {

                    ww = wdef;

                }

            } else ww = wdef;
            str = getParameter(name+"_h");
            if (str!=null) {

                try {

                    hh = Integer.parseInt(str);

                } catch (NumberFormatException e) {

                    hh = hdef;

                }

            } else hh = hdef;
            // The preferred size is set only when both sides are positive, so a zero default
            // leaves the icon at its natural size.
            if (ww>0 && hh>0) icon.setPrefSize(ww,hh);

        } else icon = null;
        return icon;

    }


    private FISTraster  loadStampImage(String name) {

        FISTraster  rast;
        FISTdoc     doc;
        FISTdocPart part;
        URL         url;
        int         ii;

        rast = null;
        url  = makeURL(name);
        if (url!=null) {

            // Loads the whole stamp document at once on the calling thread, with no status or
            // memory policy.
            doc = FISTdocLoadUtils.loadDoc(url,null,null);
            if (doc!=null)
                for (ii=0; ii<doc.getNumDocParts(); ii++) {

                    part = doc.getDocPart(ii);
                    if (part instanceof FISTdocImage) {

                        rast = ((FISTdocImage)part).getImageRaster();
                        if (rast!=null) break;

                    }

                }

        }
        return rast;

    }


    private String getBeanClass(String name) {

        // bNames and bClasses are parallel; the name at an index is built from the class at the
        // same index, matched without case.
        String  bNames[] = {

                     "pagebuttons","removecurrentdoc","removealldocs","restorecurrentdoc","restorealldocs","newemptydoc","docnotes","bookmark","rotbuttons","horizpanscroll","vertpanscroll","zoommenu","zoomsupermenu","zoomin","zoomout","zoomback","zoomslider",
                     "dragzoom","pan","fittowidth","fittoheight","fittowindow","align","bitmap","grayscale","interactivequality","viewpersistence","rotdoc90","rotdoc180","displaystatus","hidelayers","colorizelayer","transparentannots","transparentoverlay","invertimage","invertdisplay",
                     "brightcontrast","brightnessslider","contrastslider","findprev","findnext","hidemarkers","annotruntool","annotpointertool","annotrecttool","annotfilledrecttool","annotovaltool","annotfilledovaltool","annotlinetool","annotopenpolytool","annotclosedpolytool",
                     "annotfilledpolytool","annotpencilpolytool","annotpenciltool","annothilightertool","annotrecthilightertool","annotxtool","annotarrowlinetool","annotarrowpolytool","annotcloudtool","annottexttool","annotnotetool","annotrgbcolorpaletteprop",
                     "annotrgbcolorsupermenuprop","annotpencolorsupermenuprop","annotfillcolorsupermenuprop","annotlinewidthpaletteprop","annotlinewidthsupermenuprop","annottextprop","annotfontfacemenuprop","annotpointsizemenuprop","annotdeleteop","annotcutop",
                     "annotcopyop","annotpasteop","annotmovetobackop","annotmovetofrontop","annotundoop","annotredoop","hidepageswithoutannots"
                 };
        String  bClasses[] = {

                     "pririVex.beans.awt.PageButtonsAwtFISTbean","pririVex.beans.awt.RemoveCurrentDocAwtFISTbean","pririVex.beans.awt.RemoveAllDocsAwtFISTbean","pririVex.beans.awt.RestoreCurrentDocAwtFISTbean","pririVex.beans.awt.RestoreAllDocsAwtFISTbean","pririVex.beans.awt.NewEmptyDocAwtFISTbean",
                     "pririVex.beans.awt.DocNotesAwtFISTbean","pririVex.beans.awt.BookmarkAwtFISTbean","pririVex.beans.awt.RotButtonsAwtFISTbean","pririVex.beans.awt.HorizPanScrollAwtFISTbean","pririVex.beans.awt.VertPanScrollAwtFISTbean","pririVex.beans.awt.ZoomMenuAwtFISTbean",
                     "pririVex.beans.awt.ZoomSuperMenuAwtFISTbean","pririVex.beans.awt.ZoomInAwtFISTbean","pririVex.beans.awt.ZoomOutAwtFISTbean","pririVex.beans.awt.ZoomBackAwtFISTbean","pririVex.beans.awt.ZoomSliderAwtFISTbean","pririVex.beans.awt.DragZoomAwtFISTbean","pririVex.beans.awt.PanAwtFISTbean",
                     "pririVex.beans.awt.FitToWidthAwtFISTbean","pririVex.beans.awt.FitToHeightAwtFISTbean","pririVex.beans.awt.FitToWindowAwtFISTbean","pririVex.beans.awt.AlignAwtFISTbean","pririVex.beans.awt.BitmapAwtFISTbean","pririVex.beans.awt.GrayscaleAwtFISTbean",
                     "pririVex.beans.awt.InteractiveQualityAwtFISTbean","pririVex.beans.awt.ViewPersistenceAwtFISTbean","pririVex.beans.awt.RotDoc90AwtFISTbean","pririVex.beans.awt.RotDoc180AwtFISTbean","pririVex.beans.awt.DisplayStatusAwtFISTbean",
                     "pririVex.beans.awt.HideLayersAwtFISTbean","pririVex.beans.awt.ColorizeLayerAwtFISTbean","pririVex.beans.awt.TransparentOverlayAwtFISTbean","pririVex.beans.awt.TransparentOverlayAwtFISTbean","pririVex.beans.awt.InvertImageAwtFISTbean",
                     "pririVex.beans.awt.InvertDisplayAwtFISTbean","pririVex.beans.awt.BrightContrastAwtFISTbean","pririVex.beans.awt.BrightnessSliderAwtFISTbean","pririVex.beans.awt.ContrastSliderAwtFISTbean","pririVex.beans.awt.FindPrevAwtFISTbean",
                     "pririVex.beans.awt.FindNextAwtFISTbean","pririVex.beans.awt.HideMarkersAwtFISTbean","pririVex.beans.awt.AnnotRunToolAwtFISTbean","pririVex.beans.awt.AnnotPointerToolAwtFISTbean","pririVex.beans.awt.AnnotRectToolAwtFISTbean",
                     "pririVex.beans.awt.AnnotFilledRectToolAwtFISTbean","pririVex.beans.awt.AnnotOvalToolAwtFISTbean","pririVex.beans.awt.AnnotFilledOvalToolAwtFISTbean","pririVex.beans.awt.AnnotLineToolAwtFISTbean",
                     "pririVex.beans.awt.AnnotOpenPolyToolAwtFISTbean","pririVex.beans.awt.AnnotClosedPolyToolAwtFISTbean","pririVex.beans.awt.AnnotFilledPolyToolAwtFISTbean","pririVex.beans.awt.AnnotPencilPolyToolAwtFISTbean",
                     "pririVex.beans.awt.AnnotPencilToolAwtFISTbean","pririVex.beans.awt.AnnotHilighterToolAwtFISTbean","pririVex.beans.awt.AnnotRectHilighterToolAwtFISTbean","pririVex.beans.awt.AnnotXToolAwtFISTbean",
                     "pririVex.beans.awt.AnnotArrowLineToolAwtFISTbean","pririVex.beans.awt.AnnotArrowPolyToolAwtFISTbean","pririVex.beans.awt.AnnotCloudToolAwtFISTbean","pririVex.beans.awt.AnnotTextToolAwtFISTbean",
                     "pririVex.beans.awt.AnnotNoteToolAwtFISTbean","pririVex.beans.awt.AnnotRGBcolorPalettePropAwtFISTbean","pririVex.beans.awt.AnnotRGBcolorSuperMenuPropAwtFISTbean",
                     "pririVex.beans.awt.AnnotPenColorSuperMenuPropAwtFISTbean","pririVex.beans.awt.AnnotFillColorSuperMenuPropAwtFISTbean","pririVex.beans.awt.AnnotLineWidthPalettePropAwtFISTbean",
                     "pririVex.beans.awt.AnnotLineWidthSuperMenuPropAwtFISTbean","pririVex.beans.awt.AnnotTextPropAwtFISTbean","pririVex.beans.awt.AnnotFontFaceMenuPropAwtFISTbean","pririVex.beans.awt.AnnotPointSizeMenuPropAwtFISTbean",
                     "pririVex.beans.awt.AnnotDeleteOpAwtFISTbean","pririVex.beans.awt.AnnotCutOpAwtFISTbean","pririVex.beans.awt.AnnotCopyOpAwtFISTbean","pririVex.beans.awt.AnnotPasteOpAwtFISTbean","pririVex.beans.awt.AnnotMoveToBackOpAwtFISTbean",
                     "pririVex.beans.awt.AnnotMoveToFrontOpAwtFISTbean","pririVex.beans.awt.AnnotUndoOpAwtFISTbean","pririVex.beans.awt.AnnotRedoOpAwtFISTbean","pririVex.beans.awt.HidePagesWithoutAnnotsAwtFISTbean"
                 };
        int     ii;

        for (ii=0; ii<bNames.length; ii++)
            if (bNames[ii].equalsIgnoreCase(name)) return bClasses[ii];
        // Null tells makeBean to try the name as a spacer size instead.
        return null;

    }


    private Component   newSaveExportFile(String formats[], String exportType) {

        SaveExportFileAwtFISTbean   bean;
        String                      str,rng1,rng2;

        bean = new SaveExportFileAwtFISTbean(formats);
        // Each bean option is changed only when its parameter asks for it, so the bean's own
        // defaults hold otherwise.
        if (getBoolParamF("savefile_support_downloads"))
            bean.setSupportDownloads(true);
        if (getBoolParamF("savefile_default_downloads"))
            bean.setDownloadsMode(true);
        str = getParameter("savefile_directory");
        if (str!=null)
            bean.setDirectory(str);
        str = getParameter("savefile_filename");
        if (str!=null)
            bean.setFileName(str);
        str = getParameter("savefile_downloads_filename");
        if (str!=null)
            bean.setDownloadsFileName(str);
        rng1 = getParameter("savefile_driverange_from");
        rng2 = getParameter("savefile_driverange_to");
        // Both ends must be set and only their first characters are used, so "c:" and "f" give a
        // drive range from c to f.
        if (rng1!=null && rng2!=null)
            bean.setDriveRange(rng1.charAt(0),rng2.charAt(0));
        if (getBoolParamF("savefile_destyle_text_exports"))
            bean.setDestyleTextExports(true);
        // shared_display_engine defaults to true, so the bean uses the docview display engine
        // unless the parameter turns it off.
        bean.setUseDocviewDisplayEngine(getBoolParamT("shared_display_engine"));
        str = getParameter("savefile_annotations");
        // 0 default, 1 include, 2 burn, -1 not supported
        int mode = 0;
        if (str!=null) {
            if (str.equalsIgnoreCase("include"))
                mode = 1;
            else if (str.equalsIgnoreCase("burn"))
                mode = 2;
            else if (str.equalsIgnoreCase("do_not_support"))
                mode = -1;
        }
        bean.setAnnotsMode(mode);
        // A null export type keeps the bean's own default format.
        if (exportType!=null) bean.setExportType(exportType);
        return bean;

    }


    private PrintAwtFISTbean    makePrintBean() {

        PrintAwtFISTbean    bean;
        AwtFISTuiIcon       icon;
        int                 style;
        String              str,what2;

        bean = new PrintAwtFISTbean();
        icon = makeIcon("printtool_icon",24,24);
        if (icon!=null)
            bean.changeIcon(icon);
        // -1 means no print_dialog_style was given or it was not a number, and the bean keeps its
        // default style.
        style = -1;
        str = getParameter("print_dialog_style");
        if (str!=null)
            try {

                style = Integer.parseInt(str);

            } catch (NumberFormatException e) {  }
        if (style>=0)
            bean.setDialogStyle(style);
        str = getParameter("print_dialog_bias");
        // Any value containing "vertical", in any case, turns on the vertical bias.
        if (str!=null && str.toLowerCase().indexOf("vertical")>=0)
            bean.setVerticalBias(true);
        what2 = getParameter("print_default");
        if (what2!=null) {

            // 0 current, 1 all, 2 selected, 3 bookmarked
            what2 = what2.toLowerCase();
            // Tested in order by substring, so "print all pages" gives 1 and "bookmarked" gives 3;
            // the first matching word wins.
            if (what2.indexOf("current")>=0)
                bean.setWhat(0);
            else if (what2.indexOf("all")>=0)
                bean.setWhat(1);
            else if (what2.indexOf("selected")>=0)
                bean.setWhat(2);
            else if (what2.indexOf("bookmarked")>=0)
                bean.setWhat(3);

        }
        if (getBoolParamF("print_support_display"))
            bean.setSupportDisplay(true);
        str = getParameter("print_notes");
        if (str!=null && str.equalsIgnoreCase("do_not_support"))
            bean.setSupportNotes(false);
        // headers_footers_editable defaults to true, so the bean is only changed when it is turned
        // off.
        if (!getBoolParamT("headers_footers_editable"))
            bean.setHeadersFootersEditable(false);
        str = getParameter("max_copies");
        if (str!=null)
            try {

                // A max_copies value that is not a number is ignored and the bean keeps its limit.
                bean.setMaxCopies(Integer.parseInt(str));

            } catch (NumberFormatException e) {  }
        if (getBoolParamF("no_system_print_dialogs"))
            bean.setNoDialogs(true);
        bean.setUseDocviewDisplayEngine(getBoolParamT("shared_display_engine"));
        return bean;

    }



    // this private method builds a bean component instance for the specified bean name
    private Component makeBean(String beanName, boolean isVert) {
	Component bean = null; // set by the matching branch; stays null if no bean can be built
	// Names handled in this chain need parameters or applet state; any other name is looked up by
	// getBeanClass or read as a spacer size.
	if ("help".equalsIgnoreCase(beanName)) {
	    HelpAwtFISTbean helpTool = new HelpAwtFISTbean();
	    URL url = makeURL(itsHelpURL);
	    if (url != null) {
		helpTool.setHelpURLstring(url.toExternalForm());
	    }
	    helpTool.setHelpURLtarget(itsHelpTarget);
	    bean = helpTool;
	}
	else
	if ("systeminfo".equalsIgnoreCase(beanName)) {
	    String lines[]  = new String[] {
		"<B>Build Version: </B>pririVex",
		"<B>Build Date: </B>2015/12/14"
	    };
	    // Toolbars built for a vertical bar pass isVert true and get the vertical layout of the
	    // same lines.
	    if (isVert) {
		bean = new VertSystemInfoAwtFISTbean(lines, true, true, true, true, true);
	    }
	    else {
		bean = new HorizSystemInfoAwtFISTbean(lines, true, true, true, true, true);
	    }
	}
	else
	if ("pagemenu".equalsIgnoreCase(beanName)) {
	    // Both page menus take the same pagemenu_format parameter; null leaves the bean's default
	    // format.
	    bean = new PageMenuAwtFISTbean(getParameter("pagemenu_format"));
	}
	else
	if ("pagesupermenu".equalsIgnoreCase(beanName)) {
	    bean = new PageSuperMenuAwtFISTbean(getParameter("pagemenu_format"));
	}
	else
	if ("flyingmag".equalsIgnoreCase(beanName)) {
	    FlyingMagAwtFISTbean magTool = new FlyingMagAwtFISTbean();
	    String initPlacement = getParameter("flyingmag_initial_placement");
	    if (initPlacement != null) {
		Dimension size = size();
		if (size != null) {
		    // fall back to the parent's size while this one is still empty
		    if (size.width == 0 || size.height == 0) {
			Container parent = getParent();
			if (parent != null) {
			    Dimension parentSize = parent.size();
			    if (parentSize != null && parentSize.width > 0 && parentSize.height > 0) {
				size = parentSize;
			    }
			}
		    }
		    // Placement is resolved against the applet size, or the parent size when the applet
		    // has none yet; if both are empty the zero size is passed on.
		    magTool.place(initPlacement, size.width, size.height);
		}
	    }
	    String initZoom = getParameter("flyingmag_initial_zoom");
	    if (initZoom != null) {
		magTool.zoom(initZoom);
	    }
	    bean = magTool;
	}
	else
	if ("cplayout".equalsIgnoreCase(beanName)) {
	    // Six icons for the control panel button; configCpButton picks index 0 to 3 by location, 4
	    // when inViewsAllowed is false and 5 when inClientPrintAllowed is false.
	    final String cpImageNames[] = new String[] {
		"leftthumbs", "topthumbs", "rightthumbs", "bottomthumbs", "onlythumbs", "nothumbs"
	    };
	    String cpName = getParameter("cp_name");
	    if (cpName == null) {
		cpName = "Control Panel";
	    }
	    AwtFISTuiChoice cpTool = new AwtFISTuiChoiceTool(new AwtFISTuiIcon(cpImageNames), cpName);
	    cpTool.setTooltip(new StringBuffer().append(cpName).append(" Layout").toString());
	    // Item order fixes the indices handleEvent reads: 0 collapse, 1 expand, 2 the separator,
	    // then 3 to 6 for moving to left, top, right and bottom.
	    cpTool.addItem(new StringBuffer().append("Collapse ").append(cpName).toString());
	    cpTool.addItem(new StringBuffer().append("Expand ").append(cpName).toString());
	    cpTool.addSeparator();
	    cpTool.addItem(new StringBuffer().append("Move ").append(cpName).append(" to Left").toString());
	    cpTool.addItem(new StringBuffer().append("Move ").append(cpName).append(" to Top").toString());
	    cpTool.addItem(new StringBuffer().append("Move ").append(cpName).append(" to Right").toString());
	    cpTool.addItem(new StringBuffer().append("Move ").append(cpName).append(" to Bottom").toString());
	    // Starts with the saved or configured location and with collapse allowed unless
	    // cp_collapsed is on; the call also records this choice as the last control panel button.
	    configCpButton(cpTool, cpName, getParam("cp_location", "left"), !getBoolParamF("cp_collapsed"), true);
	    bean = cpTool;
	}
	else
	if ("print".equalsIgnoreCase(beanName)) {
	    bean = makePrintBean();
	}
	else
	if ("selectimage".equalsIgnoreCase(beanName)) {
	    SelectImageAwtFISTbean imageTool = new SelectImageAwtFISTbean();
	    imageTool.setUseDisplayEngine(getBoolParamT("shared_display_engine"));
	    imageTool.setUseCurrentZoom(getBoolParamF("selectimage_current_zoom"));
	    bean = imageTool;
	}
	else
	if ("selecttext".equalsIgnoreCase(beanName)) {
	    bean = new SelectTextAwtFISTbean(getBoolParamF("selecttext_rect_mode"));
	}
	else
	if ("save".equalsIgnoreCase(beanName)) {
	    bean = new SaveAwtFISTbean(this);
	}
	else
	if ("savefiletiff".equalsIgnoreCase(beanName)) {
	    bean = newSaveExportFile(new String[] {"TIFF"}, null);
	}
	else
	if ("savefilepng".equalsIgnoreCase(beanName)) {
	    bean = newSaveExportFile(new String[] {"PNG"}, null);
	}
	else
	if ("savefilechoice".equalsIgnoreCase(beanName)) {
	    String formatNames[] = new String[] {
		"TIFF", "PNG", "BMP", "Text"
	    };
	    // savefilechoice_types reorders and filters the formats by where each name appears, so
	    // "png,tiff" gives PNG at position 0 and TIFF at 4 and the list becomes PNG then TIFF.
	    String configFormatNames = getParameter("savefilechoice_types");
	    if (configFormatNames != null) {
		configFormatNames = configFormatNames.toLowerCase();
		IntObjFISThashtable table = new IntObjFISThashtable();
		int pos;
		for (int i = 0; i < formatNames.length; i++) {
		    if (0 <= (pos = configFormatNames.indexOf(formatNames[i].toLowerCase()))) {
			table.put(pos, formatNames[i]);
		    }
		}
		int keys[];
		// Only when at least one format name was found do the sorted names replace the full
		// default list.
		if (null != (keys = table.getKeys())) {
		    FISTsysUtils.sort(keys);
		    String sorted[] = new String[keys.length];
		    for (int i = 0; i < sorted.length; i++) {
			sorted[i] = (String)(table.get(keys[i]));
		    }
		    formatNames = sorted;
		}
		table.clear();
	    }
	    bean = newSaveExportFile(formatNames, getParameter("savefilechoice_default_type"));
	}
	else
	if ("findtext".equalsIgnoreCase(beanName)) {
	    FindTextAwtFISTbean findTextTool = new FindTextAwtFISTbean();
	    // getParam lets an active findtext_text user preference replace the parameter's value.
	    String text = getParam("findtext_text", null);
	    if (text != null) {
		findTextTool.setText(text);
	    }
	    String where = getParameter("findtext_where");
	    if (where != null) {
		// Each search option is matched against a fixed phrase without case; an unknown phrase
		// leaves the bean's default.
		if (where.equalsIgnoreCase("current doc")) {
		    findTextTool.setWhere(0);
		}
		else
		if (where.equalsIgnoreCase("all docs")) {
		    findTextTool.setWhere(1);
		}
		else
		if (where.equalsIgnoreCase("selected pages")) {
		    findTextTool.setWhere(2);
		}
		else
		if (where.equalsIgnoreCase("bookmarked pages")) {
		    findTextTool.setWhere(3);
		}
	    }
	    String what = getParameter("findtext_what");
	    if (what != null) {
		if (what.equalsIgnoreCase("any words")) {
		    findTextTool.setWhat(0);
		}
		else
		if (what.equalsIgnoreCase("all words")) {
		    findTextTool.setWhat(1);
		}
		else
		if (what.equalsIgnoreCase("exact phrase")) {
		    findTextTool.setWhat(2);
		}
	    }
	    if (getBoolParamF("findtext_match_case")) {
		findTextTool.setMatchCase(true);
	    }
	    if (getBoolParamF("findtext_match_whole_words")) {
		findTextTool.setMatchWholeWords(true);
	    }
	    if (getBoolParamF("findtext_search_page_props")) {
		findTextTool.setSearchPageProps(true);
	    }
	    if (getBoolParamF("findtext_bookmark_found_pages")) {
		findTextTool.setBookmarkFoundPages(true);
	    }
	    if (getBoolParamF("findtext_replace_existing_bookmarks")) {
		findTextTool.setReplaceExistingBookmarks(true);
	    }
	    // Remembered so stop() can save the last search text as a preference.
	    itsFindTextBean = findTextTool;
	    bean = findTextTool;
	}
	else
	if ("flyingmarkers".equalsIgnoreCase(beanName)) {
	    FlyingMarkersAwtFISTbean markersTool = new FlyingMarkersAwtFISTbean();
	    String initPlacement = getParameter("flyingmarkers_initial_placement");
	    if (initPlacement != null) {
		Dimension size = size();
		if (size != null) {
		    // fall back to the parent's size while this one is still empty
		    if (size.width == 0 || size.height == 0) {
			Container parent = getParent();
			if (parent != null) {
			    Dimension parentSize = parent.size();
			    if (parentSize != null && parentSize.width > 0 && parentSize.height > 0) {
				size = parentSize;
			    }
			}
		    }
		    markersTool.place(initPlacement, size.width, size.height);
		}
	    }
	    String windowTitle = getParameter("flyingmarkers_window_title");
	    if (windowTitle != null) {
		markersTool.setWindowTitle(windowTitle);
	    }
	    if (getBoolParamF("flyingmarkers_auto_popup")) {
		markersTool.setAutoPopup(true);
	    }
	    if (getBoolParamF("flyingmarkers_monospaced")) {
		markersTool.setMonospaced(true);
	    }
	    String markerFormat = getParameter("flyingmarkers_marker_format");
	    if (markerFormat != null) {
		markersTool.setMarkerFormat(markerFormat);
	    }
	    // Shared fonts exist once start() has created them, so the markers bean renders with the
	    // same fonts as the display.
	    if (itsSharedFonts != null) {
		markersTool.setSharedFonts(itsSharedFonts);
	    }
	    String exportDir = getParameter("export_directory");
	    if (exportDir != null) {
		markersTool.setExportDirectory(exportDir);
	    }
	    String exportFile = getParameter("export_filename");
	    if (exportFile != null) {
		markersTool.setExportFileName(exportFile);
	    }
	    bean = markersTool;
	}
	else
	if ("annotnewnoteicon".equalsIgnoreCase(beanName)) {
	    AnnotNewNoteIconAwtFISTbean newNotePopup = new AnnotNewNoteIconAwtFISTbean();
	    if (getBoolParamF("noteicon_single_mode")) {
		newNotePopup.setSingleMode(true);
	    }
	    if (getBoolParamF("noteicon_deletewhenempty")) {
		newNotePopup.setDeleteWhenEmpty(true);
	    }
	    String addText = getParameter("noteicon_addbefore");
	    if (addText != null) {
		// The note text added before and after is first passed through FISTtextUtils.styleHTML.
		newNotePopup.setAddBefore(FISTtextUtils.styleHTML(addText));
	    }
	    addText = getParameter("noteicon_addafter");
	    if (addText != null) {
		newNotePopup.setAddAfter(FISTtextUtils.styleHTML(addText));
	    }
	    bean = newNotePopup;
	}
	else
	if ("saveannotsmodca".equalsIgnoreCase(beanName)) {
	    bean = new SaveAnnotsAwtFISTbean("MODCA", this);
	}
	else
	if ("saveallmodca".equalsIgnoreCase(beanName)) {
	    bean = new SaveAllAwtFISTbean("MODCA", this, this);
	}
	else
	if ("annotlayout".equalsIgnoreCase(beanName)) {
	    // Returns the one shared annotation layout bean rather than a new one.
	    bean = itsAnnotLayout;
	}
	else
	if ("savenotes".equalsIgnoreCase(beanName)) {
	    bean = new SaveNotesAwtFISTbean(this);
	}
	else
	if ("language".equalsIgnoreCase(beanName)) {
	    LanguageAwtFISTbean languageTool = new LanguageAwtFISTbean();
	    if (itsContent != null) {
		languageTool.setLanguage(itsContent.getLanguage());
	    }
	    bean = languageTool;
	}
	else {
	    String beanClassName = getBeanClass(beanName);
	    if (beanClassName != null) {
		// The class is created by name through LocalFISTenvironment.newClass; a null result or a
		// non-Component gives no bean.
		Object beanObject = LocalFISTenvironment.newClass(beanClassName);
		if ((beanObject != null) && (beanObject instanceof Component)) {
		    bean = (Component)beanObject;
		}
	    }
	    else {
		// "width,height" or a single number builds an empty spacer canvas
		int width = -1, height = -1;
		try {
		    int comma;
		    if ((comma = beanName.indexOf(',')) >= 0) {
			width = Integer.parseInt(beanName.substring(0, comma));
			height = Integer.parseInt(beanName.substring(comma + 1));
		    }
		    else {
			width = height = Integer.parseInt(beanName);
		    }
		}
		catch (NumberFormatException nfe) {
		}
		// A spacer needs non-negative numbers with at least one above zero: "8" gives 8 by 8,
		// "0,12" gives a 12 pixel tall strip, and "0" or a non-number gives nothing.
		if ((width >= 0) && (height >= 0) && ((width > 0) || (height > 0))) {
		    AwtFISTuiCanvas canvasTool = new AwtFISTuiCanvas();
		    canvasTool.setPrefSize(width, height);
		    canvasTool.setToolbarHideable(true);
		    bean = canvasTool;
		}
	    }
	}
	return bean;
    }

    private void doAdd(AwtFISTuiHorizToolbar horizTools, AwtFISTuiVertToolbar vertTools, boolean spaced, boolean inferiorTools, boolean asLogo, Component bean) {
	// The same bean goes to whichever bars are non-null; a logo is placed only when the bar has no
	// main logo yet.
	if (horizTools != null) {
	    if (asLogo) {
		if (horizTools.getMainLogo() == null) { // just use the first one
		    // Horizontal bars can hold a logo in their inferior area, vertical bars only a main
		    // logo.
		    if (inferiorTools) {
			horizTools.setInfMainLogo(bean);
		    }
		    else {
			horizTools.setMainLogo(bean);
		    }
		}
	    }
	    else {
		if (inferiorTools) {
		    horizTools.addInfTool(bean);
		}
		else {
		    if (spaced) {
			horizTools.addSpacedTool(bean);
		    }
		    else {
			horizTools.addTool(bean);
		    }
		}
	    }
	}
	if (vertTools != null) {
	    if (asLogo) {
		if (vertTools.getMainLogo() == null) { // just use the first one
		    vertTools.setMainLogo(bean);
		}
	    }
	    else {
		if (inferiorTools) {
		    vertTools.addInfTool(bean);
		}
		else {
		    if (spaced) {
			vertTools.addSpacedTool(bean);
		    }
		    else {
			vertTools.addTool(bean);
		    }
		}
	    }
	}
    }



  /**
   * Parses a toolbar spec and returns the index where it stopped, or -1 on an unmatched bracket.
   * Tools are in brackets, "{...}" nests a sub-bar, and the single characters before a tool set
   * pending flags: ';' logo, space spaced, '^' inferior; letters set alignment, 'H' hideable, '_'
   * labels and "(n)" columns. For example "[zoomin] [zoomout]Rc" adds two tools, the second
   * spaced, and aligns the bar at 20+1=21.
   */
  private int populateBars(AwtFISTuiHorizToolbar hbar, AwtFISTuiVertToolbar vbar,
                           String ids, int start, boolean programmatic)
  {
    // Final alignment is alignBase plus alignSide, set once after parsing: base 0, 10 or 20 from
    // the upper-case letters and side 0, 1 or 2 from the lower-case ones.
    int alignBase = 0;
    int alignSide = 1;
    // These three flags apply only to the next tool or sub-bar and are cleared after it is added.
    boolean sep = false;
    boolean nl = false;
    boolean sb = false;

    int i = start;
    for (; i < ids.length(); i++) {

      switch (ids.charAt(i)) {

      // A ';' makes the next item the bar's logo; doAdd receives it as its asLogo argument.
      case ';':
        sb = true;
        continue;

      // A space makes the next tool a spaced tool.
      case ' ':
        sep = true;
        continue;

      // A '^' puts the next tool in the bar's inferior area.
      case '^':
        nl = true;
        continue;

      // Lower-case letters pick the side within the band: b or r gives 2, c or m gives 1, l or t
      // gives 0.
      case 'b':
      case 'r':
        alignSide = 2;
        continue;

      case 'c':
      case 'm':
        alignSide = 1;
        continue;

      case 'l':
      case 't':
        alignSide = 0;
        continue;

      // Upper-case letters pick the band: B or R gives 20, C or M gives 10, L or T gives 0.
      case 'B':
      case 'R':
        alignBase = 20;
        continue;

      case 'C':
      case 'M':
        alignBase = 10;
        continue;

      case 'L':
      case 'T':
        alignBase = 0;
        continue;

      case 'H':
        if (hbar != null)
          hbar.setHideable(true);
        if (vbar != null)
          vbar.setHideable(true);
        continue;

      // Labels are shown only on horizontal bars; a vertical bar ignores '_'.
      case '_':
        if (hbar != null)
          hbar.setShowLabels(true);
        continue;

      case '(':{
          // Parses "(3)" as three columns for a vertical bar; a missing ')' makes indexOf return
          // -1, which is less than i and ends parsing with -1.
          int close = ids.indexOf(')', i + 1);
          if (close < i)
            return -1;

          try {
            int numCols =
                Integer.parseInt(ids.substring(i + 1, close));
            if (vbar != null)
              vbar.setNumCols(numCols);
          }
          catch (NumberFormatException ex) {
          }
          i = close;
          continue;
        }

      case '{':
        {
          AwtFISTuiHorizToolbar sublineBar = null;
          AwtFISTuiVertToolbar sublineVbar = null;
          boolean h = false;
          boolean v = false;

          // The character after '{' picks the sub-bar's direction: '|' vertical, '-' horizontal,
          // anything else follows the bars this call is filling.
          switch (ids.charAt(i + 1)) {
          case '|':
            v = true;
            break;
          case '-':
            h = true;
            break;
          default:
            h = (hbar != null);
            v = (vbar != null);
            break;
          }

          if (h)
            sublineBar = new AwtFISTuiHorizToolbar();
          if (v)
            sublineVbar = new AwtFISTuiVertToolbar();

          // The recursive call starts at the character after '{' and returns the index of the
          // matching '}', which the loop's increment then steps past.
          i = populateBars(sublineBar, sublineVbar, ids, i + 1, programmatic);
          // Sub-bars are added with the pending flags before the -1 check, so a sub-bar that ended
          // on a bad bracket still appears.
          if (sublineBar != null)
            doAdd(hbar, vbar, sep, nl, sb, sublineBar);
          if (sublineVbar != null)
            doAdd(hbar, vbar, sep, nl, sb, sublineVbar);
          if (i < 0)
            return -1;
          sep = false;
          nl = false;
          sb = false;
          continue;
        }

      case '}':
        // Returning here skips the alignment step at the end, so alignment letters inside a { }
        // group do not reach the sub-bar.
        return i;

      case '[':
        {
          // A ']' must follow; without one indexOf gives -1 and the whole spec stops with -1.
          int stop = ids.indexOf(']', i + 1);
          if (stop < i)
            return -1;

          String toolid = ids.substring(i + 1, stop);
          if (toolid != null) {

            // "[stamps]" expands into up to ten stamp tools from the parameters stamp, stamp1 up
            // to stamp9, each skipped when it yields no tool.
            if ("stamps".equalsIgnoreCase(toolid)) {
              String key = "stamp";
              String param, label, opts, imgURL, text;

              for (int num = 0; num < 10; num++) {

                // Index 0 uses the bare key, so the parameter families are "stamp_label", then
                // "stamp1_label", "stamp2_label" and so on.
                param = key + ((num > 0) ? ("" + num) : "");

                label = getParameter(param + "_label");
                // Without a _label parameter the tool is labelled with the parameter name itself,
                // such as "stamp3".
                if (label == null)
                  label = param;

                opts = getParameter(param + "_options");
                if (opts != null)
                  opts = opts.toLowerCase();

                imgURL = getParameter(param + "_image_url");
                text = getParameter(param + "_text");

                BaseAnnotToolAwtFISTbean tool = null;

                // An image URL takes priority over text; if the image does not load, no tool is
                // made and the _text parameter is not used.
                if (imgURL != null) {
                  FISTraster img = loadStampImage(imgURL);
                  if (img != null) {
                    AnnotImageStampToolAwtFISTbean stamptool =
                        new AnnotImageStampToolAwtFISTbean();

                    stamptool.setLabel(label);
                    stamptool.setImage(img);

                    // Options are matched by substring on the lower-cased _options text, so
                    // "constrain,hilight" turns both on.
                    if (opts != null) {
                      stamptool.setConstrainRatio
                          (opts.indexOf("constrain") >= 0);

                      stamptool.setHilighter
                          (opts.indexOf("hilight") >= 0);
                    }
                    tool = stamptool;
                  }
                }
                else if (text != null) {
                  text = FISTtextUtils.styleHTML(text);

                  AnnotTextStampToolAwtFISTbean stamptool =
                      new AnnotTextStampToolAwtFISTbean(label, text);

                  // Whether the user may edit the stamp text defaults to false.
                  stamptool.setTextIsEditable
                      (getBoolParamF(param + "_text_editable"));

                  String colorparam;

                  colorparam = getParameter(param + "_color");
                  if (colorparam != null)
                    stamptool.setRGBcolor(decodeColor(colorparam));

                  colorparam = getParameter(param + "_2ndcolor");
                  if (colorparam != null)
                    stamptool.set2ndRGBcolor(decodeColor(colorparam));

                  colorparam = getParameter(param + "_font_face");
                  if (colorparam != null)
                    stamptool.setFontFace(colorparam);

                  colorparam = getParameter(param + "_point_size");
                  if (colorparam != null) {
                    try {
                      stamptool.setPointSize
                          (Integer.parseInt(colorparam));
                    }
                    catch (NumberFormatException ex) {
                    }
                  }

                  if (opts != null) {
                    stamptool.setFilled
                        (opts.indexOf("fill") >= 0);
                    stamptool.setBordered
                        (opts.indexOf("border") >= 0);
                    stamptool.setHilighter
                        (opts.indexOf("hilight") >= 0);

                    // Only the exact texts "pixel_point_units=96" or "=72" change the unit; any
                    // other value keeps the tool's default.
                    if (opts.indexOf("pixel_point_units=96") >= 0)
                      stamptool.setPixelPointUnits(96);
                    else if (opts.indexOf("pixel_point_units=72") >= 0)
                      stamptool.setPixelPointUnits(72);
                  }

                  tool = stamptool;
                }
                // A pending space separates only the first stamp that is built; later stamps are
                // added without spacing.
                if (tool != null) {
                  if (sep) {
                    doAdd(hbar, vbar, true, false, false, tool);
                    sep = false;
                  }
                  else
                    doAdd(hbar, vbar, false, false, false, tool);

                  // Stamps are registered under their parameter name, so [tool_apply][stamp2]
                  // applies the third stamp.
                  itsTools.put(param, tool);
                  // Programmatic bars (ap_ui) are registered whole with the annotation layout by
                  // start(), so their tools are not registered one by one.
                  if (!programmatic)
                    itsAnnotLayout.addVisComp(tool);
                }
              }
            }
            else {
              String keyID = null;
              String toolargs = null;

              // A tool id may carry a key and options: "[annotrecttool /F5 fill]" gives the id
              // annotrecttool, the key F5 and the options "fill"; "[zoomin /CTRL-Z]" gives a key
              // and no options.
              int ss = toolid.indexOf(' ');
              if (ss > 0) {
                toolargs = toolid.substring(ss + 1);
                toolid = toolid.substring(0, ss);

                if (toolargs.startsWith("/")) {
                  ss = toolargs.indexOf(' ');
                  if (ss > 0) {
                    keyID = toolargs.substring(1, ss);
                    toolargs = toolargs.substring(ss + 1);
                  }
                  else {
                    keyID = toolargs.substring(1);
                    toolargs = null;
                  }
                }
              }

              Component tool = makeBean(toolid, (vbar != null));
              if (tool != null) {
                // Only BaseToolAwtFISTbean tools can be applied by name, so other beans are not
                // registered for [tool_apply].
                if (tool instanceof BaseToolAwtFISTbean) {
                  itsTools.put(toolid, tool);
                }

                if (keyID != null) {
                  int accelKey = -1;

                  // CTRL-A..CTRL-Z map to codes 1..26, F1..F12 to 1008..1019
                  if (keyID.startsWith("CTRL-")) {
                    if (keyID.length() == 6) {
                      char c = keyID.charAt(5);
                      if (c >= 'A' && c <= 'Z') {
                        // For example CTRL-C gives 3 and F5 gives 1007+5=1012; any other key text
                        // leaves accelKey at -1 and nothing is mapped.
                        accelKey = (c - 'A') + 1;
                      }
                      else if (c >= 'a' && c <= 'z') {
                        accelKey = (c - 'a') + 1;
                      }
                    }
                  }
                  else if (keyID.startsWith("F")) {
                    try {
                      int n = Integer.parseInt(keyID.substring(1));
                      if (n >= 1 && n <= 12) {
                        accelKey = 1007 + n;
                      }
                    }
                    catch (NumberFormatException ex) {
                    }
                  }
                  if (accelKey >= 0) {
                    if (itsAccelKeys == null)
                      itsAccelKeys = new IntObjFISThashtable();
                    // A later tool with the same key replaces the earlier one in the map.
                    itsAccelKeys.put(accelKey, tool);
                  }
                }
                if (toolargs != null) {
                  // Options after the tool id are passed on only to annotation tools; other tools
                  // ignore them.
                  if (tool instanceof BaseAnnotToolAwtFISTbean) {
                    ((BaseAnnotToolAwtFISTbean)tool).setToolOptions(toolargs);
                  }
                }
                doAdd(hbar, vbar, sep, nl, sb, tool);

                // Tools whose id starts with "annot" or "saveannots" show and hide with the
                // annotation layout, except the layout's own button.
                if (!programmatic &&
                    (toolid.startsWith("annot") || toolid.startsWith("saveannots")) &&
                    tool != itsAnnotLayout)
                {
                  itsAnnotLayout.addVisComp(tool);
                }
              }
            }
          }
          sep = false;
          nl = false;
          sb = false;
          i = stop;
          continue;
        }
      }
    }

    // Alignment is applied once parsing has consumed the whole spec; the defaults give 0+1=1.
    if (hbar != null)
      hbar.setAlignment(alignBase + alignSide);
    if (vbar != null)
      vbar.setAlignment(alignBase + alignSide);

    return i;
  }

  void populateBar(AwtFISTuiHorizToolbar hbar, String ids, boolean programmatic) {
    // Wrappers that parse a spec into a single bar from its start and ignore the returned index.
    populateBars(hbar, null, ids, 0, programmatic);
  }

  void populateBar(AwtFISTuiVertToolbar toolbar, String ids, boolean programmatic) {
    populateBars(null, toolbar, ids, 0, programmatic);
  }

  private void adjustPopupPosition(Window win, Point ptandle, boolean forCenter) {
    // Without a point the window goes to 150,100, or to the centre when forCenter is set: a 400 by
    // 300 window on a 1024 by 768 screen goes to 312,234.
    int rightx = 150;
    int righty = 100;

    if (ptandle != null) {
      rightx = ptandle.x;
      righty = ptandle.y;
    }

    Dimension winSize = win.size();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    if (winSize != null && screenSize != null) {

      if (ptandle == null && forCenter) {
        rightx = (screenSize.width - winSize.width) / 2;
        righty = (screenSize.height - winSize.height) / 2;
      }

      // Pulls the window back so its right and bottom edges stay on screen, then the checks below
      // keep the top left corner at zero or more.
      if (rightx + winSize.width > screenSize.width)
        rightx = screenSize.width - winSize.width;
      if (righty + winSize.height > screenSize.height)
        righty = screenSize.height - winSize.height;
    }

    if (rightx < 0)
      rightx = 0;
    if (righty < 0)
      righty = 0;

    win.move(rightx, righty);
  }

  private String getSysProp(String name) {
    String val = null;
    // A failed property read, for example a security refusal, gives null instead of an exception.
    try {
      val = System.getProperty(name);
    }
    catch (Exception ex) {
    }
    return val;
  }

  private boolean param2bool(String valstr, boolean defval) {

    if (valstr != null) {
      String _valstr = valstr.toLowerCase();

      // Plain words are matched after lower-casing: no, false and off give false, yes, true and on
      // give true.
      if (_valstr.equals("no") ||
          _valstr.equals("false") ||
          _valstr.equals("off"))
      {
        return false;
      }
      else if (_valstr.equals("yes") ||
               _valstr.equals("true") ||
               _valstr.equals("on"))
      {
        return true;
      }
      // "jvm1.4" is true when the platform supports Java 2 at version 1.4 and false otherwise,
      // while "~jvm1.4" reverses both results; a version below 1.2 or one that is not a number
      // falls through to the next test.
      int jvmPos = _valstr.indexOf("jvm");
      if (jvmPos >= 0) {
        valstr = _valstr.substring(jvmPos + 3).trim();
        int jvm = 1;
        if (jvmPos > 0 && _valstr.charAt(jvmPos - 1) == '~')
          jvm = 2;
        if (jvm > 0) {
          double req = 0;
          try {
            req = Double.valueOf(valstr).doubleValue();
          }
          catch (NumberFormatException ex) {
            req = 0;
          }
          if (req >= 1.2) {
            boolean supported =
                LocalFISTenvironment.platformSupportsJava2(req);
            if (supported)
              return (jvm == 1);
            else
              return (jvm == 2);
          }
        }
      }

      // "win95" is true on an operating system whose name has "win" with "95" after it, and
      // "~win95" reverses that; an unreadable os.name falls through.
      int w95Pos = _valstr.indexOf("win95");
      if (w95Pos >= 0) {
        int wnt = 1;
        if (w95Pos > 0 && _valstr.charAt(w95Pos - 1) == '~')
          wnt = 2;
        if (wnt > 0) {
          String os = getSysProp("os.name");
          if (os != null) {
            boolean isWin95 = false;
            int winPos = os.toLowerCase().indexOf("win");
            if (winPos >= 0 && os.indexOf("95", winPos + 3) >= (winPos + 3))
              isWin95 = true;
            if (isWin95)
              return (wnt == 1);
            else
              return (wnt == 2);
          }
        }
      }
    }

    // Any other text, or a null value, gives the caller's default.
    return defval;
  }

  private boolean prefIsActive(String id) {
    if (itsActivePrefs != null) {
      // A plain substring search of the active list, so "cp_location,default_zoom" activates both
      // names.
      int dot = itsActivePrefs.indexOf(id);
      return (dot >= 0);
    }

    return false;
  }

  private String getParam(String key, String def) {
    // The applet parameter comes first, the default fills in when it is missing, and an active
    // user preference replaces the result last.
    String valstr = getParameter(key);
    if (valstr == null)
      valstr = def;

    if (itsUserPrefs != null && prefIsActive(key))
      valstr = itsUserPrefs.getUserPref(key, valstr);
    return valstr;
  }

  private boolean getBoolParam(String key, boolean def) {
    // Same order as getParam: parameter text through param2bool, then an active user preference
    // has the final say.
    boolean value = param2bool(getParameter(key), def);

    if (itsUserPrefs != null && prefIsActive(key))
      value = itsUserPrefs.getBooleanUserPref(key, value);
    return value;
  }

  private boolean getBoolParamF(String key) {
    return getBoolParam(key, false);
  }

  private boolean getBoolParamT(String key) {
    return getBoolParam(key, true);
  }

  /**
   * Builds the control panel at the given side and adds it to the content panel; the returned
   * panel lets the caller add max-excluded components.
   */
  private AwtFISTuiCollapsablePanel addControlPanel(String loc, String cpOpts,
                                                    boolean showDocs, boolean showAnnots,
                                                    String customBarElts, boolean collapsed)
  {
    int locval;
    String locstr;

    // location codes: 2 = bottom, 8 = top, 4 = right, 6 = left
    if ("bottom".equalsIgnoreCase(loc)) {
      locstr = "bottom";
      locval = 2;
    }
    else if ("top".equalsIgnoreCase(loc)) {
      locstr = "top";
      locval = 8;
    }
    else if ("right".equalsIgnoreCase(loc)) {
      locstr = "rightright";
      locval = 4;
    }
    else {
      locstr = "left";
      locval = 6;
    }

    boolean collapse = true;
    boolean maximize = true;

    if (cpOpts != null) {
      // cp_buttons picks which buttons the panel offers: "all" gives both, "coll" or "exp" gives
      // collapse, "max" gives maximise; with no parameter both are on.
      cpOpts = cpOpts.toLowerCase();
      if (cpOpts.indexOf("all") >= 0)
        collapse = maximize = true;
      else {
        collapse = cpOpts.indexOf("coll") >= 0 || cpOpts.indexOf("exp") >= 0;
        maximize = cpOpts.indexOf("max") >= 0;
      }
    }

    DocviewAwtFISTbean docs = null;
    AwtFISTuiCollapsablePanel panel;

    switch (locval) {
    case 2:
    case 8:{
        // A top or bottom panel that shows only documents, with no custom tools, uses a plain
        // enclosure instead of tabs.
        if (showDocs && !showAnnots && customBarElts == null) {
          panel = new AwtFISTuiCollapsablePanel
              (new AwtFISTuiEnclosure(docs = new DocviewAwtFISTbean(itsDocviewClient, true), 10),
               locval, collapse, maximize);
          break;
        }
        AwtFISTuiTabbedPanel cont = new AwtFISTuiTabbedPanel(true);
        if (showDocs) {
          cont.addTab
              (docs = new DocviewAwtFISTbean(itsDocviewClient, true), "Docs");
        }
        if (showAnnots) {
          cont.addTab
              (new AnnotsListAwtFISTbean(), "Annots");
          // The Annots tab shows and hides with the annotation layout.
          itsAnnotLayout.addVisTab(cont, "Annots");
        }
        // Custom tools go on the tabbed panel's own bar and are not programmatic, so annotation
        // tools in it join the annotation layout one by one.
        if (customBarElts != null)
          populateBar(cont.getTools(), customBarElts, false);

        panel = new AwtFISTuiCollapsablePanel(cont, locval, collapse, maximize);
        break;
      }
    default:{
        AwtFISTuiTabbedPanel cont = new AwtFISTuiTabbedPanel(true);
        if (showDocs) {
          cont.addTab
              (docs = new DocviewAwtFISTbean(itsDocviewClient), "Docs");

          // Thumbnail width limits are read only for side panels; values that are not numbers are
          // ignored.
          String valstr = getParameter("thumbs_min_w");
          if (valstr != null) {
            try {
              docs.setListMinWidth(Integer.parseInt(valstr));
            }
            catch (NumberFormatException ex) {
            }
          }
          valstr = getParameter("thumbs_max_w");
          if (valstr != null) {
            try {
              docs.setListMaxWidth(Integer.parseInt(valstr));
            }
            catch (NumberFormatException ex) {
            }
          }
        }
        if (showAnnots) {
          cont.addTab
              (new AnnotsListAwtFISTbean(), "Annots");
          itsAnnotLayout.addVisTab(cont, "Annots");
        }
        if (customBarElts != null)
          populateBar(cont.getTools(), customBarElts, false);

        panel = new AwtFISTuiCollapsablePanel(cont, locval, collapse, maximize);
        break;
      }
    }
    if (docs != null) {
      String valstr = getParameter("pref_thumb_w");
      String valstr2 = getParameter("pref_thumb_h");
      if (valstr != null || valstr2 != null) {
        try {
          int w = -1, h = -1;
          // Either size fills in the other: pref_thumb_w=100 alone gives 100 by 100,
          // pref_thumb_h=80 alone gives 80 by 80, and a bad number leaves the size unchanged.
          if (valstr != null)
            w = h = Integer.parseInt(valstr);
          if (valstr2 != null) {
            h = Integer.parseInt(valstr2);
            if (w < 0)
              w = h;
          }
          if (w > 0 && h > 0) {
            docs.setListPrefImageSize(w, h);
          }
        }
        catch (NumberFormatException ex) {
        }
      }
    }
    // A panel without a docs list removes the "docslist" focus name, so [focus][docslist] does
    // nothing after such a rebuild.
    setFocusable("docslist", (docs != null) ? docs.getFocusable() : null);

    // toggle() on a new panel collapses it when cp_collapsed asks for that.
    if (collapsed)
      panel.toggle();

    // The "-nvstretch" suffix marks the panel so getControlPanel can find it later through the
    // layout.
    itsContent.add(locstr + "-nvstretch", panel);
    return panel;
  }

  private Component getControlPanel() {
    LayoutManager oldLayout = itsContent.getLayout();

    // The layout remembers the panel added with the -nvstretch constraint; any other layout gives
    // null.
    if (oldLayout instanceof AwtFISTuiViewerLayout) {
      Component cp = ((AwtFISTuiViewerLayout)oldLayout).getNvStretchComp();
      if (cp != null)
        return cp;
    }
    return null;
  }



    private void configCpButton( AwtFISTuiButton		inBtn,
				 String			inCpName,
				 String			inCpLoc,
    				 boolean			inClientPrintAllowed,
    				 boolean			inViewsAllowed ) {
	// State 0 means open and 1 collapsed; stop() saves it as cp_collapsed.
	this.itsLastCpState = (inClientPrintAllowed ? 0 : 1);
	// Null arguments reuse the last button, name and location, so later calls only need the new
	// state; with no button ever given nothing changes.
	if (inBtn == null)
	    inBtn = this.itsLastCpBtn;
	else
	    this.itsLastCpBtn = inBtn;
	if (inBtn == null) return;
	if (inCpName == null)
	    inCpName = this.itsLastCpName;
	else this.itsLastCpName = inCpName;
	if (inCpLoc == null)
	    inCpLoc = this.itsLastCpLoc;
	else
	    this.itsLastCpLoc = inCpLoc;
	// location index: 0 left, 1 top, 2 right, 3 bottom
	int	loc = 0;
	if ("bottom".equalsIgnoreCase(inCpLoc))
	    loc = 3;
	else if ("top".equalsIgnoreCase(inCpLoc))
	    loc = 1;
	else if ("right".equalsIgnoreCase(inCpLoc))
	    loc = 2;
	if (inBtn instanceof AwtFISTuiChoice) {
	    AwtFISTuiChoice	ch = (AwtFISTuiChoice)inBtn;
	    // Items are re-enabled first, then collapse is disabled when inClientPrintAllowed is
	    // false, expand when inViewsAllowed is false, and the move item for the current side.
	    ch.enableAll();
	    if (! inClientPrintAllowed)
		ch.disableItem(0);
	    if (! inViewsAllowed)
		ch.disableItem(1);
	    // Move items start at index 3, so a panel on the top disables item 4.
	    ch.disableItem(3 + loc);
	}
	// The icon shows the state when the panel is collapsed or maximised and the side otherwise: a
	// maximised panel shows 4, a collapsed one 5.
	if (!inViewsAllowed)
	    loc = 4;
	else if (!inClientPrintAllowed)
	    loc = 5;
	inBtn.setIconIndex( loc );
    }

    // Builds a bit mask from the item names in the spec; all bits set when empty.
    private int specStates( String inAllowedItems ) {
	if (inAllowedItems == null || inAllowedItems.length() <= 0)
	    return 31;
	int			ans = 0;
	String			low = inAllowedItems.toLowerCase();
	if (low.indexOf("views") >= 0)
	    ans |= 1;
	if (low.indexOf("annots") >= 0)
	    ans |= 2;
	if (low.indexOf("notes") >= 0)
	    ans |= 4;
	if (low.indexOf("bookmarks") >= 0)
	    ans |= 8;
	if (low.indexOf("hiddens") >= 0)
	    ans |= 0x10;
	return ans;
    }

    public void layout() {
	Dimension	d0 = size();
	if (d0 != null) {
	    if (this.itsDebugging)
		this.log("layout: w=" + d0.width + ", h=" + d0.height);
	    // While the applet itself has no size, it takes its parent's positive size before laying
	    // out.
	    if (d0.width == 0 || d0.height == 0) {
		Container	par = getParent();
		if (par != null) {
		    Dimension	d = par.size();
		    if (d != null && d.width > 0 && d.height > 0) {
			if (this.itsDebugging)
			    this.log("resize: w=" + d.width + ", h=" + d.height);
			resize( d.width, d.height );
		    }
		}
	    }
	}
	super.layout();
    }



	public void start()
	{
		// Registers this viewer so stop() can tell when the last one leaves.
		itsInstances.addElement(this);
		// Language tables are set up before any bean is built.
		unit4_consist_viewerLanguages.init();

		String lic = getParameter("fist_license");
		
		if (lic != null)
			LocalFISTenvironment.register(lic);

		boolean debugging = false;
		String debug = getParameter("debugging");

		// Debug logging starts when the debugging parameter contains "viewer", in any case.
		if (debug != null && debug.toLowerCase().indexOf("viewer") >= 0)
			debugging = true;

		itsDebugging = debugging;

		itsDateStamp = getBoolParamF("debug_datestamp");
		itsTimeStamp = getBoolParamF("debug_timestamp");
		itsDebugThreads = getBoolParamF("debug_threads");

		// Numbered parameters follow one rule throughout start(): the base name, then name1, name2
		// and so on; index 0 or 1 may be missing, and the first missing one from index 2 ends the
		// series.
		for (int other = 0; other < 100; other++)
		{
			String cur = "other_license";
	
			if (other > 0)
				cur += other + "";

			lic = getParameter(cur);

			if (lic != null)
				LocalFISTenvironment.register(lic);
			else if (other >= 2)
				break;
		}
		
		// sysprops2console prints every system property on its own line; an exception ends the
		// listing with one line.
		if (getBoolParamF("sysprops2console"))
		{
			try
				{
					Properties props = System.getProperties();

					if (props != null)
					{
						Enumeration names = props.propertyNames();

						if (names != null)
							while (names.hasMoreElements())
							{
								String cur = (String) names.nextElement();
		
								if (cur != null)
									System.out.println("SYSPROP " + cur + "=" + props.getProperty(cur));
							}
					}
				}
			catch (Exception e)
				{
					System.out.println("SYSPROP " + e);
				}
		}

		boolean clear = getBoolParamF("clear_local_userprefs");

		itsActivePrefs = getParameter("active_local_userprefs");

		// User preferences need both a list of active names and Java 2 at 1.42; otherwise getParam
		// and getBoolParam use parameters only.
		if (itsActivePrefs != null
		&&  LocalFISTenvironment.platformSupportsJava2(1.42))
		{
			itsUserPrefs = new Java2FISTuserPrefs("unit4_consist_viewer");

			// clear_local_userprefs wipes the stored preferences before any are read.
			if (clear)
				itsUserPrefs.clearAllUserPrefs();
		}

		itsDontCacheStreams = getBoolParamF("dont_cache_streams");

		itsAutoCacheResources = getBoolParamF("autocache_resources");
		itsInitedFileCache = false;

		String[] datePrefs = { "date.default_format", "measurement.default_system" };

		// Date format and measurement system are passed to the environment as given.
		for (int p = 0; p < datePrefs.length; p++)
		{
			String val = getParameter(datePrefs[p]);

			if (val != null)
				LocalFISTenvironment.setProp(datePrefs[p], val);
		}

		String[] prefs =
		{
			"reverse_arrow_keys",
			"bitmap_display", "grayscale_display",
			"low_quality_magnification", "interactive_display",
			"blend_printing_inks", "fast_printing",
			"suppress_printing_invisible_fontstext", "printing_force_rgb",
			"java2_printing_preempts_fistx"
		};

		// Each listed flag becomes "imaging.<name>"="true" only when its parameter is on; off
		// leaves the property unset.
		for (int p = 0; p < prefs.length; p++)
			if (getBoolParamF(prefs[p]))
				LocalFISTenvironment.setProp("imaging." + prefs[p], "true");

		String chunkset = getParameter("printing_chunk_bytes");

		if (chunkset != null)
			LocalFISTenvironment.setProp("imaging.printing_chunk_bytes", chunkset);

		String defdpi = getParameter("printing_default_text_dpi");

		if (defdpi != null)
			LocalFISTenvironment.setProp("imaging.printing_default_text_dpi", defdpi);

		String cols = getParameter("list_print_landscape_columns");

		if (cols != null)
			LocalFISTenvironment.setProp("client.list_print_landscape_columns", cols);

		// Only these loader classes may be used for loading documents.
		FISTdocLoadUtils.setValidLoaderClasses(new String[] { "pririVex.doc.load.AwtFISTdocLoader", "pririVex.doc.load.BmpFISTdocLoader", "pririVex.doc.load.FilenetFISTdocLoader", "pririVex.doc.load.IocaFISTdocLoader", "pririVex.doc.load.ModcaFISTdocLoader", "pririVex.doc.load.PcxFISTdocLoader", "pririVex.doc.load.PdfFISTdocLoader", "pririVex.doc.load.PsFontFISTdocLoader", "pririVex.doc.load.TruetypeFontFISTdocLoader", "pririVex.doc.load.PngFISTdocLoader", "pririVex.doc.load.TextFISTdocLoader", "pririVex.doc.load.TiffFISTdocLoader", "pririVex.doc.load.WinfaxFISTdocLoader", "pririVex.doc.load.PackedResourcesFISTdocLoader" });

		if (getBoolParamF("close_streams_on_eof")
		|| getBoolParamF("doc.load.close_streams_on_eof"))
			LocalFISTenvironment.setProp("doc.load.close_streams_on_eof", "true");

		String[] boolparams =
		{
			"default_blend", "partsonly", "log"
		};

		// Each MO:DCA flag is read with or without the "doc.load." prefix and stored under the
		// prefixed name.
		for (int p = 0; p < boolparams.length; p++)
			if (getBoolParamF("modca." + boolparams[p])
			||  getBoolParamF("doc.load.modca." + boolparams[p]))
				LocalFISTenvironment.setProp("doc.load.modca." + boolparams[p], "true");

		String[] otherparams =
		{
			"codedfont.default_face", "codedfont.default_style",
			"codedfont.default_pointsize"
		};

		for (int p = 0; p < otherparams.length; p++)
		{
			String val = getParameter("modca." + otherparams[p]);

			// The short name wins when both forms of a coded font setting are given.
			if (val == null)
				val = getParameter("doc.load.modca." + otherparams[p]);

			if (val != null)
				LocalFISTenvironment.setProp("doc.load.modca." + otherparams[p], val);
		}

		String[] textparams =
		{
			"dpi", "font_face", "font_size", "font_style",
			"page_margin", "min_page_width", "min_page_height", "max_page_width", "max_page_height",
			"default_print_landscape_auto_columns"
		};

		// text.* parameters set the matching doc.load.text.* properties for text documents.
		for (int p = 0; p < textparams.length; p++)
		{
			String val = getParameter("text." + textparams[p]);

			if (val != null)
				LocalFISTenvironment.setProp("doc.load.text." + textparams[p], val);
		}

		String[] dpis =
		{
			"gif.default_dpi", "jpeg.default_dpi"
		};

		for (int p = 0; p < dpis.length; p++)
		{
			String val = getParameter("doc.load." + dpis[p]);

			if (val != null)
				LocalFISTenvironment.setProp("doc.load." + dpis[p], val);
		}

		// The load flags below are read by run() and newDocLoadStatus for every later load.
		itsLoadAlwaysMakePages = getBoolParamF("load_always_make_pages");

		itsShowLoadProgress = getBoolParamT("show_load_progress");

		String helpurl = getParameter("help_url");

		if (helpurl != null)
			itsHelpURL = helpurl;

		String helptarget = getParameter("help_target");

		if (helptarget != null)
			itsHelpTarget = helptarget;

		itsContextHelpURL = getParameter("contexthelp_url");
		itsContextHelpTarget = getParameter("contexthelp_target");

		// Registers the code base as a valid URL with the environment.
		LocalFISTenvironment.setValidURL(getCodeBase());

		String mem = getParameter("max_footprint");

		if (mem != null)
		{
			boolean percent = false;

			// max_footprint is megabytes, so "64" gives 64,000,000 bytes; with '%' it is a share
			// of the runtime's maximum memory on Java 1.42, so "25%" of 512,000,000 gives
			// 128,000,000.
			if (mem.endsWith("%"))
			{
				percent = true;
				mem = mem.substring(0, mem.length() - 1);
			}

			try
				{
					double dmem = Double.valueOf(mem).doubleValue();
					int max = -1;

					if (percent)
						if (LocalFISTenvironment.platformSupportsJava2(1.42))
							max = (int)(0.5 + dmem * FIST214Utils.getRuntimeMaxMemory() / 100);
						else
						{
							// Without Java 1.42, a percentage falls back to max_footprint_j2p142
							// in megabytes, used only on Java 2.
							String mem2 = getParameter("max_footprint_j2p142");

							if (mem2 != null
							&&  LocalFISTenvironment.platformSupportsJava2())
								max = (int)(0.5 + Double.valueOf(mem2).doubleValue() * 1e6);
						}
					else
						max = (int)(0.5 + dmem * 1e6);

					// -1 means no limit was worked out, and the memory manager keeps its setting.
					if (max >= 0)
					{
						FISTmemoryManager memmgr = LocalFISTenvironment.getMemoryManager();

						if (memmgr != null)
							memmgr.setMaxFootprint(max);
					}
				}
			catch (NumberFormatException unused) {}
			catch (NoSuchMethodError unused) {}
		}

		Color bg = Color.lightGray;

		String bgparam = getParameter("bg_color");

		// bg_color is read only in '#' hex form; a name or a bad number keeps light gray.
		if (bgparam != null && bgparam.charAt(0) == '#')
			try
				{
					bg = new Color(Integer.parseInt(bgparam.substring(1), 16));
				}
			catch (NumberFormatException unused)
				{
				}

		setBackground(bg);

		String buttype = getParameter("button_type");

		if (buttype != null)
			LocalFISTenvironment.setProp("ui.button_type", buttype);

		String butstyle = getParameter("button_style");

		if (butstyle != null
		&&  butstyle.startsWith("ie"))
		{
		}

		if (getBoolParamF("system_dialogs"))
		{
		}

		if (getBoolParamF("live_drag"))
		{
		}

		if (getBoolParamF("display_update_debug"))
			LocalFISTenvironment.setProp("ui.display_update_debug", "true");

		if (getBoolParamF("annotsel_constant_rightclick"))
			LocalFISTenvironment.setProp("ui.annotsel_constant_rightclick", "true");

		if (getBoolParamF("annotnew_constant_rightclick"))
			LocalFISTenvironment.setProp("ui.annotnew_constant_rightclick", "true");

//			init images

		AwtFISTuiUtils.addIconAccessor(this);

		// The default window title can be replaced by viewer_name and is also the popup's title
		// when popup_title is missing.
		String defname = "UNIT4 Consist Document Viewer";
		String viewerName = getParameter("viewer_name");

		if (viewerName != null)
			defname = viewerName;

		AwtFISTuiWindow.setDefaultTitle(defname);

		Container cont;

		// With popup on, the viewer goes into a frame of popup_w by popup_h, default 660 by 440,
		// and the applet area is drawn as a toggle button.
		if (getBoolParamF("popup"))
		{
			String title = getParameter("popup_title");

			if (title == null)
				title = defname;

			int w = 660;
			String width = getParameter("popup_w");

			if (width != null)
				try
					{
						w = Integer.parseInt(width);
					}
				catch (NumberFormatException unused) {}

			int h = 440;
			String height = getParameter("popup_h");

			if (height != null)
				try
					{
						h = Integer.parseInt(height);
					}
				catch (NumberFormatException unused) {}

			itsPopup = new AwtFISTuiFrame(title, this);
			itsPopup.resize(w, h);
			itsPopup.setBackground(Color.lightGray);

			cont = itsPopup;
		}
		else
			cont = this;

		// The applet acts as the layout manager, so the content panel fills the applet or the
		// frame.
		cont.setLayout(this);

		itsContent = new AwtFISTuiPanel();
		itsContent.setLayout(new AwtFISTuiViewerLayout());

		if (getBoolParamF("bg_brushed"))
		{
		}

		String defct = getParameter("default_language");

		if (defct != null)
		{
			// default_language is matched without case against each language's English name; the
			// first match is used.
			FISTlanguage[] lang = LocalFISTenvironment.getLanguages();

			if (lang != null)
				for (int option = 0; option < lang.length; option++)
					if (lang[option] != null
					&&  defct.equalsIgnoreCase(lang[option].getEnglishName()))
					{
						itsContent.setLanguage(lang[option]);
						break;
					}
		}

		cont.add(itsContent);

		boolean vp = true;
		boolean thumb = true;
		String t = getParameter("viewer_layout");

		if (t != null)
			if (t.equalsIgnoreCase("only_vp"))
				thumb = false;
			else if (t.equalsIgnoreCase("only_thumb")
				 ||  t.equalsIgnoreCase("only_thumbs"))
				vp = false;

		String naming_mode = getParameter("naming_mode");

		if (naming_mode == null
		||  naming_mode.equalsIgnoreCase("page_i_of_n")
		||  naming_mode.equalsIgnoreCase("complete_url")
		||  naming_mode.equalsIgnoreCase("url_filename"))
		{
		}

		if (getParameter("lame_ui") != null)
		{
		}			

//			init beans

		FISTbeanUtils.registerDefaultObject("DisplayEngine", new DisplayFISTengine());
		FISTbeanUtils.registerDefaultObject("DocexportEngine", new DocexportFISTengine());

		itsSharedFonts = new SharedFISTfonts();

		itsDocviewClient = new AnnotDocviewFISTclient();
		// The viewer holds one reference to the client until stop() calls decRef.
		itsDocviewClient.incRef();
		itsDocviewClient.setSharedFonts(itsSharedFonts);
	
		// addAutoObject("AnnotateClient") lets code read the annotate client back from the layout
		// bean with getAutoObject under the same name.
		itsAnnotLayout =
			new ComponentLayoutAwtFISTbean().
			setIconBase("annottools").
			setLabel("Annotation").
			setComponent(this).
			addAutoObject("AnnotateClient");

		itsAnnotLayoutHidesAnnots =
			getBoolParamF("annotlayout_hides_annots");

		if (itsAnnotLayoutHidesAnnots)
			itsAnnotLayout.setTooltip("Show Annotations and Annotation Tools");
		else
			itsAnnotLayout.setTooltip("Show Annotation Tools");

		AnnotateFISTclient tclient = new AnnotateFISTclient();

		if (getBoolParamF("constrain_annotations"))
			tclient.setConstrainAnnotations(true);

		t = getParameter("annotations_newoverlapselect");

		if (t != null)
		{
			int overlapselect = 0;

			// New-overlap selection: none 0, same 1, all 2; any other text gives 0.
			if (t.equalsIgnoreCase("none"))
				overlapselect = 0;
			else if (t.equalsIgnoreCase("same"))
				overlapselect = 1;
			else if (t.equalsIgnoreCase("all"))
				overlapselect = 2;

			tclient.setNewOverlapSelect(overlapselect);
		}

		t = getParameter("default_annot_options");

		if (t != null)
		{
			// default_annot_options are loaded into the client's template element when it accepts
			// properties.
			FISTannotElem dummy = tclient.getDummyElem();

			if (dummy instanceof FISTpropsObj)
				BaseFISTpropsLoader.loadTo(t, (FISTpropsObj)dummy);
		}

		t = getParameter("initial_annotate_mode");

		// "select" starts the annotate client in mode 1; otherwise the client keeps its start
		// mode.
		if (t != null
		&&  t.equalsIgnoreCase("select"))
  tclient.setAnnotateMode(1);

		// Icons are drawn at twice their size unless icon_scale gives a number.
		double iscale = 2.0;
		String iscaleStr = getParameter("icon_scale");

		if (iscaleStr != null)
			try
				{
					iscale = Double.valueOf(iscaleStr).doubleValue();
				}
			catch (NumberFormatException unused) {}

		tclient.setIconScale(iscale);

		AnnotateAwtFISTbean tbean = new AnnotateAwtFISTbean(tclient);

		// The display is registered under the focus name "display" and goes into the layout's
		// "viewer" area.
		setFocusable("display", tbean.getFocusable());
		itsContent.add("viewer", tbean);

		tclient.setSharedFonts(itsSharedFonts);

		t = getParameter("display_align");

		if (t != null)
  tclient.setAlign(decodeAlignment(t));

		t = getParameter("display_clear_color");

		if (t != null)
			tclient.setClearRGB(decodeColor(t));

		t = getParameter("default_overlay_opacity");

		if (t != null)
			try
				{
					tclient.setOverlayOpacity(Double.valueOf(t).doubleValue());
				}
			catch (NumberFormatException unused) {}

		t = getParameter("default_selection_color");

		if (t != null)
			tclient.setDefaultSelectionRGB(decodeColor(t));

		FISTbeanPrintSpec pspec = new FISTbeanPrintSpec();

		t = getParameter("print_center");

		// Print options change the default spec only when their parameter is present, so a missing
		// one keeps the spec's default.
		if (t != null)
   pspec.setPrintCenter(param2bool(t, false));

		t = getParameter("print_scale");

		if (t != null)
			try
				{
					pspec.setPrintScale(Double.valueOf(t).doubleValue());
				}
			catch (NumberFormatException unused) {}

		t = getParameter("print_scale_to_fit");

		if (t != null)
  pspec.setPrintScaleToFit(param2bool(t, false));

		t = getParameter("print_scale_up_to_percent");

		if (t != null)
			try
				{
					pspec.setPrintScaleUpToPercent(Double.valueOf(t).doubleValue());
				}
			catch (NumberFormatException unused) {}

		t = getParameter("print_constant_scaling");

		if (t != null)
   pspec.setPrintConstantScaling(param2bool(t, false));

		t = getParameter("print_at_current_orientation");

		if (t != null)
			pspec.setPrintAtCurrentOrientation(
				param2bool(t, false));

		t = getParameter("print_rotate_to_fit");

		if (t != null)
			pspec.setPrintRotateToFit(
				param2bool(t, false));

		t = getParameter("print_layer_filters");

		if (t != null)
			pspec.setPrintLayerFilters(
				param2bool(t, false));

		t = getParameter("print_annotations");

		// Print annotations mode: 1 by default, never 0, always 2, do_not_support -1.
		int annots = 1;

		if (t != null)
			if (t.equalsIgnoreCase("never"))
				annots = 0;
			else if (t.equalsIgnoreCase("always"))
				annots = 2;
			else if (t.equalsIgnoreCase("do_not_support"))
				annots = -1;

		pspec.setPrintAnnotsMode(annots);

		t = getParameter("print_header_left");

		if (t != null)
			pspec.setHeaderLeft(t);

		t = getParameter("print_header_center");

		if (t != null)
			pspec.setHeaderCenter(t);

		t = getParameter("print_header_right");

		if (t != null)
			pspec.setHeaderRight(t);

		t = getParameter("print_footer_left");

		if (t != null)
			pspec.setFooterLeft(t);

		t = getParameter("print_footer_center");

		if (t != null)
			pspec.setFooterCenter(t);

		t = getParameter("print_footer_right");

		if (t != null)
			pspec.setFooterRight(t);

		// Document name and URL are shown in print output unless these parameters are turned off.
		if (!getBoolParamT("print_expose_docname"))
			pspec.setExposeDocName(false);

		if (!getBoolParamT("print_expose_docurl"))
			pspec.setExposeDocURL(false);

		itsDocviewClient.setDefaultPrintSpec(pspec);

		// found_logo records whether the loop below ran at least once; logo_checksum stays -1
		// unless a pass sets it.
		boolean found_logo = false;
		int logo_checksum = -1;

//			add the decoded overlay screens for as long as FISTa asks for them

		while (FISTa.goo())
		{
			found_logo = true;

			String[] decoded = FISTtextUtils.decode(new int[] { -1038303214, -1751278704, -577004914, 1519502530, -2128822130, 235192860, -1072131620, -1910778211, -1831084649, -660894117, -576994110, -2128822130, 247602368, 1511397213, -1906503400, 1515790172, 462296925, -1911549606, -1911417059, 454057243, 448954652, -1073429988, -1067543909, -1612866674, 496079066, -1617044796, -1031725888, -1906634729, 1523224093, -1852777065, -572879344, -1684366372, -1835036518, -1910744946, -1038630779, -842037554, -2016555389, -925971256, -892679486, -2129149938, 79830208, -2036496498, -808990776, -2083729713, -880767346, 529699470, 1553439126, -623014308, -1679975460, -660891008, -1031725888, 249337753, -1764064305, -938566511, -623210093, -2083534834 });
			FISTa demo = new FISTa(-7132962542813355705L);
			String t1 = decoded[2];

			if (demo.c() != null)
			{
				Date expires = demo.e();

				if (expires == null || !expires.before(new Date()))
				{
					Date issued = demo.b();

					if (issued == null
					||  !issued.before(new Date(1450132739128L)))
					{
						t1 = decoded[0] + demo.c();

						if (demo.p() != null)
							t1 += decoded[1] + demo.p();

						logo_checksum = 5432;
					}
				}
			}

			tclient.addScreen(
				FISTgraphicUtils.getS(t1 + decoded[3], 5),
				new FISTposition(decoded[4], decoded[5]),
				logo_checksum);
		}
		
		if (logo_checksum < 0 && found_logo)
			FISTa.rgoo();

		// Each side toolbar is built from its own parameter with the same spec grammar and placed
		// in the matching layout area.
		t = getParameter("viewer_top_ui");

		if (t != null)
		{
			AwtFISTuiHorizToolbar viewer_top = new AwtFISTuiHorizToolbar();

			populateBar(viewer_top, t, false);
			itsContent.add("viewer_top", viewer_top);
		}

		t = getParameter("viewer_left_ui");

		if (t != null)
		{
			AwtFISTuiVertToolbar viewer_left = new AwtFISTuiVertToolbar();

			populateBar(viewer_left, t, false);
			itsContent.add("viewer_left", viewer_left);
		}

		t = getParameter("viewer_bottom_ui");

		if (t != null)
		{
			AwtFISTuiHorizToolbar viewer_bottom = new AwtFISTuiHorizToolbar();

			populateBar(viewer_bottom, t, false);
			itsContent.add("viewer_bottom", viewer_bottom);
		}

		t = getParameter("viewer_right_ui");

		if (t != null)
		{
			AwtFISTuiVertToolbar viewer_right = new AwtFISTuiVertToolbar();

			populateBar(viewer_right, t, false);
			itsContent.add("viewer_right", viewer_right);
		}

		AwtFISTuiHorizToolbar top = new AwtFISTuiHorizToolbar();

		// info_logo is on by default and shows the build information as the main logo.
		if (getBoolParamT("info_logo"))
		{
			String[] lines = { "<B>Build Version: </B>pririVex",
							   "<B>Build Date: </B>2015/12/14" };

			top.setMainLogo(
				new InfoLogoAwtFISTbean(lines, true, true, true, true, true));
		}
		else
			top.setMainLogo(new AwtFISTuiIcon(AwtFISTuiUtils.makeIcon("logo.gif")));

		for (int logonum = 0; logonum < 100; logonum++)
		{
			String logoname = "logo";

			if (logonum > 0)
				logoname += logonum + "";

			// Extra logos come from logo, logo1, logo2 and so on, 32 by 24 unless their _w and _h
			// parameters say otherwise.
			AwtFISTuiIcon logo = makeIcon(logoname, 32, 24);

			if (logo != null)
				top.addLogo(logo);
			else if (logonum >= 2)
				break;
		}

		t = getParameter("toolbar_ui");

		if (t != null)
			populateBar(top, t, false);

		// The top bar is added inside an enclosure, and that enclosure is excluded when the
		// control panel is maximised.
		AwtFISTuiEnclosure top_enclosure =
			new AwtFISTuiEnclosure(top, 20, 6);

		itsContent.add("top", top_enclosure);
		
		addControlPanel(getParam("cp_location", "left"),
					getParameter("cp_buttons"),
					getBoolParamT("cp_docs"),
					getBoolParamT("cp_annots"),
					getParameter("cp_tools_ui"),
					getBoolParamF("cp_collapsed")).
			addMaxExclude(top_enclosure);

		// ap_ui is built as programmatic, so its tools are not registered one by one; the whole
		// bar is registered with the annotation layout instead.
		t = getParameter("ap_ui");

		if (t != null)
		{
			final AwtFISTuiVertToolbar right = new AwtFISTuiVertToolbar();

			populateBar(right, t, true);
			itsContent.add("right", right);

			itsAnnotLayout.addVisComp(right);
		}

		// Tools in hidden_ui are built and registered for keys and [tool_apply] but never shown.
		t = getParameter("hidden_ui");

		if (t != null)
		{
			final AwtFISTuiHorizToolbar hidden = new AwtFISTuiHorizToolbar();

			populateBar(hidden, t, false);
			itsContent.add("hidden", hidden);

			hidden.hide();
		}

		// Hidden tools also mean no annotation mode, and the annotations hide too when
		// annotlayout_hides_annots is on.
		if (getBoolParamF("annottools_hidden"))
		{
			itsAnnotLayout.setOn(false);

			tclient.setAnnotateMode(0);

			if (itsAnnotLayoutHidesAnnots)
				itsDocviewClient.setAnnotsHidden(true);
		}

		// Glass-UI scrollbars are installed only when the display can take a screen; the progress
		// group created here then receives load progress.
		if (getBoolParamF("glassui_scrollbars"))
		{
			final FISTuiRasterDisplay rasterAnnotate = tbean.getRasterAnnotate();

			if (rasterAnnotate != null
			&&  rasterAnnotate.canScreen())
			{
				final StdFISTscreen tscreen = new StdFISTscreen();

				// The glass UI hides itself by default; glassui_auto_hide off keeps it visible.
				if (!getBoolParamT("glassui_auto_hide"))
					tscreen.setDefaultAutoHide(false);

				t = getParameter("glassui_color");

				if (t != null)
					tscreen.setDefaultColor(decodeColor(t));

				t = getParameter("glassui_opacity");

				if (t != null)
					try
						{
							tscreen.setDefaultOpacity(Double.valueOf(t).doubleValue());
						}
					catch (NumberFormatException unused) {}

				new HorizPanScrollFISTclientTool(tclient).attachTo(tscreen);
				new VertPanScrollFISTclientTool(tclient).attachTo(tscreen);

				final IconsFISTscreenGroup iconsScreenGroup = new IconsFISTscreenGroup();
				iconsScreenGroup.setScale(2.0);
				tscreen.addGroup(iconsScreenGroup);
				tclient.setIconsScreenGroup(iconsScreenGroup);

				itsProgressScreenGroup = new ProgressFISTscreenGroup();
				tscreen.addGroup(itsProgressScreenGroup);

				rasterAnnotate.setScreen(tscreen);
			}
		}

		// Validated once so every bar gets its size before the zoom and fit settings apply.
		cont.validate();

		boolean autodisp = getBoolParamF("auto_display");
		itsDocviewClient.setAutoDisplay(autodisp);

		String min = getParam("min_zoom", null);

		if (min != null)
		{
			// A trailing '%' is dropped, so "25%" and "25" both mean 25; values that are not
			// numbers are ignored.
			if (min.endsWith("%"))
				min = min.substring(0, min.length() - 1);

			try
				{
					itsDocviewClient.setMinZoom(Double.valueOf(min).doubleValue());
				}
			catch (NumberFormatException unused) {}
		}

		String max = getParam("max_zoom", null);
	
		if (max != null)
		{
			if (max.endsWith("%"))
				max = max.substring(0, max.length() - 1);

			try
				{
					itsDocviewClient.setMaxZoom(Double.valueOf(max).doubleValue());
				}
			catch (NumberFormatException unused) {}
		}

		// A valid default_zoom turns both fits off; default_fit can then turn them back on, for
		// example "width" gives fit to width only.
		boolean fitx = true;
		boolean fity = true;
		String def = getParam("default_zoom", null);

		if (def != null)
		{
			if (def.endsWith("%"))
				def = def.substring(0, def.length() - 1);

			try
				{
					itsDocviewClient.setDefaultZoom(Double.valueOf(def).doubleValue());
				fity = fitx = false;
				}
			catch (NumberFormatException unused) {}
		}

		// default_fit_mode serves as the default for default_fit, so a user preference can still
		// override both.
		def = getParam("default_fit", getParameter("default_fit_mode"));

		if (def != null)
			if (def.equalsIgnoreCase("width"))
			{
				fitx = true;
				fity = false;
			}
			else if (def.equalsIgnoreCase("height"))
			{
				fitx = false;
				fity = true;
			}
			else if (def.equalsIgnoreCase("window")
				  || def.equalsIgnoreCase("both"))
			{
				fitx = true;
				fity = true;
			}
			else
				fity = fitx = false;

		itsDocviewClient.setDefaultFit(fitx, fity);

		// Alignment defaults to centre, 5, unless default_align or default_align_mode decodes to
		// something else.
		int defalign = 5;
		String defa = getParameter("default_align");

		if (defa == null)
			defa = getParameter("default_align_mode");

		if (defa != null)
			defalign = decodeAlignment(defa);

		itsDocviewClient.setDefaultAlign(defalign);

		int xform = 0;
		String pers = getParameter("view_persistence");

		if (pers == null)
			pers = getParameter("display_xform_persistence");

		// Persistence: doc 1, all 2, anything else 0, applied to both transforms and layer
		// filters.
		if (pers != null)
			if (pers.equalsIgnoreCase("doc"))
				xform = 1;
			else if (pers.equalsIgnoreCase("all"))
				xform = 2;

		itsDocviewClient.setDisplayXformPersistence(xform);
		itsDocviewClient.setDisplayLayerFiltersPersistence(xform);

		String r = getParameter("panrange_mode");

		if (r == null
		||  r.equalsIgnoreCase("free")
		||  r.equalsIgnoreCase("corner")
		||  r.equalsIgnoreCase("center"))
		{
		}

		boolean tannots = getBoolParamF("thumbs_show_annots");
		itsDocviewClient.setThumbnailsShowAnnots(tannots);

		if (getBoolParamF("hide_doc_parts"))
			itsDocviewClient.setHideDocPartsIfHaveViews(true);

		if (getBoolParamF("simple_single_doc_mode"))
		{
			// Simple single document mode names parts "Page", numbers them as one series and hides
			// document names.
			itsDocviewClient.setGenericImagePartBaseName("Page");
			itsDocviewClient.setGenericPicturePartBaseName("Page");
			itsDocviewClient.setSingleNumbering(true);
			itsDocviewClient.setHideDocNames(true);
		}

		t = getParameter("generic_image_name");

		// Explicit generic names are set after the simple mode, so they win over its "Page".
		if (t != null)
			itsDocviewClient.setGenericImagePartBaseName(t);

		t = getParameter("generic_picture_name");

		if (t != null)
			itsDocviewClient.setGenericPicturePartBaseName(t);

		if (getBoolParamF("thumbs_wrap_doc_names"))
			itsDocviewClient.setWrapDocNames(true);

		boolean tplaceholders = getBoolParamF("thumbs_show_placeholders");
		itsDocviewClient.setShowPlaceholders(tplaceholders);

		boolean twarnerrs = getBoolParamF("thumbs_show_warnerrs");
		itsDocviewClient.setShowWarningErrors(twarnerrs);

		if (getBoolParamF("doc_parts_hideable"))
			itsDocviewClient.setDocPartsHideable(true);

		if (getBoolParamF("doc_pages_hideable"))
			itsDocviewClient.setDocPagesHideable(true);

		if (getBoolParamF("doc_parts_reorderable"))
			itsDocviewClient.setDocPartsReorderable(true);

		if (getBoolParamF("doc_pages_reorderable"))
			itsDocviewClient.setDocPagesReorderable(true);

		if (getBoolParamF("doc_parts_copypasteable"))
			itsDocviewClient.setDocPartsCopyPasteable(true);

		if (getBoolParamF("doc_pages_copypasteable"))
			itsDocviewClient.setDocPagesCopyPasteable(true);

		if (getBoolParamF("doc_parts_deleteable"))
			itsDocviewClient.setDocPartsDeleteable(true);

		if (getBoolParamF("doc_pages_deleteable"))
			itsDocviewClient.setDocPagesDeleteable(true);

		t = getParameter("marker_color");
	
		if (t != null)
			itsDocviewClient.setMarkerColor(decodeColor(t));

		t = getParameter("current_marker_color");
	
		if (t != null)
			itsDocviewClient.setCurrentMarkerColor(decodeColor(t));

		t = getParameter("no_markers_color");
	
		if (t != null)
			itsDocviewClient.setNoMarkersColor(decodeColor(t));

		t = getParameter("thumbdoubleclicked_javascript_method");

		// The JavaScript hooks are created only when their method names are given.
		if (t != null)
			itsTM = new unit4_consist_viewerTM(itsDocviewClient, this, t);

		t = getParameter("displayimagechanged_javascript_method");

		if (t != null)
			itsDM = new unit4_consist_viewerDM(tclient, this, t);

		t = getParameter("annotsmodified_javascript_method");

		if (t != null)
		{
			itsAM = new unit4_consist_viewerAM(tclient, this, t, false);
		}

		t = getParameter("annotstextmodified_javascript_method");

		if (t != null)
		{
			// Text tracking is switched on only for the text-modified hook.
			tclient.setTrackAnnotationsText(true);
			itsAM = new unit4_consist_viewerAM(tclient, this, t, true);
		}

		if (itsContextHelpURL != null)
		{
			// The help handler is set only when a context help URL exists.
			tclient.setHelp(this);
			itsDocviewClient.setHelp(this);
		}

		StdFISTmenuExt edittlbr_popup = null;

		for (int menunum = 0; menunum < 100; menunum++)
		{
			String pfx = "display_menu_item";

			if (menunum > 0)
				pfx += menunum + "";

			boolean separator = getBoolParamF(pfx + "_separator");
			String name = getParameter(pfx + "_name");

			// A menu entry exists when its _separator flag is on or it has a _name; items use _cmd
			// and an optional _enable_query checked through StdFISTextQuerier.
			if (separator || name != null)
			{
				if (edittlbr_popup == null)
					edittlbr_popup = new StdFISTmenuExt(this);

				if (separator)
					edittlbr_popup.addSeparator();
				else
				{
					String cmd = getParameter(pfx + "_cmd");
					String enable = getParameter(pfx + "_enable_query");

					if (enable != null)
						edittlbr_popup.addItem(name, cmd, new StdFISTextQuerier(this, enable));
					else
						edittlbr_popup.addItem(name, cmd);

					// A [zoomback] menu command creates the zoom back tool once, so the command
					// and query can use it.
					if (cmd != null
					&&  cmd.toLowerCase().startsWith("[zoomback]")
					&& itsZoomBack == null)
						itsZoomBack = new ZoomBackFISTclientTool(tclient);
				}
			}
			else if (menunum >= 2)
				break;
		}

		// The popup menu is set only when at least one entry was found.
		if (edittlbr_popup != null)
			tclient.setPopup(edittlbr_popup);

		String note_icon = getParameter("note_icon_url");

		if (note_icon != null)
		{
			URL url = makeURL(note_icon);

			if (url != null)
			{
				final Image image = Toolkit.getDefaultToolkit().getImage(url);

				if (image != null)
				{
					final FISTraster raster = AwtFISTrasterFactory.createFISTraster(image);

					// The note icon raster is stored in the environment under
					// "imaging.annot.note_icon" for the annotation code.
					if (raster != null)
						LocalFISTenvironment.setObject("imaging.annot.note_icon", raster);
				}
			}
		}

		new OpenIconFISTclientTool(tclient).setTextEditor(new AwtFISTuiTextEditor(itsContent));

		if (itsPopup != null)
  itsPopup.show();

//			populate doc queue and enable runnable

		itsDocsExtParams = new Hashtable();

		FISTqueue docQueue;

		// The queue may already exist if ExtCmd ran before start(), so the same queue is reused
		// and commands queued early are kept.
		synchronized (this)
		{
			if (itsDocQueue == null)
				itsDocQueue = new FISTqueue();

			docQueue = itsDocQueue;
		}

		for (int i = 0; i < 100; i++)
		{
			String cur = "startup_predoc_extcmd";

			if (i > 0)
				cur += i + "";

			String cmd = getParameter(cur);

			// Predoc commands are queued before any resource or document, so they run first.
			if (cmd != null)
				QueueCmd(cmd, docQueue, false);
			else if (i >= 2)
				break;
		}

		itsResourceVarURL = getParameter("resource_var_url");

		if (itsResourceVarURL != null)
			itsDocviewClient.setResourceManager(this);

		for (int res = 0; true; res++)
		{
			String cur = "resource";
	
			if (res > 0)
				cur += res + "";

			String r2 = getParameter(cur + "_url");

			if (r2 != null)
			{
				URL url = makeURL(r2);

				if (url != null)
				{
					if (itsDebugging)
						log("QueueRes: " + url);

					// Resources are queued with type 3, which run() reads as both protected and
					// failure dialog bits.
					Object id = new Integer(3);
	
					String name = getParameter(cur + "_name");

					// With a _name the type goes inside a FISTcombo with the name, and run() loads
					// it through the named path.
					if (name != null)
						id = new FISTcombo(name, id);

					docQueue.add(url, id);
				}
			}
			else if (res >= 2)
				break;
		}

		for (int group = 0; true; group++)
		{
			String cur = "group";

			if (group > 0)
				cur += group + "";

			String name = getParameter(cur);

			if (name != null)
			{
				StdFISTdocGroup g = new StdFISTdocGroup();
				// Each startup group holds one reference, released by stop().
				g.incRef();

				String desc = getParameter(cur + "_name");

				if (desc == null)
  desc = name;

				g.setGroupName(desc);

				if (getBoolParamF(cur + "_hidedocnames"))
					g.setGroupHideDocNames(true);

				if (itsGroups == null)
  itsGroups = new Hashtable();

				itsGroups.put(name, g);
			}
			else if (group >= 2)
				break;
		}

		// A content parameter's text is joined with content_more, content_more1 and so on, then
		// run through FISTtextUtils.deSlash and stored under its _id, or under the parameter name.
		for (int cno = 0; true; cno++)
		{
			String cur = "content";

			if (cno > 0)
				cur += cno + "";

			String cn = getParameter(cur);

			if (cn != null)
			{
				String cid = getParameter(cur + "_id");

				if (cid == null)
					cid = cur;

				for (int ce = 0; true; ce++)
				{
					String ce2 = cur + "_more";

					if (ce > 0)
						ce2 += ce + "";

					String con = getParameter(ce2);

					if (con != null)
						cn = cn + con;
					else if (ce >= 2)
					{
						makeContent(cid, null, FISTtextUtils.deSlash(cn));
						break;
					}
				}
			}
			else if (cno >= 2)
				break;
		}

		for (int cno = 0; true; cno++)
		{
			String ccc = getParameter("cookies" + ((cno > 0) ? (cno + "") : ""));

			if (ccc != null)
			{
				String cuid = "cookies" + ((cno > 0) ? (cno + "") : "");
				String cuid2 = getParameter(cuid + "_id");
				cuid = (cuid2 != null) ? cuid2 : "shared";

				// Cookies without an _id go to the "shared" table, merged into every upload and
				// load.
				makeCookies(cuid, null, ccc);
			}
			else if (cno >= 2)
				break;
		}

		{
			Hashtable savedParams = null;
			// save_param, save_param1 and so on become form fields for the doc spec upload; a name
			// without a value is reported on the console and skipped.
			for (int sp = 0; sp < 100; sp++)
			{
				String name = getParameter("save_param" + ((sp == 0) ? "" : (sp + "")) + "_name");

				if (name != null)
				{
					String value = getParameter("save_param" + ((sp == 0) ? "" : (sp + "")) + "_value");

					if (value != null)
					{
						if (savedParams == null)
							savedParams = new Hashtable();

						savedParams.put(name, value);
					}
					else
						System.out.println("APPLET PARAM ERROR: save_param" + ((sp == 0) ? "" : (sp + "")) + "has _name but no _value");
				}
				else if (sp >= 2)
					break;
			}

			if (savedParams != null)
				setParams("save", savedParams);
		}

		{
			Hashtable savedParams = null;
			for (int sp = 0; sp < 100; sp++)
			{
				String name = getParameter("saveannots_param" + ((sp == 0) ? "" : (sp + "")) + "_name");

				if (name != null)
				{
					String value = getParameter("saveannots_param" + ((sp == 0) ? "" : (sp + "")) + "_value");

					if (value != null)
					{
						if (savedParams == null)
							savedParams = new Hashtable();

						savedParams.put(name, value);
					}
					else
						System.out.println("APPLET PARAM ERROR: saveannots_param" + ((sp == 0) ? "" : (sp + "")) + "has _name but no _value");
				}
				else if (sp >= 2)
					break;
			}

			if (savedParams != null)
				setParams("saveannots", savedParams);
		}

		{
			Hashtable savedParams = null;
			for (int sp = 0; sp < 100; sp++)
			{
				String name = getParameter("savenotes_param" + ((sp == 0) ? "" : (sp + "")) + "_name");

				if (name != null)
				{
					String value = getParameter("savenotes_param" + ((sp == 0) ? "" : (sp + "")) + "_value");

					if (value != null)
					{
						if (savedParams == null)
							savedParams = new Hashtable();

						savedParams.put(name, value);
					}
					else
						System.out.println("APPLET PARAM ERROR: savenotes_param" + ((sp == 0) ? "" : (sp + "")) + "has _name but no _value");
				}
				else if (sp >= 2)
					break;
			}

			if (savedParams != null)
				setParams("savenotes", savedParams);
		}

		// Each doc, doc1, doc2 series entry queues one load; the nested loops below find the first
		// _append, _overlay, _annots and _note entry, then the while loops read the rest.
		for (int d = 0; true; d++)
		{
			String cur = "doc";
	
			if (d > 0)
				cur += d + "";

			String du = getParameter(cur + "_url");
			String dc = getParameter(cur + "_content");
			String dm = getParameter(cur + "_metadata");
			String dn = getParameter(cur + "_name");
			String duid = getParameter(cur + "_uid");
			boolean doc = getBoolParamF(cur + "_compound");
			boolean dhidepages = getBoolParamF(cur + "_hidepages");
			boolean ahidepages = false;

			for (int a = 0; true; a++)
			{
				String cura = cur + "_append";

				if (a > 0)
					cura += a + "";

				String au = getParameter(cura + "_url");

				ahidepages = getBoolParamF(cura + "_hidepages");

				// The loop enters its body as soon as an append URL is found, or at index 2 even
				// if none was; the same pattern repeats for overlays, annots and notes.
				if (au != null || a >= 2)
				{
					for (int o = 0; true; o++)
					{
						String cuo = cur + "_overlay";

						if (o > 0)
							cuo += o + "";

						String ou = getParameter(cuo + "_url");
						String os = getParameter(cuo + "_placement");
						String sn = getParameter(cuo + "_null_pages");

						if (ou != null || sn != null || o >= 2)
						{
							for (int n = 0; true; n++)
							{
								String can = cur + "_annots";

								if (n > 0)
									can += n + "";

								String anu = getParameter(can + "_url");
								String ant = getParameter(can + "_type");

								if (anu != null
								|| ant != null
								|| n >= 2)
								{
									for (int note = 0; true; note++)
									{
										String cun = cur + "_note";

										if (note > 0)
											cun += note + "";

										String nu = getParameter(cun + "_url");
										String nte = getParameter(cun + "_text");

										if (nu != null
										||  nte != null
										||  note >= 2)
										{
											String dg = getParameter(cur + "_group");
											String dsu = getParameter(cur + "_spec_url");
											String dsub = getParameter(cur + "_spec_subsets");
											String dv = getParameter(cur + "_view");

											Hashtable params = null;

											for (int i = 0; i < 100; i++)
											{
												String pfx = "_extparam" + ((i == 0) ? "" : (i + ""));

												String name = getParameter(cur + pfx + "_name");

												if (name != null)
												{
													String value = getParameter(cur + pfx + "_value");

													if (value != null)
													{
														if (params == null)
															params = new Hashtable();

														params.put(name, value);
													}
													else
														System.out.println("APPLET PARAM ERROR: " + cur + "_extparam" + ((i == 0) ? "" : (i + "")) + "has _name but no _value");
												}
												else if (i >= 2)
													break;
											}

											// _url wins over _content; a content id is looked up
											// in the stored contents when run() loads it.
											Object id = null;
		
											if (du != null)
												id = makeURL(du);
											else if (dc != null)
												id = dc;
		
											if (id != null)
											{
												if (itsDebugging)
													log("QueueDoc: " + id);

												unit4_consist_viewerL l = new unit4_consist_viewerL();

												if (params != null)
  l.extparams = params;

												// A load config is made only when metadata, a
												// default name or a UID override is given.
												if (dm != null
												||  dn != null
												||  duid != null)
												{
  FISTdocLoadConfig config = new FISTdocLoadConfig();
  l.config = config.metadata(dm).defaultName(dn).overrideUID(duid);
												}

												// A list is built only when something beyond a plain
												// load was asked for; element 0 is the hide pages
												// flag and the rest are pairs that run() reads.
												if (doc
												||  dhidepages
												||  au != null
												||  ou != null
												||  sn != null
												||  anu != null
												||  ant != null
												||  nu != null
												||  nte != null)
												{
													Vector vec = new Vector();

													vec.addElement(new Boolean(dhidepages));

													while (au != null)
													{
														URL url = makeURL(au);

														if (url != null)
														{
															// An append is a URL paired with 1, or 2 when its
															// pages are hidden.
															vec.addElement(url);
															vec.addElement(
																new Integer((ahidepages) ? 2 : 1));
														}

														// Steps to the next index; a missing index 1 is
														// skipped once, so doc_append2 can follow doc_append
														// directly.
														do { au = getParameter(cur + "_append" + (++a) + "_url");
															 ahidepages = getBoolParamF(cur + "_append" + (a) + "_hidepages"); }
														while (
															au == null && a == 1);
													}

													while (ou != null || sn != null)
													{
														if (ou != null)
														{
															URL url = makeURL(ou);

															if (url != null)
															{
																vec.addElement(url);

																// An overlay is a URL paired with its placement, or
																// with a default placement when none is given.
																if (os != null)
  vec.addElement(FISTdocViewPlacementLoader.loadDocViewPlacement(os));
																else
  vec.addElement(new StdFISTdocViewPlacement());
															}
														}
														else
														{
															try
																{
																	int nulls = Integer.parseInt(sn);
																	// Null pages become the pair 1 and the count; a
																	// count that is not a number adds nothing.
																	vec.addElement(new Integer(1));
																	vec.addElement(new Integer(nulls));
																}
															catch (NumberFormatException unused) {}
														}

														do { ou = getParameter(cur + "_overlay" + (++o) + "_url");
															 os = getParameter(cur + "_overlay" + (o) + "_placement");
															 sn = getParameter(cur + "_overlay" + (o) + "_null_pages"); }
														while (
															ou == null && sn == null && o == 1);
													}

													while (anu != null || ant != null)
													{
														if (anu != null)
														{
															URL url = makeURL(anu);

															if (url != null)
															{
																vec.addElement(url);
																// Annotations files pair their URL with 10; an
																// annots type pairs 2 with 1 for extend or 0
																// otherwise.
																vec.addElement(new Integer(10));
															}
														}
														else
														{
															vec.addElement(new Integer(2));

															if (ant.equalsIgnoreCase("extend"))
																vec.addElement(new Integer(1));
															else
																vec.addElement(new Integer(0));
														}

														do { anu = getParameter(cur + "_annots" + (++n) + "_url");
															 ant = getParameter(cur + "_annots" + (n) + "_type"); }
														while (
															anu == null && ant == null && n == 1);
													}

													while (nu != null || nte != null)
													{
														if (nu != null)
														{
															URL url = makeURL(nu);

															if (url != null)
															{
																vec.addElement(url);
																// Notes pair a URL with 20, or 3 with a note built
																// from the text.
																vec.addElement(new Integer(20));
															}
														}
														else
														{
															FISTdocSpecNote specNote = new FISTdocSpecNote();
															specNote.setText(nte);
															vec.addElement(new Integer(3));
															vec.addElement(specNote);
														}

														do { nu = getParameter(cur + "_note" + (++note) + "_url");
															 nte = getParameter(cur + "_note" + (note) + "_text"); }
														while (
															nu == null && nte == null && note == 1);
													}

													l.vec = vec;
												}

												if (dg != null)
  l.group = dg;

												// The document goes on the queue with its
												// unit4_consist_viewerL record.
												docQueue.add(id, l);

												URL url = null;

												if (id instanceof URL)
  url = (URL)id;

												// Specs and views need a URL or a UID to find the
												// document once it has loaded.
												if (url != null
												||  duid != null)
												{
													if (dsu != null)
													{
														URL surl = makeURL(dsu);

														if (surl != null)
														{
															if (itsDebugging)
																log("QueueSpec: " + surl);

															// The spec is queued after the document, so run()
															// finds the document already loaded when it applies
															// the spec.
															docQueue.add(new unit4_consist_viewerD(duid, url),
																new unit4_consist_viewerS(
																	surl, specStates(dsub)));
														}
													}

													if (dv != null)
													{
														FISTdocViewableSpec view =
															FISTdocViewableSpecLoader.load(dv);

														if (view != null)
														{
															if (itsDebugging)
																log("QueueSpec: " + dv);

															docQueue.add(new unit4_consist_viewerD(duid, url),
																view);
														}
													}
												}
											}
											else if (d >= 2)
											{
												// A missing doc entry from index 2 ends the series:
												// the shared spec file, the postdoc commands, the
												// queue's runnable and the default focus follow.
												t = getParameter("docs_specs_url");

												if (t != null)
												{
													String docss = getParameter("docs_specs_subsets");
													URL url = makeURL(t);

													if (url != null)
														docQueue.add(
															new unit4_consist_viewerS(url, specStates(docss)));
												}

												for (int i = 0; i < 100; i++)
												{
													String cmdName = "startup_postdoc_extcmd";

													if (i > 0)
														cmdName += i + "";

													String cmd = getParameter(cmdName);

													if (cmd != null)
														QueueCmd(cmd, docQueue, false);
													else if (i >= 2)
														break;
												}

												// The applet becomes the queue's runnable only after
												// every startup item is queued.
												docQueue.setRunThreadName("unit4_consist_viewer applet");
												docQueue.setRunnable(this);

												t = getParameter("default_focus");

												if (t != null)
													doFocus(t);

												// Returning here skips the breaks below, which only
												// serve to move to the next doc index.
												return;
											}
	
											break;
										}
									}
	
									break;
								}
							}

							break;
						}
					}

					break;
				}
			}
		}
	}



	// Applet.Stop event handler
	public void stop() {
		// The JavaScript hooks are destroyed first, before the client they listen to is released.
		if (itsDM != null) {
			itsDM.destroy();
			itsDM = null;
		}
		if (itsAM != null) {
			itsAM.destroy();
			itsAM = null;
		}
		if (itsUserPrefs != null) {
			// Each preference is saved only when its name is in the active list.
			if (itsLastCpLoc != null && prefIsActive("cp_location")) {
				itsUserPrefs.setUserPref("cp_location", itsLastCpLoc);
			}
			if (itsLastCpState >= 0 && prefIsActive("cp_collapsed")) {
				itsUserPrefs.setBooleanUserPref("cp_collapsed", itsLastCpState == 1);
			}
			DisplayFISTclient disp = getDispClient();
			if (disp != null) {
				if (prefIsActive("default_zoom")) {
					if (disp.hasImage()) {
						// Zoom is saved as a whole percent, so 149.7 is stored as "149%"; with no
						// image the stored value is cleared.
						itsUserPrefs.setUserPref("default_zoom", ""+(int)disp.getZoom()+"%");
					} else {
						itsUserPrefs.clearUserPref("default_zoom");
					}
				}
				if (prefIsActive("default_fit")) {
					if (disp.hasImage()) {
						boolean maintfit = disp.getFitH();
						String fit = null;
						// Fit is stored as both, width, height or none from the two fit flags, the
						// same words start() reads.
						if (disp.getFitW()) {
							fit = maintfit ? "both" : "width";
						} else {
							fit = maintfit ? "height" : "none";
						}
						itsUserPrefs.setUserPref("default_fit", fit);
					} else {
						itsUserPrefs.clearUserPref("default_fit");
					}
				}
			}
			if (itsFindTextBean != null) {
				if (prefIsActive("findtext_text")) {
					String findtext = itsFindTextBean.getText();
					if (findtext != null) {
						itsUserPrefs.setUserPref("findtext_text", findtext);
					} else {
						itsUserPrefs.clearUserPref("findtext_text");
					}
				}
				itsFindTextBean = null;
			}
			if (itsAnnotLayout != null) {
				if (prefIsActive("annottools_hidden")) {
					// The stored value is the inverse of whether the annotation layout is on.
					itsUserPrefs.setBooleanUserPref("annottools_hidden", !itsAnnotLayout.getOn());
				}
			}
			itsUserPrefs.closePrefs();
			itsUserPrefs = null;
		}
		// Destroyed under the lock on this, matching the way ExtCmd and the store methods read the
		// queue.
		synchronized (this) {
			if (itsDocQueue != null) {
				itsDocQueue.destroy();
				itsDocQueue = null;
			}
		}
		// decrement the doclist groups reference count so they can be destroyed
		if (itsGroups != null) {
			// Each group gives back the one reference taken when it was made.
			for (Enumeration enums = itsGroups.elements(); enums.hasMoreElements();) {
				FISTdocGroup group = (FISTdocGroup)enums.nextElement();
				if (group != null) {
					group.decRef(1);
				}
			}
			itsGroups.clear();
			itsGroups = null;
		}
		if (itsContents != null) {
			itsContents.clear();
			itsContents  = null;
		}
		if (itsCookies != null) {
			itsCookies.clear();
			itsCookies = null;
		}
		if (itsParams != null) {
			itsParams.clear();
			itsParams = null;
		}
		if (itsDocsExtParams != null) {
			// Each document's parameter table is cleared before the outer table.
			for (Enumeration enums = itsDocsExtParams.elements(); enums.hasMoreElements();) {
				Hashtable doc = (Hashtable)enums.nextElement();
				if (doc != null) {
					doc.clear();
				}
			}
			itsDocsExtParams.clear();
			itsDocsExtParams = null;
		}
		if (itsUiPrintBean != null) {
			itsUiPrintBean.destroy();
			itsUiPrintBean = null;
		}
		if (itsZoomBack != null) {
			itsZoomBack.destroy();
			itsZoomBack = null;
		}
		// The client is released before the shared fonts are destroyed, because the client was
		// given those fonts.
		if (itsDocviewClient != null) {
			itsDocviewClient.decRef(1);
			itsDocviewClient = null;
		}
		// now it is safe to destroy shared fonts
		if (itsSharedFonts != null) {
			itsSharedFonts.destroy();
			itsSharedFonts = null;
		}
		itsFocusables.clear();
		itsTools.clear();
		if (itsAccelKeys != null) {
			itsAccelKeys.clear();
			itsAccelKeys = null;
		}

		itsLastCpBtn   = null;
		itsLastCpName  = null;
		itsLastCpLoc   = null;

		if (itsContent != null) {
			itsContent.destroy();
			itsContent = null;
		}
		if (itsPopup != null) {
			itsPopup.dispose();
			itsPopup = null;
		}
		// The last viewer to stop also tears down the local environment.
		itsInstances.removeElement(this);
		if (itsInstances.size() <= 0) {
			LocalFISTenvironment.destroyLocal();
		}
	}

	// AWT Component paint handler
	public void paint(Graphics g) {
		// Only in popup mode does the applet draw itself, as a raised or pressed 3D button
		// following itsMouseDown.
		if (itsPopup != null) {
			Dimension d = this.size();
			g.setColor(Color.black);
			g.fill3DRect(0, 0, d.width - 1, d.height - 1, !itsMouseDown);
			g.setColor(Color.lightGray);
			g.fill3DRect(1, 1, d.width - 2, d.height - 2, !itsMouseDown);
		}
	}

	// AWT Component event handler
	public boolean handleEvent(Event evt) {
		switch (evt.id) {
			case Event.WINDOW_DESTROY : {
				// Closing the frame hides it and repaints the button; returning false lets the
				// event go on.
				if (itsPopup != null && itsPopup.isVisible()) {
					itsPopup.hide();
					this.repaint();
				}
			}
			return false;
			case Event.MOUSE_UP : {
				if (itsPopup != null) {
					// The popup is toggled only when the mouse is released inside the applet area.
					if (inside(evt.x, evt.y)) {
						if (itsPopup.isVisible()) {
							itsPopup.hide();
						} else {
							itsPopup.show();
						}
					}
					itsMouseDown = false;
					this.repaint();
				}
			}
			return true;
			case Event.MOUSE_DOWN : {
				if (itsPopup != null) {
					itsMouseDown = true;
					this.repaint();
				}
			}
			return true;
			case Event.KEY_PRESS :
			case Event.KEY_ACTION : {
				DocviewFISTclient disp = itsDocviewClient;
				if (disp != null && !disp.uiDisabled()) {
					// Page Down, Page Up and F3 (Shift+F3 backwards) work even without toolbar
					// tools, but only while the client's UI is not disabled.
					switch (evt.key) {
						case Event.PGDN : {
							disp.next();
						}
						return true;
						case Event.PGUP : {
							disp.prev();
						}
						return true;
						case Event.F3 : {
							if ((evt.modifiers & Event.SHIFT_MASK) != 0) {
								disp.prevMarker();
							} else {
								disp.nextMarker();
							}
						}
						return true;
					}
				}
				IntObjFISThashtable keys = itsAccelKeys;
				if (keys != null) {
					// A mapped key is consumed even when its tool has key shortcuts turned off.
					Object obj = keys.get(evt.key);
					if (obj != null) {
						if (obj instanceof BaseToolAwtFISTbean) {
							BaseToolAwtFISTbean tool = (BaseToolAwtFISTbean)obj;
							if (tool.getAccelEnabled()) {
								tool.apply();
							}
						}
						return true;
					}
				}
			}
			return false;
			case Event.ACTION_EVENT : {
				if (evt.target != null) {
					// Only the control panel button recorded by configCpButton is handled here;
					// item indices follow the order set in makeBean.
					if (evt.target instanceof AwtFISTuiChoice && evt.target == itsLastCpBtn) {
						AwtFISTuiChoice cp   = (AwtFISTuiChoice)evt.target;
						String itsString[] = new String[] { "left", "top", "right", "bottom" };
						int sel              = cp.getSelectedIndex();
						Component c          = getControlPanel();
						switch (sel) {
							case 0 : {
								if (c instanceof AwtFISTuiCollapsablePanel) {
									AwtFISTuiCollapsablePanel col = (AwtFISTuiCollapsablePanel)c;
									// Item 0 first leaves maximised mode, then on a second use
									// collapses the panel.
									if (col.isMaximized()) {
										col.toggleMax();
										configCpButton((AwtFISTuiChoice)evt.target, null, null, true, true);
									} else if (!col.isCollapsed()) {
										col.toggle();
										configCpButton((AwtFISTuiChoice)evt.target, null, null, false, true);
									}
								}
							}
							break;
							case 1: {
								if (c instanceof AwtFISTuiCollapsablePanel) {
									AwtFISTuiCollapsablePanel col = (AwtFISTuiCollapsablePanel)c;
									// Item 1 first opens a collapsed panel, then on a second use
									// maximises it.
									if (col.isCollapsed()) {
										col.toggle();
										configCpButton((AwtFISTuiChoice)evt.target, null, null, true, true);
									} else if (!col.isMaximized()) {
										col.toggleMax();
										configCpButton((AwtFISTuiChoice)evt.target, null, null, true, false);
									}
								}
							}
							break;
							case 3: case 4: case 5: case 6: {
								// rebuild the control panel at the chosen location
								String pos            = itsString[sel-3];
								boolean maxed         = false;
								Component excl[]      = null;
								if (c != null) {
									if (c instanceof AwtFISTuiCollapsablePanel) {
										AwtFISTuiCollapsablePanel col = (AwtFISTuiCollapsablePanel)c;
										excl = col.getMaxExcludes();
										col.showMaxHidden();
									}
									itsContent.remove(c);
									AwtFISTuiUtils.destroy(c);
								}
								// The new panel is built open, because maxed is false.
								c = addControlPanel(pos, getParameter("cp_buttons"),
													getBoolParamT("cp_docs"), getBoolParamT("cp_annots"), getParameter("cp_tools_ui"), maxed);
								if (c != null) {
									if (excl != null) {
										for (int i = 0; i < excl.length; i++) {
											((AwtFISTuiCollapsablePanel)c).addMaxExclude(excl[i]);
										}
									}
									AwtFISTbeanUtils.safeRevalidate(itsContent);
									configCpButton((AwtFISTuiChoice)evt.target, null, pos, true, true);
								}
							}
							break;
						}
					} else if (evt.target instanceof AwtFISTuiCollapsablePanel && evt.target == getControlPanel()) {
						AwtFISTuiCollapsablePanel cont = (AwtFISTuiCollapsablePanel)evt.target;
						// Clicks on the panel itself keep the button's state and icon in step.
						configCpButton(null, null, null, !cont.isCollapsed(), !cont.isMaximized());
					} else if (evt.target == itsAnnotLayout) {
						boolean itson = itsAnnotLayout.getOn();
						if (!itson) {
							// Turning the tools off also leaves annotation mode, and may hide the
							// annotations.
							AnnotateFISTclient annotate  = (AnnotateFISTclient)itsAnnotLayout.getAutoObject("AnnotateClient");
							if (annotate != null) {
								annotate.setAnnotateMode(0);
							}
						}
						if (itsAnnotLayoutHidesAnnots) {
							DocviewFISTclient disp = itsDocviewClient;
							if (disp != null) {
								disp.setAnnotsHidden(!itson);
							}
						}
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	// AwtFISTuiImageAccessor: built-in images by name
	public Image getImage(String name) {
		// Built-in images for the four names are decoded by AwtFISTuiUtils.decodeImage from a
		// pixel table and a colour table; the logo is 24 by 24, the flags 28 by 20, and any other
		// name gives null.
		if (name == null) {
			return null;
		}
		if (name.equals("logo.gif")) {
			int[] pix = new int[] {
				-11992833, 167902981, 65794, 16974853, 101123591, 134810113, 201261824, -16776948,
				219025168, 285672968, 151650571, 33489408, 16843026, 320083222, 387450631, 134810113, 184680194,
				65817, 437984285, 505356305, 101189898, 17498623, 33554689, 555885348, 623257384, 101058569,
				167840513, -16646143, 690629420, 758001409, 808521992, 151650571, 33489408, 20067124, 892155393,
				20387846, 134810113, 184680194, 79929, 976567100, 16858384, 285739274, 17498623, 33554750,
				960446529, 21102915, 272893961, 1157711361, -16646143, 1195919690, 1263291726, 1328612872,
				1347506770, 33489408, 22230100, 1431721816, 1499072049, 101077083, 1543634690, 89438,
				1600151906, 1667523857, 285607431, 140902911, 33554791, 1747806570, 1801022573, 117835270,
				409890561, -16646143, 1886417206, 1920169077, 1980106248, 1870099832, 33489408, -16449240,
				101058670, 167840513, -16580606, 41484665, 2033975674, 101779566, 1157725183, 83951370,
				33507584
			};
			int[] clrs = new int[] {
				16777215, -1, -197124, -1509907, -9331302, -14730896, -14473861, -14407813, -14210691,
				-15460751, -8684369, -263171, -2363944, -13657527, -16749512, -15511459, -14602379, -14276995,
				-1576233, -9784261, -13198293, -15430087, -16159415, -14990232, -14867850, -66059, -4992422,
				-8274894, -10243784, -13460426, -16548298, -16100017, -12891515, -1512030, -4008639, -6042811,
				-8734150, -12213459, -14511808, -4597301, -2500120, -533, -1185161, -2761125, -4664759,
				-7421902, -9915325, -2561061, -2696220, -14538376, -1332, -397702, -2104473, -3942838, -3808584,
				-2695708, -67151, -331648, -1710484, -5517480, -394245, -2629916, -1883, -1841813, -4271036,
				-4532106, -459785, -2958367, -14408324, -8815954, -526342, -3181, -857226, -2498464, -4533433,
				-6961848, -8930736, -12278450, -14120104, -13738127, -14605447, -13750143, -12500340, -791169,
				-3483054, -5649085, -8603081, -11688147, -15430097, -16750535, -15450525, -14999947, -14737032,
				-2104210, -3155114, -4795831, -7224512, -9653191, -12672712, -15890116, -15572139, -14534285,
				-14013314, -4336567, -5912010, -10178517, -12870104, -15890391, -16237479, -15196302, -15460752,
				-15197581, -2561349, -3152198, -4793416, -5647175, -5650495, -4407850, -6645054, -10658148,
				-5131824, -262660, -2697498, -460549
			};

			return AwtFISTuiUtils.decodeImage(24, 24, pix, clrs);
		}
		if (name.equals("usenglish.gif")) {
			int[] pix = new int[] {
				-9437183, 50266371, 67438086, -16513272, -16515063, 67043850, 201262860, -16515063,
				34409997, 235802127, 269549316, 286457604, 69139, 336794644, 353107718, 370671364, 590349,
				235736590, 236519174, 421199620, 596739, 33751554, 35397119, 85860351, 67117089, 572596769,
				572728575, 103096319, 67118631, -16635863, -16373205, -16515028, 402590998, 402588672,
				758054669, 271515396, 3092735, 221327615, 67121672, -15923448, -9437184
			};
			int[] clrs = new int[] {
				16777215, -9208932, -14601852, -14075516, -14599796, -10861957, -1612966, -1612957,
				-1615270, -9735268, -13548916, -10857844, -543307, -13551220, -14075508, -11386245, -1082509,
				-1082501, -1084557, -13022572, -13024628, -13548908, -547419, -547428, -11386236, -1076084,
				-553844, -15193733, -11910524, -1074028, -549732, -551788, -5919299, -7562042, -7037754,
				-7562034, -5399363, -549740, -2710116, -31621, -29564, -553852, -1078140, -1080188, -2708051,
				-3236708, -1084565, -2703939, -541259, -541251, -3238764
			};

			return AwtFISTuiUtils.decodeImage(28, 20, pix, clrs);
		}
		if (name.equals("german.gif")) {
			int[] pix = new int[] {
				-9436929, 268566276, 16715777, -16514817, 268566276, 16715777, -16514817, 268631812,
				16715778, -16514817, 268631812, 16715778, -16514817, 268697348, 16715779, -16514817, 268697348,
				16715779, -9437184
			};
			int[] clrs = new int[] {
				16777215, -16777216, -2416112, -16370
			};

			return AwtFISTuiUtils.decodeImage(28, 20, pix, clrs);
		}
		if (name.equals("dutch.gif")) {
			int[] pix = new int[] {
				-9436929, 268566276, 16715777, -16514817, 268566276, 16715777, -16514817, 268631812,
				16715778, -16514817, 268631812, 16715778, -16514817, 268697348, 16715779, -16514817, 268697348,
				16715779, -9437184
			};
			int[] clrs = new int[] {
				16777215, -2219760, -1, -16764516
			};

			return AwtFISTuiUtils.decodeImage(28, 20, pix, clrs);
		}
		return null;
	}

	// Applet destroy handler; cleanup is done in stop()
	public void destroy() {
	}

	// index before the first unquoted '[' that follows a ']', or -1
	private int findX(String s) {
		// Quote state is tracked so "][" inside single or double quotes does not split fields.
		boolean instring = false;
		boolean indoublequote = false;
		boolean indotest = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '[': {
					// Returns the index before the '[', the position of "]"; the callers cut there
					// and skip two characters, so "a][b" splits into "a" and "b".
					if (indotest && !instring && !indoublequote) {
						return i - 1;
					}
				}
				break;
				case ']': {
					indotest = true;
				}
				break;
				case '\'': {
					if (!indoublequote) {
						instring = !instring;
					}
				}
				break;
				case '\"': {
					if (!instring) {
						indoublequote = !indoublequote;
					}
				}
				break;
				default: break;
			}
		}
		return -1;
	}

	private String deQuote(String str) {
		if (str != null) {
			int len = str.length();
			if (len >= 2) {
				char chr  = str.charAt(0);
				char echr = str.charAt(len-1);
				// Only matching double quotes are removed; single quotes stay in the text.
				if (chr == '\"' && echr == '\"') {
					return str.substring(1, len-1);
				}
			}
		}
		return str;
	}

	// dequotes the first space-separated token; the remainder goes to extra[0]
	private String deQuotePlus(String s, String[] extra) {
		// For example "\"my group\" readonly" returns my group and puts readonly in extra[0]; a
		// quote opens only at the start.
		char quot = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ') {
				if (quot != 0) {
					continue;
				}
				if (extra != null && i+1 < s.length()) {
					extra[0] = s.substring(i+1);
				}
				s = s.substring(0, i);
				break;
			} else if (c == quot) {
				quot = 0;
				continue;
			} else if (i == 0 && (c == '\"' || c == '\'')) {
				quot = c;
				continue;
			}
		}
		return deQuote(s);
	}
	private String deBracket(String str) {
		if (str != null) {
			// Trims first, so " [abc] " gives abc; text that is not bracketed gives null, which
			// callers treat as a missing argument.
			str = str.trim();
			int len = str.length();
			if (len >= 2) {
				char chr  = str.charAt(0);
				char echr = str.charAt(len-1);
				if (chr == '[' && echr == ']') {
					return str.substring(1, len-1);
				}
			}
		}
		return null;
	}
	private void doAlert(String str) {
		// Shows the message in a modal dialog and returns after it is closed.
		AwtFISTuiOkCancelDialog alert = new AwtFISTuiOkCancelDialog(true, true, false);
		alert.setStyledMessage(str);
		alert.doModal(this, true);
	}

	private void setFocusable(String name, Component beanOrControl) {
		if (itsFocusables != null && name != null) {
			// A null component removes the name, so a rebuilt panel without the component leaves
			// no stale focus target.
			if (beanOrControl != null) {
				itsFocusables.put(name, beanOrControl);
			} else {
				itsFocusables.remove(name);
			}
		}
	}

	private void doFocus(String id) {
		if (itsFocusables != null && id != null) {
			Component ctl = (Component)itsFocusables.get(id);
			if (ctl != null) {
				// Unknown names are ignored.
				ctl.requestFocus();
			}
		}
	}



    private unit4_consist_viewerD makeD(String arg0) {
        String id = null;
        URL u = null;

        // look for code
        if (arg0 != null) {
            // check for prefix
            int k = 0;
            // "uid=" marks a document UID and "url=" a URL; text without either prefix is treated
            // as a URL.
            if (arg0.regionMatches(true, 0, "uid=", 0,  4))
                k = 1;
            else if (arg0.regionMatches(true, 0, "url=", 0, 4))
                k = 2;

            // if prefix, lose it (and any trailer)
            if ( (k != 0) ) {
                String arg1 = arg0.substring(4);
                char wild = 0;
                char c;
                // The value is cut at the first space outside a quote that opens at the start, so
                // "url=a.tif hidepages" keeps a.tif.
                for (int i = 0; i < arg1.length(); i++) {
                    c = arg1.charAt(i);
                    if (c == ' ') {
                        if (wild==0)
                        {
                            arg1 = arg1.substring(0, i);
                            break;
                        }
                    } else if (c == wild) {
                        wild= 0;
                    } else if (i == 0
                            && (c == '\"' || c == '\'')) {
                        wild= c;
                    }
                }
                arg0 = deQuote(arg1);
            }

            // check probable uid
            if ( (k == 1)) {
                id = arg0;
            }
                // check probable url
            else {
                // URLs resolve against the document base; a value that cannot be resolved gives no
                // record.
                u = makeURL(arg0);
            }
        }

        // is the returned data valid?
        if (id == null && u == null)
            return null;

        // return data
        return (new unit4_consist_viewerD(id, u));
    }

    private void QueueCmd(String pCmd, FISTqueue pQueue, boolean frontNow) {
        // This command runs at once instead of being queued; an empty argument turns debugging on.
        if (pCmd.regionMatches(true, 0, "[setviewerdebugging]", 0, 20)) {
            itsDebugging = param2bool(deBracket(pCmd.substring(20)), true);
            return;
        }
        if (itsDebugging) {
            log(((frontNow) ? "QueueCmd(front): " : "QueueCmd: ") + pCmd);
        }
        Object c = null;
        Object cValue = null;
        // Load commands are split into fields by findX: "[load][url=a.tif][uid=7][compound]" gives
        // the fields "url=a.tif", "uid=7" and "compound".
        if (pCmd.regionMatches(true, 0, "[load]", 0, 6)) {
            String cols = deBracket(pCmd.substring(6));
            if (cols != null && pQueue != null) {
                String cLoadURL = null;
                boolean cLoadURLIsString = false;
                boolean cHidePages = false;
                String cUIDWhole = null;
                String cNameWhole = null;
                String cUID = null;
                boolean cCompound = false;
                Vector cPairs = null;
                Vector cOvs = null;
                Vector cFs = null;
                Vector cNs = null;
                Hashtable extparms = null;
                String fProp = null;
                int rPos = 0;
                unit4_consist_viewerL loadValue = new unit4_consist_viewerL();
                while (cols != null) {
                    rPos = findX(cols);
                    if (rPos < 0) {
                        fProp = cols;
                        cols = null;
                    } else {
                        fProp = cols.substring(0, rPos);
                        cols = cols.substring(rPos + 2);
                    }
                    // The first field is always the source: "url=" or "content=" is stripped, and
                    // any other text is taken as a URL anyway.
                    if (cLoadURL == null) {
                        // get URL to load
                        boolean gotURL = false;
                        if (fProp.regionMatches(true, 0, "url=", 0, 4)) {
                            fProp = fProp.substring(4);
                            gotURL = true;
                        } else if (fProp.regionMatches(true, 0, "content=", 0, 8)) {
                            fProp = fProp.substring(8);
                            cLoadURLIsString = true;
                            gotURL = true;
                        }
                        if ( (gotURL)) {
                            String cParams = null;
                            int rPos0 = 0;
                            char c1 = 0;
                            char c0 = 0;
                            for (rPos0 = 0; rPos0 < fProp.length(); rPos0++) {
                                c0 = fProp.charAt(rPos0);
                                // Text after the first unquoted space holds options; only
                                // "hidepages" is recognised.
                                if (c0 == ' ') {
                                    if (c1 == 0) {
                                        if (rPos0 + 1 < fProp.length()) {
                                            cParams = fProp.substring(rPos0 + 1);
                                        }
                                        fProp = fProp.substring(0, rPos0);
                                        break;
                                    }
                                } else if (c0 == c1) {
                                    c1 = 0;
                                } else if (rPos0 == 0
                                        && (c0 == '\"' || c0 == '\'')) {
                                    c1 = c0;
                                }
                            }
                            if (cParams != null) {
                                if (cParams.indexOf("hidepages") >= 0) {
                                    cHidePages = true;
                                }
                            }
                            fProp = deQuote(fProp);
                        }
                        cLoadURL = fProp;
                        continue;
                    }
                    // look for params
                    else if (fProp.regionMatches(true, 0, "metadata=", 0, 9)) {
                        cNameWhole = deQuote(fProp.substring(9));
                        continue;
                    } else if (fProp.regionMatches(true, 0, "uid=", 0, 4)) {
                        cUIDWhole = deQuote(fProp.substring(4));
                        continue;
                    } else if (fProp.equalsIgnoreCase("compound")) {
                        cCompound = true;
                        continue;
                    } else if (fProp.regionMatches(true, 0, "append url=", 0, 11)) {
                        // Appends are typed 1, or 2 when their options contain "hidepages",
                        // matching the pairs start() builds.
                        String cURL = deQuote(fProp.substring(11));
                        int cType = 1;
                        String cParams = null;
                        int rPos0 = 0;
                        char c1 = 0;
                        char c0 = 0;
                        for (rPos0 = 0; rPos0 < cURL.length(); rPos0++) {
                            c0 = cURL.charAt(rPos0);
                            if (c0 == ' ') {
                                if (c1 == 0) {
                                    if (rPos0 + 1 < cURL.length()) {
                                        cParams = cURL.substring(rPos0 + 1);
                                    }
                                    cURL = cURL.substring(0, rPos0);
                                    break;
                                }
                            } else if (c0 == c1) {
                                c1 = 0;
                            } else if (rPos0 == 0
                                    && (c0 == '\"' || c0 == '\'')) {
                                c1 = c0;
                            }
                        }
                        // detect params
                        if (cParams != null) {
                            if (cParams.toLowerCase().indexOf("hidepages") >= 0) {
                                cType = 2;
                            }
                        }
                        if (cPairs == null) {
                            cPairs = new Vector<>();
                        }
                        cPairs.addElement(deQuote(cURL));
                        cPairs.addElement(new Integer(cType));
                        continue;
                    } else if (fProp.regionMatches(true, 0, "overlay url=", 0, 12)) {
                        // The text after the overlay URL is kept as the placement spec, or null
                        // for the default placement.
                        String cURL = fProp.substring(12);
                        String cParams = null;
                        int rPos0 = 0;
                        char c1 = 0;
                        char c0 = 0;
                        for (rPos0 = 0; rPos0 < cURL.length(); rPos0++) {
                            c0 = cURL.charAt(rPos0);
                            if (c0 == ' ') {
                                if (c1 == 0) {
                                    if (rPos0 + 1 < cURL.length()) {
                                        cParams = cURL.substring(rPos0 + 1);
                                    }
                                    cURL = cURL.substring(0, rPos0);
                                    break;
                                }
                            } else if (c0 == c1) {
                                c1 = 0;
                            } else if (rPos0 == 0
                                    && (c0 == '\"' || c0 == '\'')) {
                                c1 = c0;
                            }
                        }
                        if (cOvs == null) {
                            cOvs = new Vector<>();
                        }
                        cOvs.addElement(deQuote(cURL));
                        cOvs.addElement(cParams);
                        continue;
                    } else if (fProp.regionMatches(true, 0, "overlay null_pages=", 0, 19)) {
                        try {
                            // A null pages count that is not a number is dropped.
                            int cType = Integer.parseInt(fProp.substring(19));

                            if (cOvs == null) {
                                cOvs = new Vector<>();
                            }
                            cOvs.addElement(new Integer(cType));
                            continue;
                        } catch (NumberFormatException nFE) {
                            continue;
                        }
                    } else if (fProp.regionMatches(true, 0, "annots url=", 0, 11)) {
                        String cURL = deQuote(fProp.substring(11));
                        if (cFs == null) {
                            cFs = new Vector<>();
                        }
                        cFs.addElement(cURL);
                        continue;
                    } else if (fProp.regionMatches(true, 0, "annots type=", 0, 12)) {
                        String cRep = deQuote(fProp.substring(12));
                        int cType = 0;
                        // "extend" gives 1 and any other annots type 0.
                        if (cRep.equalsIgnoreCase("extend")) {
                            cType = 1;
                        }
                        if (cFs == null) {
                            cFs = new Vector<>();
                        }
                        cFs.addElement(new Integer(cType));
                        continue;
                    } else if (fProp.regionMatches(true, 0, "note url=", 0, 9)) {
                        String cURL = deQuote(fProp.substring(9));
                        if (cNs == null) {
                            cNs = new Vector<>();
                        }
                        cNs.addElement(cURL);
                        continue;
                    } else if (fProp.regionMatches(true, 0, "note text=", 0, 10)) {
                        String cText = deQuote(fProp.substring(10));
                        if (cNs == null) {
                            cNs = new Vector<>();
                        }
                        FISTdocSpecNote cSN = new FISTdocSpecNote();
                        cSN.setText(cText);
                        cNs.addElement(cSN);
                        continue;
                    } else if (fProp.regionMatches(true, 0, "extparam ", 0, 9)) {
                        // "extparam user=bob" gives the key user and the value bob; the '=' search
                        // starts one past the key start, so the key needs at least one character.
                        int cIndex = fProp.indexOf('=', 10);
                        if (cIndex > 0) {
                            // key
                            String cKey = fProp.substring(9, cIndex);
                            // value
                            String cValueText = deQuote(fProp.substring(cIndex + 1));
                            if (extparms == null) {
                                extparms = new Hashtable<>();
                            }
                            extparms.put(cKey, cValueText);
                        }
                        continue;
                    } else if (fProp.regionMatches(true, 0, "group=", 0, 6)) {
                        loadValue.group = deQuote(fProp.substring(6));
                        continue;
                    } else if (fProp.regionMatches(true, 0, "at index=", 0, 9)) {
                        // A malformed index is ignored and leaves loadValue.index as it was.
                        try {
                            loadValue.index = Integer.parseInt(fProp.substring(9));
                            continue;
                        } catch (NumberFormatException nFE) {
                            continue;
                        }
                    } else if (fProp.regionMatches(true, 0, "after uid=", 0, 10)) {
                        // The last after/before field wins, as each one replaces loadValue.d and
                        // loadValue.before.
                        loadValue.d = new unit4_consist_viewerD(deQuote(fProp.substring(10)));
                        loadValue.before = false;
                        continue;
                    } else if (fProp.regionMatches(true, 0, "after url=", 0, 10)) {
                        loadValue.d = new unit4_consist_viewerD(makeURL(deQuote(fProp.substring(10))));
                        loadValue.before = false;
                        continue;
                    } else if (fProp.regionMatches(true, 0, "before uid=", 0, 11)) {
                        loadValue.d = new unit4_consist_viewerD(deQuote(fProp.substring(11)));
                        loadValue.before = true;
                        continue;
                    } else if (fProp.regionMatches(true, 0, "before url=", 0, 11)) {
                        loadValue.d = new unit4_consist_viewerD(makeURL(deQuote(fProp.substring(11))));
                        loadValue.before = true;
                        continue;
                    }
                    // anything else is taken as the default name
                    cUID = fProp;
                }
                // A content id stays a String and is looked up in the stored contents; otherwise
                // the source becomes a URL.
                if (cLoadURLIsString) {
                    c = cLoadURL;
                } else {
                    c = makeURL(cLoadURL);
                }
                if (c != null) {
                    if (extparms != null) {
                        loadValue.extparams = extparms;
                    }
                    // A config is made only when metadata, a UID or a default name was given.
                    if (cNameWhole != null || cUID != null || cUIDWhole != null) {
                        loadValue.config = new FISTdocLoadConfig().metadata(cNameWhole)
                                .defaultName(cUID).overrideUID(cUIDWhole);
                    }
                    if (cCompound || cHidePages || cPairs != null || cOvs != null || cFs != null
                            || cNs != null) {
                        Vector vec = new Vector<>();

                        vec.addElement(new Boolean(cHidePages));

                        int cCount = 0;
                        Integer cType;
                        URL cURL;
                        String cURLName;
                        Object cParam;
                        // Names are resolved to URLs here; names that cannot be resolved are
                        // dropped with their type.
                        if (cPairs != null) {
                            for (cCount = 0; cCount < cPairs.size(); cCount++) {
                                cURLName = (String) cPairs.elementAt(cCount);
                                cType = (Integer) cPairs.elementAt(++cCount);
                                cURL = makeURL(cURLName);
                                if (cURL != null) {
                                    vec.addElement(cURL);
                                    vec.addElement(cType);
                                }
                            }
                        }
                        if (cOvs != null) {
                            for (cCount = 0; cCount < cOvs.size(); cCount++) {
                                cParam = cOvs.elementAt(cCount);
                                // A String entry is an overlay URL followed by its placement, an
                                // Integer entry a null pages count stored as the pair 1 and the
                                // count.
                                if (cParam instanceof String) {
                                    cURLName = (String) cParam;
                                    // placement record, or null for normal placement
                                    String cPlaceSpec = (String) cOvs.elementAt(++cCount);
                                    cURL = makeURL(cURLName);
                                    if (cURL != null) {
                                        vec.addElement(cURL);
                                        if (cPlaceSpec != null) {
                                            vec.addElement(FISTdocViewPlacementLoader.loadDocViewPlacement
                                                    (cPlaceSpec));
                                        } else {
                                            vec.addElement
                                                    (new StdFISTdocViewPlacement());
                                        }
                                    }
                                }
                                // null-pages record
                                else if (cParam instanceof Integer) {
                                    cType = new Integer(1);
                                    vec.addElement(cType);
                                    vec.addElement(cParam);
                                }
                            }
                        }
                        // Annots URLs become the pair URL and 10, annots types the pair 2 and the
                        // type, matching start().
                        if (cFs != null) {
                            for (cCount = 0; cCount < cFs.size(); cCount++) {
                                cParam = cFs.elementAt(cCount);
                                if (cParam instanceof String) {
                                    cURLName = (String) cParam;
                                    cURL = makeURL(cURLName);
                                    if (cURL != null) {
                                        vec.addElement(cURL);
                                        cType = new Integer(10);
                                        vec.addElement(cType);
                                    }
                                }
                                else if (cParam instanceof Integer) {
                                    cType = new Integer(2);
                                    vec.addElement(cType);
                                    vec.addElement(cParam);
                                }
                            }
                        }
                        // Note URLs become the pair URL and 20, note texts the pair 3 and the
                        // note.
                        if (cNs != null) {
                            for (cCount = 0; cCount < cNs.size(); cCount++) {
                                cParam = cNs.elementAt(cCount);
                                if (cParam instanceof String) {
                                    cURLName = (String) cParam;
                                    cURL = makeURL(cURLName);
                                    if (cURL != null) {
                                        vec.addElement(cURL);
                                        cType = new Integer(20);
                                        vec.addElement(cType);
                                    }
                                }
                                else if (cParam instanceof FISTdocSpecNote) {
                                    cType = new Integer(3);
                                    vec.addElement(cType);
                                    vec.addElement(cParam);
                                }
                            }
                        }
                        loadValue.vec = vec;
                    }
                    cValue = loadValue;
                }
            }
        }
        else if (pCmd.regionMatches(true, 0, "[loadresource]", 0, 14)) {
            // "[loadresource][fonts/a.ttf][serif]" queues the URL with type 3, wrapped with the
            // name serif when a second field exists.
            String cols = deBracket(pCmd.substring(14));
            if (cols != null && pQueue != null) {
                String cNameWhole = null;
                String cPRParms = null;
                int rPos = 0;
                rPos = findX(cols);
                if (rPos < 0) {
                    // no parms
                    cNameWhole = cols;
                } else {
                    cNameWhole = cols.substring(0, rPos);
                    cPRParms = cols.substring(rPos + 2);
                }
                URL cURL = makeURL(cNameWhole);
                if (cURL != null) {
                    c = cURL;
                    cValue = new Integer(3);
                    if (cPRParms != null) {
                        cValue = new FISTcombo(cPRParms, cValue);
                    }
                }
            }
        }
        else if (pCmd.regionMatches(true, 0, "[apply]", 0, 7)) {
            String cols = deBracket(pCmd.substring(7));
            if (cols != null && pQueue != null) {
                String fProp = cols;
                String cNameWhole = null;
                int rPos = 0;
                rPos = findX(cols);
                if (rPos >= 0) {
                    fProp = cols.substring(0, rPos);
                    cNameWhole = cols.substring(rPos + 2);
                }
                // "[apply][subsets=annots][uid=7][spec.xml]" applies the annots subset, 2, to
                // document 7; without subsets the states are -1, and "[apply][spec.xml]" queues
                // the spec for every document it names.
                int n4n = -1;
                if (fProp.regionMatches
                        (true, 0, "subsets=", 0, 8)) {
                    n4n = specStates(fProp.substring(8));
                    fProp = cNameWhole;
                    rPos = findX(fProp);
                    if (rPos >= 0) {
                        cNameWhole = fProp.substring(rPos + 2);
                        fProp = fProp.substring(0, rPos);
                    } else {
                        cNameWhole = null;
                    }
                }
                if (cNameWhole != null) {
                    unit4_consist_viewerD d =
                            this.makeD(fProp);
                    URL cURL =
                            this.makeURL(cNameWhole);
                    // only queue if we could get a doc and a URL
                    if (d != null && cURL != null) {
                        c = d;
                        cValue = new unit4_consist_viewerS
                                (cURL, n4n);
                    }
                } else {
                    URL cURL =
                            this.makeURL(fProp);
                    // only queue if we could get a URL
                    if (cURL != null) {
                        c = new unit4_consist_viewerS
                                (cURL, n4n);
                    }
                }
            }
        }
        else if (pCmd.regionMatches(true, 0, "[applyview]",
                0, 11)) {
            String cols = deBracket(pCmd.substring(11));
            if (cols != null && pQueue != null) {
                String fProp = cols;
                String cNameWhole = null;
                int rPos = 0;
                rPos = findX(cols);
                if (rPos >= 0) {
                    fProp = cols.substring(0, rPos);
                    cNameWhole = cols.substring(rPos + 2);
                }
                if (cNameWhole != null) {
                    unit4_consist_viewerD d =
                                    this.makeD(fProp);
                    // A view command needs both a document and a view that loads; otherwise
                    // nothing is queued.
                    FISTdocViewableSpec view =
                            FISTdocViewableSpecLoader.load(cNameWhole);
                    // only queue if we could get a doc and a view
                    if (d != null && view != null) {
                        c = d;
                        cValue = view;
                    }
                }
            }
        }
        else if (pCmd.regionMatches(true, 0, "[select]",
                0, 8)) {
            String cols = deBracket(pCmd.substring(8));
            if (cols != null && pQueue != null) {
                unit4_consist_viewerD d =
                        this.makeD(cols);
                // only queue if we could get a d
                if (d != null) {
                    c = d;
                    // Action codes read by run(): 1 select, 5 restore, 10 remove.
                    cValue = new Integer(1);
                }
            }
        }
        else if (pCmd.regionMatches(true, 0, "[restoredoc]",
                0, 12)) {
            String cols = deBracket(pCmd.substring(12));
            if (cols != null && pQueue != null) {
                unit4_consist_viewerD d =
                        this.makeD(cols);
                // only queue if we could get a d
                if (d != null) {
                    c = d;
                    cValue = new Integer(5);
                }
            }
        }
        else if (pCmd.regionMatches(true, 0, "[removedoc]",
                0, 11)) {
            String cols = deBracket(pCmd.substring(11));
            if (cols != null && pQueue != null) {
                unit4_consist_viewerD d =
                        this.makeD(cols);
                // only queue removal if we could get a d
                if (d != null) {
                    c = d;
                    cValue = new Integer(10);
                }
            }
        }
        // default: queue as is
        else {
            // Any other text goes on the queue as a plain string, and run() passes it to
            // ProcessCmd.
            c = pCmd;
        }
        if (c != null) {
            if (cValue != null) {
                // add new item to queue
                if (frontNow) {
                    pQueue.frontAdd(c, cValue);
                } else {
                    pQueue.add(c, cValue);
                }
            } else {
                if (frontNow) {
                    pQueue.frontAdd(c);
                } else {
                    pQueue.add(c);
                }
            }
        }

    }

    private DisplayFISTclient getDispClient() {
        if (itsDocviewClient != null) {
            // Null when the docview client is gone, so every caller checks before use.
            return itsDocviewClient.getDisplayClient();
        }
        return null;
    }

    private FISTrasterTransformWriter getDispXformWriter() {
        DisplayFISTclient disp = getDispClient();
        if (disp != null) {
            // A new transform writer wraps the display client each time it is asked for.
            return (new DisplayClientXformWriter(disp));
        }
        return null;
    }

    private AnnotateFISTclient getAnnotClient() {
        DisplayFISTclient disp = getDispClient();
        // Only an annotate display client is returned; any other display gives null.
        if (disp instanceof AnnotateFISTclient) {
            return (AnnotateFISTclient) disp;
        }
        return null;
    }

    private void doPrintCmd(int pRange, String cCols) {
        FISTclientPrintSpec spec = null;
        // Options follow the command: "[printall][nodialogs]" prints without system dialogs.
        String cRepeat = deBracket(cCols);
        // decide whether to suppress dialog
        boolean nodialogs = cRepeat != null &&
                cRepeat.toLowerCase().indexOf("nodialogs") >= 0;
        if (itsDocviewClient != null) {
            PrintFISTclient tclient = new PrintFISTclient();
            if (nodialogs) {
                tclient.setNoDialogs(true);
            }
            if (spec == null) {
                // The print uses the client's default print spec, which start() filled from the
                // print parameters.
                spec = itsDocviewClient.getDefaultPrintSpec();
            }
            // This applet is the print destination, so errors come back through setPrintError and
            // setPrintPageErrors while the print runs.
            tclient.print(itsDocviewClient, pRange, null, spec, true, this);
            tclient.destroy();
        }

        // show errors collected during printing
        if (itsPrintErrorsList != null) {
            AwtFISTuiOkCancelDialog dlg = new AwtFISTuiOkCancelDialog(true, true, true);
            AwtFISTuiListPanel panel = new AwtFISTuiListPanel(itsPrintErrorsList);
            dlg.setMain(new AwtFISTuiEnclosure(panel, 10));
            dlg.setStyledMessage("<B>DOCUMENT FAILED TO PRINT</B>");
            dlg.doModal(this, true);
            itsPrintErrorsList = null;
        }
    }

    public void setPrintJobInfo(PrintFISTclient tclient, String pPrinter, String pDocTitle) {
        // ignore
    }

    public void startingPrint(PrintFISTclient tclient) {
        // ignore
    }

    public void enablePrintCancel(PrintFISTclient tclient) {
        // ignore
    }

    public void setPrintStatus(PrintFISTclient tclient, String pStatus) {
        // ignore
    }

    public void setPrintError(PrintFISTclient tclient, String pError) {
        if (itsPrintErrorsList == null) {
            itsPrintErrorsList = new AwtFISTuiList();
        }
        itsPrintErrorsList.addItem(pError);
    }

    public void setPrintPageErrors(PrintFISTclient tclient, String pPageNo, String[] pErrors) {
        if (itsPrintErrorsList == null) {
            itsPrintErrorsList = new AwtFISTuiList();
        }
        if (pErrors != null) {
            if (pPageNo == null) pPageNo = "";
            // Each page gets a header item, "PAGE 3 ERRORS:" for page 3, with its errors as
            // children; a null page number prints as empty text.
            FISTuiListItem item = itsPrintErrorsList.addItem
                    (translate("<B>PAGE ") + pPageNo + translate(" ERRORS:</B>"));
            for (int e = 0; e < pErrors.length; e++) {
                itsPrintErrorsList.addItem(item, pErrors[e]);
            }
        }
    }

    public void finishingPrint(PrintFISTclient tclient) {
        // ignore
    }

    private Hashtable getExtParams(String pUID, URL pURL) {
        if (itsDocsExtParams == null) {
            return (null);
        }
        // A UID is looked up first; only without one is the URL used.
        if (pUID != null) {
            return ((Hashtable) (itsDocsExtParams.get(pUID)));
        }
        return ((Hashtable) (itsDocsExtParams.get(pURL)));
    }

    private void setVar(String pName, String pContent) {
        boolean expandBoolean = false;
        boolean expandHTML = false;

        if (pContent != null) {
            // Both flags are false, so the content is stored as given.
            if (expandBoolean) {
                pContent = param2bool(pContent, false) ? "true" : "false";
            } else if (expandHTML) {
                pContent = FISTtextUtils.styleHTML(pContent);
            }
        }

        if (pName != null) {
            // A null content is stored as a null property, which is how [clearvar] clears it.
            LocalFISTenvironment.setProp(pName, pContent);
        }
    }

 // result of the last annots/notes save command, -1 if nothing was saved

    /**
     * Runs one bracket-tagged command string, such as "[next]" or "[setdisplayzoom][150%]". The
     * bracketed text after the tag is the argument; one without brackets is ignored, as are
     * unknown tags. Most bad numeric arguments are swallowed and leave the display unchanged.
     */
    private void ProcessCmd( String cmd )
    {
        if ( itsDebugging )
            log( "ProcessCmd: " + cmd);

        // "[define][group=\"Team A\" hidedocnames]" defines or updates a group; the text after the
        // name is loaded as its properties.
        if ( cmd.regionMatches( true, 0, "[define]", 0, 8 ) ) {
            cmd = deBracket( cmd.substring( 8 ) );

            if ( cmd.regionMatches( true, 0, "group=", 0, 6 ) ) {
                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 6 ), access );
                makeGroup( name, access[0] );
            }
            else if ( cmd.regionMatches( true, 0, "content=", 0, 8 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 8 ), access );
                makeContent( name, access[0], defaultz );
            }
            else if ( cmd.regionMatches( true, 0, "cookies=", 0, 8 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 8 ), access );
                makeCookies( name, access[0], defaultz );
            }
            else if ( cmd.regionMatches( true, 0, "params=", 0, 7 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 7 ), access );
                makeParams( name, access[0], defaultz );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[add]", 0, 5 ) ) {
            cmd = deBracket( cmd.substring( 5 ) );

            if ( cmd.regionMatches( true, 0, "content=", 0, 8 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 8 ), access );
                addContent( name, access[0], defaultz );
            }
            else if ( cmd.regionMatches( true, 0, "cookies=", 0, 8 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 8 ), access );
                addCookies( name, access[0], defaultz );
            }
            else if ( cmd.regionMatches( true, 0, "params=", 0, 7 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 7 ), access );
                addParams( name, access[0], defaultz );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[flushqueue]", 0, 12 ) ) {
            FISTqueue tqueue;
            synchronized ( this ) {
                tqueue = itsDocQueue;
            }
            // Every waiting item is dropped; the item being run is not affected.
            if ( tqueue != null )
                tqueue.removeAll();
        }
        else if ( cmd.regionMatches( true, 0, "[command]", 0, 9 ) ) {
            // reads a list of commands from the URL and queues them, last line first
            cmd = deBracket( cmd.substring( 9 ) );

            FISTqueue tqueue;
            synchronized ( this ) {
                tqueue = itsDocQueue;
            }
            if ( cmd != null && tqueue != null ) {
                URL url = makeURL( cmd );
                if ( url != null ) {
                    try {
                        InputStream stream = url.openStream();
                        if ( stream != null ) {
                            DataInputStream istream = new DataInputStream( stream );

                            Vector cmds = new Vector();
                            while ( true ) {
                                String listCmd = istream.readLine();
                                if ( listCmd == null )
                                    break;
                                cmds.addElement( listCmd );
                            }
                            // Lines are pushed to the front in reverse, so a file of A, B, C runs
                            // A, B, C ahead of everything already queued.
                            for ( int ii = cmds.size()-1; ii >= 0; ii-- )
                                QueueCmd( (String)cmds.elementAt( ii ), tqueue, true );
                            cmds.removeAllElements();
                            istream.close();
                        }
                    }
                    catch ( IOException ee ) { 
                    }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[restorealldocs]", 0, 16 ) ) {
            DisplayFISTclient dispClient = getDispClient();
            // Open modal dialogs are cancelled before the document list changes.
            if ( dispClient != null )
                dispClient.cancelModals();

            if ( itsDocviewClient != null ) {
                itsDocviewClient.cancelModals(); // make sure modals are closed
                itsDocviewClient.restoreAllDocs();
            }
        }
        else if ( cmd.regionMatches( true, 0, "[removealldocs]", 0, 15 ) ) {
            DisplayFISTclient dispClient = getDispClient();
            if ( dispClient != null )
                dispClient.cancelModals();

            if ( itsDocviewClient != null ) {
                itsDocviewClient.cancelModals(); // make sure all modals are closed
                itsDocviewClient.removeAllDocs( false );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[clear]", 0, 7 ) ) {
            DisplayFISTclient dispClient = getDispClient();
            if ( dispClient != null )
                dispClient.cancelModals();

            if ( itsDocviewClient != null ) {
                itsDocviewClient.cancelModals(); // make sure all modals are closed
                // [clear] passes true to removeAllDocs where [removealldocs] passes false.
                itsDocviewClient.removeAllDocs( true );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[resetalldocspecschanges]", 0, 25 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.resetAllDocStates();
        }
        else if ( cmd.regionMatches( true, 0, "[resetcurdocspecchanges]", 0, 24 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.resetCurrentDocState();
        }
        else if ( cmd.regionMatches( true, 0, "[resetdocspecchanges]", 0, 21 ) ) {
            cmd = deBracket( cmd.substring( 21 ) );
            if ( cmd != null ) {
                // The document is found by URL; an unknown URL does nothing.
                URL url = makeURL( cmd );
                if ( url != null && itsDocviewClient != null ) {
                    FISTdoc doc = itsDocviewClient.getDoc( url );
                    if ( doc != null )
                        itsDocviewClient.resetDocState( doc );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[first]", 0, 7 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.first();
        }
        else if ( cmd.regionMatches( true, 0, "[prev]", 0, 6 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.prev();
        }
        else if ( cmd.regionMatches( true, 0, "[next]", 0, 6 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.next();
        }
        else if ( cmd.regionMatches( true, 0, "[last]", 0, 6 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.last();
        }
        else if ( cmd.regionMatches( true, 0, "[selectcurdocpart]", 0, 18 ) ) {
            cmd = deBracket( cmd.substring( 18 ) );
            if ( cmd != null && itsDocviewClient != null ) {
                try {
                    int ipart = Integer.parseInt( cmd );
                    FISTdoc curDoc = itsDocviewClient.getCurrentDoc();
                    if ( curDoc != null ) {
                        // A bad number or an index with no part is ignored.
                        FISTdocPart part = curDoc.getDocPart( ipart ); // 0-based!
                        if ( part != null )
                            itsDocviewClient.select( part );
                    }
                }
                catch ( NumberFormatException ee ) {
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[selectcurdocpage]", 0, 18 ) ) {
            cmd = deBracket( cmd.substring( 18 ) );
            if ( cmd != null && itsDocviewClient != null ) {
                try {
                    int ipage = Integer.parseInt( cmd );
                    FISTdoc curDoc = itsDocviewClient.getCurrentDoc();
                    if ( curDoc != null ) {
                        // The page index counts across views: with views of 3 and 5 pages, index 4
                        // selects page 1 of the second view.
                        for ( int jj = 0; jj < curDoc.getNumDocViews(); jj++ ) {
                            FISTdocView docView = curDoc.getDocView( jj );
                            int numPages = docView.getNumViewPages();
                            if ( ipage < numPages ) {
                                FISTdocViewPage viewPage = docView.getViewPage( ipage ); // 0-based!
                                if ( viewPage != null )
                                    itsDocviewClient.select( viewPage );
                                return;
                            }
                            ipage -= numPages;
                        }
                    }
                }
                catch ( NumberFormatException ee ) {
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[fitdisplay]", 0, 12 ) ) {
            cmd = deBracket( cmd.substring( 12 ) );

            DisplayFISTclient dispClient = getDispClient();

            if ( dispClient != null ) {
                boolean dofitwidth  = true;
                boolean dofitheight = true;

                if ( cmd != null ) {
                    cmd = cmd.toLowerCase();

                    // Without an argument, or with "window", both sides fit; "[fitdisplay][width]"
                    // fits width only.
                    if ( cmd.indexOf( "window" ) >= 0 ) {
                        // dont care about width/height in this case, default is true/true
                    } else {
                        dofitwidth  = cmd.indexOf( "width" )  >= 0;
                        dofitheight = cmd.indexOf( "height" ) >= 0;
                    }
                }

                dispClient.fit( dofitwidth, dofitheight );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setdisplaypan]", 0, 15 ) ) {
            cmd = deBracket( cmd.substring( 15 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                int xpos = findX( cmd );
                // "[setdisplaypan][10][20]" pans to 10,20; an empty first value makes findX return
                // 0, and nothing changes.
                if ( xpos > 0 ) {
                    try {
                        int panX = Integer.parseInt( cmd.substring( 0, xpos ) );
                        int panY = Integer.parseInt( cmd.substring( xpos + 2 ) );

                        dispXformWriter.setPan( panX, panY );
                    }
                    catch ( NumberFormatException ee ) {
                    }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[pandisplay]", 0, 12 ) ) {
            cmd = deBracket( cmd.substring( 12 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                int xpos = findX( cmd );
                if ( xpos > 0 ) {
                    try {
                        int panX = Integer.parseInt( cmd.substring( 0, xpos ) );
                        int panY = Integer.parseInt( cmd.substring( xpos + 2 ) );

                        // [pandisplay] moves by the amounts given; [setdisplaypan] sets the
                        // position.
                        dispXformWriter.pan( panX, panY );
                    }
                    catch ( NumberFormatException ee ) 
			{ }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setdisplayzoom]", 0, 16 ) ) {
            cmd = deBracket( cmd.substring( 16 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                // strip any trailing %
                if ( cmd.endsWith( "%" ) )
                    cmd = cmd.substring( 0, cmd.length()-1 );

                try {
                    // "[setdisplayzoom][150%]" sets 150; the '%' is optional.
                    double zoom = Double.valueOf( cmd ).doubleValue();
                    dispXformWriter.setZoom( zoom );
                }
                catch ( NumberFormatException ee ) 
		    {}
            }
        }
        else if ( cmd.regionMatches( true, 0, "[zoomdisplay]", 0, 13 ) ) {
            cmd = deBracket( cmd.substring( 13 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                try {
                    double zoomDiff = Double.valueOf( cmd ).doubleValue();
                    // The number scales the current zoom rather than replacing it.
                    dispXformWriter.scaleZoom( zoomDiff );
                }
                catch ( NumberFormatException ee ) {
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setdisplayrotation]", 0, 20 ) ) {
            cmd = deBracket( cmd.substring( 20 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                try {
                    int degs = Integer.parseInt( cmd );
                    // [setdisplayrotation] sets the rotation in degrees; [rotatedisplay] below
                    // turns by the amount given.
                    dispXformWriter.setCoarseRotation( degs );
                }
                catch ( NumberFormatException ee ) 
		    {}
            }
        }
        else if ( cmd.regionMatches( true, 0, "[rotatedisplay]", 0, 15 ) ) {
            cmd = deBracket( cmd.substring( 15 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                try {
                    int degs = Integer.parseInt( cmd );
                    dispXformWriter.coarseRotate( degs );
                }
                catch ( NumberFormatException ee ) 
		    {}
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setdisplayinverted]", 0, 20 ) ) {
            cmd = deBracket( cmd.substring( 20 ) );

            DisplayFISTclient dispClient = getDispClient();
            if ( dispClient != null ) {
                FISTrasterMap map = dispClient.getDisplayMap();
                boolean mustApply = false;
                // With no display map, a new one is made, changed and installed; an existing map
                // is changed in place.
                if ( map == null ) {
                    mustApply = true;
                    map = new StdFISTrasterMap();
                }
                if ( map instanceof StdFISTrasterMap )
                    ((StdFISTrasterMap)map).setInvert( param2bool( cmd, true ) );

                if ( mustApply )
                    dispClient.setDisplayMap( map );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[invertdisplay]", 0, 15 ) ) {
            DisplayFISTclient dispClient = getDispClient();
            if ( dispClient != null ) {
                FISTrasterMap map = dispClient.getDisplayMap();
                boolean mustApply = false;
                if ( map == null ) {
                    mustApply = true;
                    map = new StdFISTrasterMap();
                }
                if ( map instanceof StdFISTrasterMap )
                    ((StdFISTrasterMap)map).setInvert( !((StdFISTrasterMap)map).getInvert() );

                if ( mustApply )
                    dispClient.setDisplayMap( map );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[tool_apply]", 0, 12 ) ) {
            // The name is the toolbar id, such as "[tool_apply][zoomin]", or a stamp parameter
            // name; unknown names do nothing.
            BaseToolAwtFISTbean tool = (BaseToolAwtFISTbean)itsTools.get( deBracket( cmd.substring( 12 ) ) );
            if ( tool != null )
                tool.apply();
        }
        else if ( cmd.regionMatches( true, 0, "[zoomback]", 0, 10 ) ) {
            if ( itsZoomBack != null )
                itsZoomBack.performTool();
        }
        else if ( cmd.regionMatches( true, 0, "[collapseControlPanel]", 0, 22 ) ) {
            Component thePanel = getControlPanel();
            if ( thePanel instanceof AwtFISTuiCollapsablePanel ) {
                ((AwtFISTuiCollapsablePanel)thePanel).collapse();
                // the button, [getcontrolpanelcollapsed] and the kept preference follow the panel
                configCpButton( null, null, null, false, true );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[openControlPanel]", 0, 18 ) ) {
            Component thePanel = getControlPanel();
            if ( thePanel instanceof AwtFISTuiCollapsablePanel ) {
                ((AwtFISTuiCollapsablePanel)thePanel).open();
                // Expand stays enabled only if the panel did not open maximised.
                configCpButton( null, null, null, true, !((AwtFISTuiCollapsablePanel)thePanel).isMaximized() );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[hideannottools]", 0, 16 ) ) {
            if ( itsAnnotLayout != null ) {
                // Hiding the tools also leaves annotation mode and may hide the annotations.
                itsAnnotLayout.setOn( false );

                AnnotateFISTclient annotClient = 
                    (AnnotateFISTclient)itsAnnotLayout.getAutoObject( "AnnotateClient" );
                if ( annotClient != null )
                    annotClient.setAnnotateMode( 0 );

                if ( itsAnnotLayoutHidesAnnots && itsDocviewClient != null )
                    itsDocviewClient.setAnnotsHidden( true );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[showannottools]", 0, 16 ) ) {
            if ( itsAnnotLayout != null ) {
                itsAnnotLayout.setOn( true );
                if ( itsAnnotLayoutHidesAnnots && itsDocviewClient != null )
                    itsDocviewClient.setAnnotsHidden( false ); // show the annotations again
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_copy]", 0, 12 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                FISTannotElem annot = annotClient.getCopyableElem();
                if ( annot != null ) {
                    // A copy goes to the clipboard, so later edits to the original do not reach
                    // it.
                    annot = annot.makeCopy();
                    if ( annot != null )
                        FISTbeanUtils.clipboardAddCopy( "AnnotElem", annot );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_delete]", 0, 14 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null )
                annotClient.deleteAnnotateElem();
        }
        else if ( cmd.regionMatches( true, 0, "[annot_cut]", 0, 11 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                FISTannotElem annot = annotClient.getCopyableElem();
                if ( annot != null ) {
                    annot = annot.makeCopy();
                    if ( annot != null ) {
                        FISTbeanUtils.clipboardAddCopy( "AnnotElem", annot );

                        annotClient.deleteAnnotateElem();
                    }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_paste]", 0, 13 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                Object clipValue = FISTbeanUtils.clipboardGetCopied( "AnnotElem" );
                if ( clipValue instanceof FISTannotElem ) {
                    FISTannotElem annot = (FISTannotElem)clipValue;
                    annot = annot.makeCopy();
                    if ( annot != null ) {
                        FISTannotElem[] annots = annotClient.getAnnotations();
                        if ( annots != null ) {
                            // The pasted copy is moved by 16,16 until no annotation shares its
                            // position: with annotations at 100,100 and 116,116, a paste from
                            // 100,100 lands at 132,132.
                            boolean adjusted = true;
                            while ( adjusted ) {
                                adjusted = false; // assume ok
                                FISTposition annotPos = annot.getPos();
                                if ( annotPos != null ) {
                                    for ( int ii = 0; ii < annots.length; ii++ ) {
                                        if ( annotPos.equals( annots[ ii ].getPos() ) ) {
                                            annotPos.move( 16, 16 ); // nudge by same amount
                                            FISTposition annotPos2 = annot.get2ndPos();
                                            if ( annotPos2 != null )
                                                annotPos2.move( 16, 16 ); // nudge by same amount
                                            adjusted = true; // recheck after nudging
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        annotClient.addAnnotation( annot );

                        // The pasted annotation is added and then selected in mode 1.
                        annotClient.setAnnotateModeAndElem( 1, annot );
                    }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_undo]", 0, 12 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null )
                annotClient.doUndo();
        }
        else if ( cmd.regionMatches( true, 0, "[annot_redo]", 0, 12 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null )
                annotClient.doRedo();
        }
        else if ( cmd.regionMatches( true, 0, "[annot_newnoteicon]", 0, 19 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                AnnotNewNoteIconFISTclientTool tool = 
		    new AnnotNewNoteIconFISTclientTool( annotClient );

                // The note tool takes the same noteicon parameters as the toolbar bean.
                if ( getBoolParamF( "noteicon_single_mode" ) )
                    tool.setSingleMode( true );

                if ( getBoolParamF( "noteicon_deletewhenempty" ) ) // defaults false
                    tool.setDeleteWhenEmpty( true );

                String param = getParameter( "noteicon_addbefore" );
                if ( param != null )
                    tool.setAddBefore( FISTtextUtils.styleHTML( param ));

                param = getParameter( "noteicon_addafter" );
                if ( param != null )
                    tool.setAddAfter( FISTtextUtils.styleHTML( param ));

                tool.performTool();
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_newtextstamp]", 0, 20 ) ) {
            cmd = deBracket( cmd.substring( 20 ) );
            String textStamp = null;
            // "[annot_newtextstamp][fill][Approved]" gives the options "fill" and the text
            // "Approved"; a single field is only options.
            int xpos = ( cmd != null ) ? findX( cmd ) : -1;
            if ( xpos >= 0 ) {
                textStamp = cmd.substring( xpos + 2 );
                cmd = cmd.substring( 0, xpos );
            }

            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                AnnotNewTextStampFISTclientTool tool = new AnnotNewTextStampFISTclientTool( annotClient );
                if ( textStamp != null )
                    tool.setText( textStamp );
                if ( cmd != null )
                    tool.setToolOptions( cmd );
                tool.performTool();
            }
        }
        else if ( cmd.regionMatches( true, 0, "[printall]", 0, 10 ) ) {
            // Range codes passed to the print client: 1 for all, 3 for the current document.
            doPrintCmd( 1, cmd.substring( 10 ) );
        }
        else if ( cmd.regionMatches( true, 0, "[printcurrent]", 0, 14 ) ) {
            doPrintCmd( 3, cmd.substring( 14 ) );
        }
        else if ( cmd.regionMatches( true, 0, "[uiprint]", 0, 9 ) ) {
            if ( itsUiPrintBean == null ) {
                itsUiPrintBean = makePrintBean();
            }
            // The print bean runs on its own, with the client and the content panel as parent.
            itsUiPrintBean.standalone( itsDocviewClient, itsContent );
        }
        else if ( cmd.regionMatches( true, 0, "[saveall]", 0, 9 ) ) {
            if ( itsDocviewClient != null ) {
                FISTdocSpec[] docSpecs = itsDocviewClient.getAllDocSpecs();
                if ( docSpecs != null ) {
                    String onlyDocName = null;
                    URL    onlyDocURL  = null;
                    // With exactly one document its UID and URL go to store, so its external
                    // parameters can be attached.
                    if ( docSpecs.length == 1 ) {
                        onlyDocName = docSpecs[ 0 ].getUID();
                        onlyDocURL  = docSpecs[ 0 ].getURL();
                    }
                    CharFISTbuffer fdf = FISTdocSpecSaver.saveDocSpecs( docSpecs );
                    if ( fdf != null )
                        store( null, fdf, onlyDocName, onlyDocURL, null );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[savecurrent]", 0, 13 ) ) {
            if ( itsDocviewClient != null ) {
                FISTdocSpec currentDocSpec = itsDocviewClient.getCurrentDocSpec();
                if ( currentDocSpec != null ) {
                    CharFISTbuffer fdf = FISTdocSpecSaver.saveDocSpec( currentDocSpec );
                    if ( fdf != null )
                        store( null, fdf, currentDocSpec.getUID(), currentDocSpec.getURL(), null );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[savecurrentdocannotsmodca]", 0, 27 ) ) {
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveAnnotsFISTclient saveAnnots = new SaveAnnotsFISTclient();
                // Each save command stores its count in itsLastNumFilesSaved, or -1 when there is
                // no client or document.
                numFilesSaved =
                    saveAnnots.saveCurrent( itsDocviewClient, "MODCA", this, null );
                
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savealldocsannotsmodca]", 0, 24 ) ) {
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveAnnotsFISTclient saveAnnots = new SaveAnnotsFISTclient();
                numFilesSaved =
                    saveAnnots.saveAll( itsDocviewClient, "MODCA", this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savechangeddocsannotsmodca]", 0, 28 ) ) {
            // only saves changed ones...
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveAnnotsFISTclient saveAnnots = new SaveAnnotsFISTclient();
                numFilesSaved =
                    saveAnnots.saveChanged( itsDocviewClient, "MODCA", this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savedocannotsmodca]", 0, 20 ) ) {
            int numFilesSaved = -1;
            cmd = deBracket( cmd.substring( 20 ) );
            if ( cmd != null ) {
                URL docURL = makeURL( cmd );
                if ( docURL != null && itsDocviewClient != null ) {
                    FISTdoc doc = itsDocviewClient.getDoc( docURL );
                    if ( doc != null )  {
                        SaveAnnotsFISTclient saveAnnots = new SaveAnnotsFISTclient();
                        numFilesSaved = saveAnnots.save( doc, itsDocviewClient, "MODCA", this, null );
                    }
                }
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savecurrentdocnotes]", 0, 21 ) ) {
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveNotesFISTclient saveNotes = new SaveNotesFISTclient();
                numFilesSaved = saveNotes.saveCurrent( itsDocviewClient, this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savealldocsnotes]", 0, 18 ) ) {
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveNotesFISTclient saveNotes = new SaveNotesFISTclient();
                numFilesSaved = saveNotes.saveAll( itsDocviewClient, this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savechangeddocsnotes]", 0, 22 ) ) {
            // only saves changed ones...
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveNotesFISTclient saveNotes = new SaveNotesFISTclient();
                numFilesSaved = saveNotes.saveChanged( itsDocviewClient, this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savedocnotes]", 0, 14 ) ) {
            int numFilesSaved = -1;
            cmd = deBracket( cmd.substring( 14 ) );
            if ( cmd != null ) {
                URL docURL = makeURL( cmd );
                if ( docURL != null && itsDocviewClient != null ) {
                    FISTdoc doc = itsDocviewClient.getDoc( docURL );
                    if ( doc != null )  {
                        SaveNotesFISTclient saveNotes = new SaveNotesFISTclient();
                        numFilesSaved = saveNotes.save( doc, itsDocviewClient, this, null );
                    }
                }
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[javascript]", 0, 12 ) ) {
            cmd = deBracket( cmd.substring( 12 ) );
            if ( cmd != null ) {
                // first parm is always function name
                String  funcName = null;
                Vector  funcParms = null;

                // "[javascript][done][3][true][\"x\"]" calls done with 3, true and x; the first
                // field is always the function name.
                while ( cmd != null ) {
                    String parm;
                    int xpos = findX( cmd );
                    if ( xpos <  0 ) {
                        parm = cmd;
                        cmd = null;
                    } else {
                        parm = cmd.substring( 0, xpos );
                        cmd  = cmd.substring( xpos + 2 );
                    }
                    if ( funcName == null ) {
                        funcName = parm;
                    }
                    else {
                        Object parmObj = null;

                        // Each argument is tried in turn as true or false, the saved file count,
                        // an integer, a double, and finally dequoted text.
                        if ( parm.equalsIgnoreCase( "true" ) )
                            parmObj = new Boolean( true );
                        else if ( parm.equalsIgnoreCase( "false" ) ) {
                            parmObj = new Boolean( false );
                        }
                        else if ( parm.equals( "%%LASTNUMFILESSAVED%%" ) ) {
                            parmObj = new Integer( itsLastNumFilesSaved );
                        }

                        if ( parmObj == null ) {
                            try {
                                parmObj = Integer.valueOf( parm );
                            }
                            catch ( NumberFormatException ee )
                            { }
                        }

                        if ( parmObj == null ) {
                            try {
                                parmObj = Double.valueOf( parm );
                            }
                            catch ( NumberFormatException ee )
                            { }
                        }
                        if ( parmObj == null )
                            parmObj = deQuote( parm );

                        if ( funcParms == null )
                            funcParms = new Vector();
                        funcParms.addElement( parmObj );
                    }
                }

                if ( funcName != null ) {
                    Object[] parms = null;
                    if ( funcParms != null ) {
                        parms = new Object[ funcParms.size() ];
                        funcParms.copyInto( parms );
                    }
                    // The call is handed to AppletJavascript to be queued, not made here.
                    AppletJavascript.queueCall( this, funcName, parms );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[alert]", 0, 7 ) ) {
            doAlert( deBracket( cmd.substring( 7 ) ));
        }
        else if ( cmd.regionMatches( true, 0, "[delay]", 0, 7 ) ) {
            try {
                Double seconds = Double.valueOf( deBracket( cmd.substring( 7 ) ));
                // Sleeps on the thread running the command; from run() the whole queue waits, and
                // a bad number does nothing.
                Thread.sleep( (long)(seconds.doubleValue() * 1000.0) );
            }
            catch ( NumberFormatException exc )
            { }
            catch ( InterruptedException exc )
	        { }
        }
        else if ( cmd.regionMatches( true, 0, "[focus]", 0, 7 ) ) {
            doFocus( deBracket( cmd.substring( 7 ) ));
        }
        else if ( cmd.regionMatches( true, 0, "[refreshviewerui]", 0, 17 ) ) {
            if ( itsContent != null ) {
                // change the insets back and forth to force a relayout
                itsContent.setInsets( 4,4,4,4 );
                AwtFISTbeanUtils.safeRevalidate( itsContent );
                itsContent.setInsets( 0,0,0,0 );
                AwtFISTbeanUtils.safeRevalidate( itsContent );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setvar]", 0, 8 ) ) {
            cmd = deBracket( cmd.substring( 8 ) );

            String name = cmd;
            // "[setvar][ui.x][false]" sets ui.x to false; a single field sets the name to "true".
            String value  = "true";
            int xpos = ( cmd != null ) ? findX( cmd ) : -1;
            if ( xpos >= 0 ) {
                value = cmd.substring( xpos + 2 );
                name  = cmd.substring( 0, xpos );
            }
            setVar( name, value );
        }
        else if ( cmd.regionMatches( true, 0, "[clearvar]", 0, 10 ) ) {
            setVar( deBracket( cmd.substring( 10 ) ), null );
        }
    }


		
    public void ExtCmd(String cmd)
    {
    	// Null or empty commands are ignored.
    	if (cmd != null && cmd.length() > 0)
    		{
    		FISTqueue qq;
    		
    		synchronized (this)
    			{
    			// Called before start(), this creates the queue that start() will reuse.
    			if (itsDocQueue == null)
    				{
    				itsDocQueue = new FISTqueue();
    				}
    				
    			qq = itsDocQueue;
    			}
    			
   			// External commands always go to the back of the queue.
   			QueueCmd(cmd,qq,false);
   			}
    }
    
    private String retSpecChanged(String sp, FISTdoc doc, boolean curdoc)
    {
    String res = "no";
    // The answer is "yes" when the document state shares any bit with the requested subsets,
    // "error" when the state is -1 and "no" otherwise or without a client.
    int sps = specStates(sp);
    if (itsDocviewClient != null) 
    	{
    	int cs = -1;
    	// A given document is checked first; otherwise the current document or all documents.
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
    
    public String ExtQuery(String qq)
    {
    String res = null;
    
    if (qq != null && qq.length() > 0)
	    {
	    // Each query is matched by its bracketed tag without case; unknown tags and unanswerable
	    // queries return "".
	    if (qq.regionMatches(true,0,"[getviewerdebugging]",0,20))
	    	{
	    	res = itsDebugging ? "on" : "off";
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcontrolpanellocation]",0,25))
	    	{
	    	// The side last set for the control panel, or the parameter before any was set.
	    	String sv = itsLastCpLoc != null ? itsLastCpLoc : getParam("cp_location","left");
	    	res = sv.toLowerCase();
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getcontrolpanelcollapsed]",0,26))
	    	{
	    	// The last recorded panel state, or cp_collapsed before any was recorded.
	    	boolean c = itsLastCpState >= 0 ? (itsLastCpState == 1) : getBoolParamF("cp_collapsed");
	    	res = c ? "yes" : "no";
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getannottoolshidden]",0,21))
	    	{
	    	boolean h = itsAnnotLayout != null ? (!itsAnnotLayout.getOn()) : getBoolParamF("annottools_hidden");
	    	res = h ? "yes" : "no";
	    	}
	    else
	    if (qq.regionMatches(true,0,"[containsdoc]",0,13))
	    	{
	    	res = "no";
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
	    	
	    	synchronized (this) {
	    		qq2 = itsDocQueue;
	    	}
	    	if (uu != null && qq2 != null) 
	    		{
	    		synchronized (qq2)
	    			{
	    			// Compared under the queue lock that run() holds when it sets the loading URL.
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
	    	 	// The queue is searched with this applet as filter, so only document loads match,
	    	 	// not commands or specs.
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
	    			// All documents' specs are serialised into one text and the buffer is freed.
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
	    	// "[getalldocspecschanged][annots]" asks only about annotation changes; no subsets
	    	// means any of the five.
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
			    			// Names, and URLs below, are joined by newlines; documents without a
			    			// URL are skipped.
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
	    			// Adds the parts of the documents before the current one, giving an index
	    			// across all documents.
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
	    			// Pages are summed over every view of the current document.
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
	    			i += itsDocviewClient.getPriorDocsNumPages();
	    			res = "" + i;
	    			}
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[getdocspecchanged]",0,19))
	    	{
	    	res = "error";
	    	String uu = deBracket(qq.substring(19));
	    	if (uu != null)
	    		{
	    		String sp = null;
	    		// "[getdocspecchanged][doc.tif][notes]" asks about one document's note changes; it
	    		// answers "error" when the document is unknown.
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
	    	// "yes" only when the zoom back tool exists and is enabled.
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
	    		// Cut is allowed under the same test as delete.
	    		res = ac.canDeleteAnnotateElem() ? "yes" : "no";
	    		}
	    	}
	    else
	    if (qq.regionMatches(true,0,"[annot_canpaste]",0,16))
	    	{
	    	if (getAnnotClient() != null) 
	    		{
	    		// Paste depends on the clipboard holding an annotation element and on an annotate
	    		// client being present.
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
	    		// The "messages" argument returns the server messages instead of the count.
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
		    		// The document is looked up by URL; the optional second field asks for
		    		// messages.
		    		if (doc != null)
		    			{
		    			StringBuffer sb = null;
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
	    		
	    		// "[getdocextparam][uid=7][user]" returns the user parameter stored for document
	    		// 7.
	    		unit4_consist_viewerD d = makeD(uu);
    			if (d != null && av != null)
    				{
    				Hashtable ht = getExtParams(d.getUid(),d.getUrl());
    				if (ht != null)
    					{
    					res = (String)ht.get(av);
    					}
    				}

	    		}
	    	}	
	    else
	    if (qq.regionMatches(true,0,"[getlastnumfilessaved]",0,22))
	    	{
	    	res = "" + itsLastNumFilesSaved;
	    	}
	    }
	    
	if (res == null)
		{
		// Null answers become "", so scripts always receive a string.
		res = "";
		}
		
    return(res);
    }


    public boolean store(FISTclient fistClient, CharFISTbuffer buf, String uid, URL url, StringBuffer resultSb)
    {
	// Only direct calls with no client save doc specs; save_url must be set, or false is returned.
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
		    // With save_include_doc_extparams on, the document's external parameters start the
		    // field table, and the save params are merged over them.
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
		    // The spec text is sent as UTF-8.
		    FISTutfUtils.encodeUTF8(buf.newCharReader(), encodedBuf);
		    success = FISTnetUtils.uploadFile(saveURL, cookies, argName, encodedBuf, paramTab, resultStrings);
		    {
			boolean first;
			FISTqueue queue;
			queue = null;
			if (success)
			{
			    // Reply lines can be queued as commands only when the upload succeeded, response
			    // mode is command and a queue exists.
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
			// On failure every reply line is returned; in command mode "[failure]" flips the
			// result, "[message][x]" or "[msg][x]" returns x, and other lines are queued; in
			// message mode every line is returned.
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
					// For replies "[next]", "[failure]", "oops", the first is queued, the second
					// sets failure and "oops" is then returned as text.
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
					// Returned lines are joined with newlines.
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
	    }
	}
	return false;
    }
    public boolean store(FISTclient fistClient, ByteFISTbuffer buf, URL workDirURL, String uid, URL url, StringBuffer resultSb)
    {
	// Annotation saves accept no client or a SaveAnnotsFISTclient; other clients get false.
	if ((fistClient == null) || (fistClient instanceof SaveAnnotsFISTclient))
	{
	    SaveAnnotsFISTclient sac = (SaveAnnotsFISTclient) fistClient;
	    String pfx = "saveannots_";
	    String str = getParameter(pfx + "url");
	    Vector resultStrings = new Vector();
	    boolean success = false;
	    boolean fireCommands = false;
	    boolean fireMessages = false;
	    // Cookies for saveannots merge with the shared ones before any upload or put.
	    Hashtable cookies = getCookies("saveannots");
	    if (str != null)
	    {
		URL saveURL = makeURL(str);
		if (saveURL != null)
		{
		    String fileName = null;
		    Hashtable paramTab = null;
		    // Each named field is added only when its saveannots_*_name parameter gives a field
		    // name.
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
			// The file name for the upload is the path part of the work URL.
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
			    // The CRC is worked out over the bytes being sent and added as text.
			    buf.process(proc);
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
				// Document parameters are copied field by field into the table.
				for (Enumeration e = docTab.keys(); e.hasMoreElements();)
				{
				    String key = (String) e.nextElement();
				    String value = (String) docTab.get(key);
				    paramTab.put(key, value);
				}
			    }
			}
		    }
		    // With a simple field name the content goes as a plain form field instead of a file upload
		    boolean usePostForm = false;
		    // With saveannots_simple_name set, the data goes as a plain form field and is posted
		    // instead of uploaded.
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
			    // Each byte becomes one char with a zero high byte.
			    if (barr != null)
				putStr = new String(barr, 0);
			}
			paramTab.put(nameStr, putStr);
			usePostForm = true;
		    }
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
		// Without saveannots_url the bytes are put straight to the work URL, and its reply lines
		// are returned as messages.
		if (workDirURL != null)
		{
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
    public boolean store(FISTclient fistClient, String buf, URL workDirURL, String uid, URL url, StringBuffer resultSb)
    {
	// Note saves accept no client or a SaveNotesFISTclient; other clients get false.
	if ((fistClient == null) || (fistClient instanceof SaveNotesFISTclient))
	{
	    SaveNotesFISTclient snc = (SaveNotesFISTclient) fistClient;
	    ByteFISTbuffer sent = null;
	    // The notes text is sent as UTF-8; a null text sends nothing.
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
		    // Notes are always uploaded as a file; there is no plain form mode.
		    success = FISTnetUtils.uploadFile(saveURL, cookies, fileName, sent, paramTab, resultStrings);
		}
	    }
	    else
	    {
		// Without savenotes_url the notes are put straight to the work URL.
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
    public boolean requestResource(FISTclient fistClient, String resourceName, boolean persistent)
    {
	FISTqueue queue;
	synchronized (this)
	{
	    queue = itsDocQueue;
	}
	String resourceVarURL = itsResourceVarURL;
	// Needs a queue, a template URL and a name; otherwise false.
	boolean ok = (queue != null) && (resourceVarURL != null) && (resourceName != null);
	if (ok)
	{
	    // Substitute the resource name for the $RES$ placeholder
	    int varPos = resourceVarURL.indexOf("$RES$");
	    // The first $RES$ is replaced, so "res/$RES$.dat" with "serif" becomes "res/serif.dat";
	    // without the placeholder the template is used as is.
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
		// Persistent requests use 2, so run() shows a failure dialog for them; others use 0,
		// giving neither dialog nor protection.
		FISTcombo combo = new FISTcombo(resourceName, new Integer(persistent ? 2 : 0));
		queue.add(reqURL, combo);
	    }
	    // True is returned once the template exists, even when the URL cannot be resolved.
	    return true;
	}
	return false;
    }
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
	    // Removal is queued with action 10, and the name is returned at once.
	    queue.add(doc, new Integer(10));
	    return doc.getDocName();
	}
	return null;
    }
    public void setHelpLanguage(FISTlanguage lang)
    {
	itsHelpLanguage = lang;
    }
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
		// The URL is built without a base, so a relative contexthelp_url fails and nothing is
		// shown.
		URL url = new URL(buf.toString());
		AppletContext appletContext = getAppletContext();
		appletContext.showDocument(url, target);
	    }
	    catch (MalformedURLException e)
	    {
	    }
	}
    }
    public boolean filter(FISTqueue queue, Object desc, Object subj)
    {
	// Only document loads match: a URL with no attachment or a load record, or a content id with a
	// load record.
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
    /**
     * Both are empty because the layout places only the content panel, found by getLayoutContent.
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }
    public void removeLayoutComponent(Component comp)
    {
    }
    /**
     * Only this applet or its popup frame is laid out; other containers fall back to their own
     * sizes.
     */
    private Component getLayoutContent(Container cont)
    {
	if (cont == this || (itsPopup != null && cont == itsPopup))
	{
	    return itsContent;
	}
	return null;
    }
    public Dimension preferredLayoutSize(Container cont)
    {
	// Sizes come from the content panel for the applet or popup frame, and from the container
	// itself otherwise.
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
	// Size checks and placement are done under the tree lock.
	synchronized (AwtFISTuiUtils.getTreeLock(cont))
	{
	    Dimension size = cont.size();
	    if (size != null)
	    {
		Component comp = getLayoutContent(cont);
		if (comp != null)
		{
		    // The content fills the whole container from the origin.
		    comp.reshape(0, 0, size.width, size.height);
		}
	    }
	}
    }
    private FISTdocLoadStatus newDocLoadStatus(DocviewFISTclient fistClient, boolean forResources, boolean forSimpleUI)
    {
	// Each load gets a new status carrying the stream caching setting, the "doc_load" cookies and,
	// for resources, the resource cache.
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
	// Retries after a single-buffer failure ask for a single buffer.
	if (forSimpleUI)
	{
	    loadStatus.useSingleBuffer();
	}
	if (itsShowLoadProgress)
	{
	    if (itsProgressScreenGroup != null)
	    {
		// Progress has a "Page" counter with a percent sub-counter out of 100, sent to the
		// glass-UI group when present or to the client's progress panel.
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
    private FISTdoc getDoc(DocviewFISTclient fistClient, unit4_consist_viewerD details)
    {
	FISTdoc doc = null;
	if ((fistClient != null) && (details != null))
	{
	    String uid = details.getUid();
	    // A UID is used first; only without one is the URL tried.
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
    private boolean match(unit4_consist_viewerD details, FISTdocSpec spec)
    {
	if ((details != null) && (spec != null))
	{
	    String uid = details.getUid();
	    // A UID must equal the spec's UID; otherwise the URL must equal the spec's URL.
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
    private FISTdocGroup makeGroup(String groupName, String groupProps)
    {
	StdFISTdocGroup group = null;
	// A group that is not a StdFISTdocGroup is released and replaced; a StdFISTdocGroup is reused
	// and given the new properties.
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
	    // A new group holds one reference, released by stop().
	    group.incRef();
	    group.setGroupName(groupName);
	}
	if (groupProps != null)
	{
	    if (group instanceof FISTpropsObj)
	    {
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
	    // Unknown names are created only when create is true; a null name gives null.
	    if ((group == null) && (create))
	    {
		group = makeGroup(groupName, null);
	    }
	}
	return group;
    }



	
	/***************************************************************************
	***
	*** Content, cookie and param storage
	***
	***************************************************************************/

	
			private void makeContent(String contentName, String privateName, String xmlString)
			{
				// Defining content replaces any earlier bytes under the same name.
				if (itsContents == null)
					itsContents = new Hashtable();
				else if (itsContents.get(contentName) != null)
					{}
				if (xmlString != null)
				{
					// Each char is cast to one byte, keeping only its low 8 bits.
					byte[] newData = new byte[xmlString.length()];
					for (int i = 0; i < newData.length; i++)
						newData[i] = (byte) xmlString.charAt(i);
					itsContents.put(contentName, newData);
				}
			}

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
				// Appends only to content that already exists; unknown names are ignored.
				if (contentName != null && xmlString != null)
				{
					if (itsContents != null)
					{
						byte[] oldData = (byte[]) itsContents.get(contentName);
						if (oldData != null)
						{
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
						// The specific table wins over shared: shared {a=1, b=2} with save {b=3}
						// gives {a=1, b=3} in a copy, leaving both tables unchanged.
						Hashtable shared = (Hashtable) itsCookies.get("shared");
						Hashtable choice = (Hashtable) itsCookies.get(key);
						// Without a specific table the shared table itself is returned.
						if (choice == null || choice == shared)
							theResult = shared;
						else if (shared == null)
							theResult = choice;
						else
						{
							theResult = (Hashtable) shared.clone();
							for (Enumeration i = choice.keys(); i.hasMoreElements();)
							{
								Object k = i.nextElement();
								Object v = choice.get(k);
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
				// A null table removes the key, as a [define] with no data does.
				if (params != null)
				{
					itsParams.put(key, params);
				}
				else
				{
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
						// Stored params are the base and the caller's fields override them, in a
						// copy when both exist.
						Hashtable shared = (Hashtable) itsParams.get(key);
						if (shared != null)
						{
							if (params == null)
								theResult = shared;
							else
							{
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
		// Only the load paths that call it force pages; compound loads and content loads skip it.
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
			// Partial notification is set up only when the client wants partial documents;
			// otherwise the fields keep their old values.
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
    // The file cache is installed once, the first time run() is entered.
    if (itsAutoCacheResources&&!itsInitedFileCache)
    {
      itsInitedFileCache = true;
      LocalFISTenvironment.setFileCache(new StdFISTfileCache("unit4_consist_viewer"));
    }
    // The client is read again after each item, so stop() nulling it ends the loop.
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
        if ((item = queue.getNext())==null) break; // <=== LOOP EXIT
        oTmp = queue.getAssoc();

        // The loading URL is set only for document loads, matching the filter() rule.
        if (item instanceof URL&&
          (oTmp==null||oTmp instanceof unit4_consist_viewerL))
          itsLoadingURL = (URL)item;
      }

      // One memory policy that may fail is made once and reused for every load.
      if (mempol==null)
        mempol = new FISTmemoryPolicy().canFail();

      boolean retried = false;
      // The labelled loop runs one item; continue retries it, and break ends it.
      SpDOC: while (true)
      {
        FISTdocSpec sp=null;
        int nVbs=-1;
        FISTdocViewableSpec vbspec=null;
        // Reset for each pass so a partial insert from an earlier attempt is not mistaken for this
        // one.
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
          // Named groups are created on demand if start() did not define them.
          group = getGroup(l.group,true);
          gridx_spec = l.index;
          FISTdoc d=null;
          // A before or after document named in the record is looked up now; a missing one falls
          // back to a plain add.
          if (l.d!=null)
            d = getDoc(cl,l.d);
          if (d!=null)
            if (l.before)
              doc_before = d;
            else
              doc_after = d;
          // The second pass after a single-buffer failure asks for a single buffer.
          qstat = newDocLoadStatus(cl,false,retried);
          if (config!=null)
            docuid = config.getOverrideUID();
          if (item instanceof URL)
            url = (URL)item;
          else
          if (item instanceof String)
            datadoc = getContent((String)item);

          // A list makes a compound document, built from the base document and then the pairs.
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
            // Element 0 is the hide pages flag for the base document.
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
                Object link1 = vec.elementAt(++j);
                // Pairs with 10 load annotations and pairs with 20 load notes; any failure ends
                // the build.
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
                  // Type 1 adds a base document and type 2 one with hidden pages; a placement adds
                  // an overlay.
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
                // Integer-led pairs: 1 null overlay pages, 2 annots mode with extend 1 or none
                // otherwise, 3 a note object.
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
            // The compound is completed before a failure check, then destroyed on failure.
            file_cpd.complete(true);
            if (millis!=0)
            {
              double ndetails = (double)(System.currentTimeMillis()-millis);
              log(
                "time elapsed: "+
                (ndetails/1000.0)+" secs.");
            }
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
            // Only URL loads set up partial insertion and adjust the config; content loads do
            // neither.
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
              // Type bits: 1 protected, 2 failure dialog, so 3 gives both and 0 gives neither.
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
            // Named documents go through adjustConfig and partial setup; resources do not.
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
          // A plain URL with a type is a resource, and without one a document.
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
              // Actions: 1 select by UID or URL, 5 restore, 10 remove.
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
                      // A file with one spec is used as is; with several, the first matching the
                      // document is used, and no match means nothing is applied.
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
              // The states are set even when the spec fails, but are only used with a spec.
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
                    // Each spec finds its document by UID, then by URL; specs for unknown
                    // documents are skipped.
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
            // Document actions from releaseResourceRef and elsewhere use the same codes 1, 5 and
            // 10.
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
        if (doc!=null)
        {
          // A spec, a view, a resource and a new document are handled in that order.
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
            // A document already inserted by the partial callback is not added a second time.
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
              Hashtable docsParams = itsDocsExtParams;
              if (docsParams!=null)
              {
                // External params are stored under both the UID and the URL, so either can find
                // them.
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

          // A partly inserted document is removed before reporting the failure.
          if (itsPartialAddedDoc!=null)
          {
            cl.removeDoc(itsPartialAddedDoc);
            itsPartialAddedDoc = null;
          }

          // One retry with a single buffer when the loader asks for it.
          if (needsSingleBuffer&&!retried)
          {
            retried = true;
            continue; // <=== SPDOC RETRY
          }

          // A content load with no IO errors and enough memory fails silently.
          if (url==null&&ioErrors==null&&!outOfMemory) break SpDOC;

          String cmdtype = (isResource?"resloadfail":"docloadfail");
          // docloadfaildialog and resloadfaildialog default to true, and a resource without the
          // dialog bit never shows one.
          boolean showDlg = getBoolParamT(cmdtype+"dialog")&&resDlg;
          if (showDlg)
          {
            boolean hasTryAgain = getBoolParamT(cmdtype+"dialog_tryagain");
            // A pure out of memory failure offers no Try Again.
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
                // An HTTP reply other than 200 with a message hides the IO errors.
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
            // A result of 1 retries the same item.
            if (dlg.doModal(this,true)==1)
              continue; // <=== SPDOC RETRY
          }
          // Failure commands run at once when _extcmd_immed or _extcmds_immed is on, and are
          // queued otherwise.
          boolean isExtCmdImmediate = getBoolParamF(cmdtype+"_extcmd_immed")||
            getBoolParamF(cmdtype+"_extcmds_immed");
          for (int nextcmd=0; nextcmd < 100; ++nextcmd)
          {
            String propName = cmdtype+"_extcmd";
            if (nextcmd > 0)
              propName = propName + ""+nextcmd;
            String extcmd = getParameter(propName);
            if (extcmd!=null)
            {
              // Substitutions available to the commands: DOCUID, DOCURL, RESPONSECODE,
              // RESPONSEMESSAGE, RESPONSECONTENT, IOERRORS (newline joined) and OUTOFMEMORY as yes
              // or no.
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
        // Ends the pass after one success, failure or non-load item.
        break;
      }

      cl = itsDocviewClient;

    } // while()

    // Progress is cleared when the queue is empty.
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

  }


	
	
	
	
	

	
	
	
	
	
	
	
	/** callback method to inform client about partial document loading 
	 * ready while document loading is still going on
	 *
	 * <br><br>
	 *
	 * Overrides: <code>docLoadNotifyPartialReady</code> in interface 
	 * <code>FISTdocLoadNotify</code>
	 *
	 * <br><br>
	 *
	 * @param theLoader loader of the document
	 * @param theDoc current document partially loaded - can be null
	 */

	public void docLoadNotifyPartialReady
	(
		FISTdocLoader theLoader,
		FISTdoc theDoc
	)
	
	{

		// check whether there is a docview client and the current document
		// is valid

		if ((itsPartialDocviewClient == null) ||
			(theDoc == null))
			
			return;
			
		// instruct docview FIST client about insertion of partially loaded document
		// either at given position, or before, after document, or just appended
		
		if (itsPartialDocIndex >= 0)

			itsPartialDocviewClient.addDocAt
				(theDoc,itsPartialDocGroup,itsPartialDocIndex);

		else if (itsPartialDocBefore != null)
	
			itsPartialDocviewClient.addDocBefore
				(theDoc,itsPartialDocGroup,itsPartialDocBefore);
	
		else if (itsPartialDocAfter != null)

			itsPartialDocviewClient.addDocAfter
				(theDoc,itsPartialDocGroup,itsPartialDocAfter);
			
		else

			itsPartialDocviewClient.addDoc(theDoc,itsPartialDocGroup);

		// set reference to partially added document

		itsPartialAddedDoc = theDoc;

	}
}
