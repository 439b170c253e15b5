/*
 * Reads a MO:DCA or AFP print stream one structured field at a time and builds document pages,
 * page segment and overlay views, and font and code page resources from it. mainDocLoad works out
 * how fields are framed, limits reading to each field's length and passes the field's TT and CC
 * codes to processField, which dispatches on them. Begin and End fields push and pop a stack of
 * contexts; on pop, a child's newly added objects and page parts move to its parent, and End Page
 * turns the collected parts into a page view. Image, graphics and text data fields are handed to
 * IOCA, GOCA and PTOCA sub-loaders. While such a field is processed, expandMaxRead lets its data
 * run on into following fields with the same TT and CC.
 */
package pririVex.doc.load;

import pririVex.FISTa;
import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.IntFISTvector;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocImage;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocProps;
import pririVex.doc.StdFISTdocLinkable;
import pririVex.doc.StdFISTdocPartsView;
import pririVex.doc.StdFISTdocViewPage;
import pririVex.doc.StdFISTdocViewPlacement;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTraster;
import pririVex.imaging.StdFISTfontCharRegionSet;
import pririVex.imaging.StdFISTfontCharacterSet;
import pririVex.imaging.StdFISTregion;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The PtocaFISTdocLoadResources side is used by the PTOCA sub-loaders created in processField,
 * which receive this loader through setResources and call back into setCodedFontLocal for coded
 * fonts. The inherited raster calls (createBitRaster, createCellBitRaster, readRasterLines,
 * readRasterCell, addCreatedRaster) build IM images.
 */
public class ModcaFISTdocLoader
    extends BaseBitRasterFISTdocLoader
    implements PtocaFISTdocLoadResources
{
    /**
     * True when each field is preceded by a 0x5A byte. Set once in mainDocLoad and read again in
     * expandMaxRead, so both skip the same prefix before a field's length word.
     */
    private boolean itsAFPmode;
    /**
     * Set when the 0x5A of each field is itself preceded by a two-byte word. That word is read and
     * discarded ahead of each later field.
     */
    private boolean itsAFPextra;
    /**
     * Length of a field header that expandMaxRead has already consumed but whose TT/CC did not
     * match the expected continuation. A value of -1 means no such header. mainDocLoad takes it on
     * its next pass instead of reading a new header.
     */
    private int itsPendingLength;
    /**
     * TT and CC of the pending header, valid only while itsPendingLength is positive.
     */
    private int itsPendingTT;
    private int itsPendingCC;
    /**
     * Lets expandMaxRead read ahead into a following field. It is set to true only inside the Data
     * cases of processField and is reset to false at the end of every processField call.
     */
    private boolean itsExpandMaxReadEnabled;
    /**
     * The TT and CC that a following field must carry to continue the current data field. Both are
     * -1 when no field is being continued; processField clears them once a field has been handled.
     */
    private int itsExpandableTT;
    private int itsExpandableCC;

    /**
     * The context all object lookups and page parts go to. itsContextStack holds its ancestors:
     * pushContext puts the current one on the stack, and popContext restores it and merges the
     * child's additions into it.
     */
    private ModcaFISTdocLoaderContext itsCurrentContext;
    private Stack itsContextStack;
    /**
     * The IM image being described between Begin and End IM Image. Descriptor, Control, Position
     * and Data fields fill it in, and End IM Image sets it back to null.
     */
    private ModcaFISTdocLoaderImImage itsCurrentImImage;
    /**
     * Code page built between Begin and End Code Page; its character set is registered as a
     * resource at End Code Page.
     */
    private ModcaFISTdocLoaderCodePage itsCurrentCodePage;
    /**
     * Font built between Begin and End Font from its descriptor, control, index, position,
     * orientation, pattern map and raster data fields. Its character region set becomes a resource
     * at End Font.
     */
    private ModcaFISTdocLoaderFont itsCurrentFont;
    /**
     * Name from the Begin Resource field, cleared at End Resource. Together with
     * itsCurrentResourceType it decides whether a finished page segment or overlay becomes a parts
     * view.
     */
    private String itsCurrentResourceName;
    private int itsCurrentResourceType;
    /**
     * Medium maps by their 8-byte name, created lazily by Begin Medium Map. A later map with the
     * same name replaces the earlier entry.
     */
    private Hashtable itsMediumMaps;
    /**
     * itsCurrentMediumMap is the map being defined between Begin and End Medium Map.
     * itsActiveMediumMap is the one chosen by a Map Medium Map field; its first copy's overlays
     * are added to every page begun afterwards.
     */
    private ModcaFISTdocLoaderMediumMap itsCurrentMediumMap;
    private ModcaFISTdocLoaderMediumMap itsActiveMediumMap;
    /**
     * Descriptors read from the Graphics and Image Descriptor fields, passed to the next GOCA or
     * IOCA loader and cleared at End Graphics or End Image.
     */
    private Object itsGocaDescriptor;
    private Object itsIocaDescriptor;
    /**
     * When set, End Page still collects and drops the page's parts, but no page view is built and
     * the document progress is not advanced.
     */
    private boolean itsPartsOnlyMode;
    private boolean itsLog;
    /**
     * Fonts in the order they were mapped or indexed, created lazily. mainDocLoad lists them under
     * a Fonts subcategory of the document props, using each font's position here as its label.
     */
    private Vector itsEmbeddedFonts;

    /**
     * Starts with an empty context stack and a root context whose composite defaults End Page uses
     * for parts that carry none. Three boolean environment properties may switch on default
     * blending, parts-only mode and field logging.
     */
    public ModcaFISTdocLoader()
    {
        itsAFPmode = false;
        // -1 marks that no read-ahead header is waiting; mainDocLoad resets it again before its
        // loop.
        itsPendingLength = -1;
        itsExpandMaxReadEnabled = false;
        itsExpandableTT = -1;
        itsExpandableCC = -1;

        itsCurrentContext = new ModcaFISTdocLoaderContext();
        itsContextStack = new Stack();
        itsCurrentImImage = null;
        itsCurrentCodePage = null;
        itsCurrentFont = null;
        itsCurrentResourceName = null;
        itsMediumMaps = null;
        itsCurrentMediumMap = null;
        itsActiveMediumMap = null;
        itsGocaDescriptor = null;
        itsIocaDescriptor = null;
        itsPartsOnlyMode = false;
        itsLog = false;
        itsEmbeddedFonts = null;

        usesViews();
        // Mode 0 at full opacity is what End Page gives parts whose own mode or opacity is
        // negative; the default_blend property below changes the mode to 1.
        itsCurrentContext.default_composite_mode = 0;
        itsCurrentContext.default_composite_opacity = 1.0;

        if (getEnvPropBooleanF("doc.load.modca.default_blend"))
            itsCurrentContext.default_composite_mode = 1;

        if (getEnvPropBooleanF("doc.load.modca.partsonly"))
            itsPartsOnlyMode = true;

        if (getEnvPropBooleanF("doc.load.modca.log"))
            itsLog = true;

        // registered doc types that don't include "modca"
        FISTa fista = FISTa.gmr();
        // The loader's own d() is called only when gmr() returns an object and that object's d()
        // string exists and does not contain "modca".
        if (fista != null)
        {
            String doc_types = fista.d();
            if (doc_types != null)
            {
                if (doc_types.indexOf("modca") < 0)
                    d();
            }
        }
    }

    /**
     * Gives a readable name for a field type code, used by the field log and the unknown-field
     * error. Any code not in the table comes back as hex, for example 0xB3 gives "?unknown TT?
     * 0xb3", since toHexString writes lowercase without padding.
     */
    private String tt2str(int TT)
    {
        switch (TT)
        {
            case 0xA0: return "Attribute";
            case 0xA2: return "Copy Count";
            case 0xA6: return "Descriptor";
            case 0xA7: return "Control";
            case 0xA8: return "Begin";
            case 0xA9: return "End";
            case 0xAB: return "Map";
            case 0xAC: return "Position";
            case 0xAE: return "Orientation";
            case 0xAF: return "Include";
            case 0xB0: return "Table";
            case 0xB1: return "Migration";
            case 0xB2: return "Variable";
            case 0xB4: return "Link";
            case 0x8C: return "Index";
            case 0xEE: return "Data";
        };

        return "?unknown TT? 0x"+Integer.toHexString(TT);
    }

    /**
     * Same idea for category codes. This table is separate from tt2str, so 0xA7 reads "Index" here
     * but "Control" as a type, and 0xA8 reads "Document" here but "Begin" as a type.
     */
    private String cc2str(int CC)
    {
        switch (CC)
        {
            case 0x7B: return "IM Image";
            case 0xFB: return "Image";
            case 0xBB: return "Graphics";
            case 0x9B: return "Presentation Text";
            case 0xEB: return "Bar Code";
            case 0xAF: return "Page";
            case 0xC3: return "Data Resource";
            case 0x87: return "Code Page";
            case 0x8A: return "Coded Font";
            case 0x89: return "Font";
            case 0xCC: return "Medium Map";
            case 0xCD: return "Form Map";
            case 0xCE: return "Resource";
            case 0x5F: return "Page Segment";
            case 0xDF: return "Overlay";
            case 0xD8: return "Page Overlay";
            case 0x6B: return "Object Area";
            case 0x77: return "Color Attribute Table";
            case 0x88: return "Medium";
            case 0x90: return "Process Element";
            case 0x92: return "Object Container";
            case 0xA7: return "Index";
            case 0xC9: return "Active Environment Group";
            case 0xC6: return "Resource Group";
            case 0xAD: return "Page Group";
            case 0xC4: return "Document Environment Group";
            case 0xC7: return "Object Environment Group";
            case 0xA8: return "Document";
            case 0xEE: return "No Operation";
            case 0xEA: return "Data Suppression";
        };

        return "?unknown CC? 0x"+Integer.toHexString(CC);
    }

    /**
     * Builds one tab per context on the stack, so log lines indent with nesting depth. Inside
     * Begin Document and Begin Page, for example, two contexts are stacked and each line gets two
     * tabs.
     */
    private String contextTabs()
    {
        StringBuffer sb = new StringBuffer();
        int num_tabs = itsContextStack.size();
        for (;num_tabs > 0;num_tabs--)
            sb.append('\t');

        return new String(sb);
    }

    /**
     * Writes the indented type and category names and returns true only when logging is on.
     * processField keeps this result and passes it on, so triplet logging and name logging follow
     * the same switch.
     */
    private boolean log(int TT,int CC,int type)
    {
        if (itsLog)
        {
            logMsg(contextTabs()+tt2str(TT)+" "+cc2str(CC));
            return true;
        }

        return false;
    }

    private void log(String msg)
    {
        if (itsLog)
            logMsg(contextTabs()+msg);
    }

    /**
     * Lazily creates the list. The order of calls fixes the index that mainDocLoad prints in front
     * of each font entry.
     */
    private void addEmbeddedFont(Object font)
    {
        if (itsEmbeddedFonts == null)
            itsEmbeddedFonts = new Vector();

        itsEmbeddedFonts.addElement(font);
    }

    /**
     * Reads up to max_read bytes of the current field into a new buffer and parses them as
     * triplets, using the current context's code page for text. special_font switches the parser
     * into the mode Map Coded Font needs. Parse errors are added as load errors prefixed "MO:DCA
     * ". It returns null when nothing is requested or nothing could be read; otherwise the caller
     * owns the result and must destroy it.
     */
    private ModcaFISTdocLoadTriplets readTriplets(
        int max_read,
        boolean log,
        boolean special_font)
    {
        if (max_read <= 0)
            return null;

        byte[] buf = new byte[max_read];
        // readBytes may deliver fewer bytes than asked when the field ends early, so max_read is
        // reused to hold the count actually read, and only that many bytes are handed to the
        // parser.
        max_read = readBytes(buf, 0, buf.length);
        if (max_read <= 0)
            return null;

        ModcaFISTdocLoadTriplets triplets = new ModcaFISTdocLoadTriplets(
            buf,
            0,
            max_read,
            itsCurrentContext.code_page);

        if (log)
            triplets.setLog(getLogPrintStream(), contextTabs());

        if (special_font)
            triplets.specialFontMode();

        triplets.read();

        String[] errs = triplets.getErrors();
        if (errs != null)
        {
            for (int i = 0; i < errs.length; i++)
                addLoadError("MO:DCA "+errs[i]);
        }

        return triplets;
    }

    /**
     * Ordinary triplet parsing without the special font mode.
     */
    private ModcaFISTdocLoadTriplets readTriplets(
        int max_read,
        boolean log)
    {
        return readTriplets(max_read, log, false);
    }

    /**
     * Starts a nested context built from the current one and saves the current one on the stack,
     * so the matching popContext can restore it. Character set and code page given in the Begin
     * field's triplets override the inherited values.
     */
    private void pushContext(ModcaFISTdocLoadTriplets triplets)
    {
        itsContextStack.push(itsCurrentContext);
        itsCurrentContext = new ModcaFISTdocLoaderContext(itsCurrentContext);

        if (triplets == null)
            return;

        int char_set = triplets.getCharSet();
        // A negative value from the triplets means the value was not given, so the inherited one
        // is kept.
        if (char_set >= 0)
            itsCurrentContext.char_set = char_set;

        int code_page = triplets.getCodePage();
        if (code_page >= 0)
            itsCurrentContext.code_page = code_page;
    }

    /**
     * Ends the current context and returns to its parent. Objects the child added and the child's
     * page parts are moved up, so parts from nested groups end up in the enclosing page. The
     * child's props are destroyed rather than moved.
     */
    private void popContext()
    {
        // An End field without a matching Begin only records an error; the current context stays
        // in place and nothing is merged.
        if (itsContextStack.empty())
        {
            addLoadError("MO:DCA CONTEXT STACK ERROR");
            return;
        }

        ModcaFISTdocLoaderContext prev_context = itsCurrentContext;
        itsCurrentContext =
            (ModcaFISTdocLoaderContext)itsContextStack.pop();

        // carryover those objects that were newly added to the previous context
        IntFISTvector obj_types_ids = prev_context.getAddedObjTypesIds();
        // The parts and props are taken from the child before removeAllObjects empties its object
        // table.
        Vector page_parts = prev_context.takePageParts();
        FISTdocProps props = prev_context.takeProps();
        if (obj_types_ids != null)
        {
            // The added list is flat (type, id) pairs; i < size-1 stops before a trailing single
            // value. For example [4096, 1, 5, 3] copies the object area with id 1 and the coded
            // font with id 3.
            for (int i = 0;i < obj_types_ids.size() - 1;i += 2)
            {
                int obj_type = obj_types_ids.elementAt(i);
                int obj_id = obj_types_ids.elementAt(i+1);
                Object obj = prev_context.getObject(obj_type,obj_id);
                if (obj != null)
                    itsCurrentContext.addObject(obj_type,obj_id,obj);
            }
            obj_types_ids.destroy();
        }

        prev_context.removeAllObjects();
        // Parts are appended in their original order after whatever the parent already holds, so
        // drawing order is kept.
        if (page_parts != null)
        {
            for (int i = 0;i < page_parts.size();i++)
            {
                ModcaFISTdocLoaderPagePart page_part =
                    (ModcaFISTdocLoaderPagePart)page_parts.elementAt(i);

                itsCurrentContext.addPagePart(page_part);
            }
            page_parts.removeAllElements();
        }

        // Props that reach this point are dropped. End Page takes its context's props before
        // popping so that they reach the page view.
        if (props != null)
            props.destroy();
    }

    private String getPageName()
    {
        // Begin Page stores the page name under type 16385 with id 0. Any other object type there
        // counts as no name.
        Object name = itsCurrentContext.getObject(16385,0);
        if (name instanceof String)
            return (String)name;

        return null;
    }

    private double[] getPageParams()
    {
        // The array stored under 16400 by the Page Descriptor holds width, height and units per
        // inch. Arrays of any other length are ignored, so a caller gets either all three values
        // or null.
        Object params = itsCurrentContext.getObject(16400,0);
        if (params instanceof double[])
        {
            double[] arr = (double[])params;
            if (arr.length == 3)
                return arr;
        }

        return null;
    }

    private int getDocPageIndex()
    {
        // The index comes from the special No Operation data field; -1 means none was seen in this
        // context or the ones it inherited from.
        Object page_index = itsCurrentContext.getObject(16641,0);
        if (page_index instanceof Integer)
            return ((Integer)page_index).intValue();

        return -1;
    }

    private int[] getSpecialPos()
    {
        // The two-element position also comes from that No Operation field and is passed to the
        // GOCA and PTOCA loaders.
        Object pos = itsCurrentContext.getObject(16656,0);
        if (pos instanceof int[])
        {
            int[] arr = (int[])pos;
            if (arr.length == 2)
                return arr;
        }

        return null;
    }

    /**
     * Turns the object area size from an Object Area Descriptor's triplets into a pixel size at
     * the given dpi. A negative dpi means the page's units per inch from the Page Descriptor are
     * used instead. It returns null when either measurement unit is missing or not positive.
     */
    private FISTdimension getObjectDim(
        ModcaFISTdocLoadTriplets triplets,
        double dpi)
    {
        int units_x = triplets.getMeasurementUnitsX();
        int units_y = triplets.getMeasurementUnitsY();
        if (units_x <= 0 || units_y <= 0)
            return null;

        if (dpi < 0)
        {
            double[] page_params = getPageParams();
            if (page_params != null)
                dpi = page_params[2];
        }

        int x;
        int y;

        // Example on the inch base: size 8500, units 14400 and dpi 240 give
        // ceil(10*8500*240/14400) = ceil(1416.67) = 1417. On the 10 cm base the divisor is also
        // multiplied by 2.54.
        if (triplets.getMeasurementUnitsX10Cm())
            x = d2i_ceil(10*triplets.getObjectAreaSizeX()*dpi / (2.54*units_x));
        else
            x = d2i_ceil(10*triplets.getObjectAreaSizeX()*dpi / units_x);

        if (triplets.getMeasurementUnitsY10Cm())
            y = d2i_ceil(10*triplets.getObjectAreaSizeY()*dpi / (2.54*units_y));
        else
            y = d2i_ceil(10*triplets.getObjectAreaSizeY()*dpi / units_y);

        return new FISTdimension(x,y);
    }

    /**
     * Returns the object area stored under type 4096 for this id, creating and storing an empty
     * one when the slot is free. When the slot holds some other type it returns null, and both
     * callers report that as a duplicate.
     */
    private ModcaFISTdocLoaderObjectArea getMakeObjectArea(int id)
    {
        ModcaFISTdocLoaderObjectArea area = null;
        Object obj = itsCurrentContext.getObject(
            4096,
            id);

        if (obj == null)
        {
            area = new ModcaFISTdocLoaderObjectArea();
            itsCurrentContext.addObject(
                4096,
                id,
                area);
        }
        else if (obj instanceof ModcaFISTdocLoaderObjectArea)
            area = (ModcaFISTdocLoaderObjectArea)obj;

        return area;
    }

    /**
     * Copies each page part into the view with a placement carrying only the values the part sets.
     * A null position or size, rotation 0 and a negative composite mode or opacity are left off.
     * Elements that are not ModcaFISTdocLoaderPagePart are skipped.
     */
    private void parts2view(
        Vector parts,
        StdFISTdocPartsView view)
    {
        for (int i = 0;i < parts.size();i++)
        {
            ModcaFISTdocLoaderPagePart part = null;
            Object obj = parts.elementAt(i);
            if (obj instanceof ModcaFISTdocLoaderPagePart)
                part = (ModcaFISTdocLoaderPagePart)obj;

            if (part != null)
            {
                StdFISTdocViewPlacement placement = new StdFISTdocViewPlacement();
                if (part.pos != null)
                    placement.setPlacementPos(part.pos);

                if (part.dim != null)
                    placement.setPlacementDim(part.dim);

                if (part.rot != 0)
                    placement.setPlacementRot(part.rot);

                if (part.composite_mode >= 0)
                    placement.setPlacementCompositeMode(part.composite_mode);

                if (part.composite_opacity >= 0.0)
                    placement.setPlacementCompositeOpacity(part.composite_opacity);

                view.addViewPart(part.part, placement);
            }
        }
    }

    /**
     * A page segment's parts become a named parts view only inside a Begin Resource whose triplets
     * gave resource type 0xFB. In any other case the parts End Page Segment took are not added
     * anywhere.
     */
    private void addPageSegment(Vector parts)
    {
        if (itsCurrentResourceName == null)
            return;

        if (itsCurrentResourceType != 0xFB)
            return;

        StdFISTdocPartsView view = new StdFISTdocPartsView("page_segment",itsCurrentResourceName);
        parts2view(parts,view);
        addPartsView(view);
    }

    /**
     * Same for overlays, which need resource type 0xFC.
     */
    private void addOverlay(Vector parts)
    {
        if (itsCurrentResourceName == null)
            return;

        if (itsCurrentResourceType != 0xFC)
            return;

        StdFISTdocPartsView view = new StdFISTdocPartsView("overlay",itsCurrentResourceName);
        parts2view(parts,view);
        addPartsView(view);
    }

    /**
     * Returns null when no Begin Medium Map has been seen yet, as well as when the name is
     * unknown.
     */
    private ModcaFISTdocLoaderMediumMap getMediumMap(String name)
    {
        if (itsMediumMaps == null)
            return null;

        return (ModcaFISTdocLoaderMediumMap)itsMediumMaps.get(name);
    }

    /**
     * Reads the repeating groups of a Map Coded Font field. Each group starts with a two-byte
     * length whose value minus 2 is parsed as triplets in special font mode. Groups whose resource
     * local type is 5 become a coded font stored under type 5 with the group's local id, which
     * setCodedFontLocal later hands to the PTOCA loader.
     */
    private void mapCodedFont(boolean log)
    {
        for (;;)
        {
            int class_length = readWord();
            // readWord gives a negative value once the field's data is used up. A length under 7
            // also ends the loop, since it cannot hold a useful group.
            if (class_length < 0 || class_length < 7)
                break;

            ModcaFISTdocLoadTriplets triplets = readTriplets(
                class_length-2,
                log,
                true);

            if (triplets != null)
            {
                if (triplets.getResourceLocalType() == 5)
                {
                    int id = triplets.getResourceLocalID();

                    ModcaFISTdocLoaderCodedFont coded_font =
                        new ModcaFISTdocLoaderCodedFont();

                    String font_name = triplets.getFullyQualifiedName(0x85);
                    String region_name = triplets.getFullyQualifiedName(0x86);

                    // When either name is present, a font resource is built from the names with
                    // the current code page's encoding. Otherwise the raw character set, code
                    // page, typeface and width are kept, and setCodedFontLocal passes on those
                    // that are not negative.
                    if (font_name != null || region_name != null)
                    {
                        ModcaFISTdocLoadFont loader_font = new ModcaFISTdocLoadFont();
                        loader_font.setEncoding(
                            ModcaFISTdocLoadUtils.getEncoding(
                            itsCurrentContext.code_page));

                        loader_font.setCharacterSet(font_name);
                        loader_font.setCharRegionSet(region_name);

                        addResource(null, loader_font);
                        coded_font.font = loader_font;
                    }
                    else
                    {
                        coded_font.char_set = triplets.getCharSet();
                        coded_font.code_page = triplets.getCodePage();
                        coded_font.font_typeface = triplets.getFontTypeface();
                        coded_font.font_width = triplets.getFontWidth();
                    }

                    itsCurrentContext.addObject(
                        5,
                        id,
                        coded_font);

                    addEmbeddedFont(coded_font);
                }

                triplets.destroy();
            }
        }
    }

    /**
     * Reads and parses the single repeating group of a Map Graphics field so its triplets are
     * consumed and any errors reported. A length below 5 leaves the group unread.
     */
    private void mapGraphic(boolean log)
    {
        int class_length = readWord();
        if (class_length < 5)
            return;

        ModcaFISTdocLoadTriplets triplets = readTriplets(
            class_length-2,
            log);

        if (triplets != null)
        {
            triplets.getMappingOption();
            triplets.destroy();
        }
    }

    /**
     * The first 8 bytes are the map name, and the rest of the field is parsed as triplets. When
     * the name is known, the map becomes the active one used by every later Begin Page. An unknown
     * name only records an error and keeps the map that was active before.
     */
    private void invokeMediumMap(int max_read, boolean log)
    {
        String name = readString(8);
        readTriplets(max_read-8,log);

        ModcaFISTdocLoaderMediumMap medium_map = getMediumMap(name);
        if (medium_map == null)
        {
            addLoadError("CAN'T INVOKE MM "+name);
            return;
        }

        itsActiveMediumMap = medium_map;
    }

    /**
     * Each group's triplets give a resource local type, local id and name. Type 2 stores an
     * overlay object under type 2 with that id; other types are read and dropped.
     */
    private void mapPageOverlay(boolean log)
    {
        for (;;)
        {
            int class_length = readWord();
            if (class_length < 0 || class_length < 7)
                break;

            ModcaFISTdocLoadTriplets triplets = readTriplets(
                class_length-2,
                log);

            if (triplets != null)
            {
                String name = triplets.getFullyQualifiedName(0x84);
                int type = triplets.getResourceLocalType();
                if (type == 2)
                {
                    int id = triplets.getResourceLocalID();
                    ModcaFISTdocLoaderOverlay overlay = new ModcaFISTdocLoaderOverlay();
                    overlay.name = name;
                    itsCurrentContext.addObject(2,id,overlay);
                }

                triplets.destroy();
            }
        }
    }

    /**
     * Consumes the Map Image groups through the triplet parser so that parse errors are reported;
     * nothing is stored.
     */
    private void mapImage(boolean log)
    {
        for (;;)
        {
            int class_length = readWord();
            if (class_length < 0 || class_length < 7)
                break;

            ModcaFISTdocLoadTriplets triplets = readTriplets(
                class_length-2,
                log);

            if (triplets != null)
                triplets.destroy();
        }
    }

    /**
     * Reads the Medium Overlay migration field into the current medium map's overlay name table.
     * The data must start with 0x0C; any other first byte returns at once and leaves the rest of
     * the field unread.
     */
    private void mapMediumOverlay()
    {
        int id = readC();
        if (id != 0x0C)
            return;

        read24Word();

        for (;;)
        {
            // Each 12-byte group is a sequence byte, a flags byte, a reference word and an 8-byte
            // name; the loop ends when readC reports the end of the field.
            int mmo_seq_num = readC();
            if (mmo_seq_num < 0)
                break;

            int invoke_flags = readC();
            int invoke_ref = readWord();
            String name = readString(8);

            if (itsCurrentMediumMap != null)
            {
                if (itsCurrentMediumMap.ovl_names == null)
                    itsCurrentMediumMap.ovl_names = new Vector();

                // setSize grows the vector so the sequence number can be used as an index. For
                // example, sequence 3 on an empty table gives size 4 with entries 0 to 2 left
                // null.
                if (itsCurrentMediumMap.ovl_names.size() <= mmo_seq_num)
                    itsCurrentMediumMap.ovl_names.setSize(mmo_seq_num+1);

                itsCurrentMediumMap.ovl_names.setElementAt(name,mmo_seq_num);
            }
            else
                addLoadError("orphan MMO");
        }
    }

    /**
     * Applies a Medium Control field to one entry of the current medium map's control list. The
     * first byte picks the entry by index, so the Copy Count field that creates the entry has to
     * come earlier in the same map. The rest of the data is read as keyword/value byte pairs until
     * either byte runs out.
     */
    private void modMedium()
    {
        int id = readC();
        readC();

        ModcaFISTdocLoaderMMC mmc = null;
        if (itsCurrentMediumMap != null)
        {
            if (itsCurrentMediumMap.mmcs != null &&
                id >= 0 &&
                id < itsCurrentMediumMap.mmcs.size())
                mmc = (ModcaFISTdocLoaderMMC)itsCurrentMediumMap.mmcs.elementAt(id);
        }

        if (mmc == null)
        {
            addLoadError("orphan MMC");
            return;
        }

        int keyword = 0;
        int modcc_mode = 1;
        for (;;)
        {
            id = readC();
            int value = readC();
            if (id < 0 || value < 0)
                break;

            switch (id)
            {
                case 0x0E:
                case 0xF1:
                case 0xF4:
                case 0xF8:
                case 0xF9:
                case 0xFC:
                    // ignored keywords
                    break;
                case 0xA0:
                    if (mmc.fixed_infos == null)
                        ref(mmc.fixed_infos = new IntFISTvector());
                    mmc.fixed_infos.addElement(value);
                    break;
                case 0xA1:
                    // 0xA1 only sets cut 1 when no cut is set, while 0xA2 always sets 2, so 0xA2
                    // wins in either order.
                    if (mmc.cut == 0)
                        mmc.cut = 1;

                    break;
                case 0xA2:
                    mmc.cut = 2;
                    break;
                case 0xB4:
                    keyword = value << 8;
                    break;
                case 0xB5:
                    keyword |= value;
                    break;
                case 0xD1:
                    mmc.offset = value != 0;
                    break;
                case 0xE0:
                    // 0xE0 sets how a following 0xE1 value is taken. Mode 2 stores the value as
                    // given; any other mode translates it.
                    modcc_mode = value;
                    break;
                case 0xE1:
                    if (modcc_mode == 2)
                        mmc.media_source = value;
                    else
                    {
                        // Translation example: 1 to 4 become 0 to 3, 65 becomes 512 and 100
                        // becomes 256. Any other value leaves media_source unchanged.
                        switch (value)
                        {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                mmc.media_source = value-1;
                                break;
                            case 65:
                                mmc.media_source = 512;
                                break;
                            case 100:
                                mmc.media_source = 256;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 0xF2:
                    // Overlay values are indexes into the map's ovl_names table, which Begin Page
                    // uses to find the names to include.
                    if (mmc.overlays == null)
                        ref(mmc.overlays = new IntFISTvector());
                    mmc.overlays.addElement(value);
                    break;
                case 0xF3:
                    if (mmc.suppressions == null)
                        ref(mmc.suppressions = new IntFISTvector());
                    mmc.suppressions.addElement(value);
                    break;
                default:
                    addLoadError(
                        "Unknown Medium Mod key="+id
                        +" val="+value);

                    break;
            };
        }
    }

    /**
     * Consumes the Page Segment migration field. It needs a leading 0x0C byte and a 24-bit word,
     * then reads groups of a 4-byte flags value and an 8-byte name until the flags read comes back
     * negative.
     */
    private void mapPageSegment()
    {
        int id = readC();
        if (id != 0x0C)
            return;

        read24Word();

        for (;;)
        {
            int pageseg_flags = readDWord();
            if (pageseg_flags < 0)
                break;

            String name = readString(8);
        }
    }

    /**
     * Each group of the Coded Font migration field becomes a substitute font resource. Its face,
     * style, size and fixed width come from the presentation font name, or from environment
     * defaults where the name gives none. Each one is also stored as a coded font under type 5
     * with the group's local id.
     */
    private void mapMigratedCodedFonts()
    {
        // The first byte is the group length. Groups of 30 bytes or more carry a trailing process
        // id word, and shorter groups do not.
        int repeating_group_length = readC();

        read24Word();

        for (;;)
        {
            int mapped_fonts_local_id = readC();
            if (mapped_fonts_local_id < 0)
                break;

            int ltcaid_flags1 = readC();
            int ltcaid_flags2 = readC();
            int raster_pattern_table_id = readC();
            String pres_font_name = readString(8);
            String resident_font_name = readString(8);
            String local_font_name = readString(8);
            int hex_process_id = 0;
            if (repeating_group_length >= 30)
                hex_process_id = readWord();

            ModcaFISTdocLoadFont mapped_font = new ModcaFISTdocLoadFont();
            mapped_font.setEncoding(
                ModcaFISTdocLoadUtils.getEncoding(
                itsCurrentContext.code_page));

            mapped_font.setBase(pres_font_name);
            mapped_font.setCharacterSet(resident_font_name);
            mapped_font.setCharRegionSet(local_font_name);

            // The default face comes from the presentation font name. A face with an alias is
            // replaced by its alias, and the same face decides whether the font is treated as
            // fixed pitch.
            String font_face =
                ModcaFISTdocLoadUtils.getDefaultFontFace(pres_font_name);

            boolean is_cpi = false;
            if (font_face != null)
            {
                String alias = ModcaFISTdocLoadUtils.getFontFaceAlias(font_face);
                is_cpi = ModcaFISTdocLoadUtils.getFontFaceFixed(font_face);
                if (alias != null)
                    font_face = alias;
                else
                    System.out.println("no AFP alias for "+font_face);
            }
            else
            {
                // Without a known face, the environment property is tried and then "TimesRoman".
                font_face = getEnvProp("doc.load.modca.codedfont.default_face");
                if (font_face == null)
                    font_face = "TimesRoman";
            }

            FISTfontFamily font_fam = getFontFamily(font_face);

            int font_style = ModcaFISTdocLoadUtils.getDefaultFontStyle(pres_font_name);

            // Style bits built from the environment string: bold 1, italic 2, underline 4,
            // strikeout 8. For example "Bold Italic" gives 3, and with no property the style stays
            // 0.
            if (font_style < 0)
            {
                font_style = 0;
                String default_style =
                    getEnvProp("doc.load.modca.codedfont.default_style");

                if (default_style != null)
                {
                    String s = default_style.toLowerCase();

                    if (s.indexOf("bold") >= 0)
                        font_style++;

                    if (s.indexOf("italic") >= 0)
                        font_style += 2;

                    if (s.indexOf("underline") >= 0)
                        font_style += 4;

                    if (s.indexOf("strikeout") >= 0)
                        font_style += 8;
                }
            }

            double[] font_size = new double[1];
            int size_type = ModcaFISTdocLoadUtils.getDefaultFontSize(
                pres_font_name,
                font_size);

            // A negative size type means the name gave no size. Size type 1 is then used with the
            // environment point size, which defaults to 9.
            if (size_type < 0)
            {
                size_type = 1;
                font_size[0] = getEnvPropInt("doc.load.modca.codedfont.default_pointsize",9);
            }

            mapped_font.setSubstFont(
                font_face,
                font_fam,
                font_style,
                size_type,
                font_size[0]);

            // A character width is looked up only for faces flagged as fixed, and set only when
            // the lookup gives a width type that is not negative.
            if (is_cpi)
            {
                double[] char_width = new double[1];
                int width_type = ModcaFISTdocLoadUtils.getDefaultFontWidth(
                    pres_font_name,
                    char_width);

                if (width_type >= 0)
                    mapped_font.setFixedCharWidth(width_type,char_width[0]);
            }

            // The resource is added under "*", while the local id lookup below gives the PTOCA
            // loader direct access to the same font object.
            addResource(
                "*",
                mapped_font);

            ModcaFISTdocLoaderCodedFont coded_font = new ModcaFISTdocLoaderCodedFont();
            coded_font.font = mapped_font;
            itsCurrentContext.addObject(
                5,
                mapped_fonts_local_id,
                coded_font);

            addEmbeddedFont(coded_font);
        }
    }

    /**
     * Reads a Position Object Area field and stores its origin and offset in the object area with
     * the given position id. The two axis rotation words are mapped to degrees but not stored. A
     * second position for the same id, or an id whose slot holds another type, only records a
     * duplicate error.
     */
    private void positionObject()
    {
        int object_area_position_id = readC();
        int object_orientation_id = readC();

        int x_origin = readS24Word();
        int y_origin = readS24Word();
        // Only the high byte of the rotation word is kept. For example 0x2D00 gives 45, mapped to
        // 90; 0x5A00 gives 90, mapped to 180; anything unlisted becomes 0.
        int x_x_rot = readWord() >>> 8;

        switch (x_x_rot)
        {
            case 90:
                x_x_rot = 180;
                break;
            case 45:
                x_x_rot = 90;
                break;
            case 135:
                x_x_rot = 270;
                break;
            default:
                x_x_rot = 0;
                break;
        }

        int y_y_rot = readWord() >>> 8;

        switch (y_y_rot)
        {
            case 90:
                y_y_rot = 180;
                break;
            case 45:
                y_y_rot = 90;
                break;
            case 135:
                y_y_rot = 270;
                break;
            default:
                y_y_rot = 0;
                break;
        }

        readC();

        int x_offset = readS24Word();
        int y_offset = readS24Word();
        int x_res = readWord();
        int y_res = readWord();
        int res_code = readC();

        // Both positions stay in the stream's raw units with no dpi; processField adds the offset
        // to the origin when it places a sub-loader's parts.
        FISTposition origin = new FISTposition(x_origin,y_origin);
        FISTposition pos = new FISTposition(x_offset,y_offset);

        ModcaFISTdocLoaderObjectArea area =
            getMakeObjectArea(object_area_position_id);
        if (area == null ||
            (area.origin != null || area.pos != null))
            addLoadError("Duplicate Object Area Position ID="+
                object_area_position_id);
        else
        {
            area.origin = origin;
            area.pos = pos;
        }
    }

    /**
     * Marks the current IM image as cell based and saves this cell's position, size and fill size.
     * The IM Image data field then reads its cell with these values. Without a current IM image
     * the field's data is left unread.
     */
    private void positionImImage()
    {
        if (itsCurrentImImage != null)
        {
            itsCurrentImImage.in_cell = true;

            // read and save current IMPOS
            itsCurrentImImage.current_cell_x = readWord();
            itsCurrentImImage.current_cell_y = readWord();
            itsCurrentImImage.current_cell_width = readWord();
            itsCurrentImImage.current_cell_height = readWord();
            itsCurrentImImage.current_cell_fill_width = readWord();
            itsCurrentImImage.current_cell_fill_height = readWord();
        }
    }

    /**
     * Consumes a Page Position field as a series of groups, each led by a length byte. Mode 2,
     * used for the migration form, first drops one extra byte. The loop stops when the length byte
     * is missing or under 10.
     */
    private void positionPage(int mode)
    {
        // the migration form carries one extra leading byte
        if (mode == 2)
            readC();

        for (;;)
        {
            int field_length = readC();
            if (field_length < 0 || field_length < 10)
                break;

            int x_origin = readS24Word();
            int y_origin = readS24Word();
            int x_x_rot = readWord() >>> 8;

            switch (x_x_rot)
            {
                case 90:
                    x_x_rot = 180;
                    break;
                case 45:
                    x_x_rot = 90;
                    break;
                case 135:
                    x_x_rot = 270;
                    break;
                default:
                    x_x_rot = 0;
                    break;
            }

            readC();

            int text_fidelity = 0;
            // Groups longer than 10 bytes carry optional trailing bytes. For example, a length of
            // 14 reads the two optional bytes and then skips 2 more.
            if (field_length >= 11)
            {
                text_fidelity = readC();

                int gray_scaling = 0;
                if (field_length >= 12)
                    gray_scaling = readC();

                if (field_length > 12)
                    skipBytes(field_length-12);
            }
        }
    }

    /**
     * Reads a fixed-width text field and converts each byte to ASCII through the current context's
     * code page. A converted zero or the end of data stops the text. Returns null when no
     * character was kept.
     */
    private String readString(int len)
    {
        StringBuffer sb = new StringBuffer();

        while (len-- > 0)
        {
            int ch = readC();
            if (ch < 0)
                break;

            char real_ch = ModcaFISTdocLoadUtils.getAscii(
                itsCurrentContext.code_page,
                ch);

            if (real_ch == 0)
                break;

            sb.append(real_ch);
        }

        // The rest of the fixed width is still consumed so the next field value starts at the
        // right byte. For example "ABC" followed by a zero in an 8-byte name keeps 3 characters
        // and reads all 8 bytes.
        while (len-- > 0)
            readC();

        if (sb.length() <= 0)
            return null;

        return new String(sb);
    }

    /**
     * Returns the current code page's character set, creating it when create is true. It is null
     * when no Begin Code Page is active.
     */
    private StdFISTfontCharacterSet getCodePageCharSet(boolean create)
    {
        StdFISTfontCharacterSet char_set = null;
        if (itsCurrentCodePage != null)
        {
            char_set = itsCurrentCodePage.char_set;
            if (char_set == null && create)
            {
                char_set = new StdFISTfontCharacterSet();
                itsCurrentCodePage.char_set = char_set;
            }
        }

        return char_set;
    }

    /**
     * Same for the current font's character region set, which collects the glyphs built from font
     * raster data.
     */
    private StdFISTfontCharRegionSet getFontCharRgnSet(boolean create)
    {
        StdFISTfontCharRegionSet char_rgn_set = null;
        if (itsCurrentFont != null)
        {
            char_rgn_set = itsCurrentFont.char_rgn_set;
            if (char_rgn_set == null && create)
            {
                char_rgn_set = new StdFISTfontCharRegionSet();
                itsCurrentFont.char_rgn_set = char_rgn_set;
            }
        }

        return char_rgn_set;
    }

    /**
     * Returns the rotation slot with the given index, with four slots kept per font. Position and
     * Orientation fields create slots in order; the Font Index field only reads them. Indexes
     * outside 0 to 3 or a missing font give null.
     */
    private ModcaFISTdocLoaderFontRot getFontRotation(
        int index,
        boolean create)
    {
        ModcaFISTdocLoaderFontRot rot = null;
        if (itsCurrentFont != null)
        {
            if (index >= 0 && index < 4)
            {
                if (itsCurrentFont.rotations == null && create)
                    itsCurrentFont.rotations = new ModcaFISTdocLoaderFontRot[4];

                if (itsCurrentFont.rotations != null)
                    rot = itsCurrentFont.rotations[index];

                if (rot == null && create)
                {
                    rot = new ModcaFISTdocLoaderFontRot();
                    itsCurrentFont.rotations[index] = rot;
                }
            }
        }

        return rot;
    }

    /**
     * Returns the character entry at the given index into the font's character vector, growing the
     * vector when create is true. Font index fields create entries at the index they carry. Font
     * raster data reads them back by pattern order.
     */
    private ModcaFISTdocLoaderFontChar getFontCharacter(
        int fnm_index,
        boolean create)
    {
        ModcaFISTdocLoaderFontChar character = null;
        if (itsCurrentFont != null)
        {
            if (fnm_index >= 0)
            {
                if (itsCurrentFont.characters == null && create)
                    itsCurrentFont.characters = new Vector();

                if (itsCurrentFont.characters != null &&
                    fnm_index < itsCurrentFont.characters.size())
                    character = (ModcaFISTdocLoaderFontChar)itsCurrentFont.characters.elementAt(fnm_index);

                if (character == null && create)
                {
                    if (fnm_index >= itsCurrentFont.characters.size())
                        itsCurrentFont.characters.setSize(fnm_index+1);

                    character = new ModcaFISTdocLoaderFontChar();
                    itsCurrentFont.characters.setElementAt(character,fnm_index);
                }
            }
        }

        return character;
    }

    /**
     * Handles one structured field whose TT and CC have already been read, with max_read limited
     * to the rest of the field. After the flags byte and sequence word are read, max_read-3 bytes
     * remain for the field's data. Returns true when the TT/CC pair is handled. An unknown pair
     * records an error, and anything it left unread is handled by the caller's finishMaxRead.
     */
    private boolean processField(
        int TT,
        int CC,
        int max_read)
    {
        boolean ok = false;
        BaseFISTdocLoader next_loader = null;
        ModcaFISTdocLoadTriplets triplets = null;
        boolean blend = false;

        // The flags byte is held as length and passed to log as its type argument; the sequence
        // word is read to move past it.
        int length = readC();
        int sequence = readWord();

        boolean log = log(TT,CC,length);

        switch (TT)
        {
            // Index
            case 0x8C:
                switch (CC)
                {
                    // Code Page
                    case 0x87:
                        {
                            // Code Page Index entries are 10 bytes: an 8-byte character name, a
                            // flags byte and a one-byte code. For example, 100 data bytes give 10
                            // entries. Each code is added to the code page's character set.
                            StdFISTfontCharacterSet char_set = getCodePageCharSet(true);
                            boolean double_byte = false;
                            int entry_size = double_byte ? 11 : 10;
                            for (int pos = 0; pos+entry_size <= max_read-3; pos += entry_size)
                            {
                                String name = readString(8);
                                int flags = readC();
                                int code = double_byte ? readWord() : readC();
                                if (char_set != null)
                                {
                                    char_set.addCharacter(code,name);
                                    // Flag bits 0x80, 0x40 and 0x20 mark a code as invalid,
                                    // non-printing or not advancing the position; an entry may
                                    // carry more than one.
                                    if ((flags & 0x80) != 0)
                                        char_set.setInvalidCharacter(code);

                                    if ((flags & 0x40) != 0)
                                        char_set.setNonPrintingCharacter(code);

                                    if ((flags & 0x20) != 0)
                                        char_set.setNoIncrementCharacter(code);
                                }
                            }

                            ok = true;
                        }
                        break;

                    // Font
                    case 0x89:
                        {
                            // Each Font Index field takes the next rotation slot, since
                            // current_fni_index is advanced even when no slot exists. The first
                            // Font Index field therefore pairs with the first Position and
                            // Orientation entries, and so on.
                            StdFISTfontCharRegionSet char_rgn_set = getFontCharRgnSet(false);
                            ModcaFISTdocLoaderFontRot font_rot = null;
                            if (itsCurrentFont != null)
                                font_rot = getFontRotation(itsCurrentFont.current_fni_index++,false);

                            // only unrotated character indexes are taken
                            boolean use_chars = char_rgn_set != null &&
                                (font_rot == null || font_rot.char_rot == 0);
                            // Ascent and descent from the matching rotation are applied to the
                            // region set only when positive.
                            if (use_chars && font_rot != null)
                            {
                                if (font_rot.max_ascent > 0)
                                    char_rgn_set.setMaxAscent(font_rot.max_ascent);

                                if (font_rot.max_descent > 0)
                                    char_rgn_set.setMaxDescent(font_rot.max_descent);
                            }

                            // Each 28-byte entry is a name, an increment, ascent and descent, an
                            // index into the font's characters, the A, B and C spaces and a
                            // baseline offset, with two unused words.
                            for (int pos = 0; pos+28 <= max_read-3; pos += 28)
                            {
                                String name = readString(8);
                                int char_incr = readWord();
                                int ascend_height = readSWord();
                                int descend_depth = readSWord();
                                readWord();
                                int fnm_index = readWord();
                                int a_space = readSWord();
                                int b_space = readWord();
                                int c_space = readSWord();
                                readWord();
                                int baseline_offset = readSWord();

                                if (use_chars)
                                {
                                    // The entry is stored at the index the field carries, so the
                                    // raster data that follows, read by pattern number, finds the
                                    // name and metrics it belongs to.
                                    ModcaFISTdocLoaderFontChar font_char = getFontCharacter(fnm_index,true);
                                    if (font_char != null)
                                    {
                                        font_char.name = name;
                                        font_char.char_incr = char_incr;
                                        font_char.ascend_height = ascend_height;
                                        font_char.descend_depth = descend_depth;
                                        font_char.a_space = a_space;
                                        font_char.b_space = b_space;
                                        font_char.c_space = c_space;
                                        font_char.baseline_offset = baseline_offset;
                                    }
                                    else
                                        System.out.println("IGNORED FOCA CHAR \""+name+"\" fnm_index="+fnm_index);
                                }
                            }

                            ok = true;
                        }
                        break;

                    // Coded Font
                    case 0x8A:
                        // Each 25-byte Coded Font Index entry names a character region set and a
                        // character set and may give a vertical size, horizontal scale and
                        // section. Each entry becomes a font resource and is listed as an embedded
                        // font.
                        for (int pos = 0; pos+25 <= max_read-3; pos += 25)
                        {
                            String region_name = readString(8);
                            String char_set_name = readString(8);
                            int vertical_size = readWord();
                            int horizontal_scale = readWord();
                            readDWord();
                            int section = readC();

                            ModcaFISTdocLoadFont loader_font = new ModcaFISTdocLoadFont();
                            loader_font.setEncoding(
                                ModcaFISTdocLoadUtils.getEncoding(
                                itsCurrentContext.code_page));

                            loader_font.setCharacterSet(char_set_name);
                            loader_font.setCharRegionSet(region_name);

                            // Sizes are divided by 1440.0: for example 14400 gives 10.0. Zero or a
                            // missing value leaves the setting off.
                            if (vertical_size > 0)
                                loader_font.setVerticalSize(vertical_size / 1440.0);

                            if (horizontal_scale > 0)
                                loader_font.setHorizontalScale(horizontal_scale / 1440.0);

                            if (section > 0)
                                loader_font.setSection(section);

                            addResource(null, loader_font);
                            addEmbeddedFont(loader_font);
                        }

                        ok = true;
                        break;

                    default:
                        break;
                };
                break;

            // Attribute
            case 0xA0:
                switch (CC)
                {
                    // Process Element
                    case 0x90:
                        // A Process Element attribute adds an index entry named by fully qualified
                        // name type 11 with the triplets' attribute value.
                        triplets = readTriplets(
                            max_read-3,
                            log);

                        if (triplets != null)
                            itsCurrentContext.addIndex(
                                triplets.getFullyQualifiedName(11),
                                triplets.getAttributeValue());

                        ok = true;
                        break;

                    default:
                        break;
                };
                break;

            // Copy Count
            case 0xA2:
                switch (CC)
                {
                    // Medium
                    case 0x88:
                        // Each 6-byte Copy Count entry is a start copy, end copy, a skipped byte
                        // and a medium control id. One new control object is stored at that id and
                        // referenced by every copy in the range.
                        for (int pos = 0; pos+6 <= max_read-3; pos += 6)
                        {
                            int start_copy = readWord();
                            int end_copy = readWord();
                            readC();
                            int mmc_id = readC();

                            // A negative end copy or id means the field's data ran out in the
                            // middle of an entry.
                            if (itsCurrentMediumMap != null && (mmc_id < 0 || end_copy < 0))
                                addLoadError("bad MCC entry");
                            else if (itsCurrentMediumMap != null)
                            {
                                ModcaFISTdocLoaderMMC mmc = new ModcaFISTdocLoaderMMC();
                                if (itsCurrentMediumMap.mmcs == null)
                                    itsCurrentMediumMap.mmcs = new Vector();

                                if (itsCurrentMediumMap.mmcs.size() <= mmc_id)
                                    itsCurrentMediumMap.mmcs.setSize(mmc_id+1);

                                itsCurrentMediumMap.mmcs.setElementAt(mmc,mmc_id);

                                if (itsCurrentMediumMap.copies == null)
                                    itsCurrentMediumMap.copies = new Vector();

                                // The copy table grows to end_copy and copies start_copy to
                                // end_copy are filled, counted from 1. For example, start 1 and
                                // end 3 fill slots 0, 1 and 2; a start of 0 is treated like 1.
                                if (itsCurrentMediumMap.copies.size() < end_copy)
                                    itsCurrentMediumMap.copies.setSize(end_copy);

                                for (int copy = Math.max(start_copy-1, 0); copy < end_copy; copy++)
                                    itsCurrentMediumMap.copies.setElementAt(mmc,copy);
                            }
                            else
                                addLoadError("orphan MCC");
                        }

                        ok = true;
                        break;

                    // Font
                    case 0x89:
                        {
                            IntFISTvector char_patterns = null;
                            // The pattern map is kept on the current font and created once, so
                            // several pattern map fields append to one list.
                            if (itsCurrentFont != null)
                            {
                                char_patterns = itsCurrentFont.font_patterns_map;
                                if (char_patterns == null)
                                {
                                    ref(char_patterns = new IntFISTvector());
                                    itsCurrentFont.font_patterns_map = char_patterns;
                                }
                            }

                            // width, height and offset per character pattern
                            for (int pos = 0; pos+8 <= max_read-3; pos += 8)
                            {
                                // Each 8-byte entry adds three values in a row to the list. Font
                                // raster data later reads it three values at a time in the same
                                // order.
                                int box_width = readWord();
                                int box_height = readWord();
                                int pattern_offset = readDWord();
                                if (char_patterns != null)
                                {
                                    char_patterns.addElement(box_width);
                                    char_patterns.addElement(box_height);
                                    char_patterns.addElement(pattern_offset);
                                }
                            }

                            ok = true;
                        }
                        break;

                    default:
                        break;
                };
                break;

            // Descriptor
            case 0xA6:
                switch (CC)
                {
                    // Object Area
                    case 0x6B:
                        // Converts the area's size to pixels at the page's units per inch and
                        // stores it in the object area named by the descriptor position. A second
                        // descriptor for the same id only records a duplicate error.
                        triplets = readTriplets(
                            max_read-3,
                            log);

                        if (triplets != null)
                        {
                            FISTdimension obj_dim = getObjectDim(triplets,-1);
                            int obj_area_position_id = triplets.getDescriptorPosition();

                            ModcaFISTdocLoaderObjectArea area =
                                getMakeObjectArea(obj_area_position_id);
                            if (area != null && area.dim == null)
                                area.dim = obj_dim;
                            else
                                addLoadError("Duplicate Object Area Descriptor ID="+obj_area_position_id);
                        }

                        ok = true;
                        break;

                    // IM-Image
                    case 0x7B:
                        // The IM Image Descriptor is read at fixed offsets. Resolutions are stored
                        // in tenths, so a word of 2400 becomes 240.0. The image size, default cell
                        // size and color word follow. Without a current IM image the data is left
                        // unread.
                        if (itsCurrentImImage != null)
                        {
                            skipBytes(12);
                            int image_color_model = readC();
                            int uniform_opt = readC();
                            itsCurrentImImage.x_dpi = ((double)readWord()) / 10.0;
                            itsCurrentImImage.y_dpi = ((double)readWord()) / 10.0;
                            itsCurrentImImage.width = readWord();
                            itsCurrentImImage.height = readWord();

                            skipBytes(6);
                            itsCurrentImImage.default_cell_width = readWord();
                            itsCurrentImImage.default_cell_height = readWord();
                            skipBytes(2);
                            itsCurrentImImage.color = readWord();
                        }

                        ok = true;
                        break;

                    // Code Page
                    case 0x87:
                        {
                            // The Code Page Descriptor values are read only to move past them;
                            // nothing is stored.
                            String name = readString(32);
                            int country_id = readWord();
                            int code_id = readDWord();
                            int lcid_cpgid01 = readWord();
                            int lcid_cpgid02 = readWord();
                            int lcid_cpgid03 = readWord();
                            ok = true;
                        }
                        break;

                    // Medium
                    case 0x88:
                        {
                            // The Medium Descriptor has 13 fixed bytes: two unit base flags, two
                            // unit words, two 24-bit extents and a reserved byte. Triplets fill
                            // the rest of the field.
                            boolean units_base_x10cm = (readC() == 1);
                            boolean units_base_y10cm = (readC() == 1);

                            int units_x = readWord();
                            int units_y = readWord();
                            int medium_width = read24Word();
                            int medium_height = read24Word();
                            readC();

                            triplets = readTriplets(
                                max_read-3-13,
                                log);

                            // The extent times 10 over the units gives the size. For example,
                            // width 850 at 1000 units gives 8.5 on the inch base, and 8.5 / 2.54
                            // on the 10 cm base.
                            double width = medium_width*10.0/units_x;
                            double height = medium_height*10.0/units_y;
                            if (itsCurrentMediumMap != null)
                            {
                                itsCurrentMediumMap.medium_width = units_base_x10cm ? width/2.54 : width;
                                itsCurrentMediumMap.medium_height = units_base_y10cm ? height/2.54 : height;
                                itsCurrentMediumMap.medium_dpi = units_base_x10cm ? units_x/25.4 : units_x/10.0;
                            }

                            ok = true;
                        }
                        break;

                    // Font
                    case 0x89:
                        {
                            // The Font Descriptor's 80 fixed bytes are read only to reach the
                            // GCSGID and FGID words, which are printed. Triplets fill the rest of
                            // the field.
                            readString(32);
                            readC();
                            readC();
                            readWord();
                            readWord();
                            readWord();
                            readWord();
                            readWord();
                            readWord();
                            readC();
                            readC();
                            readC();
                            skipBytes(15);
                            readWord();
                            skipBytes(10);
                            int gcsgid = readWord();
                            int fgid = readWord();

                            System.out.println("FONT GCSGID="+gcsgid+" FGID="+fgid);

                            triplets = readTriplets(
                                max_read-3-80,
                                log);

                            ok = true;
                        }
                        break;

                    // Presentation Text
                    case 0x9B:
                        {
                            // The Presentation Text Descriptor's units and area size are read but
                            // not used.
                            boolean units_base_x10cm = (readC() == 1);
                            boolean units_base_y10cm = (readC() == 1);

                            int units_x = readWord();
                            int units_y = readWord();
                            int obj_area_width = readWord();
                            int obj_area_height = readWord();

                            ok = true;
                        }
                        break;

                    // Page
                    case 0xAF:
                        {
                            // The Page Descriptor has 15 fixed bytes: two base flags, two unit
                            // words and three 24-bit words. The first two 24-bit words are the
                            // page extents.
                            boolean units_base_x10cm = (readC() == 1);
                            boolean units_base_y10cm = (readC() == 1);

                            int units_x = readWord();
                            int units_y = readWord();
                            int page_width = read24Word();
                            int page_height = read24Word();
                            read24Word();

                            triplets = readTriplets(
                                max_read-3-15,
                                log);

                            // Example on the inch base: units 2400 and page width 2040 give
                            // 2040*10/2400 = 8.5 wide and 2400/10 = 240 units per inch, so End
                            // Page later sets a page 2040 pixels wide.
                            double width = page_width*10.0/units_x;
                            double height = page_height*10.0/units_y;

                            // page width, height and units per inch
                            double[] page_params = new double[3];
                            page_params[0] = units_base_x10cm ? width/2.54 : width;
                            page_params[1] = units_base_y10cm ? height/2.54 : height;
                            // On the 10 cm base, units times 0.254 give units per inch. For
                            // example 1000 gives 254.
                            page_params[2] = units_base_x10cm ? units_x*0.254 : units_x/10.0;
                            // Stored in the page's own context, where the object area, GOCA and
                            // PTOCA code and End Page look it up with getPageParams.
                            itsCurrentContext.addObject(16400,0,page_params);

                            ok = true;
                        }
                        break;

                    // Graphics
                    case 0xBB:
                        // The GOCA loader reads its own descriptor from this loader; it is kept
                        // until End Graphics and passed to the graphics data loader.
                        itsGocaDescriptor = GocaFISTdocLoader.readDescriptor(this);
                        ok = true;
                        break;

                    // Image
                    case 0xFB:
                        // The IOCA descriptor is read within this field's data length and kept
                        // until End Image for the image data loader.
                        itsIocaDescriptor =
                            IocaFISTdocLoader.readDescriptor(
                            this,
                            max_read-3);
                        ok = true;
                        break;

                    default:
                        break;
                };
                break;

            // Control
            case 0xA7:
                switch (CC)
                {
                    // IM-Image
                    case 0x7B:
                        // IM Image Control gives the axis origin, axis rotations and scale.
                        // Rotation words other than the four listed leave the previous value. A
                        // scale of 2000 marks an axis as double dot.
                        if (itsCurrentImImage != null)
                        {
                            itsCurrentImImage.x_axis_origin = read24Word();
                            itsCurrentImImage.y_axis_origin = read24Word();

                            int x_rot = readWord();
                            switch (x_rot)
                            {
                                case 0:
                                    itsCurrentImImage.x_axis_rotation = 0;
                                    break;
                                case 11520:
                                    itsCurrentImImage.x_axis_rotation = 90;
                                    break;
                                case 23040:
                                    itsCurrentImImage.x_axis_rotation = 180;
                                    break;
                                case 34560:
                                    itsCurrentImImage.x_axis_rotation = 270;
                                    break;
                                default:
                                    break;
                            }

                            int y_rot = readWord();
                            switch (y_rot)
                            {
                                case 0:
                                    itsCurrentImImage.y_axis_rotation = 0;
                                    break;
                                case 11520:
                                    itsCurrentImImage.y_axis_rotation = 90;
                                    break;
                                case 23040:
                                    itsCurrentImImage.y_axis_rotation = 180;
                                    break;
                                case 34560:
                                    itsCurrentImImage.y_axis_rotation = 270;
                                    break;
                                default:
                                    break;
                            }

                            skipBytes(8);
                            int x_scale = readWord();
                            int y_scale = readWord();
                            itsCurrentImImage.x_double_dot = (x_scale==2000);
                            itsCurrentImImage.y_double_dot = (y_scale==2000);

                            skipBytes(2);
                        }

                        ok = true;
                        break;

                    // Code Page
                    case 0x87:
                        {
                            // Code Page Control gives the default character's name and flags and a
                            // space character. The bits mean the same as in the Code Page Index
                            // field.
                            String name = readString(8);
                            int flags = readC();
                            int space_kind = readC();
                            int space_high = readC();
                            int space_low = readC();
                            readC();

                            StdFISTfontCharacterSet char_set = getCodePageCharSet(true);
                            if (char_set != null)
                            {
                                if (name != null)
                                    char_set.setDefaultCharacter(name);

                                if ((flags & 0x80) != 0)
                                    char_set.setInvalidDefaultCharacter();

                                if ((flags & 0x40) != 0)
                                    char_set.setNonPrintingDefaultCharacter();

                                if ((flags & 0x20) != 0)
                                    char_set.setNoIncrementDefaultCharacter();

                                // Single-byte space uses the low byte only; when space_kind is 11
                                // the high byte is added on top, so high 0x12 and low 0x34 give
                                // 0x1234.
                                int space_char = space_low;
                                if (space_kind == 11)
                                    space_char += space_high << 8;

                                char_set.setSpaceCharacter(space_char);
                            }

                            ok = true;
                        }
                        break;

                    // Medium
                    case 0x88:
                        modMedium();
                        ok = true;
                        break;

                    // Font
                    case 0x89:
                        {
                            // The Font Control field's 42 fixed bytes hold the pattern technology,
                            // unit bases and units, maximum box size and pattern alignment. Its
                            // triplets follow.
                            readC();
                            int pat_tech = readC();
                            readC();
                            readC();
                            int units_base_x = readC();
                            int units_base_y = readC();
                            int units_x = readWord();
                            int units_y = readWord();
                            int max_box_width = readWord();
                            int max_box_height = readWord();
                            readC();
                            readC();
                            int pattern_align = readC();
                            read24Word();
                            readC();
                            readC();
                            readC();
                            readC();
                            readWord();
                            readWord();
                            readDWord();
                            read24Word();
                            readC();
                            readDWord();
                            readWord();

                            // Only pattern technology 5 is handled. It creates the font's region
                            // set and records the box size and alignment that the raster data
                            // decoding needs.
                            if (pat_tech == 5)
                            {
                                StdFISTfontCharRegionSet char_rgn_set = getFontCharRgnSet(true);
                                if (char_rgn_set != null)
                                {
                                    // With both unit bases 0 the units are stored in tenths; for
                                    // example 2400 gives a region set dpi of 240.
                                    if (units_base_x == 0 && units_base_y == 0)
                                        char_rgn_set.setDPIs(units_x / 10.0, units_y / 10.0);
                                    else if (units_base_x == 2 && units_base_y == 2)
                                        System.out.println("UNHANDLED RELATIVE X,Y");

                                    itsCurrentFont.max_box_width = max_box_width;
                                    itsCurrentFont.max_box_height = max_box_height;

                                    // Alignment codes 0, 2 and 3 give 1, 4 and 8 bytes per offset
                                    // unit. Other codes leave the font's previous alignment.
                                    switch (pattern_align)
                                    {
                                        case 0:
                                            itsCurrentFont.align_bytes = 1;
                                            break;
                                        case 2:
                                            itsCurrentFont.align_bytes = 4;
                                            break;
                                        case 3:
                                            itsCurrentFont.align_bytes = 8;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            else
                                addLoadError("Unhandled Font pat_tech="+pat_tech);

                            triplets = readTriplets(
                                max_read-3-42,
                                log);

                            ok = true;
                        }
                        break;

                    // Coded Font
                    case 0x8A:
                        {
                            // Coded Font Control skips two bytes and parses the rest as triplets.
                            readC();
                            readC();
                            triplets = readTriplets(
                                max_read-3-2,
                                log);

                            ok = true;
                        }
                        break;

                    // Presentation Text
                    case 0x9B:
                        // Presentation Text Control's 10 bytes are skipped unread.
                        skipBytes(10);
                        ok = true;
                        break;

                    default:
                        break;
                };
                break;

            // Begin
            case 0xA8:
                switch (CC)
                {
                    // Page Segment
                    case 0x5F:
                        {
                            // Begin Page Segment pushes a context and names it, so parts loaded
                            // inside can report the page segment as their part type and name
                            // through getLoadPartType and getLoadPartName.
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            itsCurrentContext.ref_type = "page_segment";
                            itsCurrentContext.ref_name = name;
                            ok = true;
                        }
                        break;

                    // IM-Image
                    case 0x7B:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            if (itsCurrentImImage != null)
                                ;// a pending one is replaced

                            // A fresh IM image replaces any earlier one. The descriptor, control,
                            // position and data fields that follow fill it in.
                            itsCurrentImImage = new ModcaFISTdocLoaderImImage();
                            ok = true;
                        }
                        break;

                    // Code Page
                    case 0x87:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            if (itsCurrentCodePage != null)
                                ;// a pending one is replaced

                            // A new code page replaces any earlier one and keeps the Begin name,
                            // which End Code Page uses as the resource id.
                            itsCurrentCodePage = new ModcaFISTdocLoaderCodePage();
                            itsCurrentCodePage.name = name;
                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            ok = true;
                        }
                        break;

                    // Font
                    case 0x89:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            if (itsCurrentFont != null)
                                ;// a pending one is replaced

                            // A new font replaces any earlier one; the name from this field is
                            // used as its resource id at End Font.
                            itsCurrentFont = new ModcaFISTdocLoaderFont();
                            itsCurrentFont.name = name;
                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            ok = true;
                        }
                        break;

                    // Coded Font
                    case 0x8A:
                        {
                            // Begin Coded Font pushes no context, matching End Coded Font, which
                            // does not pop.
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            ok = true;
                        }
                        break;

                    // Presentation Text
                    case 0x9B:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            // Presentation Text pushes a context so the object areas its
                            // environment group defines stay in scope for its data field; End
                            // Presentation Text pops it.
                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    // Index
                    case 0xA7:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    // Document
                    case 0xA8:
                        {
                            // Begin Document carries a word after the name, so its triplets start
                            // 10 bytes into the data.
                            String name = readString(8);
                            int oid = readWord();
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-10,
                                log);

                            pushContext(triplets);
                            // Document annotations are prepared here only when special annotation
                            // mode is on.
                            if (specialAnnotMode())
                                initDocAnnots();

                            ok = true;
                        }
                        break;

                    // Page Group
                    case 0xAD:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    // Page
                    case 0xAF:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            // Parts still in the enclosing context when a page starts did not
                            // belong to any page. They are reported but left where they are.
                            if (itsCurrentContext.hasPageParts())
                                addLoadError("Orphan Page Parts Were Included");

                            // The name and page params live in the page's own context and are
                            // discarded when End Page pops it.
                            pushContext(triplets);
                            if (name != null)
                                itsCurrentContext.addObject(16385,0,name);
                            if (itsActiveMediumMap != null)
                            {
                                ModcaFISTdocLoaderMMC mmc = null;
                                int pass_index = 0;
                                // Only the first copy's control is used; pass_index is fixed at 0.
                                if (itsActiveMediumMap.copies != null &&
                                    pass_index < itsActiveMediumMap.copies.size())
                                {
                                    mmc = (ModcaFISTdocLoaderMMC)itsActiveMediumMap.copies.elementAt(pass_index);
                                }

                                if (mmc != null && mmc.overlays != null &&
                                    itsActiveMediumMap.ovl_names != null)
                                {
                                    for (int i = 0;
                                        i < mmc.overlays.size();
                                        i++)
                                    {
                                        // Each overlay value from Medium Control indexes the map's
                                        // overlay names from Medium Overlay migration. Indexes out
                                        // of range or null names are skipped.
                                        int ovl_index = mmc.overlays.elementAt(i);
                                        String overlay_name = null;
                                        if (ovl_index >= 0 &&
                                            ovl_index < itsActiveMediumMap.ovl_names.size())
                                            overlay_name =
                                                (String)itsActiveMediumMap.ovl_names.elementAt(
                                                ovl_index);

                                        if (overlay_name != null)
                                        {
                                            itsCurrentContext.addPagePart(
                                                new StdFISTdocLinkable(
                                                "overlay",
                                                overlay_name));
                                        }
                                    }
                                }
                            }

                            ok = true;
                        }
                        break;

                    // Graphics
                    case 0xBB:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    // Document Environment Group
                    case 0xC4:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    // This begin code pushes no context, matching its End, which does not pop
                    // either.
                    case 0xC5:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            ok = true;
                        }
                        break;

                    // Resource Group
                    case 0xC6:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    // Object Environment Group
                    case 0xC7:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    // Active Environment Group
                    case 0xC9:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    // Medium Map
                    case 0xCC:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            // A context is pushed, and the new medium map becomes the target of
                            // the Copy Count, Medium Control, Medium Descriptor and Medium Overlay
                            // fields until End Medium Map.
                            pushContext(triplets);
                            if (itsCurrentMediumMap != null)
                                ;// a pending one is replaced

                            itsCurrentMediumMap = new ModcaFISTdocLoaderMediumMap();
                            if (itsMediumMaps == null)
                                itsMediumMaps = new Hashtable();

                            // The map is registered under its name right away, so a Map Medium Map
                            // field can find it after End Medium Map.
                            itsMediumMaps.put(name,itsCurrentMediumMap);
                            ok = true;
                        }
                        break;

                    // Form Map
                    case 0xCD:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    // Resource
                    case 0xCE:
                        {
                            String name = readString(8);
                            int oid = readWord();
                            if (log)
                                log("name="+name);

                            // Begin Resource has a two-byte word after the name, so triplets start
                            // 10 bytes into the data.
                            triplets = readTriplets(
                                max_read-3-8-2,
                                log);

                            pushContext(triplets);
                            itsCurrentResourceName = name;
                            // The resource type decides whether End Page Segment or End Overlay
                            // makes a parts view; -1 stops both.
                            if (triplets != null)
                                itsCurrentResourceType = triplets.getResourceObjectType();
                            else
                                itsCurrentResourceType = -1;

                            ok = true;
                        }
                        break;

                    // Overlay
                    case 0xDF:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);

                            // The new context names the overlay for getLoadPartType and
                            // getLoadPartName while its contents load.
                            itsCurrentContext.ref_type = "overlay";
                            itsCurrentContext.ref_name = name;
                            ok = true;
                        }
                        break;

                    // Image
                    case 0xFB:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            pushContext(triplets);
                            ok = true;
                        }
                        break;

                    default:
                        break;
                }
                break;

            // End
            case 0xA9:
                switch (CC)
                {
                    // Page Segment
                    case 0x5F:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // The parts are taken before popping, so they go into the page segment
                            // view instead of moving to the parent context.
                            Vector page_parts = itsCurrentContext.takePageParts();
                            if (page_parts != null)
                                addPageSegment(page_parts);

                            popContext();
                            ok = true;
                        }
                        break;

                    // IM-Image
                    case 0x7B:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // addCreatedRaster returns the image built by the IM data field when
                            // the raster was not already added. When the image control gave a
                            // non-negative origin, the part is placed there at the raster's dpi.
                            FISTdocImage fist_img = addCreatedRaster();
                            if (fist_img != null)
                            {
                                ModcaFISTdocLoaderPagePart page_part =
                                    new ModcaFISTdocLoaderPagePart(fist_img);
                                if (itsCurrentImImage != null &&
                                    itsCurrentImImage.x_axis_origin >= 0 &&
                                    itsCurrentImImage.y_axis_origin >= 0)
                                {
                                    page_part.pos = new FISTposition(
                                        itsCurrentImImage.x_axis_origin,
                                        itsCurrentImImage.y_axis_origin);
                                    FISTraster raster = fist_img.getImageRaster();
                                    if (raster != null)
                                        page_part.pos.setDPI(raster.getDPI());
                                }

                                // Composite mode 3 is set on the part, so End Page uses it instead
                                // of the context default.
                                page_part.composite_mode = 3;

                                itsCurrentContext.addPagePart(page_part);
                            }

                            // Clearing the IM image means data, control or position fields after
                            // this End are ignored until the next Begin IM Image.
                            itsCurrentImImage = null;
                            ok = true;
                        }
                        break;

                    // Code Page
                    case 0x87:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // The character set becomes a resource only if some index or control
                            // field created one. The Begin name is the id, with the End name used
                            // when Begin had none.
                            if (itsCurrentCodePage != null)
                            {
                                if (itsCurrentCodePage.char_set != null)
                                {
                                    String id = itsCurrentCodePage.name;
                                    if (id == null)
                                        id = name;

                                    addResource(id,itsCurrentCodePage.char_set);
                                }

                                itsCurrentCodePage = null;
                            }

                            ok = true;
                        }
                        break;

                    // Font
                    case 0x89:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // Likewise the font's region set becomes a resource, named as for code
                            // pages, and the font is cleared.
                            if (itsCurrentFont != null)
                            {
                                if (itsCurrentFont.char_rgn_set != null)
                                {
                                    String id = itsCurrentFont.name;
                                    if (id == null)
                                        id = name;

                                    addResource(id,itsCurrentFont.char_rgn_set);
                                }

                                itsCurrentFont = null;
                            }

                            ok = true;
                        }
                        break;

                    // Coded Font
                    case 0x8A:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            ok = true;
                        }
                        break;

                    // Presentation Text
                    case 0x9B:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // The triplets parsed here are read and then destroyed at the end of
                            // processField.
                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            itsCurrentContext.clearAdded(); // the object's area stays with it
                            popContext();
                            ok = true;
                        }
                        break;

                    // Index
                    case 0xA7:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            popContext();
                            ok = true;
                        }
                        break;

                    // Document
                    case 0xA8:
                        {
                            String name = readString(8);
                            if (log)
                                log("doc_name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            popContext();
                            ok = true;
                        }
                        break;

                    // Page Group
                    case 0xAD:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            popContext();
                            ok = true;
                        }
                        break;

                    // Page
                    case 0xAF:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            // The parts are taken before popping, so they are used for this page
                            // and are not moved to the parent. In parts-only mode they are simply
                            // dropped.
                            Vector page_parts = itsCurrentContext.takePageParts();
                            if (!itsPartsOnlyMode)
                            {
                                StdFISTdocViewPage view_page = new StdFISTdocViewPage();
                                // Without page params, or with units per inch of 0 or less, the
                                // view keeps its own default dpi and size.
                                double[] page_params = getPageParams();
                                if (page_params != null)
                                {
                                    double dpi = page_params[2];
                                    if (dpi > 0.0)
                                    {
                                        view_page.setPageDPI(dpi);
                                        // The size uses the page params, for example 8.5 by 11 at
                                        // 240 gives 2040 by 2640.
                                        if (page_params[0] > 0.0 && page_params[1] > 0.0)
                                            view_page.setPageDim(new FISTdimension(
                                            d2i_ceil(page_params[0]*dpi),
                                            d2i_ceil(page_params[1]*dpi)));
                                    }
                                }

                                if (page_parts != null)
                                {
                                    for (int i = 0;i < page_parts.size();i++)
                                    {
                                        ModcaFISTdocLoaderPagePart part =
                                            (ModcaFISTdocLoaderPagePart)page_parts.elementAt(i);

                                        // Parts without content are skipped. Each remaining part
                                        // gets a placement with its own values, or the context
                                        // defaults where it gives a negative composite mode or
                                        // opacity.
                                        if (part.part != null)
                                        {
                                            int composite_mode = itsCurrentContext.default_composite_mode;
                                            if (part.composite_mode >= 0)
                                                composite_mode = part.composite_mode;

                                            double composite_opacity =
                                                itsCurrentContext.default_composite_opacity;

                                            if (part.composite_opacity >= 0.0)
                                                composite_opacity = part.composite_opacity;

                                            StdFISTdocViewPlacement placement =
                                                new StdFISTdocViewPlacement();

                                            if (part.pos != null)
                                                placement.setPlacementPos(part.pos);

                                            if (part.dim != null)
                                                placement.setPlacementDim(part.dim);

                                            if (part.rot != 0)
                                                placement.setPlacementRot(part.rot);

                                            if (composite_mode >= 0)
                                                placement.setPlacementCompositeMode(composite_mode);

                                            if (composite_opacity >= 0)
                                                placement.setPlacementCompositeOpacity(composite_opacity);

                                            // The layer is set only for parts that carry one, such
                                            // as included page overlays.
                                            if (part.layer != null)
                                                placement.setPlacementLayer(part.layer);

                                            view_page.addPagePart(part.part,placement);
                                        }
                                    }
                                }

                                // Errors, warnings and notifications gathered since the previous
                                // page are moved onto this page.
                                view_page.setPageErrors(takeLoadErrors());
                                view_page.setPageWarnings(takeLoadWarnings());
                                view_page.setPageNotifications(takeLoadNotifications());

                                // The page context's props must be taken here; popContext would
                                // destroy them.
                                FISTdocProps page_props = itsCurrentContext.takeProps();
                                if (page_props != null)
                                    view_page.setPageProps(page_props);

                                // Progress is advanced once per page added.
                                addPage(view_page);

                                FISTprogress doc_progress = getDocProgress();
                                if (doc_progress != null)
                                    doc_progress.increment();
                            }

                            // clearAdded before popContext keeps the page name, page params and
                            // other objects added during the page from being copied into the
                            // enclosing context.
                            itsCurrentContext.clearAdded();
                            popContext();
                            ok = true;
                        }
                        break;

                    // Graphics
                    case 0xBB:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            triplets = readTriplets(
                                max_read-3-8,
                                log);

                            // The GOCA descriptor is cleared so a later graphics object does not
                            // pick it up.
                            itsGocaDescriptor = null;
                            itsCurrentContext.clearAdded(); // the object's area stays with it
                            popContext();
                            ok = true;
                        }
                        break;

                    // Document Environment Group
                    case 0xC4:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // These environment group End fields pop without reading triplets; any
                            // bytes left are handled by the caller after processField.
                            popContext();
                            ok = true;
                        }
                        break;

                    case 0xC5:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            ok = true;
                        }
                        break;

                    // Resource Group
                    case 0xC6:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            popContext();
                            ok = true;
                        }
                        break;

                    // Object Environment Group
                    case 0xC7:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            popContext();
                            ok = true;
                        }
                        break;

                    // Active Environment Group
                    case 0xC9:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            popContext();
                            ok = true;
                        }
                        break;

                    // Medium Map
                    case 0xCC:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // Later Copy Count, Medium Control and Medium Overlay fields outside a
                            // map report orphans. The finished map stays in the name table for Map
                            // Medium Map.
                            itsCurrentMediumMap = null;
                            popContext();
                            ok = true;
                        }
                        break;

                    // Form Map
                    case 0xCD:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            popContext();
                            ok = true;
                        }
                        break;

                    // Resource
                    case 0xCE:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // Clearing the name stops page segments and overlays outside a
                            // Resource from becoming parts views.
                            itsCurrentResourceName = null;
                            popContext();
                            ok = true;
                        }
                        break;

                    // Overlay
                    case 0xDF:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // As with page segments, parts are taken before the pop so they form
                            // the overlay view.
                            Vector page_parts = itsCurrentContext.takePageParts();
                            if (page_parts != null)
                                addOverlay(page_parts);

                            popContext();
                            ok = true;
                        }
                        break;

                    // Image
                    case 0xFB:
                        {
                            String name = readString(8);
                            if (log)
                                log("name="+name);

                            // Clearing the IOCA descriptor keeps it from reaching an image that
                            // has no descriptor of its own.
                            itsIocaDescriptor = null;
                            itsCurrentContext.clearAdded(); // the object's area stays with it
                            popContext();
                            ok = true;
                        }
                        break;

                    default:
                        break;
                }
                break;

            // Map
            case 0xAB:
                switch (CC)
                {
                    // Coded Font
                    case 0x8A:
                        // Each Map helper reads its own groups up to the end of the field's data.
                        mapCodedFont(log);
                        ok = true;
                        break;

                    // Graphics
                    case 0xBB:
                        mapGraphic(log);
                        ok = true;
                        break;

                    // Medium Map
                    case 0xCC:
                        // The name and triplets fill the data after the 3 leading bytes, so the
                        // helper is given max_read-3.
                        invokeMediumMap(max_read-3,log);
                        ok = true;
                        break;

                    // Page Overlay
                    case 0xD8:
                        mapPageOverlay(log);
                        ok = true;
                        break;

                    // Image
                    case 0xFB:
                        mapImage(log);
                        ok = true;
                        break;

                    default:
                        break;
                };
                break;

            // Position
            case 0xAC:
                switch (CC)
                {
                    // Object Area
                    case 0x6B:
                        // Position Object Area feeds getMakeObjectArea, whose result places the
                        // next sub-loader's parts.
                        positionObject();
                        ok = true;
                        break;

                    // IM-Image
                    case 0x7B:
                        positionImImage();
                        ok = true;
                        break;

                    // Font
                    case 0x89:
                        {
                            // Each 22-byte Font Position entry fills the next rotation slot in
                            // order, from 0, with its maximum ascent and descent. Rotations past
                            // the fourth get no slot and are ignored.
                            int fnm_index_1 = 0;
                            for (int pos = 0; pos+22 <= max_read-3; pos += 22)
                            {
                                readWord();
                                readSWord();
                                readSWord();
                                int max_ascending_height = readSWord();
                                int max_descending_depth = readSWord();
                                skipBytes(5);
                                readC();
                                readC();
                                readWord();
                                readC();
                                readSWord();

                                ModcaFISTdocLoaderFontRot font_rot =
                                    getFontRotation(fnm_index_1++,true);
                                if (font_rot != null)
                                {
                                    font_rot.max_ascent = max_ascending_height;
                                    font_rot.max_descent = max_descending_depth;
                                }
                            }

                            ok = true;
                        }
                        break;

                    // Page
                    case 0xAF:
                        positionPage(1);
                        ok = true;
                        break;

                    default:
                        break;
                };
                break;

            // Orientation
            case 0xAE:
                switch (CC)
                {
                    // Font
                    case 0x89:
                        {
                            // Each 26-byte Font Orientation entry sets the next rotation slot's
                            // character rotation, again from slot 0. The Font Index field uses
                            // only characters whose rotation is 0.
                            int fnm_index_2 = 0;
                            for (int pos = 0; pos+26 <= max_read-3; pos += 26)
                            {
                                readWord();
                                int character_rotation = readWord();
                                readSWord();
                                readWord();
                                readWord();
                                readWord();
                                readC();
                                readC();
                                readWord();
                                readWord();
                                readWord();
                                readWord();
                                readWord();
                                readSWord();

                                ModcaFISTdocLoaderFontRot font_rot =
                                    getFontRotation(fnm_index_2++,true);
                                if (font_rot != null)
                                    font_rot.char_rot = character_rotation;
                            }

                            ok = true;
                        }
                        break;

                    default:
                        break;
                };
                break;

            // Include
            case 0xAF:
                switch (CC)
                {
                    // Page Segment
                    case 0x5F:
                        {
                            // Include Page Segment gives an 8-byte name and signed 24-bit x and y,
                            // 14 bytes before its triplets.
                            String name = readString(8);
                            int x = readS24Word();
                            int y = readS24Word();

                            if (log)
                                log("name="+name+" x="+x+" y="+y);

                            triplets = readTriplets(
                                max_read-3-14,
                                log);

                            String type = "page_segment";

                            // A fully qualified name of type 1 in the triplets takes priority over
                            // the 8-byte name as the linked id.
                            String id = null;
                            if (triplets != null)
                                id = triplets.getFullyQualifiedName(1);
                            if (id == null)
                                id = name;

                            ModcaFISTdocLoaderPagePart page_part =
                                new ModcaFISTdocLoaderPagePart(new StdFISTdocLinkable(
                                type,
                                id));

                            // The position is set in raw units without a dpi.
                            page_part.pos = new FISTposition(x,y);
                            itsCurrentContext.addPagePart(page_part);
                            ok = true;
                        }
                        break;

                    // Page Overlay
                    case 0xD8:
                        {
                            String name = readString(8);
                            // Include Page Overlay reads x and y as unsigned 24-bit words,
                            // followed by a rotation word, making 16 bytes before its triplets.
                            int x = read24Word();
                            int y = read24Word();
                            int rot = readWord();

                            if (log)
                                log("name="+name+" x="+x+" y="+y+" rot="+rot);

                            triplets = readTriplets(
                                max_read-3-16,
                                log);

                            String type = "overlay";

                            String id = null;
                            if (triplets != null)
                                id = triplets.getFullyQualifiedName(1);
                            if (id == null)
                                id = name;

                            ModcaFISTdocLoaderPagePart page_part =
                                new ModcaFISTdocLoaderPagePart(new StdFISTdocLinkable(
                                type,
                                id));

                            page_part.pos = new FISTposition(x,y);

                            // The rotation word maps 11520, 23040 and 34560 to 90, 180 and 270.
                            // Any other value leaves the part unrotated.
                            switch (rot)
                            {
                                case 11520:
                                    page_part.rot = 90;
                                    break;
                                case 23040:
                                    page_part.rot = 180;
                                    break;
                                case 34560:
                                    page_part.rot = 270;
                                    break;
                                default:
                                    break;
                            }

                            // The "overlay" layer is passed to the page placement at End Page.
                            page_part.layer="overlay";
                            itsCurrentContext.addPagePart(page_part);
                            ok = true;
                        }
                        break;

                    default:
                        break;
                };
                break;

            // Migration
            case 0xB1:
                switch (CC)
                {
                    // Page Segment
                    case 0x5F:
                        // Migration fields use the helpers above, or read their data inline as for
                        // Presentation Text.
                        mapPageSegment();
                        ok = true;
                        break;

                    // Coded Font
                    case 0x8A:
                        mapMigratedCodedFonts();
                        ok = true;
                        break;

                    // Presentation Text
                    case 0x9B:
                        {
                            // The Presentation Text migration field has 14 fixed bytes. The
                            // remaining bytes, when max_read is over 17, are saved under 20993 as
                            // the initial conditions the next PTOCA loader in this context
                            // receives. For example, max_read 30 saves 30-3-14 = 13 bytes.
                            boolean units_base_x10cm = (readC() == 1);
                            boolean units_base_y10cm = (readC() == 1);
                            int units_x = readWord();
                            int units_y = readWord();
                            int x_size = read24Word();
                            int y_size = read24Word();
                            readWord();
                            if (max_read > 17)
                            {
                                // initial text conditions for the PTOCA loader
                                byte[] buf = new byte[max_read-3-14];
                                readBytes(
                                    buf,
                                    0,
                                    buf.length);

                                itsCurrentContext.addObject(
                                    20993,
                                    0,
                                    buf);
                            }

                            ok = true;
                        }
                        break;

                    // Page
                    case 0xAF:
                        // Mode 2 makes positionPage drop the extra leading byte of the migration
                        // form.
                        positionPage(2);
                        ok = true;
                        break;

                    // Overlay
                    case 0xDF:
                        mapMediumOverlay();
                        ok = true;
                        break;

                    default:
                        break;
                };
                break;

            // Variable
            case 0xB2:
                switch (CC)
                {
                    // Index
                    case 0xA7:
                        triplets = readTriplets(
                            max_read-3,
                            log);

                        ok = true;
                        break;

                    default:
                        break;
                };
                break;

            // Data
            case 0xEE:
                switch (CC)
                {
                    // Image (IOCA)
                    case 0xFB:
                        {
                            // The image loader is built on this loader and gets the stored IOCA
                            // descriptor. blend makes its parts composited with mode 1 and sized
                            // to their object area.
                            IocaFISTdocLoader ioca_loader = new IocaFISTdocLoader(this);
                            if (itsIocaDescriptor != null)
                                ioca_loader.setDescriptor(itsIocaDescriptor);

                            next_loader = ioca_loader;
                            // Enabled before the sub-loader runs, so expandMaxRead can continue
                            // the data into following Image Data fields.
                            itsExpandMaxReadEnabled = true;
                            blend = true;
                        }
                        break;

                    // Graphics (GOCA)
                    case 0xBB:
                        {
                            // The graphics loader gets the context's code page, page units per
                            // inch and size in inches, the stored GOCA descriptor and the special
                            // position. Each value is passed only when present and positive.
                            GocaFISTdocLoader goca_loader = new GocaFISTdocLoader(this);
                            if (itsCurrentContext.code_page >= 0)
                                goca_loader.setCodePage(itsCurrentContext.code_page);

                            double[] page_params = getPageParams();
                            if (page_params != null)
                            {
                                if (page_params[2] > 0.0)
                                    goca_loader.setMeasurementUnitsDPI(page_params[2]);

                                if (page_params[0] > 0.0 && page_params[1] > 0.0)
                                    goca_loader.setObjectSpaceInches(page_params[0],page_params[1]);
                            }

                            if (itsGocaDescriptor != null)
                                goca_loader.setDescriptor(itsGocaDescriptor);

                            int[] special_pos = getSpecialPos();
                            if (special_pos != null)
                                goca_loader.setSpecialPos(special_pos[0],special_pos[1]);

                            next_loader = goca_loader;
                            itsExpandMaxReadEnabled = true;
                        }
                        break;

                    // Presentation Text (PTOCA)
                    case 0x9B:
                        {
                            // The text loader gets the same page values and special position. It
                            // also gets this loader as its resource source for coded fonts and any
                            // initial conditions saved by the migration field.
                            PtocaFISTdocLoader ptoca_loader = new PtocaFISTdocLoader(this);
                            if (itsCurrentContext.code_page >= 0)
                                ptoca_loader.setCodePage(itsCurrentContext.code_page);

                            double[] page_params = getPageParams();
                            if (page_params != null)
                            {
                                if (page_params[2] > 0.0)
                                    ptoca_loader.setMeasurementUnitsDPI(page_params[2]);

                                if (page_params[0] > 0.0 && page_params[1] > 0.0)
                                    ptoca_loader.setObjectSpaceInches(page_params[0],page_params[1]);
                            }

                            int[] special_pos = getSpecialPos();
                            if (special_pos != null)
                                ptoca_loader.setSpecialPos(special_pos[0],special_pos[1]);

                            ptoca_loader.setResources(this);

                            Object initial_conditions = itsCurrentContext.getObject(20993,0);
                            if (initial_conditions instanceof byte[])
                                ptoca_loader.setInitialConditions((byte[])initial_conditions);

                            next_loader = ptoca_loader;
                            itsExpandMaxReadEnabled = true;
                        }
                        break;

                    // IM-Image
                    case 0x7B:
                        // IM Image data is decoded here directly, without a sub-loader. Cell based
                        // images take their sizes from the latest IM Image Position field. Other
                        // images read the whole raster line by line.
                        if (itsCurrentImImage != null)
                        {
                            FISTprogress page_progress = getPageProgress();

                            // get resolved IMPOS dimensions
                            int width = itsCurrentImImage.current_cell_width;
                            // Negative or 0xFFFF cell values fall back to the default cell size;
                            // the fill size then falls back to the cell size.
                            if (width < 0 || width == 0xFFFF)
                                width = itsCurrentImImage.default_cell_width;

                            int height = itsCurrentImImage.current_cell_height;
                            if (height < 0 || height == 0xFFFF)
                                height = itsCurrentImImage.default_cell_height;

                            int place_width = itsCurrentImImage.current_cell_fill_width;
                            if (place_width < 0 || place_width == 0xFFFF)
                                place_width = width;

                            int place_height = itsCurrentImImage.current_cell_fill_height;
                            if (place_height < 0 || place_height == 0xFFFF)
                                place_height = height;

                            // When the descriptor gives a full image size larger than 1 in both
                            // directions, cells are read into one raster of that size. Otherwise
                            // each cell becomes its own image.
                            boolean size_values = false;
                            if (itsCurrentImImage.in_cell)
                            {
                                if (itsCurrentImImage.width > 1 &&
                                    itsCurrentImImage.height > 1)
                                    size_values = true;
                            }

                            // The raster is created once. Later cells of the same IM image add to
                            // the raster that already exists.
                            if (!hasCreatedRaster())
                            {
                                if (itsCurrentImImage.in_cell)
                                {
                                    if (size_values)
                                    {
                                        createCellBitRaster(itsCurrentImImage.width,
                                            itsCurrentImImage.height,
                                            ModcaFISTdocLoadUtils.getRGB(itsCurrentImImage.color));
                                    }
                                    else
                                    {
                                        createCellBitRaster(place_width,
                                            place_height,
                                            ModcaFISTdocLoadUtils.getRGB(itsCurrentImImage.color));
                                    }
                                }
                                else if (itsCurrentImImage.width > 0 &&
                                    itsCurrentImImage.height > 0)
                                {
                                    createBitRaster(itsCurrentImImage.width,
                                        itsCurrentImImage.height,
                                        ModcaFISTdocLoadUtils.getRGB(itsCurrentImImage.color));
                                }

                                double dpi = 0.0;
                                boolean dpi_aspect_ratio = false;
                                // The larger resolution sets the dpi. For example x 240 and y 120
                                // give dpi 240 with a pixel aspect ratio of 120/240 = 0.5. Only y
                                // 300 gives dpi 300 with no ratio. Equal values set no ratio.
                                if (itsCurrentImImage.x_dpi > 0.0 ||
                                    itsCurrentImImage.y_dpi > 0.0)
                                {
                                    if (itsCurrentImImage.x_dpi > itsCurrentImImage.y_dpi)
                                    {
                                        dpi = itsCurrentImImage.x_dpi;
                                        if (itsCurrentImImage.y_dpi > 0.0)
                                            dpi_aspect_ratio = true;
                                    }
                                    else
                                    {
                                        dpi = itsCurrentImImage.y_dpi;
                                        if (itsCurrentImImage.x_dpi > 0.0 &&
                                            itsCurrentImImage.x_dpi < itsCurrentImImage.y_dpi)
                                            dpi_aspect_ratio = true;
                                    }
                                }

                                if (dpi > 0.0)
                                    setRasterDPI(dpi);

                                if (dpi_aspect_ratio)
                                    setRasterPixelAspectRatio(itsCurrentImImage.y_dpi / itsCurrentImImage.x_dpi);
                            }

                            itsExpandMaxReadEnabled = true;

                            // Continuation fields must carry this IM Image Data TT and CC to
                            // extend the current raster read.
                            itsExpandableTT = TT;
                            itsExpandableCC = CC;

                            if (itsCurrentImImage.in_cell)
                            {
                                if (size_values)
                                {
                                    readRasterCell(
                                        itsCurrentImImage.current_cell_x,
                                        itsCurrentImImage.current_cell_y,
                                        width,
                                        height,
                                        place_width,
                                        place_height,
                                        0);
                                }
                                else
                                {
                                    // In per-cell mode, each cell is read at 0,0 into its own
                                    // raster and added at once as a part. The part sits at the
                                    // cell position plus the image control origin when that origin
                                    // is not negative.
                                    readRasterCell(
                                        0,
                                        0,
                                        width,
                                        height,
                                        place_width,
                                        place_height,
                                        0);

                                    FISTdocImage fist_img = addCreatedRaster();
                                    if (fist_img != null)
                                    {
                                        ModcaFISTdocLoaderPagePart page_part =
                                            new ModcaFISTdocLoaderPagePart(fist_img);
                                        int x = itsCurrentImImage.current_cell_x;
                                        int y = itsCurrentImImage.current_cell_y;
                                        if (itsCurrentImImage.x_axis_origin >= 0 &&
                                            itsCurrentImImage.y_axis_origin >= 0)
                                        {
                                            x += itsCurrentImImage.x_axis_origin;
                                            y += itsCurrentImImage.y_axis_origin;
                                        }

                                        page_part.pos = new FISTposition(x,y);

                                        FISTraster raster = fist_img.getImageRaster();
                                        if (raster != null)
                                            page_part.pos.setDPI(raster.getDPI());

                                        page_part.composite_mode = 3;

                                        itsCurrentContext.addPagePart(page_part);
                                    }
                                }
                            }
                            else
                            {
                                // Progress for a whole image is counted in rows, starting from the
                                // descriptor's height.
                                if (page_progress != null)
                                    page_progress.start(itsCurrentImImage.height);

                                readRasterLines(
                                    0,
                                    itsCurrentImImage.height,
                                    0,
                                    page_progress);
                            }
                        }

                        ok = true;
                        break;

                    // Font (FOCA)
                    case 0x89:
                        {
                            IntFISTvector char_patterns = null;
                            if (itsCurrentFont != null)
                                char_patterns = itsCurrentFont.font_patterns_map;

                            // Font raster data may span several fields, so continuation is enabled
                            // for this TT/CC before decoding starts.
                            itsExpandMaxReadEnabled = true;

                            itsExpandableTT = TT;
                            itsExpandableCC = CC;
                            if (char_patterns != null)
                            {
                                // Box sizes and pattern sizes are stored one less than the size,
                                // so 1 is added. The pixel buffer is sized to the largest so far
                                // and rebuilt only when a pattern is bigger.
                                int max_width = itsCurrentFont.max_box_width+1;
                                int max_height = itsCurrentFont.max_box_height+1;

                                int[] char_pix = null;

                                StdFISTfontCharRegionSet char_rgn_set = getFontCharRgnSet(true);

                                int align_mod = 0;

                                int fnm_index = 0;
                                for (int i = 0; i < char_patterns.size();)
                                {
                                    // The pattern list is read three values at a time: width,
                                    // height and byte offset in alignment units, as stored by the
                                    // Font pattern map field.
                                    int char_width = char_patterns.elementAt(i++)+1;
                                    int char_height = char_patterns.elementAt(i++)+1;
                                    if (char_width > max_width)
                                    {
                                        max_width = char_width;
                                        char_pix = null;
                                    }

                                    if (char_height > max_height)
                                    {
                                        max_height = char_height;
                                        char_pix = null;
                                    }

                                    if (char_pix == null)
                                    {
                                        // Rows are packed into 32-bit ints. For example, a 40 by
                                        // 20 pattern needs (40+31)/32 = 2 ints per row, 40 in all.
                                        char_pix = new int[((max_width + 31) / 32) * max_height];
                                    }

                                    // skip ahead to the pattern's offset
                                    int necc_align_mod = char_patterns.elementAt(i++)*itsCurrentFont.align_bytes;
                                    // align_mod counts the bytes consumed since the start of
                                    // decoding. Bytes are skipped until the pattern's offset is
                                    // reached. For example offset 5 with 4-byte alignment skips up
                                    // to byte 20.
                                    for (;align_mod < necc_align_mod;align_mod++)
                                        readC();

                                    int pix_offset = 0;
                                    int pix_int = 0;
                                    // Each row's bytes fill an int from the top byte down,
                                    // shifting by 24, 16, 8 and 0. A fourth byte drives the count
                                    // below 0 and stores the int.
                                    int pix_int_count = 24;

                                    for (int pix_y = 0; pix_y < char_height; pix_y++)
                                    {
                                        for (int pix_x = 0; pix_x < char_width; pix_x += 8)
                                        {
                                            int byte_val = readC();
                                            align_mod++;
                                            pix_int |= (byte_val << pix_int_count);

                                            pix_int_count -= 8;
                                            if (pix_int_count < 0)
                                            {
                                                char_pix[pix_offset++] = pix_int;
                                                pix_int = 0;
                                                pix_int_count = 24;
                                            }
                                        }

                                        // A partly filled int is stored at the end of each row, so
                                        // every row starts on a new int. A 20-wide row uses 3
                                        // bytes and one int.
                                        if (pix_int_count != 24)
                                        {
                                            char_pix[pix_offset++] = pix_int;
                                            pix_int = 0;
                                            pix_int_count = 24;
                                        }
                                    }

                                    // Patterns are matched to character entries by their order,
                                    // starting from index 0. Patterns without a character entry or
                                    // without a region set are decoded but not added.
                                    ModcaFISTdocLoaderFontChar obj_char = getFontCharacter(fnm_index++,false);
                                    if (obj_char != null && char_rgn_set != null)
                                    {
                                        // The glyph sits at x equal to the A space and y equal to
                                        // the negated baseline offset. Its stride in ints matches
                                        // the packing above.
                                        StdFISTregion char_rgn = new StdFISTregion(
                                            obj_char.a_space,
                                            -obj_char.baseline_offset,
                                            char_width,
                                            char_height,
                                            char_pix,
                                            0,
                                            0,
                                            (char_width + 31) / 32,
                                            false);

                                        char_rgn_set.addCharacter(
                                            obj_char.name,
                                            char_rgn,
                                            obj_char.char_incr,
                                            0.0);
                                    }
                                }
                            }

                            ok = true;
                        }
                        break;

                    // No Operation
                    case 0xEE:
                        {
                            // A No Operation field is used only when its first eight bytes equal
                            // this table exactly. The comparison stops at the first byte that
                            // differs, and the rest of the field is left unread.
                            int[] oose_triplet =
                            {
                                0,
                                24,
                                211,
                                175,
                                216,
                                0,
                                0,
                                1,
                            };

                            boolean cont_oose = true;
                            for (int i = 0;i < oose_triplet.length;i++)
                            {
                                if (readC() != oose_triplet[i])
                                {
                                    cont_oose = false;
                                    break;
                                }
                            }

                            if (cont_oose)
                            {
                                // After the prefix come a 4-byte page index and two 4-byte
                                // coordinates, each stored in the current context for
                                // getDocPageIndex and getSpecialPos, then three bytes of other
                                // data.
                                int doc_page_index = readDWord();
                                itsCurrentContext.addObject(
                                    16641,
                                    0,
                                    new Integer(doc_page_index));

                                int special_x = readDWord();
                                int special_y = readDWord();
                                readWord();
                                readC();
                                readC();
                                int[] special_pos =
                                {
                                    special_x,
                                    special_y,
                                };

                                itsCurrentContext.addObject(
                                    16656,
                                    0,
                                    special_pos);
                            }

                            ok = true;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        };

        // Triplets any case parsed are destroyed here, after the switch, so the cases themselves
        // do not need to.
        if (triplets != null)
            triplets.destroy();

        // embedded object loaded by its own loader, its parts are added to the page context
        if (next_loader != null)
        {
            // The TT/CC is set again right before the sub-loader runs, so expandMaxRead continues
            // only fields of this same type.
            itsExpandableTT = TT;
            itsExpandableCC = CC;
            // The sub-loader was built with this loader, loads its document, and its parts are
            // then added to the current context.
            next_loader.loadDoc();
            finishLoad(next_loader);

            FISTdoc next_doc = next_loader.getDoc();
            if (next_doc != null)
            {
                // the object area that the object's own environment group positioned
                Vector areas = itsCurrentContext.getObjects(4096);
                // The first object area in the current context, as set up by the object's
                // environment group, places all of the sub-document's parts.
                ModcaFISTdocLoaderObjectArea area = (areas != null) ?
                    (ModcaFISTdocLoaderObjectArea)areas.elementAt(0) : null;
                for (int i = 0;i < next_doc.getNumDocParts();i++)
                {
                    FISTdocPart next_part = next_doc.getDocPart(i);
                    if (next_part != null)
                    {
                        // With no area and no blending, each part is added as it is. Otherwise it
                        // is wrapped so it can carry a position, size and composite mode.
                        if (area == null && !blend)
                            itsCurrentContext.addPagePart(next_part);
                        else
                        {
                            ModcaFISTdocLoaderPagePart page_part =
                                new ModcaFISTdocLoaderPagePart(next_part);

                            if (area != null)
                            {
                                // The position is the area origin moved by the area offset. For
                                // example, origin (100,200) and offset (10,20) give (110,220).
                                // With no origin, the offset alone is used.
                                if (area.origin != null)
                                {
                                    page_part.pos = new FISTposition(area.origin);
                                    if (area.pos != null)
                                        page_part.pos.move(
                                        area.pos.getX(),
                                        area.pos.getY());
                                }
                                else if (area.pos != null)
                                    page_part.pos = new FISTposition(area.pos);

                                // an image fills its area; a graphic or text is bounded by its drawing, not its area
                                if (area.dim != null && blend)
                                    page_part.dim = new FISTdimension(area.dim);
                            }

                            // Only image data is blended, with composite mode 1.
                            if (blend)
                                page_part.composite_mode = 1;

                            itsCurrentContext.addPagePart(page_part);
                        }
                    }
                }
            }

            ok = true;
        }

        // Reset on every return path, so no read-ahead happens between fields.
        itsExpandMaxReadEnabled = false;

        if (ok)
        {
            // processed! clear any expand type value..
            itsExpandableTT = -1;
            itsExpandableCC = -1;
            return true;
        }

        // The message gives the type and category names and the data length.
        addLoadError("UNKNOWN MO:DCA FIELD"+
            " type="+tt2str(TT)+
            " category="+cc2str(CC)+
            " length="+max_read);

        return false;
    }

    /**
     * Called with the read limit in force. When continuation is enabled and no header is pending,
     * it reads the next field's header. A header with the same TT/CC extends the limit over that
     * field's data. A different one is saved for mainDocLoad, and the limit is set to 0.
     */
    protected void expandMaxRead()
    {
        if (itsExpandMaxReadEnabled && itsPendingLength < 0)
        {
            // disable max-read to allow the read-ahead below
            setMaxRead(-1);

            // 0 stays the new limit when there is no next length or the identifier byte is not
            // 0xD3.
            int max_read = 0;

            // The same prefix bytes that mainDocLoad skips in AFP mode are skipped here before the
            // length word.
            if (itsAFPmode)
            {
                if (itsAFPextra)
                    readWord();

                // data inducer (0x5A), not checked
                readC();
            }

            // read expected length
            int expected_length = readWord();
            if (expected_length > 0)
            {
                // read-ahead on the identifier
                int length_inducer = readC();
                if (length_inducer == 0xD3)
                {
                    int expand_tt = readC();
                    int expand_cc = readC();

                    if (expand_tt == itsExpandableTT &&
                        expand_cc == itsExpandableCC)
                    {
                        int sequence = readC();
                        int reserved = readWord();

                        // The next field's data length is its length less 2 length bytes, 3
                        // identifier bytes and 3 flags and sequence bytes. For example, 1000 gives
                        // 992.
                        max_read = expected_length-3-2-3;
                    }
                    else
                    {
                        // not the type expected, remember the info for the next cycle!
                        // (and tell max-read we are not reading anything)
                        itsPendingLength = expected_length;
                        // The length, TT and CC are kept so the next mainDocLoad pass processes
                        // this field instead of reading a new header.
                        itsPendingTT = expand_tt;
                        itsPendingCC = expand_cc;
                    }
                }
            }

            setMaxRead(max_read);
        }
    }

    /**
     * Only the type code is checked against the known TT values; CC is accepted as it is.
     */
    private boolean valid(byte TT,byte CC)
    {
        switch (TT & 0xFF)
        {
            case 0xA0:
            case 0xA2:
            case 0xA6:
            case 0xA7:
            case 0xA8:
            case 0xA9:
            case 0xAB:
            case 0xAC:
            case 0xAE:
            case 0xAF:
            case 0xB0:
            case 0xB1:
            case 0xB2:
            case 0xB4:
            case 0x8C:
            case 0xEE:
                return true;
        };

        return false;
    }

    /**
     * Detects a MO:DCA buffer by 0xD3 followed by a known TT. The 0xD3 may sit 2 bytes in for bare
     * fields, 3 bytes in after a 0x5A at the start, or 5 bytes in after a two-byte word and 0x5A.
     * Buffers under 10 bytes are never accepted.
     */
    protected boolean bufIsCompatible(byte[] buf,int offset,int length)
    {
        if (length >= 10)
        {
            /*
             * MO:DCA structured fields are length, 0xD3 identifier, TT, CC
             */
            if (buf[offset+2] == (byte)0xD3 &&
                valid(buf[offset+3],buf[offset+4]))
                return true;
        }

        if (length >= 10)
        {
            if (buf[offset]        == (byte)0x5A &&
                buf[offset+3]      == (byte)0xD3 &&
                valid(buf[offset+4],buf[offset+5]))
                return true;

            if (buf[offset+2]      == (byte)0x5A &&
                buf[offset+5]      == (byte)0xD3 &&
                valid(buf[offset+6],buf[offset+7]))
                return true;
        }

        return false;
    }

    protected boolean canLoadSpecialAnnots()
    {
        return true;
    }

    /**
     * The current context is set in the constructor and popContext does not set it to null, so its
     * ref_type is returned, even when it is null.
     */
    protected String getLoadPartType()
    {
        if (itsCurrentContext != null)
            return itsCurrentContext.ref_type;

        return super.getLoadPartType();
    }

    protected String getLoadPartName()
    {
        if (itsCurrentContext != null)
            return itsCurrentContext.ref_name;

        return super.getLoadPartName();
    }

    /**
     * Annotations that are props objects get the document page index from the No Operation field
     * of the current context, with option 2, when that index is not negative.
     */
    protected void setAnnotPageVars(Object annot)
    {
        if (annot instanceof FISTpropsObj)
        {
            int doc_page_index = getDocPageIndex();
            if (doc_page_index >= 0)
            {
                ((FISTpropsObj)annot).addIntegerProp("doc.page_index",doc_page_index);
                ((FISTpropsObj)annot).addPropOptions("doc.page_index",2);
            }
        }
    }

    /**
     * Reads the stream as big-endian fields until the data ends. It detects whether the stream
     * uses AFP 0x5A prefixes, with or without an extra leading word. Then it limits reading to
     * each field, handles any header that expandMaxRead read ahead, and calls processField.
     * Afterwards the embedded fonts are listed in the document props.
     */
    protected void mainDocLoad(FISTpropsObj doc_props)
    {
        setBigEndian(true);

        int length = -1;

        // MO:DCA has either
        // length-TT-CC structures boundaries, or
        // AFP-based 5A-length-identifier-TT-CC structure boundaries

        int c0 = readC();
        // For example, bytes 5A 00 10 start AFP mode with length 16. Bytes 00 10 D3 give length 16
        // with no prefix.
        if (c0 == 0x5A)
        {
            itsAFPmode = true;
            itsAFPextra = false;
            length = readWord();
        }
        else
        {
            itsAFPmode = false;
            length = (c0<<8) + readC();
        }

        // read-ahead of the identifier byte
        int read_ahead = readC();
        // A 0x5A after the first two bytes means those bytes were the extra word. The real length
        // follows the 0x5A, and every later field skips that word too.
        if (read_ahead == 0x5A && !itsAFPmode)
        {
            itsAFPmode = true;
            length = readWord();
            itsAFPextra = true;
            read_ahead = readC();
        }

        doc_props.addStringProp("File Format",itsAFPmode?"AFP":"MO:DCA");

        FISTprogress doc_progress = getDocProgress();
        if (doc_progress != null)
            doc_progress.start(-1);

        // Cleared before the loop, so only headers read ahead by expandMaxRead during this load
        // are treated as pending.
        itsPendingLength = -1;

        for (;;)
        {
            int type;
            int category;

            // a field read ahead by expandMaxRead() with another TT/CC
            if (itsPendingLength > 0)
            {
                // The pending header's length, 0xD3, TT and CC were already read, so the limit is
                // length-5. Flags and sequence are still to come.
                length = itsPendingLength;
                itsPendingLength = -1;
                type = itsPendingTT;
                category = itsPendingCC;
                setMaxRead(length-5);
            }
            else // new field
            {
                // The identifier byte read during framing detection is used for the first field
                // only.
                if (read_ahead >= 0)
                {
                    c0 = read_ahead;
                    read_ahead = -1;
                }
                else // standard, new length of field
                {
                    // Later fields repeat the prefix detected at the start: the optional extra
                    // word, then the 0x5A byte.
                    if (itsAFPmode)
                    {
                        if (itsAFPextra)
                            readWord();

                        // data inducer (0x5A), not checked
                        readC();
                    }

                    length = readWord();
                    if (length < 0)
                        break;

                    c0 = readC();
                }

                if (c0 < 0)
                    break;

                if (length < 4)      // bad length, skip
                    continue;

                // 0xD3 introduces a structured field
                if (c0 != 0xD3)
                {
                    // Bytes other than 0xD3 or 0 restart the loop and read the next length at
                    // once. A zero followed by 0xC7 skips length-4 more bytes. Other codes after a
                    // zero are left in the stream.
                    if (c0 != 0)
                        continue;

                    int code = readC();
                    if (code < 0)
                        break;

                    if (code == 0xC7)
                    {
                        length -= 4;
                        while (length-- > 0)
                        {
                            if (readC() < 0)
                                break;
                        }
                    }

                    continue;
                }

                // set length boundaries
                setMaxRead(length-3);

                // read TT/CC SF identifiers
                type = readC();
                // The limit covers everything after the length and the 0xD3 byte, so processField
                // gets length-5 once TT and CC are read.
                category = readC();
            }

            if (type >= 0 && category >= 0)
                processField(type,category,length-5);

            // Called after every field, whether it was handled or not.
            finishMaxRead(true);
        }

        // list the embedded fonts in the doc props
        if (itsEmbeddedFonts != null)
        {
            // Coded fonts are listed only by their number, fonts by their name and loader fonts by
            // their number alone.
            FISTpropsObj font_props = doc_props.addSubCategory("Fonts");
            for (int i = 0;i < itsEmbeddedFonts.size();i++)
            {
                Object font = itsEmbeddedFonts.elementAt(i);
                if (font instanceof ModcaFISTdocLoaderCodedFont)
                {
                    ModcaFISTdocLoaderCodedFont coded_font = (ModcaFISTdocLoaderCodedFont)font;
                    font_props.addSubCategory(""+i+": Coded");
                }
                else if (font instanceof ModcaFISTdocLoaderFont)
                {
                    ModcaFISTdocLoaderFont modca_font = (ModcaFISTdocLoaderFont)font;
                    font_props.addSubCategory(""+i+": "+modca_font.name);
                }
                else if (font instanceof ModcaFISTdocLoadFont)
                {
                    ModcaFISTdocLoadFont loader_font = (ModcaFISTdocLoadFont)font;
                    font_props.addSubCategory(""+i);
                }
            }
        }
    }

    // PtocaFISTdocLoadResources: hands a mapped local coded font to the PTOCA loader
    public void setCodedFontLocal(
        PtocaFISTdocLoader loader,
        int id)
    {
        // Looks up the coded font stored under type 5 with this id in the current context or its
        // inherited objects. It passes the font, or the raw values that are not negative, to the
        // PTOCA loader. Any other object or none at all records a missing-resource error.
        if (itsCurrentContext == null)
            return;

        Object obj = itsCurrentContext.getObject(
            5,
            id);

        if (obj instanceof ModcaFISTdocLoaderCodedFont)
        {
            ModcaFISTdocLoaderCodedFont coded_font =
                (ModcaFISTdocLoaderCodedFont)obj;

            if (coded_font.font != null)
                loader.setFont(coded_font.font);

            if (coded_font.char_set >= 0)
                loader.setCharSet(coded_font.char_set);

            if (coded_font.code_page >= 0)
                loader.setCodePage(coded_font.code_page);

            if (coded_font.font_typeface >= 0)
                loader.setFontTypeface(coded_font.font_typeface);

            if (coded_font.font_width >= 0)
                loader.setFontWidth(coded_font.font_width);
        }
        else
        {
            addLoadError("MISSING RESOURCE: Coded Font Local ID="+id);
        }
    }
}
