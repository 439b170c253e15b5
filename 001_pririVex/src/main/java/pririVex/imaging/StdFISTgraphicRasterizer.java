package pririVex.imaging;

import pririVex.FISTcharEncoding;
import pririVex.FISTmatrixUtils;

/**
 * Draws a graphic into a raster: paths, lines and regions are filled through polygon regions
 * into the raster (which takes regions as a FISTregionDest), with the brush color in the format
 * of the raster, its pattern, shading and composite; rasters are placed through a raster zoom,
 * by the composite too; text is drawn with the characters of a font renderer at the raster's DPI.
 */
public class StdFISTgraphicRasterizer extends BaseFISTgraphicDest {

    private FISTraster itsRaster = null;
    private BaseFISTrasterZoom itsRasterZoom = null;
    private FISTfontRenderer itsFontRenderer = null;

    public StdFISTgraphicRasterizer() {
	setManagePens(true);
	setManagePaths(true);
	setOutputMoveTos(false);
	setDrawThickLines(true);
    }

    public void setRaster(FISTraster raster) {
	deref(itsRaster);
	itsRaster = raster;
	ref(itsRaster);
	if (raster != null) {
	    // The raster's DPI and pixel aspect become the output's, so coordinates map onto its
	    // pixels.
	    setOutputDPI(raster.getDPI());
	    setOutputPixelAspectRatio(raster.getPixelAspectRatio());
	}
    }

    public void setRasterZoom(BaseFISTrasterZoom zoom) {
	deref(itsRasterZoom);
	itsRasterZoom = zoom;
	ref(itsRasterZoom);
    }

    /**
     * Draws the graphic into the raster, its coordinates times scale (on top of the global
     * transform); with clip, drawing is clipped to the raster.
     */
    public void rasterize(FISTgraphic graphic, double scale, boolean clip) {
	if (itsRaster == null || graphic == null)
	    return;
	// At scale 1 the transform is left untouched.
	if (scale != 1.0)
	    globalTransform(FISTmatrixUtils.makeScaleXform(scale, scale));
	if (clip)
	    setOutputClip(0, 0, itsRaster.getWidth(), itsRaster.getHeight());
	graphic.getGraphic(this);
    }

    //
    // Painting
    //

    // paints the region at (dx, dy) in the color, with the brush pattern, shading and opacity
    private void paint(FISTregion region, int dx, int dy, int color) {
	// A raster that cannot take regions gets nothing painted.
	if (!(itsRaster instanceof FISTregionDest))
	    return;
	int format = itsRaster.getFormat();
	BaseExtFISTraster ext = null;
	if (itsRaster instanceof BaseExtFISTraster) {
	    ext = (BaseExtFISTraster) itsRaster;
	    // These brush settings hold for this one region and are reset below, so later paints and
	    // puts do not inherit them.
	    ext.setPatternMask(getOutputBrushPatMask());
	    ext.setPixFunc(getOutputBrushPixelFunc(format));
	    ext.setCompositeMode(getOutputCompositeMode());
	    // Both opacities multiply: composite 0.5 with brush 0.8 paints at 0.4.
	    ext.setCompositeOpacity(getOutputCompositeOpacity() * getOutputBrushOpacity());
	}
	region.getRegion((FISTregionDest) itsRaster, dx, dy, color);
	if (ext != null) {
	    ext.setPatternMask(null);
	    ext.setPixFunc(null);
	    ext.setCompositeMode(0);
	    ext.setCompositeOpacity(1.0);
	}
    }

    private void fillRegionPolys(int[][] polys) {
	PolyFISTregion region = newOutputPolyRegion();
	if (region == null)
	    return;
	// The region is held by a reference for the paint and released after it. Null polygons are
	// skipped.
	ref(region);
	for (int i = 0; i < polys.length; i++)
	    if (polys[i] != null)
		region.polyDrawPoly(polys[i]);
	paint(region, 0, 0, getOutputBrushColor(itsRaster.getFormat()));
	deref(region);
    }

    //
    // Methods for BaseFISTgraphicDest
    //

    /**
     * A line one pixel wide, in the pen color.
     */
    protected void outputLine(int fromX, int fromY, int toX, int toY) {
	SubFISTgraphicDest sub = newSub(1);
	ref(sub);
	sub.outputFillPoly(new int[] { fromX, fromY, toX, toY });
	deref(sub);
    }

    protected void outputFillPoly(int[] polyData) {
	fillRegionPolys(new int[][] { polyData });
    }

    protected void outputFillMultiPoly(int[][] polyData) {
	fillRegionPolys(polyData);
    }

    /**
     * A region drawn width by height pixels at the current position, mirrored (h) and turned by
     * a quarter-turn angle, in the brush color.
     */
    protected void outputFillRegion(FISTregion region, int width, int height, boolean v,
				    boolean h, double theta) {
	drawRegion(region, width, height, h, theta, null);
    }

    /**
     * A region drawn with its origin at x, y (with 16-bit fractions), scaled by a 16.16 scale,
     * flipped and turned by a quarter-turn angle, in the brush color.
     */
    protected void outputFillRegion(FISTregion region, int x, int xfract, int y, int yfract,
				    int scale, boolean flip, double theta) {
	if (!(itsRaster instanceof FISTregionDest) || region.isEmpty())
	    return;
	// One 16.16 scale serves both axes, and the angle is brought into 0 .. 359 as in drawRegion.
	region.getScaledRotRegion((FISTregionDest) itsRaster, x, y, xfract, yfract, scale, scale,
				  getOutputBrushColor(itsRaster.getFormat()), flip,
				  ((int) theta % 360 + 360) % 360);
    }

    protected void outputRegion(FISTregion region, int width, int height, boolean v,
				boolean h, double theta, FISTraster raster) {
	drawRegion(region, width, height, h, theta, raster);
    }

    private void drawRegion(FISTregion region, int width, int height, boolean flip,
			    double theta, FISTraster raster) {
	if (!(itsRaster instanceof FISTregionDest) || region.isEmpty())
	    return;
	FISTregionDest dest = (FISTregionDest) itsRaster;
	// The angle is taken in whole degrees in 0 .. 359: -90 gives 270, 450 gives 90, and 45.7 gives
	// 45.
	int rot = ((int) theta % 360 + 360) % 360;
	int rw = region.getWidth();
	int rh = region.getHeight();
	// At the region's own size nothing is scaled. Only the unturned, unflipped brush case goes
	// through paint, so only it takes the brush pattern, shading and composite.
	if (width == rw && height == rh) {
	    if (raster != null)
		region.getRotRegion(dest, getOutputX(), getOutputY(), raster, flip, rot);
	    else if (rot == 0 && !flip)
		paint(region, getOutputX(), getOutputY(), getOutputBrushColor(itsRaster.getFormat()));
	    else
		region.getRotRegion(dest, getOutputX(), getOutputY(),
				    getOutputBrushColor(itsRaster.getFormat()), flip, rot);
	} else {
	    // 16.16 scales from region pixels to the drawn size
	    int sx = (int) (65536.0 * width / rw);
	    // For example, width 50 from a region 100 wide gives sx 32768, which is half size.
	    int sy = (int) (65536.0 * height / rh);
	    if (raster != null)
		region.getScaledRotRegion(dest, getOutputX(), getOutputY(), 0, 0, sx, sy, raster,
					  flip, rot);
	    else
		region.getScaledRotRegion(dest, getOutputX(), getOutputY(), 0, 0, sx, sy,
					  getOutputBrushColor(itsRaster.getFormat()), flip, rot);
	}
    }

    /**
     * A raster drawn width by height pixels at the current position, turned by theta degrees,
     * through the raster zoom.
     */
    protected void outputRaster(FISTraster raster, int width, int height, boolean rotatable,
				boolean rotatedDim, double theta) {
	// An empty source raster draws nothing.
	if (itsRaster == null || raster.getWidth() <= 0 || raster.getHeight() <= 0)
	    return;
	int x = 0, y = 0, ow = width, oh = height;
	if (theta != 0) {
	    // dims holds the turned box's size and its offset from the current position. A null result
	    // means nothing is drawn.
	    int[] dims = calcRotVars(width, height, 0, 0, rotatedDim, theta);
	    if (dims == null)
		return;
	    ow = dims[0];
	    oh = dims[1];
	    x = dims[2];
	    y = dims[3];
	}
	if (ow <= 0 || oh <= 0)
	    return;
	// At the same size and with no turn, the pixels are put directly, without a zoom or a buffer.
	if (theta == 0 && width == raster.getWidth() && height == raster.getHeight()) {
	    put(raster, getOutputX(), getOutputY());
	    return;
	}
	// The zoom is made on first need and kept for later rasters.
	if (itsRasterZoom == null) {
	    itsRasterZoom = FISTrasterUtils.newRasterZoom();
	    ref(itsRasterZoom);
	    if (itsRasterZoom == null)
		return;
	}
	FISTraster buf = FISTrasterUtils.newCompatibleRaster(itsRaster, itsRaster.getFormat(), ow, oh);
	if (buf == null)
	    return;
	ref(buf);
	StdFISTrasterTransform xf = new StdFISTrasterTransform();
	xf.setRotation(theta);
	xf.clearZoomRange();
	double sx = ((double) width) / raster.getWidth();
	double sy = ((double) height) / raster.getHeight();
	// The smaller scale, as a percentage, keeps the aspect. For example, 200 by 100 pixels into
	// 100 by 100 gives 0.5 and 1.0, so the zoom is 50.
	xf.setZoom(((sy < sx) ? sy : sx) * 100.0);
	itsRasterZoom.setImage(raster);
	itsRasterZoom.setPort(buf, true);
	itsRasterZoom.setAlign(1);
	itsRasterZoom.setTransform(xf);
	itsRasterZoom.zoomHQ();
	put(buf, getOutputX() + x, getOutputY() + y);
	deref(buf);
    }

    // puts the pixels of src at (x, y) of the raster, composed by the composite mode and opacity
    private void put(FISTraster src, int x, int y) {
	BaseExtFISTraster ext = (itsRaster instanceof BaseExtFISTraster) ? (BaseExtFISTraster) itsRaster : null;
	if (ext != null) {
	    // Unlike paint, only the composite opacity applies here, not the brush opacity. Both
	    // settings are reset after the put.
	    ext.setCompositeMode(getOutputCompositeMode());
	    ext.setCompositeOpacity(getOutputCompositeOpacity());
	}
	FISTrasterPipeline pipe = new FISTrasterPipeline();
	ref(pipe);
	pipe.apply(src, itsRaster, x, y);
	deref(pipe);
	if (ext != null) {
	    ext.setCompositeMode(0);
	    ext.setCompositeOpacity(1.0);
	}
    }

    //
    // Text, with the characters of a font renderer
    //

    private FISTfontRenderer getFontRenderer() {
	// The DPI is taken from the output first, then from the query, then 96.
	double dpi = getOutputDPI();
	if (dpi <= 0.0)
	    dpi = queryGetDPI();
	if (dpi <= 0.0)
	    dpi = 96.0;
	// A change of DPI replaces the renderer, and settings made on the old one are not copied to
	// the new one.
	if (itsFontRenderer != null && itsFontRenderer.getDPI() != dpi) {
	    deref(itsFontRenderer);
	    itsFontRenderer = null;
	}
	if (itsFontRenderer == null) {
	    itsFontRenderer = FISTrasterUtils.newFontRenderer(dpi);
	    ref(itsFontRenderer);
	}
	return itsFontRenderer;
    }

    protected void outputFontFace(String fontFace) {
	getFontRenderer().setFontFace(fontFace);
    }

    protected void outputFontStyle(int fontStyle) {
	getFontRenderer().setFontStyle(fontStyle);
    }

    /**
     * Units 2 and 3 give the size in tenths and twentieths of a point, units 40 relative to the
     * scale of the transform (the font kept), others in points.
     */
    protected void outputFontSize(int units, double size, double scale) {
	FISTfontRenderer r = getFontRenderer();
	switch (units) {
	case 2:
	    r.setPointSize(size / 10.0, scale);
	    break;
	case 3:
	    r.setPointSize(size / 20.0, scale);
	    break;
	case 40:
	    // For units 40 the font scale is the transform's scale times size times scale, and no
	    // point size is set.
	    r.setFontScale(getTransformScale() * size * scale);
	    break;
	default:
	    r.setPointSize(size, scale);
	    break;
	}
    }

    protected void outputFontSpec(FISTfontSpec fontSpec) {
	getFontRenderer().setFontSpec(fontSpec);
    }

    protected boolean canOutputFont(FISTfont font) {
	return true;
    }

    protected void outputFont(FISTfont font) {
	getFontRenderer().setFont(font);
    }

    protected boolean outputGetTextDimensions(String text, FISTcharEncoding encoding,
					      double[] dims) {
	FISTfontRenderer r = getFontRenderer();
	// The text is converted to the renderer's encoding before measuring, as outputText does before
	// drawing.
	text = adjust(text, encoding, r.getEncoding());
	dims[0] = r.getStringWidth(text);
	dims[1] = r.getLineHeight();
	// dims needs two slots; a third, if present, gets the ascent.
	if (dims.length > 2)
	    dims[2] = r.getMaxAscent();
	return true;
    }

    protected double outputGetTextLineAscent() {
	return getFontRenderer().getMaxAscent();
    }

    protected double outputGetTextLineHeight() {
	return getFontRenderer().getLineHeight();
    }

    /**
     * Draws the characters from the current position along the baseline, turned by angle
     * degrees, in the pen (mode 1) or brush (mode 2) color; returns the advance.
     */
    protected double outputText(String text, FISTcharEncoding encoding, int penOrFillMode,
				int penOrFillHint, boolean colorHintIsNeg, double angle) {
	FISTfontRenderer r = getFontRenderer();
	text = adjust(text, encoding, r.getEncoding());
	// Without a pen or fill mode or hint, or without a raster, nothing is drawn, but the advance
	// is still summed.
	boolean draw = (penOrFillMode > 0 || penOrFillHint > 0) && itsRaster != null;
	int color = 0;
	if (draw)
	    color = (penOrFillMode == 1) ? getOutputPenColor(itsRaster.getFormat())
		: getOutputBrushColor(itsRaster.getFormat());
	double rad = angle * Math.PI / 180.0;
	double cos = Math.cos(rad), sin = Math.sin(rad);
	double adv = 0.0;
	for (int i = 0; i < text.length(); i++) {
	    FISTfontChar ch = (angle != 0) ? r.renderRotChar(text.charAt(i), angle)
		: r.renderChar(text.charAt(i));
	    // A character the renderer cannot give is skipped and adds no advance.
	    if (ch == null)
		continue;
	    FISTregion rgn = ch.getRegion();
	    if (draw && rgn != null && !rgn.isEmpty()) {
		// Raster y grows downward, so the sine part of the advance is subtracted. At 90 degrees an
		// advance of 10 puts the character 10 pixels above the start.
		int cx = getOutputX() + d2i(adv * cos);
		int cy = getOutputY() - d2i(adv * sin);
		double rs = ch.getRegionScale();
		// At region scale 1, paint applies the brush pattern and composite. Other scales go
		// through a 16.16 scale in the plain color, so 0.5 gives 32768.
		if (rs == 1.0)
		    paint(rgn, cx, cy, color);
		else if (itsRaster instanceof FISTregionDest) {
		    int q = (int) (rs * 65536.0);
		    rgn.getScaledRotRegion((FISTregionDest) itsRaster, cx, cy, 0, 0, q, q, color,
					   false, 0);
		}
	    }
	    // The advance counts even for characters not drawn, so the result is the same whether or
	    // not drawing happens.
	    adv += ch.getHAdvance();
	}
	return adv;
    }

    protected void localDestroy() {
	itsRaster = null;
	itsRasterZoom = null;
	itsFontRenderer = null;
	super.localDestroy();
    }
}
