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

public class unit4_consist_viewer extends Applet implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable, FISTdocLoadNotify, PrintFISTclientDest, FISTclientStorage, FISTclientResourceManager, FISTclientHelp, FISTqueueFilter, FISText  {

    /**
     * Shared by every viewer instance in the same class loader, not owned by one applet.
     */
    private static Vector           itsInstances = new Vector();
    private boolean                 itsDontCacheStreams;
    private boolean                 itsAutoCacheResources;
    private boolean                 itsInitedFileCache;
    private boolean                 itsLoadAlwaysMakePages;
    private boolean                 itsShowLoadProgress;
    private String                  itsHelpURL = "help.html";
    private String                  itsHelpTarget = "_new";
    private String                  itsContextHelpURL;
    private String                  itsContextHelpTarget;
    private FISTlanguage            itsHelpLanguage = null;
    private Frame                   itsPopup;
    private AwtFISTuiPanel          itsContent;
    private SharedFISTfonts         itsSharedFonts;
    private DocviewFISTclient       itsDocviewClient;
    private ProgressFISTscreenGroup itsProgressScreenGroup;
    private ZoomBackFISTclientTool  itsZoomBack = null;
    private Hashtable               itsFocusables = new Hashtable();
    private Hashtable               itsTools = new Hashtable();
    private IntObjFISThashtable     itsAccelKeys = null;
    private AwtFISTuiButton         itsLastCpBtn;
    private String                  itsLastCpName;
    private String                  itsLastCpLoc;
    /**
     * -1 means no state has been recorded yet.
     */
    private int                     itsLastCpState = -1;
    private AwtFISTuiList           itsPrintErrorsList;
    private PrintAwtFISTbean        itsUiPrintBean = null;
    private ComponentLayoutAwtFISTbean  itsAnnotLayout;
    private boolean                 itsAnnotLayoutHidesAnnots;
    private unit4_consist_viewerTM  itsTM;
    private unit4_consist_viewerDM  itsDM;
    private unit4_consist_viewerAM  itsAM;
    private Hashtable               itsGroups;
    private Hashtable               itsContents;
    private Hashtable               itsCookies;
    private Hashtable               itsParams;
    private Hashtable               itsDocsExtParams;
    private FISTqueue               itsDocQueue;
    private String                  itsResourceVarURL;
    private String                  itsActivePrefs = null;
    private FISTuserPrefs           itsUserPrefs = null;
    private FindTextAwtFISTbean     itsFindTextBean = null;
    private boolean                 itsDebugging = false;
    private boolean                 itsDateStamp = false;
    private boolean                 itsTimeStamp = false;
    private boolean                 itsDebugThreads = false;
    private URL                     itsLoadingURL;
    private DocviewFISTclient       itsPartialDocviewClient;
    private int                     itsPartialDocIndex;
    private FISTdoc                 itsPartialDocBefore;
    private FISTdoc                 itsPartialDocAfter;
    private FISTdocGroup            itsPartialDocGroup;
    private FISTdoc                 itsPartialAddedDoc;
    private boolean                 itsMouseDown;
    /**
     * -1 means no save has happened yet.
     */
    private int                     itsLastNumFilesSaved = -1;

    //++++++++++++++++++++++
    //+++   Utilities   +++
    //++++++++++++++++++++++

    private void    log(String text) {

        // Every line gets the "VIEWER " prefix. The date and time stamps are added only when their
        // flags are set, using the same Date so both describe one instant.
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


    /**
     * Resolves name against the page's document base, so relative parameter values point next to
     * the hosting page. A null name gives null, so callers can pass getParameter results straight
     * in.
     */
    private URL     makeURL(String name) {

        if (name==null) return null;
        URL base = getDocumentBase();
        URL url  = FISTnetUtils.makeURL(base,name);
        return  (url);

    }


    /**
     * Translates an English UI string with the content panel's language. It falls back to the
     * original text when there is no panel yet, no language, or no translation.
     */
    private String  translate(String name) {

        if (itsContent!=null) {

            FISTlanguage  lang = itsContent.getLanguage();
            if (lang!=null) {
                
                String  val = lang.translateEnglish(name);
                if (val!=null) return val;

            }

        }
        return name;

    }


    /**
     * Turns a colour parameter into a packed 0xRRGGBB int. A known colour name (any case) wins,
     * then "#" plus hex digits, then plain decimal. For example "#ff0000" and "16711680" both give
     * red. A null name or a value that fails to parse gives white.
     */
    private int     decodeColor(String name) {

        String  str;
        int     ii,aCol;

        // names and vals are parallel arrays: the colour at index ii is vals[ii].
        String  names[] = {"black","white","red","green","blue","cyan","magenta","yellow","orange","pink","gray","lightgray","darkgray"};
        int     vals[]  = {0x000000,0xffffff,0xff0000,0x00ff00,0x0000ff,0x00ffff,0xff00ff,0xffff00,0xffc800,0xffafaf,0x808080,0xc0c0c0,0x404040};
        if (name==null) return 0xffffff;
        for (ii=0; ii<names.length; ii++)
            if (name.equalsIgnoreCase(names[ii])) return vals[ii];
        try {

            if (name.charAt(0)=='#') str = name.substring(1);
            else                     str = name;
            // Only a leading "#" switches to radix 16, so "ff0000" without it fails the decimal
            // parse and falls back to white.
            if (name.charAt(0)=='#') aCol = Integer.parseInt(str,16);
            else                     aCol = Integer.parseInt(str);

        } catch (NumberFormatException e) {
            aCol = 0xffffff;
        }
        return  aCol;

    }


    /**
     * Maps an alignment keyword to 1..9, numbered row by row from top left (5 is center, 9 is
     * bottom right). Any other keyword gives 0, which callers get as "no alignment given".
     */
    private int     decodeAlignment(String name) {

        String  names[] = {"topleft","top","topright","left","center","right","bottomleft","bottom","bottomright"};
        int     vals[]  = {1,2,3,    4,5,6,    7,8,9};
        int     ii;

        for (ii=0; ii<names.length; ii++)
            if (name.equalsIgnoreCase(names[ii])) return vals[ii];

        // default
        return 0;

    }


    /**
     * Builds an icon from the image URL in parameter name, resolved against the document base. The
     * size comes from name_w and name_h, and either one falls back to wdef or hdef when it is
     * missing or not a number. The preferred size is set only when both are positive. Returns null
     * when the parameter is absent.
     */
    private AwtFISTuiIcon   makeIcon(String name, int wdef, int hdef) {

        AwtFISTuiIcon   icon;
        int             ww,hh;
        URL url = makeURL(getParameter(name));
        if (url!=null) {

            icon = new AwtFISTuiIcon(Toolkit.getDefaultToolkit().getImage(url));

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
            if (ww>0 && hh>0) icon.setPrefSize(ww,hh);

        } else icon = null;
        return icon;

    }


    /**
     * Loads a document from name and returns the raster of its first image part that has one.
     * Parts that are not images, or image parts with no raster, are skipped. Returns null if the
     * URL cannot be made, the load gives no document, or no image part has a raster.
     */
    private FISTraster  loadStampImage(String name) {

        FISTraster  rast;
        FISTdoc     doc;
        FISTdocPart part;
        URL         url;
        int         ii;

        rast = null;
        url  = makeURL(name);
        if (url!=null) {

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


    /**
     * Looks up a bean class name by tool keyword, ignoring case. Entry ii of bNames pairs with
     * entry ii of bClasses, so any keyword added, removed or reordered needs the same change at
     * the same index in the other list. An unknown name returns null.
     */
    private String getBeanClass(String name) {

        String  bNames[] = {

                     "pagebuttons","removecurrentdoc","removealldocs","restorecurrentdoc","restorealldocs","newemptydoc","docnotes","bookmark","rotbuttons","horizpanscroll","vertpanscroll","zoommenu","zoomsupermenu","zoomin","zoomout","zoomback","zoomslider",
                     "dragzoom","pan","fittowidth","fittoheight","fittowindow","align","bitmap","grayscale","interactivequality","viewpersistence","rotdoc90","rotdoc180","displaystatus","hidelayers","colorizelayer","transparentannots","transparentoverlay","invertimage","invertdisplay",
                     "brightcontrast","brightnessslider","contrastslider","findprev","findnext","hidemarkers","annotruntool","annotpointertool","annotrecttool","annotfilledrecttool","annotovaltool","annotfilledovaltool","annotlinetool","annotopenpolytool","annotclosedpolytool",
                     "annotfilledpolytool","annotpencilpolytool","annotpenciltool","annothilightertool","annotrecthilightertool","annotxtool","annotarrowlinetool","annotarrowpolytool","annotcloudtool","annottexttool","annotnotetool","annotrgbcolorpaletteprop",
                     "annotrgbcolorsupermenuprop","annotpencolorsupermenuprop","annotfillcolorsupermenuprop","annotlinewidthpaletteprop","annotlinewidthsupermenuprop","annottextprop","annotfontfacemenuprop","annotpointsizemenuprop","annotdeleteop","annotcutop",
                     "annotcopyop","annotpasteop","annotmovetobackop","annotmovetofrontop","annotundoop","annotredoop","hidepageswithoutannots"
                 };
        String  bClasses[] = {

                     "fist.beans.awt.PageButtonsAwtFISTbean","fist.beans.awt.RemoveCurrentDocAwtFISTbean","fist.beans.awt.RemoveAllDocsAwtFISTbean","fist.beans.awt.RestoreCurrentDocAwtFISTbean","fist.beans.awt.RestoreAllDocsAwtFISTbean","fist.beans.awt.NewEmptyDocAwtFISTbean",
                     "fist.beans.awt.DocNotesAwtFISTbean","fist.beans.awt.BookmarkAwtFISTbean","fist.beans.awt.RotButtonsAwtFISTbean","fist.beans.awt.HorizPanScrollAwtFISTbean","fist.beans.awt.VertPanScrollAwtFISTbean","fist.beans.awt.ZoomMenuAwtFISTbean",
                     "fist.beans.awt.ZoomSuperMenuAwtFISTbean","fist.beans.awt.ZoomInAwtFISTbean","fist.beans.awt.ZoomOutAwtFISTbean","fist.beans.awt.ZoomBackAwtFISTbean","fist.beans.awt.ZoomSliderAwtFISTbean","fist.beans.awt.DragZoomAwtFISTbean","fist.beans.awt.PanAwtFISTbean",
                     "fist.beans.awt.FitToWidthAwtFISTbean","fist.beans.awt.FitToHeightAwtFISTbean","fist.beans.awt.FitToWindowAwtFISTbean","fist.beans.awt.AlignAwtFISTbean","fist.beans.awt.BitmapAwtFISTbean","fist.beans.awt.GrayscaleAwtFISTbean",
                     "fist.beans.awt.InteractiveQualityAwtFISTbean","fist.beans.awt.ViewPersistenceAwtFISTbean","fist.beans.awt.RotDoc90AwtFISTbean","fist.beans.awt.RotDoc180AwtFISTbean","fist.beans.awt.DisplayStatusAwtFISTbean",
                     "fist.beans.awt.HideLayersAwtFISTbean","fist.beans.awt.ColorizeLayerAwtFISTbean","fist.beans.awt.TransparentOverlayAwtFISTbean","fist.beans.awt.TransparentOverlayAwtFISTbean","fist.beans.awt.InvertImageAwtFISTbean",
                     "fist.beans.awt.InvertDisplayAwtFISTbean","fist.beans.awt.BrightContrastAwtFISTbean","fist.beans.awt.BrightnessSliderAwtFISTbean","fist.beans.awt.ContrastSliderAwtFISTbean","fist.beans.awt.FindPrevAwtFISTbean",
                     "fist.beans.awt.FindNextAwtFISTbean","fist.beans.awt.HideMarkersAwtFISTbean","fist.beans.awt.AnnotRunToolAwtFISTbean","fist.beans.awt.AnnotPointerToolAwtFISTbean","fist.beans.awt.AnnotRectToolAwtFISTbean",
                     "fist.beans.awt.AnnotFilledRectToolAwtFISTbean","fist.beans.awt.AnnotOvalToolAwtFISTbean","fist.beans.awt.AnnotFilledOvalToolAwtFISTbean","fist.beans.awt.AnnotLineToolAwtFISTbean",
                     "fist.beans.awt.AnnotOpenPolyToolAwtFISTbean","fist.beans.awt.AnnotClosedPolyToolAwtFISTbean","fist.beans.awt.AnnotFilledPolyToolAwtFISTbean","fist.beans.awt.AnnotPencilPolyToolAwtFISTbean",
                     "fist.beans.awt.AnnotPencilToolAwtFISTbean","fist.beans.awt.AnnotHilighterToolAwtFISTbean","fist.beans.awt.AnnotRectHilighterToolAwtFISTbean","fist.beans.awt.AnnotXToolAwtFISTbean",
                     "fist.beans.awt.AnnotArrowLineToolAwtFISTbean","fist.beans.awt.AnnotArrowPolyToolAwtFISTbean","fist.beans.awt.AnnotCloudToolAwtFISTbean","fist.beans.awt.AnnotTextToolAwtFISTbean",
                     "fist.beans.awt.AnnotNoteToolAwtFISTbean","fist.beans.awt.AnnotRGBcolorPalettePropAwtFISTbean","fist.beans.awt.AnnotRGBcolorSuperMenuPropAwtFISTbean",
                     "fist.beans.awt.AnnotPenColorSuperMenuPropAwtFISTbean","fist.beans.awt.AnnotFillColorSuperMenuPropAwtFISTbean","fist.beans.awt.AnnotLineWidthPalettePropAwtFISTbean",
                     "fist.beans.awt.AnnotLineWidthSuperMenuPropAwtFISTbean","fist.beans.awt.AnnotTextPropAwtFISTbean","fist.beans.awt.AnnotFontFaceMenuPropAwtFISTbean","fist.beans.awt.AnnotPointSizeMenuPropAwtFISTbean",
                     "fist.beans.awt.AnnotDeleteOpAwtFISTbean","fist.beans.awt.AnnotCutOpAwtFISTbean","fist.beans.awt.AnnotCopyOpAwtFISTbean","fist.beans.awt.AnnotPasteOpAwtFISTbean","fist.beans.awt.AnnotMoveToBackOpAwtFISTbean",
                     "fist.beans.awt.AnnotMoveToFrontOpAwtFISTbean","fist.beans.awt.AnnotUndoOpAwtFISTbean","fist.beans.awt.AnnotRedoOpAwtFISTbean","fist.beans.awt.HidePagesWithoutAnnotsAwtFISTbean"
                 };
        int     ii;

        for (ii=0; ii<bNames.length; ii++)
            if (bNames[ii].equalsIgnoreCase(name)) return bClasses[ii];
        return null;

    }


    /**
     * Builds the save/export bean from applet parameters. Settings whose parameter is absent keep
     * the bean's defaults. exportType is applied only when it is non-null.
     */
    private Component   newSaveExportFile(String formats[], String exportType) {

        SaveExportFileAwtFISTbean   bean;
        String                      str,rng1,rng2;

        bean = new SaveExportFileAwtFISTbean(formats);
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
        // The drive range is set only when both ends are given, and only the first character of
        // each is used. For example "c:" and "f:" give the range 'c' to 'f'.
        rng1 = getParameter("savefile_driverange_from");
        rng2 = getParameter("savefile_driverange_to");
        if (rng1!=null && rng2!=null)
            bean.setDriveRange(rng1.charAt(0),rng2.charAt(0));
        if (getBoolParamF("savefile_destyle_text_exports"))
            bean.setDestyleTextExports(true);
        bean.setUseDocviewDisplayEngine(getBoolParamT("shared_display_engine"));
        // Reads how saved files treat annotations. Unknown values keep mode 0, so a misspelt
        // setting behaves like no setting at all.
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
        if (exportType!=null) bean.setExportType(exportType);
        return bean;

    }


    /**
     * Builds the print bean from applet parameters. The print tool icon falls back to 24x24 when
     * no size parameters are given.
     */
    private PrintAwtFISTbean    makePrintBean() {

        PrintAwtFISTbean    bean;
        AwtFISTuiIcon       icon;
        int                 style;
        String              str,what2;

        bean = new PrintAwtFISTbean();
        icon = makeIcon("printtool_icon",24,24);
        if (icon!=null)
            bean.changeIcon(icon);
        // -1 marks "no style given": a missing or non-numeric parameter and any negative number
        // all leave the bean's default dialog style.
        style = -1;
        str = getParameter("print_dialog_style");
        if (str!=null)
            try {

                style = Integer.parseInt(str);

            } catch (NumberFormatException e) {  }
        if (style>=0)
            bean.setDialogStyle(style);
        str = getParameter("print_dialog_bias");
        if (str!=null && str.toLowerCase().indexOf("vertical")>=0)
            bean.setVerticalBias(true);
        // The checks use substring matching in a fixed order, so a value is taken by the first
        // keyword it contains. For example "all_selected" picks all (1), not selected (2). Values
        // with none of the keywords leave the bean's own default.
        what2 = getParameter("print_default");
        if (what2!=null) {

            // 0 current, 1 all, 2 selected, 3 bookmarked
            what2 = what2.toLowerCase();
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
        // headers_footers_editable defaults to true, so editing is turned off only when the
        // parameter says so.
        if (!getBoolParamT("headers_footers_editable"))
            bean.setHeadersFootersEditable(false);
        // A non-numeric max_copies is ignored and the bean keeps its own limit.
        str = getParameter("max_copies");
        if (str!=null)
            try {

                bean.setMaxCopies(Integer.parseInt(str));

            } catch (NumberFormatException e) {  }
        if (getBoolParamF("no_system_print_dialogs"))
            bean.setNoDialogs(true);
        bean.setUseDocviewDisplayEngine(getBoolParamT("shared_display_engine"));
        return bean;

    }

}
