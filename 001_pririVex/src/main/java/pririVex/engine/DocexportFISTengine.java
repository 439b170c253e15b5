/*
 * Turns a request's documents into export files and reports how many files were written, with a
 * list of error strings, in a DocexportFISTengineResponse. generateResponse picks one of two
 * paths. save streams the documents to a single output. export first builds a list of Page entries
 * through addPage and specFor, and may reorder them by sequence. It then draws each page with
 * draw, and either writes one file per page or gathers the rasters into one set written at the
 * end. Progress, when the request has it, is started with the page count and advanced once per
 * page that is drawn.
 */
package pririVex.engine;

import pririVex.FISTprogress;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocImage;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.FISTdocView;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.FISTdocViewUtils;
import pririVex.doc.save.FISTdocSaveUtils;
import pririVex.doc.save.FISTdocSaver;
import pririVex.doc.spec.FISTdocPartSpec;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocViewPageSpec;
import pririVex.doc.spec.FISTdocViewSpec;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterSet;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.StdFISTrasterTransform;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.FISTannotResources;
import pririVex.imaging.export.FISTimagingExportUtils;
import pririVex.imaging.export.FISTrasterExporter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes export files, on its own thread: through the doc saver of the type (the whole
 * documents, with their specs) when there is one and its type holds many pages and no
 * annotations are to be burnt in, else through the raster exporter of the type, one file a page,
 * or one file for all pages where the type holds many (each page drawn at its own resolution,
 * turned as its spec says, with its annotations burnt in when asked). Files are opened by the
 * request's output generator.
 */
public class DocexportFISTengine extends BaseFISTengine
{

    public DocexportFISTengine()
    {
        super("DocexportFISTengine");
    }

    protected boolean validRequest(FISTengineRequest req)
    {
        // Requests missing documents, a type or an output generator are rejected here, so the
        // methods below use these fields without null checks.
        if (!(req instanceof DocexportFISTengineRequest)) return(false);
        DocexportFISTengineRequest r = (DocexportFISTengineRequest)req;
        return(r.itsDocs != null && r.itsType != null && r.itsOutputGen != null);
    }

    protected FISTengineResponse generateResponse(FISTengineRequest req)
    {
        DocexportFISTengineRequest r = (DocexportFISTengineRequest)req;
        Vector errors = new Vector();
        int files = 0;
        // Either lookup may return null for the type; the condition below needs both to choose a
        // path.
        FISTdocSaver saver = FISTdocSaveUtils.newDocSaver(r.itsType);
        FISTrasterExporter exporter = FISTimagingExportUtils.newRasterExporter(r.itsType);
        // the doc saver writes the documents as they hold them: not for a type of one page a
        // file, nor with annotations to burn in, where there is a raster exporter
        if (saver != null && r.itsDocs.length > 0 && saver.canSaveDoc(r.itsDocs[0])
            && (exporter == null || exporter.canExportMultiple() && !r.itsBurn))
        {
            files = save(r, saver, errors);
        }
        else
        {
            // This branch also runs when a saver exists but cannot take the first document, so a
            // type with neither a usable saver nor an exporter ends with zero files and one error.
            if (exporter == null) errors.addElement("No exporter for " + r.itsType);
            else files = export(r, exporter, errors);
        }
        return(new DocexportFISTengineResponse(files, errors));
    }

    private int save(DocexportFISTengineRequest r, FISTdocSaver saver, Vector errors)
    {
        // Index -1 is passed wherever a single file is wanted, as export also does for one page or
        // for all pages together.
        OutputStream out = r.itsOutputGen.newOutputStream(this, r, new String[] {saver.getFileExtension()}, -1);
        if (out == null)
        {
            errors.addElement("No output for " + r.itsType);
            return(0);
        }
        saver.setDocOutput(out);
        if (r.getProgress() != null) saver.setProgress(r.getProgress());
        // Viewable specs take precedence over whole-document specs, and with neither the documents
        // are saved as they are.
        if (r.itsViewableSpecs != null) saver.saveDocs(r.itsDocs, r.itsViewableSpecs);
        else if (r.itsSpecs != null) saver.saveDocs(r.itsDocs, r.itsSpecs, !r.itsBurn, false);
        else saver.saveDocs(r.itsDocs);
        try
        {
            out.close();
        }
        catch (IOException e)
        {
            errors.addElement(e.toString());
        }
        // One file is counted whenever a stream was opened; only a failed close adds an error.
        return(1);
    }

    /**
     * One page to export: its raster or graphic and its spec.
     */
    private static class Page
    {
        FISTraster ras;
        FISTgraphic gr;
        FISTdocViewableSpec spec;
    }

    private int export(DocexportFISTengineRequest r, FISTrasterExporter exporter, Vector errors)
    {
        // All pages are collected before any drawing, so the sort and the progress total cover the
        // full list.
        Vector pages = new Vector();
        for (int d = 0; d < r.itsDocs.length; d++)
        {
            FISTdoc doc = r.itsDocs[d];
            if (doc == null) continue;
            if (r.itsViewableSpecs != null)
            {
                // Specs are matched to documents by position; a document past the end of the array
                // gets no specs and adds no pages, and index -1 makes addPage take the index from
                // each spec.
                FISTdocViewableSpec[] vs = d < r.itsViewableSpecs.length ? r.itsViewableSpecs[d] : null;
                for (int i = 0; vs != null && i < vs.length; i++) addPage(pages, doc, r.itsUseViews, vs[i], -1);
            }
            else
            {
                FISTdocSpec spec = r.itsSpecs != null && d < r.itsSpecs.length ? r.itsSpecs[d] : null;
                // Only the document's first view is used; without views, each part is a page and
                // its spec is found by part index, or is null.
                boolean views = r.itsUseViews && doc.getNumDocViews() > 0;
                FISTdocView v = views ? doc.getDocView(0) : null;
                int n = v != null ? v.getNumViewPages() : doc.getNumDocParts();
                for (int i = 0; i < n; i++) addPage(pages, doc, views, specFor(spec, views, i), i);
            }
        }
        if (r.itsUseSequence) sortBySequence(pages);
        FISTprogress progress = r.getProgress();
        if (progress != null) progress.start(pages.size());
        int files = 0;
        final Vector all = new Vector();
        for (int i = 0; i < pages.size(); i++)
        {
            Page p = (Page)pages.elementAt(i);
            // A page without an image is reported and skipped, and the remaining pages are still
            // exported.
            FISTraster ras = draw(r, p);
            if (ras == null)
            {
                errors.addElement("Page " + (i + 1) + " has no image");
                continue;
            }
            // a type that holds many pages takes them all into one file, below
            if (exporter.canExportMultiple())
            {
                // Drawn rasters are kept in all until they are written together after the loop.
                all.addElement(ras);
                if (progress != null) progress.increment();
                continue;
            }
            // The loop position is passed as the file index only when there is more than one page,
            // and skipped pages still use up their position: if page 2 of 3 has no image, files
            // are opened for indexes 0 and 2.
            OutputStream out = r.itsOutputGen.newOutputStream(this, r,
                new String[] {exporter.getFileExtension()}, pages.size() > 1 ? i : -1);
            if (out == null)
            {
                errors.addElement("No output for page " + (i + 1));
                continue;
            }
            if (progress != null) exporter.setProgress(progress);
            if (exporter.export(ras, null, out)) files++;
            else errors.addElement("Page " + (i + 1) + " could not be exported");
            try
            {
                out.close();
            }
            catch (IOException e)
            {
                errors.addElement(e.toString());
            }
            if (progress != null) progress.increment();
        }
        // Nothing gathered means the type writes one file per page, or every page failed, so the
        // per-page count is the result.
        if (all.isEmpty()) return(files);
        OutputStream out = r.itsOutputGen.newOutputStream(this, r, new String[] {exporter.getFileExtension()}, -1);
        if (out == null)
        {
            errors.addElement("No output for " + r.itsType);
            // With a multi-page type no single file was written before this point, so 0 is the
            // true count.
            return(0);
        }
        // The anonymous set reads the gathered vector in place and has no associated objects.
        if (exporter.export(new FISTrasterSet() {
                public int getSize() {return(all.size());}
                public FISTraster getRaster(int index) {return((FISTraster)all.elementAt(index));}
                public Object getAssoc(int index) {return(null);}
            }, out)) files++;
        else errors.addElement("The pages could not be exported");
        try
        {
            out.close();
        }
        catch (IOException e)
        {
            errors.addElement(e.toString());
        }
        return(files);
    }

    /**
     * Returns the first spec whose index matches, or null. For parts, all part specs are searched;
     * for view pages, only view specs with index 0 or less, matching the use of the document's
     * first view.
     */
    private static FISTdocViewableSpec specFor(FISTdocSpec spec, boolean views, int index)
    {
        if (spec == null) return(null);
        if (!views)
        {
            for (int p = 0; p < spec.getNumPartSpecs(); p++)
                if (spec.getPartSpec(p).getIndex() == index) return(spec.getPartSpec(p));
            return(null);
        }
        for (int v = 0; v < spec.getNumViewSpecs(); v++)
        {
            FISTdocViewSpec vs = spec.getViewSpec(v);
            if (vs.getIndex() > 0) continue;
            for (int p = 0; p < vs.getNumPageSpecs(); p++)
                if (vs.getPageSpec(p).getIndex() == index) return(vs.getPageSpec(p));
        }
        return(null);
    }

    /**
     * Adds a page (index, or else the one its spec names) unless its spec hides or deletes it.
     */
    private static void addPage(Vector pages, FISTdoc doc, boolean views, FISTdocViewableSpec spec, int index)
    {
        // Hidden or deleted pages are left out entirely, so they take no file index either.
        if (spec != null && (spec.getHidden() || spec.getDeleted())) return;
        // When the index comes from a spec, the spec's type decides whether it names a view page
        // or a part, whatever views said: a part spec with index 3 gives part 3 even when views
        // are asked for.
        if (index < 0 && spec instanceof FISTdocViewPageSpec) {index = ((FISTdocViewPageSpec)spec).getIndex(); views = true;}
        if (index < 0 && spec instanceof FISTdocPartSpec) {index = ((FISTdocPartSpec)spec).getIndex(); views = false;}
        if (index < 0) return;
        Page p = new Page();
        p.spec = spec;
        // A document with no views falls back to its parts. A page is added even when it gets no
        // raster or graphic, and draw then reports it as having no image.
        if (views && doc.getNumDocViews() > 0)
        {
            FISTdocViewPage vp = doc.getDocView(0).getViewPage(index);
            if (vp != null) p.gr = FISTdocViewUtils.makePageGraphic(vp);
        }
        else if (index < doc.getNumDocParts())
        {
            FISTdocPart part = doc.getDocPart(index);
            if (part instanceof FISTdocImage) p.ras = ((FISTdocImage)part).getImageRaster();
            else if (part instanceof FISTdocPicture) p.gr = ((FISTdocPicture)part).getPictureGraphic();
        }
        pages.addElement(p);
    }

    /**
     * Insertion sort, so pages with equal sequence keep their collected order. Pages without a
     * spec or with a negative sequence sort last: sequences 5, none, 2 become 2, 5, none.
     */
    private static void sortBySequence(Vector pages)
    {
        for (int i = 1; i < pages.size(); i++)
            for (int j = i; j > 0 && seq(pages.elementAt(j - 1)) > seq(pages.elementAt(j)); j--)
            {
                Object t = pages.elementAt(j);
                pages.setElementAt(pages.elementAt(j - 1), j);
                pages.setElementAt(t, j - 1);
            }
    }

    private static int seq(Object page)
    {
        FISTdocViewableSpec s = ((Page)page).spec;
        int i = s != null ? s.getSequenceGlobalIndex() : -1;
        return(i >= 0 ? i : Integer.MAX_VALUE);
    }

    /**
     * The page at its own size and resolution, turned by its spec, with its annotations burnt in
     * when asked.
     */
    private FISTraster draw(DocexportFISTengineRequest r, Page p)
    {
        int[] size = DisplayFISTengine.getImageSize(p.ras, p.gr);
        if (size == null || size[0] <= 0 || size[1] <= 0) return(null);
        // Only the spec's coarse rotation is applied, so an odd quarter turn swaps width and
        // height: an 800 x 600 image turned 90 is drawn 600 wide and 800 high, scaled by the
        // transform's zoom.
        StdFISTrasterTransform x = new StdFISTrasterTransform();
        if (p.spec != null) x.setCoarseRotation(p.spec.getViewRot());
        int[] shown = DisplayFISTengine.getDisplayedSize(size[0], size[1], x);
        FISTgraphic[] ovl = null;
        Vector annots = p.spec != null ? p.spec.getAnnots() : null;
        if (r.itsBurn && annots != null && !annots.isEmpty())
        {
            StdFISTgraphic g = new StdFISTgraphic();
            // size being non-null guarantees that a raster or a graphic is present, so one of them
            // supplies the resolution.
            double dpi = p.ras != null ? p.ras.getDPI() : p.gr.getDPI();
            if (dpi > 0.0) g.setDPI(dpi);
            FISTannotResources res = new FISTannotResources(0, 1.0);
            for (int i = 0; i < annots.size(); i++)
            {
                FISTannotElem e = (FISTannotElem)annots.elementAt(i);
                // Annotations that have an icon and text that is a note are left out; every other
                // annotation is drawn into the overlay.
                if (e.getIcon() == null || !e.textIsNote()) e.drawTo(g, res);
            }
            ovl = new FISTgraphic[] {g};
        }
        // The engine's queued render takes no overlays, so it is used only when nothing is burnt
        // in; otherwise, or with no display engine, the page is drawn on this thread.
        if (r.itsDisplayEngine != null && ovl == null)
            return(r.itsDisplayEngine.render(p.ras, p.gr, false, null, x, null, shown[0], shown[1]));
        return(DisplayFISTengine.renderNow(p.ras, p.gr, false, null, x, null, ovl, shown[0], shown[1]));
    }

}
