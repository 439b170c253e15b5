package pririVex.imaging.fistx;

import pririVex.FISTa;
import pririVex.FISTcharEncoding;
import pririVex.FISTranges;
import pririVex.imaging.BaseFISTgraphicDest;
import pririVex.imaging.BaseFISTrasterZoom;
import pririVex.imaging.BitFISTraster;
import pririVex.imaging.ByteFISTraster;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTprintJob;
import pririVex.imaging.FISTprintJobDest;
import pririVex.imaging.FISTprintJobInfo;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterPipeline;
import pririVex.imaging.FISTrasterUtils;
import pririVex.imaging.FISTtiledSource;
import pririVex.imaging.IntFISTraster;
import pririVex.imaging.Rotate180FISTrasterOp;
import pririVex.imaging.Rotate270FISTrasterOp;
import pririVex.imaging.Rotate90FISTrasterOp;
import pririVex.imaging.ShortFISTraster;
import pririVex.imaging.StdFISTrasterTransform;

import fistx.FISTXenvironment;
import fistx.device.XMonoPrintJob;
import fistx.device.XjobFactory;
import fistx.print.XColorPrintSurface;
import fistx.print.XMonoPrintSurface;
import fistx.print.XMonoVectorPrintSurface;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of {@link pririVex.imaging.FISTprintJob FISTprintJob}, backed by FISTX
 * print jobs.
 */
public class FistxFISTprintJob extends BaseFISTgraphicDest
        implements FISTprintJob
{
    private double itsFistxVersion = -1;
    private XMonoPrintJob itsJob = null;
    private FISTranges itsPageRanges = null;

    private XMonoVectorPrintSurface itsSurface = null;
    private double itsSurfaceHorizDPI;
    private double itsSurfaceVertDPI;
    private int itsSurfaceColorFormat;
    private boolean itsSurfaceCanComposite, itsSurfaceCanScale;

    private double itsPageDPI = 0;
    private double itsPagePixelAspectRatio = 0;
    private int itsPageWidth = 0;
    private int itsPageHeight = 0;
    private boolean itsAlwaysBlendInks;
    private boolean itsFastPrinting;

    private BaseFISTrasterZoom itsRasterZoom = null;

    private String[] itsSurfaceFaces = null;
    private boolean itsTriedSurfaceFaces = false;
    private Hashtable itsSubstFaces = null;
    private String itsFontFace;
    private int itsFontStyle;
    private double itsFontPointSize;

    private int[] itsSurfacePixmapFormats = null;
    private boolean itsTriedSurfacePixmapFormats = false;


    /**
     * Construct a new FISTprintJob.
     */
    public FistxFISTprintJob()
    {
        super();

        itsAlwaysBlendInks = getEnvPropBooleanF("imaging.blend_printing_inks");
        itsFastPrinting = getEnvPropBooleanF("imaging.fast_printing");

        configBase();
    }

    /**
     * Configure the base graphic dest: pens are not managed, paths are managed
     * and move-tos are passed to the output.
     */
    protected void configBase()
    {
        setManagePens(false);
        setManagePaths(true);
        setOutputMoveTos(true);
    }

    /**
     * Get the version of FISTX.
     */
    protected double getFistxVersion()
    {
        // Negative marks the version as not yet fetched; it is cached after the first call.
        if (itsFistxVersion < 0)
            itsFistxVersion = FISTXenvironment.getDefault().getVersion();
        return itsFistxVersion;
    }

    /**
     * If the print job has not yet been created, create it.
     */
    protected void initJob()
    {
        if (itsJob != null)
            return;

        double version = getFistxVersion();

        //... explicitly register the application (or this job) with the FISTX environment.
        //
        if (version >= 1.8)
        {
            Object l = null;
            if (version >= 1.81)
            {
                FISTa app = FISTa.gmr();
                if (app != null)
                    l = app;
            }
            if (l == null)
                l = this;

            FISTXenvironment.defaultRegister(l);
        }

        //... allocate the job
        //
        Object j = XjobFactory.createJob(1, 3);
        // Only a mono print job is kept; any other result leaves itsJob null, so the public
        // setters become no-ops.
        if (j != null && j instanceof XMonoPrintJob)
            itsJob = (XMonoPrintJob) j;
    }

    /**
     * If a print job exists and its surface has not yet been obtained, obtain it.
     * Then, determine and cache the various print surface properties.
     */
    protected void initSurface()
    {
        XMonoPrintSurface s;

        if (itsSurface != null)
            return;
        if (itsJob == null)
            return;

        s = itsJob.getPrintSurface();
        // Without a vector surface nothing is cached and page size and DPI stay at 0.
        if (s == null || !(s instanceof XMonoVectorPrintSurface))
            return;
        itsSurface = (XMonoVectorPrintSurface) s;

        itsSurfaceHorizDPI = itsSurface.getSurfaceHorizontalDPI();
        itsSurfaceVertDPI = itsSurface.getSurfaceVerticalDPI();
        itsSurfaceColorFormat = itsSurface.getSurfaceColorFormat();

        itsSurfaceCanComposite = false;
        if (getFistxVersion() >= 1.5D)
            itsSurfaceCanComposite = itsSurface.getSurfaceCanComposite();

        itsSurfaceCanScale = false;
        if (getFistxVersion() >= 1.7D)
            itsSurfaceCanScale = itsSurface.getSurfaceCanScale();

        // With always-blend on, blending is enabled once for the whole surface, only if it has a
        // colour format.
        if (itsSurfaceColorFormat != 0 && itsAlwaysBlendInks)
            itsSurface.blendInks(true);

        int l = itsSurface.getSurfaceWidth();
        int b = itsSurface.getSurfaceHeight();
        if (itsSurfaceHorizDPI < itsSurfaceVertDPI)
        {
            //... page resolution is the larger of the two resolutions;
            //  the width is scaled up to match it.
            //
            itsPageDPI = itsSurfaceVertDPI;
            // Aspect ratio is always vert/horiz, so it is above 1.0 in this branch and below 1.0
            // in the next; 1.0 only when both DPIs are equal.
            itsPagePixelAspectRatio = itsSurfaceVertDPI / itsSurfaceHorizDPI;
            // Non-square pixels: page pixels use the larger DPI, so width is stretched by
            // vertDPI/horizDPI. Example: 300x600 DPI, surface 2400 wide gives page width 4800 at
            // 600 DPI.
            itsPageWidth = (int) (l * itsSurfaceVertDPI / itsSurfaceHorizDPI);
            itsPageHeight = b;
        }
        else if (itsSurfaceHorizDPI > itsSurfaceVertDPI)
        {
            //... page resolution is the larger of the two resolutions;
            //  the height is scaled up to match it.
            //
            itsPageDPI = itsSurfaceHorizDPI;
            itsPagePixelAspectRatio = itsSurfaceVertDPI / itsSurfaceHorizDPI;
            itsPageWidth = l;
            // Example: 600x300 DPI, surface height 3000 gives page height 6000 at 600 DPI; the
            // cast truncates any fraction.
            itsPageHeight = (int) (b * itsSurfaceHorizDPI / itsSurfaceVertDPI);
        }
        else
        {
            itsPageDPI = itsSurfaceHorizDPI;
            itsPagePixelAspectRatio = 1.0;
            itsPageWidth = l;
            itsPageHeight = b;
        }
        // Output coordinates from here on are in page pixels at itsPageDPI, not surface pixels.
        setOutputDPI(itsPageDPI);
    }

    protected void closeSurface()
    {
        if (itsSurface == null)
            return;

        //... nullify ptr but leave surface open for time being.
        //
        itsSurface = null;
    }


    protected BaseFISTrasterZoom getRasterZoom()
    {
        if (itsRasterZoom == null)
        {
            itsRasterZoom = FISTrasterUtils.newRasterZoom();
            // The zoomer is created lazily and referenced once for the life of this job.
            ref(itsRasterZoom);
        }
        return itsRasterZoom;
    }


    protected String getSubstFace(String key, String faces[])
    {
        // Faces are matched against the lowercased list, so the searched words are lowercase.
        if (key.equalsIgnoreCase("timesroman"))
        {
            for (int i = 0; i < faces.length; i++)
            {
                if (faces[i].indexOf("times") >= 0 &&
                    faces[i].indexOf("roman") >= 0)
                    return faces[i];
            }
        }
        else if (key.equalsIgnoreCase("courier"))
        {
            // Among courier faces the one with the shortest name is chosen; ties keep the first
            // found.
            int besti = -1;
            int bestlen = -1;

            for (int i = 0; i < faces.length; i++)
            {
                if (faces[i].indexOf("courier") >= 0)
                {
                    int lf = faces[i].length();
                    if (besti < 0 || lf < bestlen)
                    {
                        besti = i;
                        bestlen = lf;
                    }
                }
            }
            if (besti >= 0)
                return faces[besti];
        }
        return null;
    }


    /**
     * Called to indicate an output property has been changed.
     */
    protected void outputPropChanged(int prop)
    {
        switch (prop)
        {
          case 6:
            // Composite calls reach the surface only if it reported the capability, which is only
            // queried for FISTX 1.5 and later.
            if (itsSurfaceCanComposite)
            {
                int m = getOutputCompositeMode();
                switch (m)
                {
                  case 3:
                    // Mode 3 is sent to the surface as mode 1.
                    m = 1;
                    break;
                }
                itsSurface.setSurfaceCompositeMode(m);
            }
            break;

          case 7:
            if (itsSurfaceCanComposite)
            {
                itsSurface.setSurfaceCompositeOpacity(getOutputCompositeOpacity());
            }
            break;

          case 11:
            if (itsSurfaceColorFormat != 0)
                itsSurface.penColor(getOutputPenColor(itsSurfaceColorFormat));
            break;

          case 13:
            itsSurface.penWidth(d2i(getOutputPenWidth()));
            break;

          case 31:
            if (itsSurfaceColorFormat != 0)
                itsSurface.brushColor(getOutputBrushColor(itsSurfaceColorFormat));
            break;
        }
    }


    protected void outputMoveTo(int x, int y)
    {
        // itsPenDown comes from the base class; with the pen down a move draws a line.
        if (itsPenDown)
            itsSurface.lineTo(x, y);
        else
            itsSurface.moveTo(x, y);
    }
    
    
    protected void outputLine(int x1, int y1, int x2, int y2)
    {
        itsSurface.moveTo(x1, y1);
        itsSurface.lineTo(x2, y2);
    }
    
    
    protected void outputFillPoly(int xy[])
    {
        boolean blendInks = false;
        // When inks are not always blended, blending is turned on just for this fill in composite
        // mode 1 and turned off again after, so other drawing is unaffected.
        if (!itsAlwaysBlendInks && itsSurfaceColorFormat != 0 &&
            getOutputCompositeMode() == 1)
            blendInks = true;
        if (blendInks)
            itsSurface.blendInks(true);

        itsSurface.fillPoly(xy);

        if (blendInks)
            itsSurface.blendInks(false);
    }
    
    
    protected void outputFillMultiPoly(int paths[][])
    {
        boolean blendInks = false;
        if (!itsAlwaysBlendInks && itsSurfaceColorFormat != 0 &&
            getOutputCompositeMode() == 1)
            blendInks = true;
        if (blendInks)
            itsSurface.blendInks(true);

        // On surfaces with path support all polygons go into one path and are filled together;
        // otherwise each is filled on its own. Null entries are skipped either way.
        if (itsSurface.getSurfaceSupportsPaths())
        {
            itsSurface.beginPath();
            for (int i = 0; i < paths.length; i++)
            {
                int xy[] = paths[i];
                if (xy == null)
                    continue;

                itsSurface.fillPoly(xy);
            }
            itsSurface.endPath();
            itsSurface.fillPath();
        }
        else
        {
            for (int i = 0; i < paths.length; i++)
            {
                int xy[] = paths[i];
                if (xy == null)
                    continue;

                itsSurface.fillPoly(xy);
            }
        }

        if (blendInks)
            itsSurface.blendInks(false);
    }
    
    
    private void doFont()
    {
        boolean b = ((itsFontStyle & 1) != 0);
        boolean i = ((itsFontStyle & 2) != 0);
        boolean ul = ((itsFontStyle & 4) != 0);
        boolean st = ((itsFontStyle & 8) != 0);

        // Strike-through can be passed only on FISTX 1.61 and later; older versions drop bit 8 of
        // the style.
        if (getFistxVersion() >= 1.61D)
            itsSurface.textFont(itsFontFace, b, i, ul, st, itsFontPointSize);
        else
            itsSurface.textFont(itsFontFace, b, i, ul, itsFontPointSize);
    }
    
    
    protected void outputFontFace(String face)
    {
        //... find a substitute font among the surface's faces
        //
        if (face != null)
        {
            // Face enumeration is tried only once, even if it returns null, so a surface without
            // faces is not asked again.
            if (itsSurfaceFaces == null && !itsTriedSurfaceFaces)
            {
                itsTriedSurfaceFaces = true;

                Vector v = itsSurface.enumFontFaces();
                if (v != null)
                {
                    itsSurfaceFaces = new String[v.size()];
                    itsSubstFaces = new Hashtable();

                    for (int i = 0; i < itsSurfaceFaces.length; i++)
                    {
                        String s = (String) v.elementAt(i);
                        if (s != null)
                        {
                            itsSurfaceFaces[i] = s.toLowerCase();
                            // Each real face maps to itself, so exact names skip the substitution
                            // search.
                            itsSubstFaces.put(s, s);
                        }
                        else
                            itsSurfaceFaces[i] = "";
                    }
                }
            }

            if (itsSurfaceFaces != null)
            {
                // Lookup is case-sensitive on the requested name; misses are resolved once and
                // cached, falling back to the name itself.
                String s = (String) itsSubstFaces.get(face);
                if (s == null)
                {
                    s = getSubstFace(face, itsSurfaceFaces);
                    if (s == null)
                        s = face;
                    itsSubstFaces.put(face, s);
                }
                face = s;
            }
        }

        // This is a reference comparison, so an equal string from another object still triggers
        // doFont.
        if (face != itsFontFace)
        {
            itsFontFace = face;
            doFont();
        }
    }
    
    
    protected void outputFontStyle(int style)
    {
        if (style != itsFontStyle)
        {
            itsFontStyle = style;
            doFont();
        }
    }
    
    
    protected void outputFontSize(int sizeMode, double szi, double szf)
    {
        double sz;

        switch (sizeMode)
        {
          case 2:
            // Sizes in mode 2 are in tenths and in mode 3 in twentieths before scaling by szf.
            // Example: szi 240 in mode 3 with szf 1.0 gives 12.0 points.
            sz = (szi / 10.0) * szf;
            break;
          case 3:
            sz = (szi / 20.0) * szf;
            break;
          default:
            sz = szi * szf;
            break;
        }

        // Exact double comparison; the font is reset only when the size really changes.
        if (sz != itsFontPointSize)
        {
            itsFontPointSize = sz;
            doFont();
        }
    }


    protected boolean outputGetTextDimensions(String str, FISTcharEncoding fromCode, double dims[])
    {
        String s2 = adjust(str, fromCode, null);
        boolean b = itsSurface.textGetDimensions(s2, dims);
        if (b && dims.length >= 3)
            dims[2] = (dims[1] * 4.0 / 5.0);
        return b;
    }
    
    
    protected double outputGetTextLineAscent()
    {
        double dims[] = new double[3];
        // Sample text with tall and descending letters covers the full line height.
        if (itsSurface.textGetDimensions("Wy", dims))
        {
            dims[2] = (dims[1] * 4.0 / 5.0);
            return dims[2];
        }
        return 0.0;
    }
    
    
    protected double outputGetTextLineHeight()
    {
        double dims[] = new double[2];
        if (itsSurface.textGetDimensions("Wy", dims))
            return dims[1];
        return 0.0;
    }


    protected double outputText(String str, FISTcharEncoding fromCode, int x, int y, boolean toEOL, double theta)
    {
        // Text is drawn only when x or y is positive; the advance width is returned either way.
        boolean draw = (x > 0 || y > 0);
        String s2 = adjust(str, fromCode, null);
        if (draw)
            itsSurface.textDraw(s2, getOutputX(), getOutputY(), false, theta);

        double dims[] = new double[2];
        if (itsSurface.textGetDimensions(s2, dims))
            return dims[0];
        return 0.0;
    }


    protected void outputFittedText(String str, FISTcharEncoding fromCode,
                                    int opt, int efct, int wfl, int hfl, int tfl, int ofl,
                                    int xo, int yo)
    {
    }



    //=======
    //=== Utils
    //=======


    private int adjustFormat(int format)
    {
        int f = format;

        // Pixmap formats are queried only once and only from colour surfaces.
        if (itsSurfacePixmapFormats == null && !itsTriedSurfacePixmapFormats)
        {
            itsTriedSurfacePixmapFormats = true;
            if (itsSurface instanceof XColorPrintSurface)
                itsSurfacePixmapFormats = ((XColorPrintSurface) itsSurface).getSurfacePixmapFormats();
        }

        if (itsSurfacePixmapFormats != null)
        {
            //... fall back to format 1 if the surface lacks the requested format but supports 1
            //
            boolean matches = false;
            boolean haveFallback = false;
            for (int i = 0; i < itsSurfacePixmapFormats.length; i++)
            {
                int k = itsSurfacePixmapFormats[i];
                if (k == format)
                {
                    matches = true;
                    break;
                }
                if (k == 1)
                    haveFallback = true;
            }
            // If the requested format is missing and 1 exists, format 1 is used; with neither, the
            // format is left as requested.
            if (!matches && haveFallback)
                f = 1;
        }
        return (f);
    }


    private void sendRas(FISTraster src, int x, int y, int height)
    {
        if (src == null)
            return;

        int format = src.getFormat();
        int width = src.getWidth();
        if (src instanceof BitFISTraster)
        {
            int buff[] = ((BitFISTraster) src).getBitBuffer();
            if (buff != null)
            {
                itsSurface.drawBitmap(x, y, width, height, buff,
                                      ((BitFISTraster) src).getBitBufferOffset(),
                                      ((BitFISTraster) src).getBitBufferLineInts());
            }
        }
        else if (src instanceof ByteFISTraster)
        {
            byte buff[] = ((ByteFISTraster) src).getByteBuffer();
            if (buff != null && itsSurface instanceof XColorPrintSurface &&
                ((XColorPrintSurface) itsSurface).getSurfaceSupportsPixmaps())
            {
                ((XColorPrintSurface) itsSurface).drawPixmap(format, x, y, width, height,
                                                             buff,
                                                             ((ByteFISTraster) src).getByteBufferOffset(),
                                                             ((ByteFISTraster) src).getByteBufferLineIncr(),
                                                             null);
            }
        }
        else if (src instanceof IntFISTraster)
        {
            int buff[] = ((IntFISTraster) src).getIntBuffer();
            if (buff != null && itsSurface instanceof XColorPrintSurface &&
                ((XColorPrintSurface) itsSurface).getSurfaceSupportsPixmaps())
            {
                ((XColorPrintSurface) itsSurface).drawPixmap(format, x, y, width, height,
                                                             buff,
                                                             ((IntFISTraster) src).getIntBufferOffset(),
                                                             ((IntFISTraster) src).getIntBufferLineIncr());
            }
        }
    }


    private void sendScaledRas(FISTraster src, int x, int y, int iw, int ih, int ow, int oh)
    {
        if (src == null)
            return;

        int format = src.getFormat();
        if (src instanceof BitFISTraster)
        {
            int buff[] = ((BitFISTraster) src).getBitBuffer();
            if (buff != null)
            {
                itsSurface.drawScaledBitmap(x, y, iw, ih, buff,
                                      ((BitFISTraster) src).getBitBufferOffset(),
                                      ((BitFISTraster) src).getBitBufferLineInts(),
                                      ow, oh);
            }
        }
        else if (src instanceof ByteFISTraster)
        {
            byte buff[] = ((ByteFISTraster) src).getByteBuffer();
            if (buff != null && itsSurface instanceof XColorPrintSurface &&
                ((XColorPrintSurface) itsSurface).getSurfaceSupportsPixmaps())
            {
                ((XColorPrintSurface) itsSurface).drawScaledPixmap(format, x, y, iw, ih,
                                                                   buff,
                                                                   ((ByteFISTraster) src).getByteBufferOffset(),
                                                                   ((ByteFISTraster) src).getByteBufferLineIncr(),
                                                                   null,
                                                                   ow, oh);
            }
        }
        else if (src instanceof IntFISTraster)
        {
            int buff[] = ((IntFISTraster) src).getIntBuffer();
            if (buff != null && itsSurface instanceof XColorPrintSurface &&
                ((XColorPrintSurface) itsSurface).getSurfaceSupportsPixmaps())
            {
                ((XColorPrintSurface) itsSurface).drawScaledPixmap(format, x, y, iw, ih,
                                                                   buff,
                                                                   ((IntFISTraster) src).getIntBufferOffset(),
                                                                   ((IntFISTraster) src).getIntBufferLineIncr(),
                                                                   ow, oh);
            }
        }
    }


    private int calcStripW(FISTraster img, int width, int height)
    {
        //... decide on the width of the sections sent to the printer.
        //
        int stripw = 128;
        if (img instanceof FISTtiledSource && ((FISTtiledSource) img).isTiled())
            stripw = ((FISTtiledSource) img).getTileWidth();

        int n = getEnvPropInt("imaging.printing_chunk_bytes", -1);
        if (n > 0 && height > 0)
        {
            //... a value for maximum bytes per chunk was defined.
            //  derive a stripw from it.
            //
            int sz = 1;
            int k = 1;
            if (img instanceof BitFISTraster)
            {
                sz = 1;
                k = 8;
            }
            else if (img instanceof ShortFISTraster)
                sz = 2;
            else if (img instanceof IntFISTraster)
                sz = 4;

            // Chunk width is bytes per chunk divided by bytes per column. Example: n = 65536
            // bytes, Int raster (sz 4), height 256 gives 65536/4/256 = 64 columns; Bit rasters
            // pack 8 pixels per byte, so k = 8. Large n times 8 can overflow int.
            int newStripw = ((n * k) / sz) / height;
            // The derived value only ever widens the strip, never narrows it below the tile or
            // default width.
            if (newStripw > stripw)
                stripw = newStripw;
        }

        // Clamp to the image so a strip never exceeds it; a width of zero or less gives a strip of
        // that size.
        if (width < stripw)
            stripw = width;
        return (stripw);
    }


    private int calcStripH(FISTraster img, int width, int height)
    {
        //... decide on the height of the sections sent to the printer.
        //
        int striph = 128;
        if (img instanceof FISTtiledSource && ((FISTtiledSource) img).isTiled())
            striph = ((FISTtiledSource) img).getTileHeight();

        int n = getEnvPropInt("imaging.printing_chunk_bytes", -1);
        if (n > 0 && width > 0)
        {
            //... a value for maximum bytes per chunk was defined.
            //  derive a striph from it.
            //
            int sz = 1;
            int k = 1;
            if (img instanceof BitFISTraster)
            {
                sz = 1;
                k = 8;
            }
            else if (img instanceof ShortFISTraster)
                sz = 2;
            else if (img instanceof IntFISTraster)
                sz = 4;

            // Same derivation as calcStripW with rows instead of columns. Example: n = 1048576,
            // Byte raster, width 2048 gives 512 rows.
            int newStriph = ((n * k) / sz) / width;
            if (newStriph > striph)
                striph = newStriph;
        }

        if (height < striph)
            striph = height;
        return (striph);
    }


    private boolean doScaledRaster(FISTraster src, int w, int h, int theta)
    {
        if (src == null)
            return false;

        int oy;

        int format = src.getFormat();
        int iw = src.getWidth();
        int ih = src.getHeight();
        if (ih <= 0)
            return false;

        int xpos = getOutputX();
        int ypos = getOutputY();

        int nFormat = adjustFormat(format);
        // The direct path only works when no format change or rotation is needed and the raster
        // exposes a backing buffer; anything else goes through a strip buffer.
        if (nFormat != format || theta != 0 ||
            !((src instanceof BitFISTraster &&
                ((BitFISTraster) src).getBitBuffer() != null) ||
              (src instanceof ByteFISTraster &&
                ((ByteFISTraster) src).getByteBuffer() != null) ||
              (src instanceof IntFISTraster &&
                ((IntFISTraster) src).getIntBuffer() != null)))
        {
            //... must do format conversion and rotation before send
            //
            FISTraster buf;
            int striph, stripw;

            // For a quarter turn the rotated image's width and height swap, so strips are cut
            // along the source width and the target box is swapped too.
            if (theta == 90 || theta == 270)
            {
                ih = src.getWidth();
                iw = src.getHeight();
                stripw = iw;
                // Rows of the rotated output come from source columns, so the strip height is
                // computed with calcStripW over swapped dimensions.
                striph = calcStripW(src, ih, iw);
                int t = w;
                w = h;
                h = t;
            }
            else
            {
                stripw = iw;
                striph = calcStripH(src, iw, ih);
            }

            buf = FISTrasterUtils.newCompatibleRaster(src, nFormat, stripw, striph);
            if (buf == null)
                return false;
            ref(buf);

            FISTrasterPipeline ps = new FISTrasterPipeline();
            ref(ps);

            // Rotations shift the output origin back by the rotated box so the image still lands
            // inside the requested area; theta 0 needs no shift.
            switch (theta)
            {
              case 90:
                ps.add(new Rotate90FISTrasterOp());
                xpos -= w;
                break;

              case 180:
                ps.add(new Rotate180FISTrasterOp());
                xpos -= w;
                ypos -= h;
                break;

              case 270:
                ps.add(new Rotate270FISTrasterOp());
                ypos -= h;
                break;
            }
            for (oy = 0; oy < ih; oy += striph)
            {
                // The last strip is trimmed to the rows that remain.
                if (oy + striph > ih)
                    striph = ih - oy;

                // The pipeline is panned by -oy so each pass fills buf with the next band of
                // source rows.
                ps.apply(src, buf, 0, -oy);
                // Each strip's output height is scaled proportionally; integer division can make
                // strips slightly short, and the pixels lost add up over the page. Example: ih
                // 1000, striph 128, h 500 gives nh 64.
                int nh = (striph * h / ih);
                sendScaledRas(buf, xpos, ypos, stripw, striph, w, nh);
                ypos += nh;
            }

            deref(ps);
            deref(buf);
            return true;
        }

        sendScaledRas(src, xpos, ypos, iw, ih, w, h);
        return true;
    }


    protected void outputRaster(FISTraster src, int w, int h,
                                boolean rotatable, boolean rotatedDim,
                                double theta)
    {
        int x, y, ow, oh;

        // The scaled path is tried only for right-angle rotations on a surface that can scale; if
        // it fails, the zoom path below runs instead.
        if (itsFastPrinting &&
            (theta == 0 || theta == 90 || theta == 180 || theta == 270) &&
            itsSurfaceCanScale)
        {
            if (doScaledRaster(src, w, h, (int) theta))
                return;
        }

        x = 0;
        y = 0;
        if (theta == 0)
        {
            //... constrain to original size.
            //
            ow = w;
            oh = h;
        }
        else
        {
            //... theta != 0: constrain to aspect ratio and get room to render rotated.
            //
            int dims[] = calcRotVars(w, h, x, y, rotatedDim, theta);
            if (dims == null)
                return;

            ow = dims[0];
            oh = dims[1];
            x = dims[2];
            y = dims[3];
        }
        if (ow <= 0 || oh <= 0)
            return;

        int striph = calcStripH(src, ow, oh);
        FISTraster buf = FISTrasterUtils.newCompatibleRaster(src,
                                                             adjustFormat(src.getFormat()),
                                                             ow, striph,
                                                             itsPageDPI, itsPagePixelAspectRatio);
        if (buf == null)
            return;
        ref(buf);

        boolean fast = itsFastPrinting;
        StdFISTrasterTransform xf = new StdFISTrasterTransform();
        xf.setRotation(theta);
        xf.clearZoomRange();
        double sx = ((double) w) / src.getWidth();
        double sy = ((double) h) / src.getHeight();
        // The smaller scale factor keeps the aspect ratio so the image fits inside w by h.
        // Example: src 400x200 into 200x200 gives sx 0.5, sy 1.0, zoom 50%.
        double sf = (sy < sx) ? sy : sx;
        xf.setZoom(sf * 100.0);

        BaseFISTrasterZoom zoomer = getRasterZoom();
        if (zoomer == null)
        {
            // The buffer's reference is released on every exit path after ref.
            deref(buf);
            return;
        }
        zoomer.setImage(src);
        zoomer.setPort(buf, true);
        zoomer.setAlign(1);
        zoomer.setTransform(xf);

        // The page is rendered in bands of striph rows so only one band-sized buffer is held at a
        // time.
        for (int oy = 0; oy < oh; oy += striph)
        {
            if (oy + striph > oh)
                striph = oh - oy;

            // Panning by -oy makes the zoomer render the band starting at output row oy into buf.
            xf.setPan(0, -oy);
            if (fast)
                zoomer.zoomNN();
            else
                zoomer.zoomHQ();
            // Only striph rows are sent, so the shorter final band never prints stale rows left in
            // buf.
            sendRas(buf, getOutputX() + x, getOutputY() + y + oy, striph);
        }

        deref(buf);
    }



    /**
     * Get information about this print job's underlying implementation: the identifier
     * "FISTX" and the FISTX version.
     */
    public FISTprintJobInfo getJobInfo()
    {
        return new FISTprintJobInfo("FISTX", "" + getFistxVersion());
    }

    /**
     * Set the name associated with this print job. If called before {@link #setup setup()},
     * then behaviour depends on the implementation: the name may be presented to the user in a
     * print dialog.
     *
     * @param name a name identifying this print job.
     */
    public void setJobName(String name)
    {
        initJob();
        if (itsJob != null)
            itsJob.setJobName(name);
    }

    /**
     * Set the maximum number of pages associated with this print job. If called before {@link #setup setup()},
     * then behaviour depends on the implementation: this number may be presented to the user in a
     * print dialog, where they may choose a page range.
     *
     * @param max the maximum number of pages in this print job.
     */
    public void setMaxPages(int max)
    {
        initJob();
        if (itsJob != null)
            itsJob.setMaxPages(max);
    }

    /**
     * Set the 'have selection' flag associated with this print job. If called before
     * {@link #setup setup()}, then behaviour depends on the implementation: presence of a selection
     * may be presented to the user in a print dialog, and may affect the way the user chooses to print
     * the print job's page, e.g. 'print selection only'.
     *
     * @param have 'true' if a selection exists, else 'false'.
     */
    public void setHaveSelection(boolean have)
    {
        initJob();
        if (itsJob != null)
            itsJob.setHaveSelection(have);
    }

    /**
     * Set the number of copies of the print job to print. If called before
     * {@link #setup setup()}, then behaviour depends on the implementation: it may be presented to
     * the user in a print dialog.
     *
     * The user may choose to ignore the default setting for this value presented
     * in their print dialog, in which case this call has no effect.
     */
    public void setNumCopies(int num)
    {
        initJob();
        if (itsJob != null && getFistxVersion() >= 1.6D)
            itsJob.setNumCopies(num);
    }

    /**
     * Set the page ranges associated with this print job.
     *
     * @param ranges a collection of page ranges, identifying page numbers.
     */
    public void setPageRanges(FISTranges ranges)
    {
        itsPageRanges = ranges;
        // The ranges are referenced; any earlier ranges are not dereferenced here.
        ref(itsPageRanges);
    }


    /**
     * Set the default orientation for the print job. Called before {@link #setup setup()}, this
     * may present a suggested orientation to the user in a print dialog.
     *
     * @param flags a value identifying a default orientation.
     */
    public void setDefaultOrientation(int flags)
    {
        initJob();
        if (itsJob != null && getFistxVersion() >= 2.1D)
            itsJob.setPageOrientation(flags);
    }

    /**
     * Instruct the print job to use defaults and give no dialogs.
     */
    public void setNoDialogs()
    {
        initJob();
        if (itsJob != null && getFistxVersion() >= 2.0D)
            itsJob.setNoDialogs();
    }


    /**
     * Show any dialog necessary to set up this print job. The parameters typically presented
     * by the print dialog are the {@link #setJobName(String) job name}, the
     * {@link #setMaxPages(int) maximum number of pages} to print, and the
     * {@link #setHaveSelection(boolean) selection} flag.
     *
     * @return true if the user decided to go ahead with printing, else false.
     */
    public boolean setup()
    {
        initJob();
        if (itsJob != null)
            return itsJob.setup();
        return false;
    }


    /**
     * Get the error message from the pre-print setup.
     * If {@link #setNoDialogs() setNoDialogs} was called, then
     * the return value may be non-null.
     *
     * @return an error message, or null if none.
     */
    public String getSetupError()
    {
        if (itsJob != null && getFistxVersion() >= 1.8D)
            return itsJob.getSetupError();
        return null;
    }


    /**
     * Get the actual number of copies chosen in the prepress dialog.
     */
    public int getNumCopies()
    {
        if (itsJob != null && getFistxVersion() >= 1.6D)
            return itsJob.getNumCopies();
        // -1 means unknown: no job or FISTX older than 1.6.
        return -1;
    }


    /**
     * Get the page ranges associated with this print job.
     *
     * @return the page ranges.
     */
    public FISTranges getPageRanges()
    {
        return itsPageRanges;
    }


    /**
     * Returns true if this print job will print the job's pages entirely by itself when the
     * {@link #printTo(FISTprintJobDest) printTo} method is called,
     * that is, without the caller having to explicitly draw the pages.
     * <p/>
     * Only caller-controlled print jobs
     * (i.e. print jobs which return false from this function)
     * support the
     * {@link #nextPage nextPage}
     * call.
     */
    public boolean controlsPrinting()
    {
        return false;
    }


    /**
     * Not supported by this caller-controlled print job; does nothing.
     *
     * @param pjd a FISTprintJobDest instance
     */
    public void printTo(FISTprintJobDest pjd)
    {
    }


    /**
     * Called for a controlled print job to get the first page to print.
     *
     * @return the first page to print, or -1 if there is no job.
     */
    public int getFromPage()
    {
        if (itsJob != null)
            return itsJob.getFromPage();
        return -1;
    }

    /**
     * Called for a controlled print job to get the last page to print.
     *
     * @return the last page to print, or -1 if there is no job.
     */
    public int getToPage()
    {
        if (itsJob != null)
            return itsJob.getToPage();
        return -1;
    }

    /**
     * Called for a controlled print job to get info on whether the selection is to be printed.
     *
     * @return true if the selection pages are to be printed, else false.
     */
    public boolean getUseSelectionPages()
    {
        if (itsJob != null)
            return itsJob.getUseSelectionPages();
        return false;
    }



    //=======
    //=== Methods to enquire about page properties
    //=======

    /**
     * Get the current page resolution in dpi.
     */
    public double getPageDPI()
    {
        initSurface();
        return itsPageDPI;
    }

    /**
     * Get the current aspect ratio for this page. A value of 1.0 means 'square pixels'.
     */
    public double getPagePixelAspectRatio()
    {
        initSurface();
        return itsPagePixelAspectRatio;
    }

    /**
     * Get the current page width in pixels.
     */
    public int getPageWidth()
    {
        initSurface();
        return itsPageWidth;
    }

    /**
     * Get the current page height in pixels.
     */
    public int getPageHeight()
    {
        initSurface();
        return itsPageHeight;
    }

    /**
     * Returns true if the current page supports compositing.
     */
    public boolean getPageCanComposite()
    {
        initSurface();
        return itsSurfaceCanComposite;
    }


    /**
     * Get the {@link FISTgraphicDest FISTgraphicDest} applicable for the current page.
     * The page surface is obtained if necessary during this call. Use it to render drawing primitives
     * to the page.
     * Note: caller should only call when controlsPrinting() returns false.
     *
     * @return this, or null if no page surface is available.
     */
    public FISTgraphicDest getPageGraphicDest()
    {
        initSurface();

        if (itsSurface != null)
            return this;
        return null;
    }


    /**
     * Get info about rendering errors on the current page. This call is relevant after
     * rendering the current page and before nextPage() or end() is called.
     *
     * @return info about rendering errors on this page, or null if none.
     */
    public String[] getPageErrors()
    {
        if (itsJob != null && getFistxVersion() >= 1.9D)
            return itsJob.getPageErrors();
        return null;
    }


    //=======
    //=== Methods to render a page of data.
    //=======

    /**
     * Call this method if {@link #controlsPrinting controlsPrinting} returned false.
     * For the job's current page, once it has been rendered, print it and move on to the next page.
     * When printing is complete, call {@link #end end()}.
     */
    public void nextPage()
    {
        closeSurface();
        // Base state is reset and reconfigured so the next page starts with the same pen and path
        // settings.
        resetAll();
        configBase();

        if (itsJob != null)
            itsJob.nextPage();
    }

    /**
     * Call this method when printing is completed.
     */
    public void end()
    {
        closeSurface();
        if (itsJob != null)
            itsJob.end();
    }


    /**
     * Internal helper method to free any local resources used by this, and
     * in particular, to release any references.
     */
    protected void localDestroy()
    {
        itsJob = null;
        itsPageRanges = null;
        itsSurface = null;
        itsRasterZoom = null;
        itsSurfaceFaces = null;
        if (itsSubstFaces != null)
        {
            itsSubstFaces.clear();
            itsSubstFaces = null;
        }
        itsFontFace = null;
        super.localDestroy();
    }

}
