import pririVex.FISText;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.FISTtextUtils;
import pririVex.FISTuserPrefs;
import pririVex.IntObjFISThashtable;
import pririVex.LocalFISTenvironment;
import pririVex.beans.awt.AnnotImageStampToolAwtFISTbean;
import pririVex.beans.awt.AnnotTextStampToolAwtFISTbean;
import pririVex.beans.awt.AnnotsListAwtFISTbean;
import pririVex.beans.awt.BaseAnnotToolAwtFISTbean;
import pririVex.beans.awt.BaseToolAwtFISTbean;
import pririVex.beans.awt.ComponentLayoutAwtFISTbean;
import pririVex.beans.awt.DocviewAwtFISTbean;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.imaging.FISTraster;
import pririVex.ui.awt.AwtFISTuiCollapsablePanel;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiImageAccessor;
import pririVex.ui.awt.AwtFISTuiPanel;
import pririVex.ui.awt.AwtFISTuiTabbedPanel;
import pririVex.ui.awt.AwtFISTuiVertToolbar;
import pririVex.ui.awt.AwtFISTuiViewerLayout;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Hashtable;

public class unit4_consist_viewer
    extends Applet
    implements AwtFISTuiImageAccessor, LayoutManager,
               FISTqueueRunnable, FISTdocLoadNotify,
               PrintFISTclientDest, FISTclientStorage,
               FISTclientResourceManager, FISTclientHelp,
               FISTqueueFilter, FISText {

  private AwtFISTuiPanel itsContent;
  private DocviewFISTclient itsDocviewClient;
  private Hashtable itsTools = new Hashtable();
  private IntObjFISThashtable itsAccelKeys = null;
  private ComponentLayoutAwtFISTbean itsAnnotLayout;

  private String itsActivePrefs = null;
  private FISTuserPrefs itsUserPrefs = null;

  /**
   * Parses a toolbar layout string from index start and fills hbar and/or vbar. Returns the index
   * of the closing '}' of a nested group, or ids.length() at the end of the string, or -1 when a
   * '(' or '[' has no matching close. Either bar may be null.
   */
  private int populateBars(AwtFISTuiHorizToolbar hbar, AwtFISTuiVertToolbar vbar,
                           String ids, int start, boolean programmatic)
  {
    // Final alignment is alignBase + alignSide, so the capital letters pick 0, 10 or 20 and the
    // small letters add 0, 1 or 2. For example "Rm" gives 20 + 1 = 21. Only the last letter of
    // each kind counts, and it is applied once after the loop.
    int alignBase = 0;
    int alignSide = 1;
    // These flags are passed to the next added component and reset after each bracket or group, so
    // a ' ', '^' or ';' only affects the item that follows it.
    boolean sep = false;
    boolean nl = false;
    boolean sb = false;

    int i = start;
    for (; i < ids.length(); i++) {

      switch (ids.charAt(i)) {

      case ';':
        sb = true;
        continue;

      case ' ':
        sep = true;
        continue;

      case '^':
        nl = true;
        continue;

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

      case '_':
        if (hbar != null)
          hbar.setShowLabels(true);
        continue;

      case '(':{
          int close = ids.indexOf(')', i + 1);
          // indexOf returns -1 when there is no ')', which is below i, so this rejects an unclosed
          // column count.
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

          // The character after '{' picks the sub-bar type: '|' for vertical, '-' for horizontal,
          // otherwise whatever the parent bars are. It is read at i + 1, so a '{' at the very end
          // of ids throws StringIndexOutOfBoundsException.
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

          // The recursive call starts at the '{' itself, but '{' is only handled again after i +
          // 1, so the nested loop begins with the selector character. The returned index points at
          // the matching '}' and the for loop then steps past it.
          i = populateBars(sublineBar, sublineVbar, ids, i + 1, programmatic);
          // Sub-bars are added even when the nested parse failed, so partial content stays visible
          // before -1 is returned.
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
        return i;

      case '[':
        {
          int stop = ids.indexOf(']', i + 1);
          // A '[' without a ']' stops all parsing with -1.
          if (stop < i)
            return -1;

          String toolid = ids.substring(i + 1, stop);
          if (toolid != null) {

            if ("stamps".equalsIgnoreCase(toolid)) {
              String key = "stamp";
              String param, label, opts, imgURL, text;

              // Reads up to ten stamp tools named stamp, stamp1 ... stamp9 from applet parameters.
              // Slots with neither a usable image nor text are skipped.
              for (int num = 0; num < 10; num++) {

                param = key + ((num > 0) ? ("" + num) : "");

                label = getParameter(param + "_label");
                if (label == null)
                  label = param;

                opts = getParameter(param + "_options");
                if (opts != null)
                  opts = opts.toLowerCase();

                imgURL = getParameter(param + "_image_url");
                text = getParameter(param + "_text");

                BaseAnnotToolAwtFISTbean tool = null;

                // An image URL wins over text. If the image fails to load, no tool is made and any
                // text for that slot is ignored.
                if (imgURL != null) {
                  FISTraster img = loadStampImage(imgURL);
                  if (img != null) {
                    AnnotImageStampToolAwtFISTbean stamptool =
                        new AnnotImageStampToolAwtFISTbean();

                    stamptool.setLabel(label);
                    stamptool.setImage(img);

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

                    if (opts.indexOf("pixel_point_units=96") >= 0)
                      stamptool.setPixelPointUnits(96);
                    else if (opts.indexOf("pixel_point_units=72") >= 0)
                      stamptool.setPixelPointUnits(72);
                  }

                  tool = stamptool;
                }
                if (tool != null) {
                  // Only the first stamp that is actually added gets the pending separator; the
                  // line-break and sb flags are not passed to stamps.
                  if (sep) {
                    doAdd(hbar, vbar, true, false, false, tool);
                    sep = false;
                  }
                  else
                    doAdd(hbar, vbar, false, false, false, tool);

                  // Stamps are stored under their parameter name, such as "stamp1", not under
                  // "stamps".
                  itsTools.put(param, tool);
                  if (!programmatic)
                    itsAnnotLayout.addVisComp(tool);
                }
              }
            }
            else {
              String keyID = null;
              String toolargs = null;

              // Tool syntax is "[id]", "[id args]", "[id /KEY]" or "[id /KEY args]". The space
              // must come after at least one character for arguments to be split off.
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
                if (tool instanceof BaseToolAwtFISTbean) {
                  // Only BaseToolAwtFISTbean instances are stored in itsTools; any other component
                  // is still added to the bar.
                  itsTools.put(toolid, tool);
                }

                if (keyID != null) {
                  int accelKey = -1;

                  // CTRL-A..CTRL-Z map to codes 1..26, F1..F12 to 1008..1019
                  if (keyID.startsWith("CTRL-")) {
                    // Only one letter after "CTRL-" is allowed, in either case. For example
                    // "CTRL-c" gives 3.
                    if (keyID.length() == 6) {
                      char c = keyID.charAt(5);
                      if (c >= 'A' && c <= 'Z') {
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
                        // For example "F5" gives 1012. Anything out of the range 1..12 or not a
                        // number leaves accelKey at -1 and no key is bound.
                        accelKey = 1007 + n;
                      }
                    }
                    catch (NumberFormatException ex) {
                    }
                  }
                  if (accelKey >= 0) {
                    if (itsAccelKeys == null)
                      itsAccelKeys = new IntObjFISThashtable();
                    // A later tool given the same key replaces an earlier one in the table.
                    itsAccelKeys.put(accelKey, tool);
                  }
                }
                if (toolargs != null) {
                  if (tool instanceof BaseAnnotToolAwtFISTbean) {
                    ((BaseAnnotToolAwtFISTbean)tool).setToolOptions(toolargs);
                  }
                }
                doAdd(hbar, vbar, sep, nl, sb, tool);

                // When programmatic is true, itsAnnotLayout is not used, so it is not required to
                // be set on that path. The identity check keeps the layout bean from registering
                // itself.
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

    if (hbar != null)
      hbar.setAlignment(alignBase + alignSide);
    if (vbar != null)
      vbar.setAlignment(alignBase + alignSide);

    return i;
  }

  void populateBar(AwtFISTuiHorizToolbar hbar, String ids, boolean programmatic) {
    populateBars(hbar, null, ids, 0, programmatic);
  }

  void populateBar(AwtFISTuiVertToolbar toolbar, String ids, boolean programmatic) {
    populateBars(null, toolbar, ids, 0, programmatic);
  }

  /**
   * Places win at ptandle, or at (150,100) when there is none. With forCenter and no point, it
   * centres the window on the screen. It then clamps so the window stays on screen with its
   * top-left corner at 0 or more.
   */
  private void adjustPopupPosition(Window win, Point ptandle, boolean forCenter) {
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

      if (rightx + winSize.width > screenSize.width)
        rightx = screenSize.width - winSize.width;
      if (righty + winSize.height > screenSize.height)
        righty = screenSize.height - winSize.height;
    }

    // The clamp above can go negative when the window is larger than the screen. These checks keep
    // the left/top edge visible.
    if (rightx < 0)
      rightx = 0;
    if (righty < 0)
      righty = 0;

    win.move(rightx, righty);
  }

  private String getSysProp(String name) {
    String val = null;
    // System.getProperty may throw SecurityException under an applet sandbox. Null is returned in
    // that case.
    try {
      val = System.getProperty(name);
    }
    catch (Exception ex) {
    }
    return val;
  }

  /**
   * Parses "yes/true/on" and "no/false/off" in any case. "jvmX" means true when Java 2 version X
   * is supported, and "~jvmX" inverts that. "win95" means true on Windows 95, and "~win95" inverts
   * that. Anything else returns defval.
   */
  private boolean param2bool(String valstr, boolean defval) {

    if (valstr != null) {
      String _valstr = valstr.toLowerCase();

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
          // Versions below 1.2, including a version that fails to parse, fall through to the win95
          // check and then to defval.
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
            // "95" must appear somewhere after the three characters of "win" in the OS name.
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

    return defval;
  }

  private boolean prefIsActive(String id) {
    if (itsActivePrefs != null) {
      // This is a plain substring test, so an id contained in a longer active preference name also
      // counts as active.
      int dot = itsActivePrefs.indexOf(id);
      return (dot >= 0);
    }

    return false;
  }

  private String getParam(String key, String def) {
    String valstr = getParameter(key);
    if (valstr == null)
      valstr = def;

    // An active user preference overrides both the applet parameter and the default.
    if (itsUserPrefs != null && prefIsActive(key))
      valstr = itsUserPrefs.getUserPref(key, valstr);
    return valstr;
  }

  private boolean getBoolParam(String key, boolean def) {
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
   * Builds the docs/annots side panel, adds it to itsContent at loc, and returns it. An unknown or
   * null loc means left. itsAnnotLayout must be set when showAnnots is true.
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
      // The right side uses the constraint prefix "rightright", unlike the other sides.
      locstr = "rightright";
      locval = 4;
    }
    else {
      locstr = "left";
      locval = 6;
    }

    // Without options both collapse and maximize are enabled. With options, each is on only if its
    // keyword is present; "all" turns both on.
    boolean collapse = true;
    boolean maximize = true;

    if (cpOpts != null) {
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
        // A top or bottom panel showing only docs is placed bare in an enclosure without tabs. Any
        // annots or custom tools force the tabbed form.
        if (showDocs && customBarElts == null) {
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
          itsAnnotLayout.addVisTab(cont, "Annots");
        }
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
          // A single given dimension is used for both. For example pref_thumb_w=80 alone gives
          // 80x80, and pref_thumb_h=60 alone gives 60x60. Values of zero or below are ignored.
          int w = -1, h = -1;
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
    // This runs even with no docs view, so "docslist" is registered as null.
    setFocusable("docslist", (docs != null) ? docs.getFocusable() : null);

    // The panel is built expanded and then toggled, so a collapsed start depends on toggle
    // flipping a new panel's state.
    if (collapsed)
      panel.toggle();

    itsContent.add(locstr + "-nvstretch", panel);
    return panel;
  }

  /**
   * Returns the panel last placed in the stretch slot, or null when the content layout is not the
   * viewer layout.
   */
  private Component getControlPanel() {
    LayoutManager oldLayout = itsContent.getLayout();

    if (oldLayout instanceof AwtFISTuiViewerLayout) {
      Component cp = ((AwtFISTuiViewerLayout)oldLayout).getNvStretchComp();
      if (cp != null)
        return cp;
    }
    return null;
  }

}
