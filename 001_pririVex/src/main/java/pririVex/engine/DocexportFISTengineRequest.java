package pririVex.engine;

import pririVex.FISTprogress;
import pririVex.StdFISTprogress;
import pririVex.doc.FISTdoc;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocViewableSpec;

/**
 * What to export: documents (with their specs, or the specs of chosen pages) in a type (a doc
 * saver's or a raster exporter's: "tiff", "png", "bmp", "jpeg", "modca", "text", ...), their
 * views' pages or their parts, with the annotations burnt into the pages or kept apart, in
 * sequence order or not.
 */
public class DocexportFISTengineRequest extends BaseFISTengineRequest
{
    FISTdoc[] itsDocs;
    FISTdocSpec[] itsSpecs;
    FISTdocViewableSpec[][] itsViewableSpecs;
    String itsType;
    /**
     * These defaults match the one-document constructor: views used, annotations kept apart, no
     * sequence order.
     */
    boolean itsUseViews = true;
    boolean itsBurn = false;
    boolean itsUseSequence = false;
    FISTengineOutputGen itsOutputGen = null;
    DisplayFISTengine itsDisplayEngine = null;

    public DocexportFISTengineRequest(FISTdoc doc, String type)
    {
        // One document with no spec exports all pages of its first view, or all its parts.
        this(new FISTdoc[] {doc}, (FISTdocSpec[])null, type, true, false, false);
    }

    public DocexportFISTengineRequest(FISTdoc doc, FISTdocSpec spec, String type,
        boolean useViews, boolean burn, boolean useSequence)
    {
        this(new FISTdoc[] {doc}, new FISTdocSpec[] {spec}, type, useViews, burn, useSequence);
    }

    public DocexportFISTengineRequest(FISTdoc[] docs, FISTdocSpec[] specs, String type,
        boolean useViews, boolean burn, boolean useSequence)
    {
        super();
        itsDocs = docs;
        itsSpecs = specs;
        itsType = type;
        itsUseViews = useViews;
        itsBurn = burn;
        itsUseSequence = useSequence;
    }

    /**
     * Only the pages the viewable specs name are exported.
     */
    public DocexportFISTengineRequest(FISTdoc[] docs, FISTdocViewableSpec[][] specs, String type,
        boolean useViews, boolean burn)
    {
        // The sequence flag stays false, so pages come in the order the specs list them.
        super();
        itsDocs = docs;
        itsViewableSpecs = specs;
        itsType = type;
        itsUseViews = useViews;
        itsBurn = burn;
    }

    /**
     * Where the exported files are written.
     */
    public void outputGen(FISTengineOutputGen gen)
    {
        // Must be set before submitting, because a request without one is rejected as invalid.
        itsOutputGen = gen;
    }

    /**
     * Pages are drawn by this engine (as the display draws them) instead of on the export's own
     * thread.
     */
    public void useDisplayEngine(DisplayFISTengine engine)
    {
        // Used only for pages with no annotations to burn in.
        itsDisplayEngine = engine;
    }

    /**
     * A progress monitor the export reports its pages to.
     */
    public FISTprogress makeProgress()
    {
        // Attached to the request through setProgress, so the engine reports to it.
        StdFISTprogress progress = new StdFISTprogress("Export", false);
        setProgress(progress);
        return(progress);
    }

    protected void localDestroy()
    {
        // Drops the documents and collaborators so a finished request no longer refers to them.
        itsDocs = null;
        itsSpecs = null;
        itsViewableSpecs = null;
        itsOutputGen = null;
        itsDisplayEngine = null;
        super.localDestroy();
    }
}
