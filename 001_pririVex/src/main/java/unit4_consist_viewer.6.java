import pririVex.FISText;
import pririVex.FISTqueue;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.FISTuserPrefs;
import pririVex.IntObjFISThashtable;
import pririVex.LocalFISTenvironment;
import pririVex.beans.awt.AwtFISTbeanUtils;
import pririVex.beans.awt.BaseToolAwtFISTbean;
import pririVex.beans.awt.ComponentLayoutAwtFISTbean;
import pririVex.beans.awt.FindTextAwtFISTbean;
import pririVex.beans.awt.PrintAwtFISTbean;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.DisplayFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.client.tools.ZoomBackFISTclientTool;
import pririVex.doc.FISTdocGroup;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.imaging.SharedFISTfonts;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiCollapsablePanel;
import pririVex.ui.awt.AwtFISTuiImageAccessor;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;
import pririVex.ui.awt.AwtFISTuiPanel;
import pririVex.ui.awt.AwtFISTuiUtils;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Applet viewer encapsulating a document display panel
//  - configurable control panel

public class unit4_consist_viewer extends Applet
	implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable, FISTdocLoadNotify,
		       PrintFISTclientDest, FISTclientStorage, FISTclientResourceManager, FISTclientHelp,
                FISTqueueFilter, FISText {
	private static Vector               itsInstances       = new Vector();

	private Frame                       itsPopup;
	private AwtFISTuiPanel              itsContent;

	private SharedFISTfonts             itsSharedFonts;

	private DocviewFISTclient           itsDocviewClient;
	private ZoomBackFISTclientTool      itsZoomBack        = null;
	private Hashtable                   itsFocusables      = new Hashtable();
	private Hashtable                   itsTools           = new Hashtable();
	private IntObjFISThashtable         itsAccelKeys       = null;

	private AwtFISTuiButton             itsLastCpBtn;
	private String                      itsLastCpName;
	private String                      itsLastCpLoc;
	private int                         itsLastCpState     = -1;
	private PrintAwtFISTbean            itsUiPrintBean     = null;
	private ComponentLayoutAwtFISTbean  itsAnnotLayout;
	private boolean                     itsAnnotLayoutHidesAnnots;

	private unit4_consist_viewerDM            itsDM;
	private unit4_consist_viewerAM            itsAM;
	private Hashtable                   itsGroups;
	private Hashtable                   itsContents;
	private Hashtable                   itsCookies;
	private Hashtable                   itsParams;
	private Hashtable                   itsDocsExtParams;

	private FISTqueue                   itsDocQueue;

	private FISTuserPrefs               itsUserPrefs        = null;
	private FindTextAwtFISTbean         itsFindTextBean     = null;

	private boolean                     itsMouseDown;

	// Applet.Stop event handler
	public void stop() {
		if (itsDM != null) {
			itsDM.destroy();
			itsDM = null;
		}
		if (itsAM != null) {
			itsAM.destroy();
			itsAM = null;
		}
		if (itsUserPrefs != null) {
			// Preferences are saved before the display client and beans are released below,
			// because the values are read from them.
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
						// The zoom is stored as a whole-number percentage, so a zoom of 150.7 is
						// saved as "150%".
						itsUserPrefs.setUserPref("default_zoom", ""+(int)disp.getZoom()+"%");
					} else {
						itsUserPrefs.clearUserPref("default_zoom");
					}
				}
				if (prefIsActive("default_fit")) {
					if (disp.hasImage()) {
						// Fit is stored as one word: width and height give "both", width only
						// gives "width", height only gives "height", and neither gives "none".
						boolean maintfit = disp.getFitH();
						String fit = null;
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
					// The stored flag is the inverse of the layout state, so true means the
					// annotation tools are hidden.
					itsUserPrefs.setBooleanUserPref("annottools_hidden", !itsAnnotLayout.getOn());
				}
			}
			itsUserPrefs.closePrefs();
			itsUserPrefs = null;
		}
		// The queue is destroyed under the instance lock, so no thread holding that lock can see a
		// half-destroyed queue.
		synchronized (this) {
			if (itsDocQueue != null) {
				itsDocQueue.destroy();
				itsDocQueue = null;
			}
		}
		// decrement the doclist groups reference count so they can be destroyed
		if (itsGroups != null) {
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
		// The docview client is released before the shared fonts, so nothing that holds them is
		// still alive when they are destroyed.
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
		// The last instance to stop tears down the shared local environment. Every other instance
		// leaves it in place.
		itsInstances.removeElement(this);
		if (itsInstances.size() <= 0) {
			LocalFISTenvironment.destroyLocal();
		}
	}

	// AWT Component paint handler
	public void paint(Graphics g) {
		if (itsPopup != null) {
			Dimension d = this.size();
			g.setColor(Color.black);
			// The black outer bevel and the lighter inner bevel together draw the button as
			// raised, or as sunken while the mouse is down.
			g.fill3DRect(0, 0, d.width - 1, d.height - 1, !itsMouseDown);
			g.setColor(Color.lightGray);
			g.fill3DRect(1, 1, d.width - 2, d.height - 2, !itsMouseDown);
		}
	}

	// AWT Component event handler
	public boolean handleEvent(Event evt) {
		switch (evt.id) {
			// This returns false, so the window-destroy event also reaches other handlers after
			// the popup is hidden.
			case Event.WINDOW_DESTROY : {
				if (itsPopup != null && itsPopup.isVisible()) {
					itsPopup.hide();
					this.repaint();
				}
			}
			return false;
			case Event.MOUSE_UP : {
				if (itsPopup != null) {
					// The popup toggles only when the button is released inside the applet. The
					// pressed look is cleared on every release.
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
				// Keys the viewer does not handle fall through to the accelerator table. A mapped
				// key is consumed even when its tool has accelerators disabled.
				IntObjFISThashtable keys = itsAccelKeys;
				if (keys != null) {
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
					if (evt.target instanceof AwtFISTuiChoice && evt.target == itsLastCpBtn) {
						AwtFISTuiChoice cp   = (AwtFISTuiChoice)evt.target;
						String itsString[] = new String[] { "left", "top", "right", "bottom" };
						int sel              = cp.getSelectedIndex();
						Component c          = getControlPanel();
						switch (sel) {
							case 0 : {
								if (c instanceof AwtFISTuiCollapsablePanel) {
									AwtFISTuiCollapsablePanel col = (AwtFISTuiCollapsablePanel)c;
									if (col.isMaximized()) {
										col.toggleMax();
										// Leaving the maximized state drops one level only: the
										// state goes from maximized to expanded, and the button
										// shows expanded and not maximized.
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
									if (col.isCollapsed()) {
										col.toggle();
										configCpButton((AwtFISTuiChoice)evt.target, null, null, true, true);
									} else if (!col.isMaximized()) {
										col.toggleMax();
										// The panel was already expanded and is now maximized, so
										// the not-maximized flag is passed as false.
										configCpButton((AwtFISTuiChoice)evt.target, null, null, true, false);
									}
								}
							}
							break;
							// Selections 0 and 1 collapse and expand the panel; 2 takes no action,
							// and 3 to 6 map through sel-3 onto "left", "top", "right" and
							// "bottom". An index of 7 or more would overrun itsString.
							case 3: case 4: case 5: case 6: {
								// rebuild the control panel at the chosen location
								String pos            = itsString[sel-3];
								boolean maxed         = false;
								Component excl[]      = null;
								if (c != null) {
									if (c instanceof AwtFISTuiCollapsablePanel) {
										AwtFISTuiCollapsablePanel col = (AwtFISTuiCollapsablePanel)c;
										// The max-excludes are captured before the old panel is
										// destroyed, so the rebuilt panel at the new position gets
										// the same set again.
										excl = col.getMaxExcludes();
										// The panel is restored out of its maximized state before
										// it is removed, so hidden children are shown again before
										// it is torn down.
										col.showMaxHidden();
									}
									itsContent.remove(c);
									AwtFISTuiUtils.destroy(c);
								}
								// maxed is always false here, so a relocated panel always starts
								// out not maximized.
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
						// The panel raised the event itself, so the button is brought in line with
						// the panel's real collapsed and maximized state.
						configCpButton(null, null, null, !cont.isCollapsed(), !cont.isMaximized());
					} else if (evt.target == itsAnnotLayout) {
						boolean itson = itsAnnotLayout.getOn();
						if (!itson) {
							AnnotateFISTclient annotate  = (AnnotateFISTclient)itsAnnotLayout.getAutoObject("AnnotateClient");
							if (annotate != null) {
								// When the annotation tools are hidden, annotate mode is reset to
								// 0 so that no tool stays armed while out of view.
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

			// The built-in images are decoded from inline pixel and palette tables. The first two
			// arguments are the width and height in pixels.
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
		boolean instring = false;
		boolean indoublequote = false;
		boolean indotest = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '[': {
					if (indotest && !instring && !indoublequote) {
						// The returned index is the one before the '[', so for "a]b[c" the result
						// is 2.
						return i - 1;
					}
				}
				break;
				case ']': {
					// Once a ']' has been seen, it stays counted for the rest of the string,
					// quoted or not.
					indotest = true;
				}
				break;
				case '\'': {
					// A single quote inside a double-quoted part is taken as text, and the reverse
					// holds as well.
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
				// Only matching double quotes at both ends are stripped. The result for "\"" with
				// length 1 is the input as given.
				if (chr == '\"' && echr == '\"') {
					return str.substring(1, len-1);
				}
			}
		}
		return str;
	}

	// dequotes the first space-separated token; the remainder goes to extra[0]
	private String deQuotePlus(String s, String[] extra) {
		// A quote opens only at index 0. While it is open, spaces are part of the first token.
		char quot = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ') {
				if (quot != 0) {
					continue;
				}
				// extra[0] is set only when text follows the separating space. Otherwise it keeps
				// the value the caller put there.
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
			// The text is trimmed first, so spaces around the brackets do not stop a match.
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
		// Unlike deQuote, this returns null when the text is not bracketed, and not the input
		// itself.
		return null;
	}
	private void doAlert(String str) {
		AwtFISTuiOkCancelDialog alert = new AwtFISTuiOkCancelDialog(true, true, false);
		alert.setStyledMessage(str);
		alert.doModal(this, true);
	}

	private void setFocusable(String name, Component beanOrControl) {
		if (itsFocusables != null && name != null) {
			if (beanOrControl != null) {
				// Passing a null component removes the name, so one name maps to at most one
				// target.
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
				ctl.requestFocus();
			}
		}
	}

}
