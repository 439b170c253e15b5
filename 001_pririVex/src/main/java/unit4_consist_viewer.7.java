import pririVex.FISTcombo;
import pririVex.FISText;
import pririVex.FISTqueue;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.FISTtextUtils;
import pririVex.LocalFISTenvironment;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.DisplayClientXformWriter;
import pririVex.client.DisplayFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientPrintSpec;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclient;
import pririVex.client.PrintFISTclientDest;
import pririVex.doc.FISTdocViewPlacementLoader;
import pririVex.doc.StdFISTdocViewPlacement;
import pririVex.doc.load.FISTdocLoadConfig;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.doc.spec.FISTdocViewableSpecLoader;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.FISTuiListItem;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiImageAccessor;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;

import java.applet.Applet;
import java.awt.LayoutManager;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class unit4_consist_viewer extends Applet implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable, FISTdocLoadNotify, PrintFISTclientDest,
        FISTclientStorage, FISTclientResourceManager, FISTclientHelp, FISTqueueFilter, FISText {

    private DocviewFISTclient itsDocviewClient;
    private AwtFISTuiList itsPrintErrorsList;
    private Hashtable itsDocsExtParams;

    // debugging
    private boolean itsDebugging = false;

    private unit4_consist_viewerD makeD(String arg0) {
        String id = null;
        URL u = null;

        // look for code
        if (arg0 != null) {
            // check for prefix
            int k = 0;
            if (arg0.regionMatches(true, 0, "uid=", 0,  4))
                k = 1;
            else if (arg0.regionMatches(true, 0, "url=", 0, 4))
                k = 2;

            // if prefix, lose it (and any trailer)
            if ( (k != 0) ) {
                // The four prefix characters are dropped, then the value is cut at the first space
                // that is not inside a leading quote; a value starting with ' or " keeps spaces
                // until the matching quote closes.
                String arg1 = arg0.substring(4);
                char wild = 0;
                char c;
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
                        // Only a quote at position 0 opens a quoted span, so quotes later in the
                        // value are kept as ordinary characters.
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
                u = makeURL(arg0);
            }
        }

        // is the returned data valid?
        if (id == null && u == null)
            return null;

        // return data
        return (new unit4_consist_viewerD(id, u));
    }

    /**
     * Parses one bracketed command and adds it to pQueue, at the front when frontNow is set. Known
     * commands become a key plus a value; unknown text is queued unchanged as a single item.
     * Nothing is queued when a required part (document, URL or view) cannot be built.
     */
    private void QueueCmd(String pCmd, FISTqueue pQueue, boolean frontNow) {
        // The debugging switch is handled at once and never queued; its argument goes through
        // param2bool with true as the default.
        if (pCmd.regionMatches(true, 0, "[setviewerdebugging]", 0, 20)) {
            itsDebugging = param2bool(deBracket(pCmd.substring(20)), true);
            return;
        }
        if (itsDebugging) {
            log(((frontNow) ? "QueueCmd(front): " : "QueueCmd: ") + pCmd);
        }
        Object c = null;
        Object cValue = null;
        // Fields are split by findX, and each split skips two characters past the match, so the
        // separator is two characters wide. The first field must name the content, as "url=" or
        // "content="; every later field is a keyword option.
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
                // Collects group, position, extra parameters, load config and the extras vector
                // that travel with the load as the queued value.
                unit4_consist_viewerL rVec = new unit4_consist_viewerL();
                while (cols != null) {
                    rPos = findX(cols);
                    if (rPos < 0) {
                        fProp = cols;
                        cols = null;
                    } else {
                        fProp = cols.substring(0, rPos);
                        cols = cols.substring(rPos + 2);
                    }
                    // The first field always fills cLoadURL even without a url= or content=
                    // prefix, so a bare first field is still taken as the URL.
                    if (cLoadURL == null) {
                        // get URL to load
                        boolean gotURL = false;
                        if (fProp.regionMatches(true, 0, "url=", 0, 4)) {
                            fProp = fProp.substring(4);
                            gotURL = true;
                        } else if (fProp.regionMatches(true, 0, "content=", 0, 8)) {
                            fProp = fProp.substring(8);
                            // With "content=" the text is queued as a String key rather than
                            // turned into a URL.
                            cLoadURLIsString = true;
                            gotURL = true;
                        }
                        if ( (gotURL)) {
                            String cParams = null;
                            int rPos0 = 0;
                            char c1 = 0;
                            char c0 = 0;
                            // Same quote-aware split as in makeD: text after the first unquoted
                            // space is an option string, checked only for "hidepages".
                            for (rPos0 = 0; rPos0 < fProp.length(); rPos0++) {
                                c0 = fProp.charAt(rPos0);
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
                                    c1 = (char) c0;
                                }
                            }
                            if (cParams != null) {
                                // This check is case sensitive, unlike the one for "append url=",
                                // which lowercases first.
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
                        String cURL = deQuote(fProp.substring(11));
                        // Append type 1 is the default; "hidepages" in the trailing options makes
                        // it 2.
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
                                c1 = (char) c0;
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
                        // cPairs holds flat (name, type) pairs, which the build loop below reads
                        // two at a time.
                        cPairs.addElement(deQuote(cURL));
                        cPairs.addElement(new Integer(cType));
                        continue;
                    } else if (fProp.regionMatches(true, 0, "overlay url=", 0, 12)) {
                        // The overlay URL is not dequoted before the split, so the quote tracking
                        // sees a leading quote; the text after the first unquoted space is kept as
                        // a placement spec.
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
                                c1 = (char) c0;
                            }
                        }
                        if (cOvs == null) {
                            cOvs = new Vector<>();
                        }
                        cOvs.addElement(deQuote(cURL));
                        // cOvs mixes (String URL, String or null spec) pairs with lone Integer
                        // null-pages counts; the build loop tells them apart by type.
                        cOvs.addElement(cParams);
                        continue;
                    } else if (fProp.regionMatches(true, 0, "overlay null_pages=", 0, 19)) {
                        try {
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
                        // Annotation type 1 means "extend"; any other text gives 0.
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
                        // The key runs from index 9 up to the first '=' at index 10 or later, so a
                        // key needs at least one character; with no '=' the field is ignored.
                        int cIndex = fProp.indexOf('=', 10);
                        if (cIndex > 0) {
                            // key
                            String cKey = fProp.substring(9, cIndex);
                            // value
                            String cValueText = deQuote(fProp.substring(cIndex + 1));
                            if (extparms == null) {
                                extparms = new Hashtable<>();
                            }
                            // A later field with the same key overwrites the earlier value.
                            extparms.put(cKey, cValueText);
                        }
                        continue;
                    } else if (fProp.regionMatches(true, 0, "group=", 0, 6)) {
                        rVec.group = deQuote(fProp.substring(6));
                        continue;
                    } else if (fProp.regionMatches(true, 0, "at index=", 0, 9)) {
                        // A malformed index is ignored and leaves rVec.index as it was.
                        try {
                            rVec.index = Integer.parseInt(fProp.substring(9));
                            continue;
                        } catch (NumberFormatException nFE) {
                            continue;
                        }
                    } else if (fProp.regionMatches(true, 0, "after uid=", 0, 10)) {
                        // The last after/before field wins, as each one replaces rVec.d and
                        // rVec.before.
                        rVec.d = new unit4_consist_viewerD(deQuote(fProp.substring(10)));
                        rVec.before = false;
                        continue;
                    } else if (fProp.regionMatches(true, 0, "after url=", 0, 10)) {
                        rVec.d = new unit4_consist_viewerD((URL) makeURL(deQuote(fProp.substring(10))));
                        rVec.before = false;
                        continue;
                    } else if (fProp.regionMatches(true, 0, "before uid=", 0, 11)) {
                        rVec.d = new unit4_consist_viewerD(deQuote(fProp.substring(11)));
                        rVec.before = true;
                        continue;
                    } else if (fProp.regionMatches(true, 0, "before url=", 0, 11)) {
                        rVec.d = new unit4_consist_viewerD((URL) makeURL(deQuote(fProp.substring(11))));
                        rVec.before = true;
                        continue;
                    }
                    // anything else is taken as the default name
                    cUID = fProp;
                }
                if (cLoadURLIsString) {
                    c = cLoadURL;
                } else {
                    c = (URL) makeURL(cLoadURL);
                }
                // If the load URL cannot be made, nothing is queued and all parsed options are
                // dropped.
                if (c != null) {
                    if (extparms != null) {
                        rVec.extparams = extparms;
                    }
                    if (cNameWhole != null || cUID != null || cUIDWhole != null) {
                        rVec.config = new FISTdocLoadConfig().metadata(cNameWhole)
                                .defaultName(cUID).overrideUID(cUIDWhole);
                    }
                    // The extras vector is built only when some option asks for it; its first
                    // element is always the hidepages Boolean.
                    if (cCompound || cHidePages || cPairs != null || cOvs != null || cFs != null
                            || cNs != null) {
                        Vector vec = new Vector<>();

                        vec.addElement(new Boolean(cHidePages));

                        int cCount = 0;
                        Integer cType;
                        URL cURL;
                        String cURLName;
                        Object cParam;
                        if (cPairs != null) {
                            for (cCount = 0; cCount < cPairs.size(); cCount++) {
                                cURLName = (String) cPairs.elementAt(cCount);
                                // The pre-increment consumes the type of the pair, so the loop
                                // moves two elements per pass.
                                cType = (Integer) cPairs.elementAt(++cCount);
                                cURL = makeURL(cURLName);
                                // An entry whose URL cannot be made is skipped, and its type is
                                // skipped with it.
                                if (cURL != null) {
                                    vec.addElement(cURL);
                                    vec.addElement(cType);
                                }
                            }
                        }
                        if (cOvs != null) {
                            for (cCount = 0; cCount < cOvs.size(); cCount++) {
                                cParam = cOvs.elementAt(cCount);
                                if (cParam instanceof String) {
                                    cURLName = (String) cParam;
                                    // placement record, or null for normal placement
                                    String cPlaceSpec = (String) cOvs.elementAt(++cCount);
                                    cURL = makeURL(cURLName);
                                    if (cURL != null) {
                                        vec.addElement(cURL);
                                        if (cPlaceSpec != null) {
                                            // A spec is turned into a placement; without one, a
                                            // default StdFISTdocViewPlacement is used.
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
                                    // Null-pages records are written as marker 1 and then the
                                    // count, so they come before their value, unlike URL records,
                                    // which come after theirs.
                                    cType = new Integer(1);
                                    vec.addElement(cType);
                                    vec.addElement(cParam);
                                }
                            }
                        }
                        if (cFs != null) {
                            for (cCount = 0; cCount < cFs.size(); cCount++) {
                                cParam = cFs.elementAt(cCount);
                                if (cParam instanceof String) {
                                    cURLName = (String) cParam;
                                    cURL = makeURL(cURLName);
                                    if (cURL != null) {
                                        vec.addElement(cURL);
                                        // In the vector, annotation URLs carry tag 10 and note
                                        // URLs tag 20; annotation types use marker 2 and notes
                                        // marker 3.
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
                        rVec.vec = vec;
                    }
                    cValue = rVec;
                }
            }
        }
        else if (pCmd.regionMatches(true, 0, "[loadresource]", 0, 14)) {
            String cols = deBracket(pCmd.substring(14));
            if (cols != null && pQueue != null) {
                String cNameWhole = null;
                String cPRParms = null;
                int rPos = 0;
                // Only one split is done here, so the parameters keep any further separators.
                rPos = findX(cols);
                if (rPos < 0) {
                    // no parms
                    cNameWhole = cols;
                } else {
                    cNameWhole = cols.substring(0, rPos);
                    cPRParms = cols.substring(rPos + 2);
                }
                URL cURL = (URL) makeURL(cNameWhole);
                if (cURL != null) {
                    c = cURL;
                    // Value 3 marks a resource load; when parameters are given it is wrapped
                    // together with them in a FISTcombo.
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
                // -1 means no subsets were given; an optional leading "subsets=" field is consumed
                // first and the remaining fields are split again.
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
                // With two fields the first names a document and the second a URL; with one field
                // the URL alone becomes the key.
                if (cNameWhole != null) {
                    unit4_consist_viewerD d = (unit4_consist_viewerD)
                            this.makeD(fProp);
                    URL cURL = (URL)
                            this.makeURL(cNameWhole);
                    // only queue if we could get a doc and a URL
                    if (d != null && cURL != null) {
                        c = d;
                        cValue = new unit4_consist_viewerS
                                (cURL, n4n);
                    }
                } else {
                    URL cURL = (URL)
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
                            (unit4_consist_viewerD)
                                    this.makeD(fProp);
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
                unit4_consist_viewerD d = (unit4_consist_viewerD)
                        this.makeD(cols);
                // only queue if we could get a d
                if (d != null) {
                    c = d;
                    // Select, restore and remove are told apart only by the Integer value queued
                    // with the document: 1, 5 and 10.
                    cValue = new Integer(1);
                }
            }
        }
        else if (pCmd.regionMatches(true, 0, "[restoredoc]",
                0, 12)) {
            String cols = deBracket(pCmd.substring(12));
            if (cols != null && pQueue != null) {
                unit4_consist_viewerD d = (unit4_consist_viewerD)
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
                unit4_consist_viewerD d = (unit4_consist_viewerD)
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
            c = pCmd;
        }
        // A null key means the command was not usable and nothing is queued; a null value uses the
        // one-argument add.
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
            return itsDocviewClient.getDisplayClient();
        }
        return null;
    }

    private FISTrasterTransformWriter getDispXformWriter() {
        DisplayFISTclient disp = getDispClient();
        if (disp != null) {
            return (new DisplayClientXformWriter(disp));
        }
        return null;
    }

    private AnnotateFISTclient getAnnotClient() {
        DisplayFISTclient disp = getDispClient();
        if (disp instanceof AnnotateFISTclient) {
            return (AnnotateFISTclient) disp;
        }
        return null;
    }

    /**
     * spec is always null here, so the client's default print spec is used.
     */
    private void doPrintCmd(int pRange, String cCols) {
        FISTclientPrintSpec spec = null;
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
                spec = itsDocviewClient.getDefaultPrintSpec();
            }
            tclient.print(itsDocviewClient, pRange, null, spec, true, this);
            // The print client is destroyed right after print returns.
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

    /**
     * Print destination callback; it creates the error list lazily, and that list is what triggers
     * the failure dialog after printing.
     */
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
            // A null page number is shown as empty text, and the header item holds the page errors
            // as children.
            if (pPageNo == null) pPageNo = "";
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

    /**
     * A UID takes precedence over the URL as the lookup key; returns null when no parameter table
     * exists.
     */
    private Hashtable getExtParams(String pUID, URL pURL) {
        if (itsDocsExtParams == null) {
            return (null);
        }
        if (pUID != null) {
            return ((Hashtable) (itsDocsExtParams.get(pUID)));
        }
        return ((Hashtable) (itsDocsExtParams.get(pURL)));
    }

    private void setVar(String pName, String pContent) {
        // Both flags are always false, so pContent is stored unchanged.
        boolean expandBoolean = false;
        boolean expandHTML = false;

        if (pContent != null) {
            if (expandBoolean) {
                pContent = param2bool(pContent, false) ? "true" : "false";
            } else if (expandHTML) {
                pContent = FISTtextUtils.styleHTML(pContent);
            }
        }

        // A null name stores nothing; null content is passed on as it is.
        if (pName != null) {
            LocalFISTenvironment.setProp(pName, pContent);
        }
    }



}
