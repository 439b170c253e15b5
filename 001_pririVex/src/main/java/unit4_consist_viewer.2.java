import pririVex.FISText;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.FISTsysUtils;
import pririVex.FISTtextUtils;
import pririVex.IntObjFISThashtable;
import pririVex.LocalFISTenvironment;
import pririVex.beans.awt.AnnotNewNoteIconAwtFISTbean;
import pririVex.beans.awt.ComponentLayoutAwtFISTbean;
import pririVex.beans.awt.FindTextAwtFISTbean;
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
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.imaging.SharedFISTfonts;
import pririVex.ui.awt.AwtFISTuiCanvas;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiChoiceTool;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiImageAccessor;
import pririVex.ui.awt.AwtFISTuiPanel;
import pririVex.ui.awt.AwtFISTuiVertToolbar;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.net.URL;

public class unit4_consist_viewer extends Applet implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable, FISTdocLoadNotify, PrintFISTclientDest, FISTclientStorage, FISTclientResourceManager, FISTclientHelp, FISTqueueFilter, FISText {
    private String itsHelpURL = "help.html";
    private String itsHelpTarget = "_new";
    private AwtFISTuiPanel itsContent = null;
    /**
     * Fields here are only read in makeBean: itsHelpURL, itsHelpTarget, itsContent, itsSharedFonts
     * and itsAnnotLayout are used as they stand, so a null simply skips the matching setup step.
     */
    private SharedFISTfonts itsSharedFonts = null;
    private ComponentLayoutAwtFISTbean itsAnnotLayout = null;
    private FindTextAwtFISTbean itsFindTextBean = null;

    // this private method builds a bean component instance for the specified bean name
    private Component makeBean(String beanName, boolean isVert) {
	Component bean = null; // set by the matching branch; stays null if no bean can be built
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
	    if (isVert) {
		bean = new VertSystemInfoAwtFISTbean(lines, true, true, true, true, true);
	    }
	    else {
		bean = new HorizSystemInfoAwtFISTbean(lines, true, true, true, true, true);
	    }
	}
	else
	if ("pagemenu".equalsIgnoreCase(beanName)) {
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
	    final String cpImageNames[] = new String[] {
		"leftthumbs", "topthumbs", "rightthumbs", "bottomthumbs", "onlythumbs", "nothumbs"
	    };
	    String cpName = getParameter("cp_name");
	    if (cpName == null) {
		cpName = "Control Panel";
	    }
	    AwtFISTuiChoice cpTool = new AwtFISTuiChoiceTool(new AwtFISTuiIcon(cpImageNames), cpName);
	    // Every label is built from cpName, so a custom cp_name changes the tooltip and all menu
	    // entries together.
	    cpTool.setTooltip(new StringBuffer().append(cpName).append(" Layout").toString());
	    cpTool.addItem(new StringBuffer().append("Collapse ").append(cpName).toString());
	    cpTool.addItem(new StringBuffer().append("Expand ").append(cpName).toString());
	    cpTool.addSeparator();
	    cpTool.addItem(new StringBuffer().append("Move ").append(cpName).append(" to Left").toString());
	    cpTool.addItem(new StringBuffer().append("Move ").append(cpName).append(" to Top").toString());
	    cpTool.addItem(new StringBuffer().append("Move ").append(cpName).append(" to Right").toString());
	    cpTool.addItem(new StringBuffer().append("Move ").append(cpName).append(" to Bottom").toString());
	    // The collapsed flag defaults to false, so the panel starts expanded and on the left
	    // unless parameters say otherwise.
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
	    // Using the shared display engine defaults to true, while using the current zoom defaults
	    // to false.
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
	    String configFormatNames = getParameter("savefilechoice_types");
	    if (configFormatNames != null) {
		configFormatNames = configFormatNames.toLowerCase();
		// The match is a substring search on the lowercased value, so a format is picked up
		// wherever its name appears, even inside a longer word, and unknown names are ignored.
		IntObjFISThashtable table = new IntObjFISThashtable();
		int pos;
		for (int i = 0; i < formatNames.length; i++) {
		    // The index where each format name first appears in the parameter becomes its key, so
		    // the formats come out in the order they are written; for "png,tiff" PNG gets 0 and
		    // TIFF gets 4, giving PNG then TIFF.
		    if (0 <= (pos = configFormatNames.indexOf(formatNames[i].toLowerCase()))) {
			table.put(pos, formatNames[i]);
		    }
		}
		int keys[];
		// When no format name matches, getKeys yields null and the full default list of four
		// formats stays in place.
		if (null != (keys = table.getKeys())) {
		    // Keys are distinct because each format name is stored under its own match position,
		    // and sorting them restores the order the formats appear in the parameter.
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
	    String text = getParam("findtext_text", null);
	    if (text != null) {
		findTextTool.setText(text);
	    }
	    String where = getParameter("findtext_where");
	    if (where != null) {
		// Unrecognised values for findtext_where leave the bean's own default scope in place.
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
		// Unrecognised values for findtext_what leave the bean's default match mode unchanged.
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
	    // Each of these flags defaults to false and is only ever switched on, so the bean's
	    // defaults hold when a parameter is absent.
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
	    // The find-text bean is kept in a field as well as returned, so a later findtext bean
	    // replaces the stored one.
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
	    // The shared annotation layout is returned as is, so this yields null when that field has
	    // not been set.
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
		Object beanObject = LocalFISTenvironment.newClass(beanClassName);
		// A class that loads but is not an AWT Component is dropped and the result stays null.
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
			// With no comma, one number sets both sides, so "10" means 10 by 10.
			width = height = Integer.parseInt(beanName);
		    }
		}
		catch (NumberFormatException nfe) {
		}
		// Negative sizes are rejected and at least one side must be positive; "0,0" builds
		// nothing, "8" gives an 8 by 8 spacer and "0,12" gives a 0 by 12 spacer.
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

    /**
     * Adds the bean to each toolbar that is not null, so passing both places the same bean in
     * both.
     */
    private void doAdd(AwtFISTuiHorizToolbar horizTools, AwtFISTuiVertToolbar vertTools, boolean spaced, boolean inferiorTools, boolean asLogo, Component bean) {
	if (horizTools != null) {
	    // Only the first logo is kept; later logo beans are ignored once a main logo exists, and
	    // the spaced and inferior flags do not affect the vertical logo.
	    if (asLogo) {
		// This check reads getMainLogo even when an inferior logo is being set, so an inferior
		// logo is set only while no main logo exists.
		if (horizTools.getMainLogo() == null) { // just use the first one
		    if (inferiorTools) {
			horizTools.setInfMainLogo(bean);
		    }
		    else {
			horizTools.setMainLogo(bean);
		    }
		}
	    }
	    else {
		// Inferior placement wins over spacing: a bean flagged as both goes to the inferior tools,
		// unspaced.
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

}
