import pririVex.BaseFISTpropsLoader;
import pririVex.FIST214Utils;
import pririVex.FISTa;
import pririVex.FISTcombo;
import pririVex.FISText;
import pririVex.FISTlanguage;
import pririVex.FISTmemoryManager;
import pririVex.FISTposition;
import pririVex.FISTpropsObj;
import pririVex.FISTqueue;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.FISTtextUtils;
import pririVex.FISTuserPrefs;
import pririVex.Java2FISTuserPrefs;
import pririVex.LocalFISTenvironment;
import pririVex.StdFISTextQuerier;
import pririVex.StdFISTmenuExt;
import pririVex.beans.FISTbeanPrintSpec;
import pririVex.beans.FISTbeanUtils;
import pririVex.beans.awt.AnnotateAwtFISTbean;
import pririVex.beans.awt.ComponentLayoutAwtFISTbean;
import pririVex.beans.awt.InfoLogoAwtFISTbean;
import pririVex.client.AnnotDocviewFISTclient;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.client.tools.HorizPanScrollFISTclientTool;
import pririVex.client.tools.OpenIconFISTclientTool;
import pririVex.client.tools.VertPanScrollFISTclientTool;
import pririVex.client.tools.ZoomBackFISTclientTool;
import pririVex.doc.FISTdocViewPlacementLoader;
import pririVex.doc.StdFISTdocGroup;
import pririVex.doc.StdFISTdocViewPlacement;
import pririVex.doc.load.FISTdocLoadConfig;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.doc.load.FISTdocLoadUtils;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.doc.spec.FISTdocViewableSpecLoader;
import pririVex.engine.DisplayFISTengine;
import pririVex.engine.DocexportFISTengine;
import pririVex.imaging.FISTgraphicUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.SharedFISTfonts;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.awt.AwtFISTrasterFactory;
import pririVex.imaging.screen.IconsFISTscreenGroup;
import pririVex.imaging.screen.ProgressFISTscreenGroup;
import pririVex.imaging.screen.StdFISTscreen;
import pririVex.ui.FISTuiRasterDisplay;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiFrame;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiImageAccessor;
import pririVex.ui.awt.AwtFISTuiPanel;
import pririVex.ui.awt.AwtFISTuiTextEditor;
import pririVex.ui.awt.AwtFISTuiUtils;
import pririVex.ui.awt.AwtFISTuiVertToolbar;
import pririVex.ui.awt.AwtFISTuiViewerLayout;
import pririVex.ui.awt.AwtFISTuiWindow;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class unit4_consist_viewer extends Applet
					implements
						AwtFISTuiImageAccessor,
						LayoutManager,
						FISTqueueRunnable,
						FISTdocLoadNotify,
						PrintFISTclientDest,
						FISTclientStorage,
						FISTclientResourceManager,
						FISTclientHelp,
						FISTqueueFilter, FISText
{
	private static Vector itsInstances = new Vector();
	
	private boolean itsDontCacheStreams;
	private boolean itsAutoCacheResources;
	private boolean itsInitedFileCache;
	private boolean itsLoadAlwaysMakePages;
	private boolean itsShowLoadProgress;

	private String itsHelpURL = "help.html";
	private String itsHelpTarget = "_new";
	private String itsContextHelpURL;
	private String itsContextHelpTarget;

	private Frame itsPopup;
	private AwtFISTuiPanel itsContent;
	private SharedFISTfonts itsSharedFonts;
	private DocviewFISTclient itsDocviewClient;
	private ProgressFISTscreenGroup itsProgressScreenGroup;
	private ZoomBackFISTclientTool itsZoomBack = null;
	private ComponentLayoutAwtFISTbean itsAnnotLayout;
	private boolean itsAnnotLayoutHidesAnnots;
	private unit4_consist_viewerTM itsTM;
	private unit4_consist_viewerDM itsDM;
	private unit4_consist_viewerAM itsAM;
	private Hashtable itsGroups;
	private Hashtable itsDocsExtParams;
	private FISTqueue itsDocQueue;
	private String itsResourceVarURL;
	private String itsActivePrefs = null;
	private FISTuserPrefs itsUserPrefs = null;
	private boolean itsDebugging = false;
	private boolean itsDateStamp = false;
	private boolean itsTimeStamp = false;
	private boolean itsDebugThreads = false;

	public void start()
	{
		itsInstances.addElement(this);
		unit4_consist_viewerLanguages.init();

		String lic = getParameter("fist_license");
		
		if (lic != null)
			LocalFISTenvironment.register(lic);

		boolean debugging = false;
		String debug = getParameter("debugging");

		// Debug logging for this viewer turns on when the "debugging" value contains "viewer" in
		// any case.
		if (debug != null && debug.toLowerCase().indexOf("viewer") >= 0)
			debugging = true;

		itsDebugging = debugging;

		itsDateStamp = getBoolParamF("debug_datestamp");
		itsTimeStamp = getBoolParamF("debug_timestamp");
		itsDebugThreads = getBoolParamF("debug_threads");

		// License parameters are other_license, other_license1, and so on, up to 100. The same gap
		// rule as the other numbered families applies.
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

		// Stored user prefs are used only when requested and the platform supports Java2 1.42.
		// Clearing applies only in that case.
		if (itsActivePrefs != null
		&&  LocalFISTenvironment.platformSupportsJava2(1.42))
		{
			itsUserPrefs = new Java2FISTuserPrefs("unit4_consist_viewer");

			if (clear)
				itsUserPrefs.clearAllUserPrefs();
		}

		itsDontCacheStreams = getBoolParamF("dont_cache_streams");

		itsAutoCacheResources = getBoolParamF("autocache_resources");
		itsInitedFileCache = false;

		String[] datePrefs = { "date.default_format", "measurement.default_system" };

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

		FISTdocLoadUtils.setValidLoaderClasses(new String[] { "pririVex.doc.load.AwtFISTdocLoader", "pririVex.doc.load.BmpFISTdocLoader", "pririVex.doc.load.FilenetFISTdocLoader", "pririVex.doc.load.IocaFISTdocLoader", "pririVex.doc.load.ModcaFISTdocLoader", "pririVex.doc.load.PcxFISTdocLoader", "pririVex.doc.load.PdfFISTdocLoader", "pririVex.doc.load.PsFontFISTdocLoader", "pririVex.doc.load.TruetypeFontFISTdocLoader", "pririVex.doc.load.PngFISTdocLoader", "pririVex.doc.load.TextFISTdocLoader", "pririVex.doc.load.TiffFISTdocLoader", "pririVex.doc.load.WinfaxFISTdocLoader", "pririVex.doc.load.PackedResourcesFISTdocLoader" });

		if (getBoolParamF("close_streams_on_eof")
		|| getBoolParamF("doc.load.close_streams_on_eof"))
			LocalFISTenvironment.setProp("doc.load.close_streams_on_eof", "true");

		String[] boolparams =
		{
			"default_blend", "partsonly", "log"
		};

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

		LocalFISTenvironment.setValidURL(getCodeBase());

		String mem = getParameter("max_footprint");

		// max_footprint is in millions of bytes, or a percent of the runtime maximum memory.
		// Example: "25%" with a 512,000,000-byte maximum gives 128,000,000. "64" gives 64,000,000.
		if (mem != null)
		{
			boolean percent = false;

			if (mem.endsWith("%"))
			{
				percent = true;
				mem = mem.substring(0, mem.length() - 1);
			}

			try
				{
					double dmem = Double.valueOf(mem).doubleValue();
					int max = -1;

					// The percent form needs the runtime maximum. Where that is unavailable, the
					// absolute fallback max_footprint_j2p142 is used instead. If that is also
					// missing, max stays -1 and no limit is set.
					if (percent)
						if (LocalFISTenvironment.platformSupportsJava2(1.42))
							max = (int)(0.5 + dmem * FIST214Utils.getRuntimeMaxMemory() / 100);
						else
						{
							String mem2 = getParameter("max_footprint_j2p142");

							if (mem2 != null
							&&  LocalFISTenvironment.platformSupportsJava2())
								max = (int)(0.5 + Double.valueOf(mem2).doubleValue() * 1e6);
						}
					else
						max = (int)(0.5 + dmem * 1e6);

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

		// Only "#RRGGBB" hex is read, for example "#FFFFFF" gives white. An empty value would
		// throw here, since charAt(0) runs before any length check.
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

		String defname = "UNIT4 Consist Document Viewer";
		String viewerName = getParameter("viewer_name");

		if (viewerName != null)
			defname = viewerName;

		AwtFISTuiWindow.setDefaultTitle(defname);

		Container cont;

		if (getBoolParamF("popup"))
		{
			String title = getParameter("popup_title");

			if (title == null)
				title = defname;

			// The popup defaults to 660 by 440. A non-numeric size keeps the default for that
			// side.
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

		// This applet is the layout manager for whichever container holds the viewer, the popup
		// frame or the applet itself.
		cont.setLayout(this);

		itsContent = new AwtFISTuiPanel();
		itsContent.setLayout(new AwtFISTuiViewerLayout());

		if (getBoolParamF("bg_brushed"))
		{
		}

		String defct = getParameter("default_language");

		if (defct != null)
		{
			FISTlanguage[] lang = LocalFISTenvironment.getLanguages();

			// The language is matched case-insensitively on its English name, and the first match
			// wins.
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
		itsDocviewClient.incRef();
		itsDocviewClient.setSharedFonts(itsSharedFonts);
	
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

			// Overlap select is 0 for none, 1 for same and 2 for all. An unknown value falls back
			// to 0.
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
			FISTannotElem dummy = tclient.getDummyElem();

			if (dummy instanceof FISTpropsObj)
				BaseFISTpropsLoader.loadTo(t, (FISTpropsObj)dummy);
		}

		t = getParameter("initial_annotate_mode");

		if (t != null
		&&  t.equalsIgnoreCase("select"))
  tclient.setAnnotateMode(1);

		// Icons default to twice their size when icon_scale is missing or not a number.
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

		// The annotation print mode defaults to 1. It is 0 for never, 2 for always and -1 for
		// do_not_support.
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

		if (!getBoolParamT("print_expose_docname"))
			pspec.setExposeDocName(false);

		if (!getBoolParamT("print_expose_docurl"))
			pspec.setExposeDocURL(false);

		itsDocviewClient.setDefaultPrintSpec(pspec);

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

		if (getBoolParamT("info_logo"))
		{
			String[] lines = { "<B>Build Version: </B>pririVex",
							   "<B>Build Date: </B>2015/12/14" };

			top.setMainLogo(
				new InfoLogoAwtFISTbean(lines, true, true, true, true, true));
		}
		else
			top.setMainLogo(new AwtFISTuiIcon(AwtFISTuiUtils.makeIcon("logo.gif")));

		// Extra logos are logo, logo1, and so on, at 32 by 24. The first missing one at index 2 or
		// higher stops the scan.
		for (int logonum = 0; logonum < 100; logonum++)
		{
			String logoname = "logo";

			if (logonum > 0)
				logoname += logonum + "";

			AwtFISTuiIcon logo = makeIcon(logoname, 32, 24);

			if (logo != null)
				top.addLogo(logo);
			else if (logonum >= 2)
				break;
		}

		t = getParameter("toolbar_ui");

		if (t != null)
			populateBar(top, t, false);

		AwtFISTuiEnclosure top_enclosure =
			new AwtFISTuiEnclosure(top, 20, 6);

		itsContent.add("top", top_enclosure);
		
		// The control panel is added before ap_ui so it can exclude the top enclosure from
		// maximizing.
		addControlPanel(getParam("cp_location", "left"),
					getParameter("cp_buttons"),
					getBoolParamT("cp_docs"),
					getBoolParamT("cp_annots"),
					getParameter("cp_tools_ui"),
					getBoolParamF("cp_collapsed")).
			addMaxExclude(top_enclosure);

		t = getParameter("ap_ui");

		if (t != null)
		{
			final AwtFISTuiVertToolbar right = new AwtFISTuiVertToolbar();

			populateBar(right, t, true);
			itsContent.add("right", right);

			// The annotation toolbar's visibility follows the annotation layout toggle.
			itsAnnotLayout.addVisComp(right);
		}

		t = getParameter("hidden_ui");

		if (t != null)
		{
			final AwtFISTuiHorizToolbar hidden = new AwtFISTuiHorizToolbar();

			populateBar(hidden, t, false);
			itsContent.add("hidden", hidden);

			hidden.hide();
		}

		// Hiding the tools also sets annotate mode to 0. Annotations are hidden too, but only when
		// the layout is set to hide them.
		if (getBoolParamF("annottools_hidden"))
		{
			itsAnnotLayout.setOn(false);

			tclient.setAnnotateMode(0);

			if (itsAnnotLayoutHidesAnnots)
				itsDocviewClient.setAnnotsHidden(true);
		}

		if (getBoolParamF("glassui_scrollbars"))
		{
			final FISTuiRasterDisplay rasterAnnotate = tbean.getRasterAnnotate();

			// Glass scrollbars need a display that supports screens. Otherwise the option is
			// ignored.
			if (rasterAnnotate != null
			&&  rasterAnnotate.canScreen())
			{
				final StdFISTscreen tscreen = new StdFISTscreen();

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

		// The layout is validated before the zoom and fit defaults are applied.
		cont.validate();

		boolean autodisp = getBoolParamF("auto_display");
		itsDocviewClient.setAutoDisplay(autodisp);

		String min = getParam("min_zoom", null);

		if (min != null)
		{
			// A trailing "%" is stripped, so "150%" and "150" give the same value. Unparsable
			// values leave the client default.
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
				// An explicit default zoom turns off fitting in both directions. A later
				// default_fit can turn it back on.
				fity = fitx = false;
				}
			catch (NumberFormatException unused) {}
		}

		// default_fit takes precedence over default_fit_mode. Any value that is not width, height,
		// window or both disables fitting.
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

		// 5 is the alignment used when neither default_align nor default_align_mode is given.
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

		// Persistence is 0 by default, 1 for "doc" and 2 for "all". Unknown values keep 0. The
		// same level is applied to transforms and to layer filters.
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

		// Simple mode renames parts to "Page". Explicit generic names that follow can still
		// override this.
		if (getBoolParamF("simple_single_doc_mode"))
		{
			itsDocviewClient.setGenericImagePartBaseName("Page");
			itsDocviewClient.setGenericPicturePartBaseName("Page");
			itsDocviewClient.setSingleNumbering(true);
			itsDocviewClient.setHideDocNames(true);
		}

		t = getParameter("generic_image_name");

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

		if (t != null)
			itsTM = new unit4_consist_viewerTM(itsDocviewClient, this, t);

		t = getParameter("displayimagechanged_javascript_method");

		if (t != null)
			itsDM = new unit4_consist_viewerDM(tclient, this, t);

		t = getParameter("annotsmodified_javascript_method");

		if (t != null)
		{
			// If both annotation callbacks are given, the text-tracking one below replaces this
			// handler. itsAM holds only one.
			itsAM = new unit4_consist_viewerAM(tclient, this, t, false);
		}

		t = getParameter("annotstextmodified_javascript_method");

		if (t != null)
		{
			// Text tracking must be on for the text-modified callback to see text edits.
			tclient.setTrackAnnotationsText(true);
			itsAM = new unit4_consist_viewerAM(tclient, this, t, true);
		}

		if (itsContextHelpURL != null)
		{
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

			// A numbered menu slot counts as present if it is a separator or has a name. Separator
			// wins when both are set.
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

					// Only one zoom-back tool is created, however many menu items use
					// "[zoomback]". The match ignores case.
					if (cmd != null
					&&  cmd.toLowerCase().startsWith("[zoomback]")
					&& itsZoomBack == null)
						itsZoomBack = new ZoomBackFISTclientTool(tclient);
				}
			}
			else if (menunum >= 2)
				break;
		}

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

					if (raster != null)
						LocalFISTenvironment.setObject("imaging.annot.note_icon", raster);
				}
			}
		}

		new OpenIconFISTclientTool(tclient).setTextEditor(new AwtFISTuiTextEditor(itsContent));

		// The popup is shown only after all components are in place.
		if (itsPopup != null)
  itsPopup.show();

//			populate doc queue and enable runnable

		itsDocsExtParams = new Hashtable();

		FISTqueue docQueue;

		// The queue may already exist if another entry point created it first. Creation is
		// synchronized so only one queue is used, and a local reference is kept for the adds
		// below.
		synchronized (this)
		{
			if (itsDocQueue == null)
				itsDocQueue = new FISTqueue();

			docQueue = itsDocQueue;
		}

		// Numbered parameter families follow one rule: the base name, then name1, name2, and so
		// on. Indexes 0 to 2 are always probed, so one missing early index is tolerated. After
		// index 2 the first gap stops the scan.
		for (int i = 0; i < 100; i++)
		{
			String cur = "startup_predoc_extcmd";

			if (i > 0)
				cur += i + "";

			String cmd = getParameter(cur);

			if (cmd != null)
				QueueCmd(cmd, docQueue, false);
			else if (i >= 2)
				break;
		}

		itsResourceVarURL = getParameter("resource_var_url");

		if (itsResourceVarURL != null)
			itsDocviewClient.setResourceManager(this);

		// This loop has no upper cap, unlike the others. It ends only at the first missing
		// "resource<N>_url" with N of 2 or more.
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

					// 3 is the queue id for a resource. When a name is given it is wrapped
					// together with that name.
					Object id = new Integer(3);
	
					String name = getParameter(cur + "_name");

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

				// Content text may be split across "_more", "_more1", and so on. The pieces are
				// concatenated in order and passed through deSlash once the chain ends.
				// makeContent runs only on that break, so the whole value must be assembled first.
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
				// A cookies entry without "_id" falls under the shared id "shared", not its own
				// parameter name.
				cuid = (cuid2 != null) ? cuid2 : "shared";

				makeCookies(cuid, null, ccc);
			}
			else if (cno >= 2)
				break;
		}

		{
			Hashtable savedParams = null;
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

				// The nested loops probe _append, _overlay, _annots and _note in turn to find the
				// first index present for each kind. Index 2 is reached even when none is present,
				// so each level always falls through to the next and then breaks. The doc entry is
				// therefore handled once per d, whatever its optional parts.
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

											Object id = null;
		
											// A URL takes precedence over inline content. If the
											// URL fails to parse, makeURL's result is used as it
											// stands, so the doc is not queued from its content
											// instead.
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

												if (dm != null
												||  dn != null
												||  duid != null)
												{
  FISTdocLoadConfig config = new FISTdocLoadConfig();
  l.config = config.metadata(dm).defaultName(dn).overrideUID(duid);
												}

												// The vector is built only when some compound part
												// exists. Otherwise l.vec stays unset and the doc
												// loads as a single source.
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
													// The spec vector starts with the doc's hidepages
													// flag. Then come pairs of (URL or marker, code).
													// The codes are 1 or 2 for an append (2 when that
													// append hides pages), 10 for an annotation URL, 20
													// for a note URL, 1 then a count for null overlay
													// pages, 2 then 0 or 1 for an annotation type, and 3
													// then a note object for inline note text. The
													// consumer reads the entries in this order, so the
													// order must not change.
													Vector vec = new Vector();

													vec.addElement(new Boolean(dhidepages));

													while (au != null)
													{
														URL url = makeURL(au);

														if (url != null)
														{
															vec.addElement(url);
															vec.addElement(
																new Integer((ahidepages) ? 2 : 1));
														}

														// After an append entry is used, step to the next
														// index. The do-while skips a missing "_append1"
														// once, so "_append2" is still read when slot 1 is
														// empty; any later gap ends the list. Example: with
														// _append and _append2 set and _append1 absent, both
														// URLs are added.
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

																if (os != null)
  vec.addElement(FISTdocViewPlacementLoader.loadDocViewPlacement(os));
																else
  vec.addElement(new StdFISTdocViewPlacement());
															}
														}
														else
														{
															// A "_null_pages" value that is not a number adds
															// nothing for this overlay slot.
															try
																{
																	int nulls = Integer.parseInt(sn);
																	vec.addElement(new Integer(1));
																	vec.addElement(new Integer(nulls));
																}
															catch (NumberFormatException unused) {}
														}

														// This advances to the next overlay, with the same
														// one-gap rule at index 1 as for appends. The
														// placement and null-page count are re-read for the
														// new index so they stay paired with it.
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
																vec.addElement(new Integer(10));
															}
														}
														else
														{
															vec.addElement(new Integer(2));

															// Only "extend" maps to 1. Any other type text,
															// including an unknown one, maps to 0.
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

												docQueue.add(id, l);

												URL url = null;

												if (id instanceof URL)
  url = (URL)id;

												// Spec and view entries need a key. The key is
												// either the doc URL or an explicit uid, so
												// content-only docs without a uid get neither.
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

												// The runnable is set after every add so that the
												// startup queue is complete before it runs.
												docQueue.setRunThreadName("unit4_consist_viewer applet");
												docQueue.setRunnable(this);

												t = getParameter("default_focus");

												if (t != null)
													doFocus(t);

												// This return is the normal exit from start(). The
												// breaks below only unwind the probe loops for a
												// single doc index.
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
}
