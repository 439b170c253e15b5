package pririVex.engine;

import pririVex.FISTmatrixUtils;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicFilter;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.IndexedFISTraster;
import pririVex.imaging.IntFISTraster;
import pririVex.imaging.StdFISTgraphicRasterizer;
import pririVex.imaging.StdFISTrasterTransform;
import pririVex.imaging.StdIntFISTraster;

import java.util.Hashtable;

/**
 * Renders what a display shows: a raster or a graphic (a page), seen through a raster transform
 * (flip, quarter turns, zoom, pan about the centre of the view), with layer filters, hidden
 * rasters, overlay graphics at an opacity, an image map (on the page) and a display map (on
 * everything), and a screen graphic drawn over the view. Display requests run in the background
 * in steps, so that a newer request for the same display replaces one still being drawn; plain
 * renders (thumbnails, prints, exports) run in the foreground.
 */
public class DisplayFISTengine extends BaseFISTengine
{

    /**
     * The finished rendering: the raster drawn and the matrix that took image coordinates to it.
     */
    public static class Result extends BaseFISTengineResponse
    {
        private FISTraster itsRaster;
        private double[] itsXform;

        /**
         * xform is null when there was neither a raster nor a graphic to draw.
         */
        Result(FISTraster ras, double[] xform)
        {
            itsRaster = ras;
            itsXform = xform;
        }

        public FISTraster getRaster() {return(itsRaster);}

        public double[] getImageXform() {return(itsXform);}
    }

    private static class Req extends BaseFISTengineRequest
    {
        DisplayFISTengineRec rec = new DisplayFISTengineRec();
        /**
         * Only submitDisplay sets bg, so a null bg marks a foreground request (see
         * backgroundRequest).
         */
        DisplayFISTengineBgRec bg = null;
        int width, height;
        Object unique_ref;
        /**
         * Holds the work raster and its matrix between the background stages.
         */
        Result result;
    }

    /**
     * The last request for each display, keyed by its unique reference.
     */
    private Hashtable itsLastRecs = new Hashtable();

    public DisplayFISTengine()
    {
        super("DisplayFISTengine");
    }

    /**
     * Width and height of the image of a raster, or else of a graphic; null for neither.
     */
    public static int[] getImageSize(FISTraster ras, FISTgraphic gr)
    {
        if (ras != null) return(new int[] {ras.getWidth(), ras.getHeight()});
        if (gr != null) return(new int[] {gr.getWidth(), gr.getHeight()});
        return(null);
    }

    /**
     * The matrix (FISTmatrixUtils form) taking image coordinates of an iw x ih image to a dw x dh
     * view: flips, the quarter turn clockwise, the zoom, then the centre of the image placed at
     * the centre of the view moved by the pan.
     */
    public static double[] getImageXform(int iw, int ih, FISTrasterTransform xf, int dw, int dh)
    {
        boolean fh = false, fv = false;
        int rot = 0;
        double zoom = 1.0;
        int px = 0, py = 0;
        if (xf != null)
        {
            fh = xf.getFlipH(); fv = xf.getFlipV();
            // Normalised into 0..359, so -90 becomes 270.
            rot = ((xf.getCoarseRotation() % 360) + 360) % 360;
            zoom = xf.getZoomPercent() / 100.0;
            px = xf.getPanX(); py = xf.getPanY();
        }
        // The image centre goes to the origin first, so the flips, the turn and the zoom act about
        // it. For example, with no transform a 200x100 image in a 400x300 view puts image point
        // (100,50) at (200,150).
        double[] m = FISTmatrixUtils.makeTranslateXform(-iw / 2.0, -ih / 2.0);
        m = FISTmatrixUtils.applyXform(FISTmatrixUtils.makeScaleXform(fh ? -1 : 1, fv ? -1 : 1), m);
        m = FISTmatrixUtils.applyXform(FISTmatrixUtils.makeRotateXform(rot), m);
        m = FISTmatrixUtils.applyXform(FISTmatrixUtils.makeScaleXform(zoom, zoom), m);
        m = FISTmatrixUtils.applyXform(FISTmatrixUtils.makeTranslateXform(dw / 2.0 + px, dh / 2.0 + py), m);
        return(m);
    }

    /**
     * Size of the image once turned and zoomed by the transform.
     */
    public static int[] getDisplayedSize(int iw, int ih, FISTrasterTransform xf)
    {
        double zoom = xf != null ? xf.getZoomPercent() / 100.0 : 1.0;
        // Any odd quarter turn, negative ones included, swaps width and height. For example,
        // 200x100 turned 90 at 150% gives 150x300.
        boolean turned = xf != null && (xf.getCoarseRotation() % 180) != 0;
        int w = (int)Math.round((turned ? ih : iw) * zoom);
        int h = (int)Math.round((turned ? iw : ih) * zoom);
        return(new int[] {w, h});
    }

    /**
     * Queues the drawing of a display into display_ras (which has the size of the view); the
     * ticket is notified when it is done. A request for the same unique_ref replaces one not yet
     * finished. Returns null when nothing changed since the last drawing for unique_ref.
     */
    public FISTengineTicket submitDisplay(Object unique_ref, FISTraster ras, FISTgraphic gr,
        boolean hide_rasters, Hashtable layer_filters, FISTgraphic[] ovl_graphics,
        double[] ovl_opacities, FISTrasterTransform xform, int align, int quality,
        FISTrasterMap image_map, FISTrasterMap display_map, FISTgraphic screen,
        FISTraster display_ras)
    {
        Req req = new Req();
        DisplayFISTengineRec r = req.rec;
        r.ras = ras; r.gr = gr; r.hide_rasters = hide_rasters; r.layer_filters = layer_filters;
        r.ovl_graphics = ovl_graphics; r.ovl_opacities = ovl_opacities;
        r.align = align; r.quality = quality;
        r.image_map = image_map; r.display_map = display_map; r.screen = screen;
        r.xform = xform != null ? new StdFISTrasterTransform(xform) : null;
        // Revisions are kept alongside the objects, so new content in the same object counts as a
        // change in sameRec.
        r.display_ras_rev = revOf(display_ras);
        r.ras_rev = revOf(ras); r.gr_rev = revOf(gr);
        r.image_map_rev = revOf(image_map); r.display_map_rev = revOf(display_map);
        r.screen_rev = revOf(screen);
        if (ovl_graphics != null)
        {
            r.ovl_graphics_revs = new int[ovl_graphics.length];
            for (int i = 0; i < ovl_graphics.length; i++) r.ovl_graphics_revs[i] = revOf(ovl_graphics[i]);
        }
        Req last = unique_ref != null ? (Req)itsLastRecs.get(unique_ref) : null;
        // Same display raster and same inputs: nothing needs drawing, and null is returned.
        if (last != null && last.bg.display_ras == display_ras && sameRec(r, last.rec))
        {
            return(null);
        }
        req.bg = new DisplayFISTengineBgRec();
        req.bg.display_ras = display_ras;
        // display_ras must not be null; its size is the size of the drawing.
        req.width = display_ras.getWidth();
        req.height = display_ras.getHeight();
        req.unique_ref = unique_ref;
        FISTengineTicket ticket = submitUniqueRequest(unique_ref, req);
        if (ticket != null)
        {
            // What was asked for last, drawn or on its way, is what a new request is compared with.
            if (unique_ref != null) itsLastRecs.put(unique_ref, req);
            notifyOnResponseReady(ticket);
        }
        return(ticket);
    }

    /**
     * Draws an image (raster or graphic) through xform into a new width x height raster, on the
     * engine's thread, and waits for it; used for thumbnails, prints and exports.
     */
    public FISTraster render(FISTraster ras, FISTgraphic gr, boolean hide_rasters,
        Hashtable layer_filters, FISTrasterTransform xform, FISTrasterMap image_map,
        int width, int height)
    {
        Req req = new Req();
        req.rec.ras = ras; req.rec.gr = gr; req.rec.hide_rasters = hide_rasters;
        req.rec.layer_filters = layer_filters; req.rec.xform = xform;
        req.rec.image_map = image_map;
        req.width = width; req.height = height;
        FISTengineTicket ticket = submitRequest(req);
        if (ticket == null)
        {
            // No ticket means no raster: null is returned.
            return(null);
        }
        FISTengineResponse res = waitForResponse(ticket);
        // A response that is not a Result also gives null.
        return(res instanceof Result ? ((Result)res).getRaster() : null);
    }

    /**
     * Draws as render does, on the calling thread, with overlay graphics (in image coordinates)
     * drawn over the image.
     */
    public static FISTraster renderNow(FISTraster ras, FISTgraphic gr, boolean hide_rasters,
        Hashtable layer_filters, FISTrasterTransform xform, FISTrasterMap image_map,
        FISTgraphic[] ovl_graphics, int width, int height)
    {
        DisplayFISTengineRec rec = new DisplayFISTengineRec();
        rec.ras = ras; rec.gr = gr; rec.hide_rasters = hide_rasters;
        rec.layer_filters = layer_filters; rec.xform = xform; rec.image_map = image_map;
        // White ground; overlays are drawn at full opacity with no layer filters.
        StdIntFISTraster work = newWork(width, height, 0xffffff, rec);
        double[] m = drawImage(work, rec);
        for (int i = 0; ovl_graphics != null && i < ovl_graphics.length; i++)
        {
            drawGraphic(work, ovl_graphics[i], m, null, false, 1.0);
        }
        return(work);
    }

    /**
     * Forgets the last drawing kept for a display, so that its next request is drawn in full.
     */
    public void forgetDisplay(Object unique_ref)
    {
        if (unique_ref != null) itsLastRecs.remove(unique_ref);
    }

    /**
     * A null object counts as revision 0.
     */
    private static int revOf(pririVex.FISTobj o) {return(o != null ? o.getRevision() : 0);}

    private static boolean sameRec(DisplayFISTengineRec a, DisplayFISTengineRec b)
    {
        if (b == null) return(false);
        // Objects, layer_filters included, are compared by reference; a change inside one counts
        // only where its revision is compared.
        if (a.ras != b.ras || a.ras_rev != b.ras_rev || a.gr != b.gr || a.gr_rev != b.gr_rev) return(false);
        if (a.display_ras_rev != b.display_ras_rev || a.hide_rasters != b.hide_rasters) return(false);
        if (a.layer_filters != b.layer_filters || a.align != b.align || a.quality != b.quality) return(false);
        if (a.image_map != b.image_map || a.image_map_rev != b.image_map_rev) return(false);
        if (a.display_map != b.display_map || a.display_map_rev != b.display_map_rev) return(false);
        if (a.screen != b.screen || a.screen_rev != b.screen_rev) return(false);
        // Arrays.equals treats two null arrays as equal and compares the elements one by one.
        if (!java.util.Arrays.equals(a.ovl_graphics, b.ovl_graphics)) return(false);
        if (!java.util.Arrays.equals(a.ovl_graphics_revs, b.ovl_graphics_revs)) return(false);
        if (!java.util.Arrays.equals(a.ovl_opacities, b.ovl_opacities)) return(false);
        // Two null transforms match; a null and a non-null one do not.
        if (a.xform == null || b.xform == null) return(a.xform == b.xform);
        return(a.xform.equivalentTo(b.xform, true));
    }

    protected boolean validRequest(FISTengineRequest req)
    {
        // A request with no area, or from another engine, is not valid.
        return(req instanceof Req && ((Req)req).width > 0 && ((Req)req).height > 0);
    }

    protected boolean backgroundRequest(FISTengineRequest req)
    {
        return(((Req)req).bg != null);
    }

    protected FISTengineResponse generateResponse(FISTengineRequest req)
    {
        Req r = (Req)req;
        DisplayFISTengineRec rec = r.rec;
        // A foreground result has a white ground and the image only: no overlays, no display map
        // and no screen graphic.
        StdIntFISTraster work = newWork(r.width, r.height, 0xffffff, rec);
        double[] m = drawImage(work, rec);
        return(new Result(work, m));
    }

    /**
     * Stage 0 draws the image, stage 1 one overlay a step, stage 2 the maps and the screen and
     * hands the drawing to the display raster.
     */
    protected int processBg(FISTengineRequest req)
    {
        Req r = (Req)req;
        DisplayFISTengineBgRec bg = r.bg;
        DisplayFISTengineRec rec = r.rec;
        // Each call does one step. It returns 1 while steps remain and 0 after the last.
        switch (bg.stage)
        {
        case 0:
            bg.ras = rec.ras; bg.gr = rec.gr; bg.hide_rasters = rec.hide_rasters;
            bg.layer_filters = rec.layer_filters; bg.ovl_graphics = rec.ovl_graphics;
            bg.ovl_opacities = rec.ovl_opacities; bg.xform = rec.xform; bg.align = rec.align;
            bg.quality = rec.quality; bg.image_map = rec.image_map;
            bg.display_map = rec.display_map; bg.screen = rec.screen;
            // Display drawings start from the display raster's clear value, not white.
            StdIntFISTraster work = newWork(r.width, r.height, bg.display_ras.getClearPixVal(), rec);
            double[] m = drawImage(work, rec);
            r.result = new Result(work, m);
            bg.ovl_index = 0;
            bg.stage = 1;
            return(1);
        case 1:
            if (bg.ovl_graphics != null && bg.ovl_index < bg.ovl_graphics.length)
            {
                int i = bg.ovl_index++;
                // A missing opacity means opaque. For example, with 3 overlays and 2 opacities,
                // the third overlay is drawn at 1.0.
                double op = (bg.ovl_opacities != null && i < bg.ovl_opacities.length) ? bg.ovl_opacities[i] : 1.0;
                // Overlays share the image matrix, so they are in image coordinates.
                drawGraphic(r.result.getRaster(), bg.ovl_graphics[i], r.result.getImageXform(), null, false, op);
                return(1);
            }
            bg.stage = 2;
            return(1);
        default:
            FISTraster done = r.result.getRaster();
            // The display map covers the whole drawing, ground and overlays included. The screen
            // graphic is drawn after it with no matrix, in view coordinates, and is left unmapped.
            if (bg.display_map != null) bg.display_map.mapRaster(done);
            if (bg.screen != null) drawGraphic(done, bg.screen, null, null, false, 1.0);
            copyInto(done, bg.display_ras);
            // The reference taken in newWork is dropped once the pixels are in the display raster;
            // only the matrix of the result is used after this.
            done.decRef(1);
            return(0);
        }
    }

    protected void cancelBg(FISTengineRequest req)
    {
        Req r = (Req)req;
        // The work raster exists only once stage 0 has run.
        if (r.result != null) r.result.getRaster().decRef(1);
        // The record is removed only if it is still this request's, so a newer request's record
        // stays. The next request for the display is then drawn anew.
        if (r.unique_ref != null && itsLastRecs.get(r.unique_ref) == r) itsLastRecs.remove(r.unique_ref);
    }

    protected FISTengineResponse finishBg(FISTengineRequest req)
    {
        Req r = (Req)req;
        // A background result hands back the display raster itself, not the work raster.
        return(new Result(r.bg.display_ras, r.result.getImageXform()));
    }

    private static StdIntFISTraster newWork(int w, int h, int clear, DisplayFISTengineRec rec)
    {
        StdIntFISTraster work = new StdIntFISTraster(1, w, h);
        // Held by whoever gets the drawing; the rasterizers drawing into it take and drop
        // references of their own.
        work.incRef();
        // The top byte of the clear value is masked off.
        work.clearPix(clear & 0xffffff);
        // DPI comes from the raster, else from the graphic. A value of 0 or less leaves the
        // raster's own DPI.
        double dpi = rec.ras != null ? rec.ras.getDPI() : rec.gr != null ? rec.gr.getDPI() : 0.0;
        if (dpi > 0.0) work.setDPI(dpi);
        return(work);
    }

    /**
     * Draws the page (white under a graphic) and applies the image map to it; returns the image
     * to work matrix.
     */
    private static double[] drawImage(StdIntFISTraster work, DisplayFISTengineRec rec)
    {
        int[] size = getImageSize(rec.ras, rec.gr);
        // With no image only the ground is drawn, and the matrix is null.
        if (size == null) return(null);
        double[] m = getImageXform(size[0], size[1], rec.xform, work.getWidth(), work.getHeight());
        int[] page = pageRect(m, size, work);
        if (rec.ras != null)
        {
            // Averaging is asked for only with quality above 0 and a transform; otherwise a zoom
            // of 1 is passed and each pixel takes one sample.
            if (!rec.hide_rasters) sample(rec.ras, m, page, work, rec.quality > 0 && rec.xform != null ? rec.xform.getZoomPercent() / 100.0 : 1.0);
        }
        else
        {
            // A graphic page gets white under it before drawing.
            fill(work, page, 0xffffff);
            // The graphic's origin is shifted to 0,0 before the image matrix applies.
            drawGraphic(work, rec.gr, m != null ? FISTmatrixUtils.applyXform(m, FISTmatrixUtils.makeTranslateXform(-rec.gr.getX(), -rec.gr.getY())) : null, rec.layer_filters, rec.hide_rasters, 1.0);
        }
        if (rec.image_map != null && !rec.image_map.isIdentity())
        {
            // Only the page is mapped, so the ground around it keeps its colour.
            StdIntFISTraster part = new StdIntFISTraster(1, page[2], page[3]);
            copyRect(work, page[0], page[1], part, 0, 0, page[2], page[3]);
            rec.image_map.mapRaster(part);
            copyRect(part, 0, 0, work, page[0], page[1], page[2], page[3]);
        }
        return(m);
    }

    /**
     * The part of the work raster the page covers, as x, y, w, h.
     */
    private static int[] pageRect(double[] m, int[] size, FISTraster work)
    {
        // The bounding box of all four corners is used, since a flip or turn can put any corner
        // anywhere.
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        double[][] corners = {{0, 0}, {size[0], 0}, {0, size[1]}, {size[0], size[1]}};
        for (int i = 0; i < 4; i++)
        {
            FISTmatrixUtils.xformPoint(m, corners[i]);
            x0 = Math.min(x0, corners[i][0]); y0 = Math.min(y0, corners[i][1]);
            x1 = Math.max(x1, corners[i][0]); y1 = Math.max(y1, corners[i][1]);
        }
        int l = Math.max(0, (int)Math.round(x0)), t = Math.max(0, (int)Math.round(y0));
        int r = Math.min(work.getWidth(), (int)Math.round(x1)), b = Math.min(work.getHeight(), (int)Math.round(y1));
        // The box is clipped to the work raster. A page lying off the view gets zero width or
        // height, never a negative one.
        return(new int[] {l, t, Math.max(0, r - l), Math.max(0, b - t)});
    }

    /**
     * Takes each covered pixel from the raster pixel it maps back to; shown smaller than its size
     * (zoom below 1, with quality asked for), from the average of the pixels it covers.
     */
    private static void sample(FISTraster ras, double[] m, int[] page, StdIntFISTraster work, double zoom)
    {
        // k samples a side, at most 4. A zoom of 0.5 gives 2 (4 samples), and a zoom of 0.3 gives
        // 4 (16 samples).
        int k = zoom < 1.0 ? Math.min(4, (int)Math.ceil(1.0 / zoom)) : 1;
        int[] buf = work.getIntBuffer();
        int off = work.getIntBufferOffset(), incr = work.getWidth() + work.getIntBufferLineIncr();
        int rw = ras.getWidth(), rh = ras.getHeight(), fmt = ras.getFormat();
        int[] pal = ras instanceof IndexedFISTraster ? ((IndexedFISTraster)ras).getPalette() : null;
        // The raster's pixel lock is held for the whole pass.
        synchronized (ras.getPixelsLock())
        {
            for (int y = page[1]; y < page[1] + page[3]; y++)
            {
                for (int x = page[0]; x < page[0] + page[2]; x++)
                {
                    int r = 0, g = 0, b = 0, n = 0;
                    for (int j = 0; j < k; j++)
                    {
                        for (int i = 0; i < k; i++)
                        {
                            // The samples sit at the centres of k x k sub-cells of the work pixel.
                            double px = x + (i + 0.5) / k, py = y + (j + 0.5) / k;
                            int sx = (int)Math.floor(FISTmatrixUtils.getUntransformedX(m, px, py));
                            int sy = (int)Math.floor(FISTmatrixUtils.getUntransformedY(m, px, py));
                            // Samples that fall outside the raster are skipped. A pixel with no
                            // samples keeps the ground.
                            if (sx < 0 || sy < 0 || sx >= rw || sy >= rh) continue;
                            int pix;
                            if (pal != null)
                            {
                                int index = ((IndexedFISTraster)ras).getIndex(sx, sy);
                                // An index beyond the palette gives black.
                                pix = index < pal.length ? pal[index] & 0xffffff : 0;
                            }
                            else
                            {
                                pix = FISTimagingUtils.convertColor(fmt, ras.getPixel(sx, sy), 1);
                            }
                            r += (pix >> 16) & 0xff; g += (pix >> 8) & 0xff; b += pix & 0xff; n++;
                        }
                    }
                    // Integer average, rounded down.
                    if (n > 0) buf[off + y * incr + x] = ((r / n) << 16) | ((g / n) << 8) | (b / n);
                }
            }
        }
    }

    /**
     * Draws a graphic into the work raster through the matrix (null: as it is), with its layer
     * filters, without its rasters when asked, at an opacity. Overlays are in image coordinates;
     * a page graphic comes with its origin taken into the matrix.
     */
    private static void drawGraphic(FISTraster work, FISTgraphic gr, double[] m,
        final Hashtable layer_filters, final boolean hide_rasters, double opacity)
    {
        if (gr == null) return;
        StdFISTgraphicRasterizer r = new StdFISTgraphicRasterizer()
        {
            public void incLayer(Object layerID)
            {
                super.incLayer(layerID);
                // Filters are looked up by layer ID; an entry that is not a FISTgraphicFilter is
                // ignored on entry.
                Object f = layerID != null && layer_filters != null ? layer_filters.get(layerID) : null;
                if (f instanceof FISTgraphicFilter) filterSet((FISTgraphicFilter)f);
            }

            public void decLayer(Object layerID)
            {
                super.decLayer(layerID);
                // Leaving a layer clears the filter whenever the layer has any entry in the table.
                if (layerID != null && layer_filters != null && layer_filters.get(layerID) != null) filterSet(null);
            }

            public void strokeRaster(FISTraster raster)
            {
                if (!hide_rasters) super.strokeRaster(raster);
            }

            public void strokeRaster(FISTraster raster, int scaleInterpretation, double width, double height)
            {
                if (!hide_rasters) super.strokeRaster(raster, scaleInterpretation, width, height);
            }
        };
        r.setRaster(work);
        if (m != null)
        {
            // The work raster has the DPI of the image, so the matrix alone places and zooms.
            r.globalTransform(m);
        }
        // An opacity of 1.0 or more sets no opacity.
        if (opacity < 1.0) r.globalOpacity(opacity);
        r.rasterize(gr, 1.0, true);
        r.destroy();
    }

    private static void fill(StdIntFISTraster work, int[] rect, int rgb)
    {
        int[] buf = work.getIntBuffer();
        int off = work.getIntBufferOffset(), incr = work.getWidth() + work.getIntBufferLineIncr();
        for (int y = rect[1]; y < rect[1] + rect[3]; y++)
            for (int x = rect[0]; x < rect[0] + rect[2]; x++)
                buf[off + y * incr + x] = rgb;
    }

    private static void copyRect(FISTraster src, int sx, int sy, FISTraster dst, int dx, int dy, int w, int h)
    {
        // Only int rasters are copied; any other kind takes nothing.
        if (!(src instanceof IntFISTraster) || !(dst instanceof IntFISTraster)) return;
        IntFISTraster s = (IntFISTraster)src, d = (IntFISTraster)dst;
        int[] sb = s.getIntBuffer(), db = d.getIntBuffer();
        // A display raster its client dropped (resized, or the applet stopping) while its drawing
        // was on the way has no buffer any more and takes nothing.
        if (sb == null || db == null) return;
        // Nothing is bounds checked here; callers keep both rectangles inside their rasters.
        for (int y = 0; y < h; y++)
            System.arraycopy(sb, s.getIntBufferOffset() + (sy + y) * (src.getWidth() + s.getIntBufferLineIncr()) + sx,
                db, d.getIntBufferOffset() + (dy + y) * (dst.getWidth() + d.getIntBufferLineIncr()) + dx, w);
    }

    /**
     * Hands the finished drawing to the display raster under its pixel lock and revises it.
     */
    private static void copyInto(FISTraster done, FISTraster display_ras)
    {
        // The copy is clipped to the smaller of the two sizes, so a display raster of another size
        // is not overrun.
        int w = Math.min(done.getWidth(), display_ras.getWidth());
        int h = Math.min(done.getHeight(), display_ras.getHeight());
        synchronized (display_ras.getPixelsLock())
        {
            copyRect(done, 0, 0, display_ras, 0, 0, w, h);
        }
    }

    protected void localDestroy()
    {
        // Every display is forgotten, so each is drawn in full on its next request.
        itsLastRecs.clear();
        super.localDestroy();
    }

}
