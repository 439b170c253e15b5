/*
 * Declares the drawing commands a destination accepts; ComplexFISTgraphicDest extends it with
 * composite text commands. The commands fall into setters for state (pen, line, brush, font, text,
 * raster, composite, clip and transform), numbered save and load pairs for each kind of that
 * state, position and path building, and drawing commands that stroke or fill shapes, paths, text,
 * regions and rasters. A length is passed with a units code from the list below, so one command
 * serves callers working in pixels, inches or points. A color is passed as a format code with an
 * int value.
 */
package pririVex.imaging;

import pririVex.FISTcharEncoding;
import pririVex.FISTfunc;

/**
 * A destination of drawing commands: graphics state (transform, clip, composite, pen, line,
 * brush, font, text, raster), its save and load slots, positions, paths, shapes, text and
 * rasters. Coordinates go through the current transform; units codes are those of the callers
 * (1 pixels, 10 inches, 20 centimetres, 40 user units, 51 points, 53 96ths of an inch).
 */
public interface FISTgraphicDest extends FISTimaging {

    public void fontFace(String name);
    public void fontStyle(int style);
    /**
     * The size is read in the units given first; for example, units 51 with size 12 asks for
     * twelve points.
     */
    public void fontSize(int units, double size);
    public void setDPI(double DPI);
    public void setVerticalFlip(boolean verticalFlip);
    public void globalTransform(double[] xform);
    public void setTransform(double[] xform);
    public void globalOpacity(double op);
    public void compositeOpacity(double opacity);
    public void globalFilter(FISTgraphicFilter filter);
    /**
     * Save and load come in pairs for each kind of state, and each pair is keyed by an int slot
     * number that the caller passes; saveAll and loadAll form the pair covering all kinds at once.
     */
    public void saveGlobal(int slot);
    public void loadGlobal(int slot);
    public void saveTransform(int slot);
    public void loadTransform(int slot);
    public void saveClip(int slot);
    public void loadClip(int slot);
    public void savePos(int slot);
    public void loadPos(int n);
    public void saveComposite(int n);
    public void loadComposite(int n);
    public void compositeMode(int mode);
    public void savePen(int n);
    public void loadPen(int n);
    /**
     * The color is a format code with an int value, the same pairing FISTimagingUtils.convertColor
     * takes when ConvertFISTpixelFunc moves a color from one format to another.
     */
    public void penColor(int format, int value);
    /**
     * The pen can be a FISTgraphic instead of a color, sized by a scale in the given units.
     */
    public void penImage(FISTgraphic grfx, int units, double scale);
    public void penWidth(int units, double width);
    public void penPattern(int[] mask);
    public void penOpacity(double opacity);
    public void penDown();
    public void penUp();
    public void saveLine(int n);
    public void loadLine(int n);
    public void lineCap(int style);
    public void lineJoin(int style);
    public void miterLimit(double limit);
    /**
     * The dash lengths in the array and the phase are both read in the units code passed first.
     */
    public void lineDash(int units, double[] array, double phase);
    public void saveBrush(int n);
    public void loadBrush(int n);
    public void brushColor(int format, int value);
    public void brushImage(FISTgraphic grfx, int units, double scale);
    public void brushPattern(int[] pattern);
    public void brushOpacity(double alpha);
    public void saveFont(int n);
    public void loadFont(int n);
    public void saveText(int n);
    public void loadText(int n);
    public void textHorizScale(double scale);
    public void saveRaster(int n);
    public void loadRaster(int n);
    public void rasterOpacity(double alpha);
    public void brushRaster(boolean enable);
    public void savePath(int n);
    public void loadPath(int n);
    public void saveAll(int n);
    public void loadAll(int n);
    public void applyTransform(double[] xform);
    public void applyTranslateFromSavedPos(int n);
    public void makePosTransformOrigin();
    public void overrideTransform(double[] xform);
    /**
     * The clip is given as left, top, width and height in ints, not as two corners.
     */
    public void clip(int _left, int _top, int _width, int _height);
    public void pathUp();
    public void newPath();
    /**
     * Position and curve commands come in double and int overloads, so callers can pass either
     * kind of coordinate without converting it first.
     */
    public void moveTo(double x, double y);
    public void moveTo(int x, int y);
    public void pathDownAdd();
    public void move(double dx, double dy);
    public void move(int dx, int dy);
    public void clipPath();
    public void moveToX(double x);
    public void moveToX(int x);
    public void moveToY(double y);
    public void moveToY(int y);
    public void includePos();
    public void arc(double X, double Y, double r);
    public void bezierTo(double X1, double Y1, double X2, double Y2, double X3, double Y3);
    /**
     * This four-argument form takes only the second and third points of the curve; no first
     * control point is passed.
     */
    public void bezierTo(double X2, double Y2, double X3, double Y3);
    public void bezierTo(int X1, int Y1, int X2, int Y2, int X3, int Y3);
    public void bezierTo(int X2, int Y2, int X3, int Y3);
    /**
     * Bezier takes offsets, as move does beside moveTo, while bezierTo takes absolute points.
     */
    public void bezier(double dX1, double dY1, double dX2, double dY2, double dX3, double dY3);
    public void bezier(int dX1, int dY1, int dX2, int dY2, int dX3, int dY3);
    public void bspline(double[] controls);
    public void penDPI(double dpi);
    public void penSolid();
    public void fontFamily(FISTfontFamily family);
    public void setFont(FISTfont font);
    /**
     * A shading takes its start and end geometry, with an extend flag on each side, plus a color
     * format code and a FISTfunc for the color ramp.
     */
    public void brushAxialShade(boolean extendStart, double x0, double y0, double x1, double y1,
			boolean extendEnd, int format, FISTfunc rampFunc);
    public void brushRadialShade(boolean extendStart, double x0, double y0, double r0, double x1,
			double y1, double r1, boolean extendEnd, int format, FISTfunc rampFunc);
    public void brushSolid();
    public void textCharSpace(int units, double spacing);
    public void textWordSpace(int units, double spacing);
    public void textRise(int units, double rise);
    public void textEncoding(FISTcharEncoding encoding);
    public void strokeLine(int x1, int y1, int x2, int y2);
    /**
     * Rectangle, oval and arc commands come in an anchored form (width, height and an anchor code)
     * and in a positioned form that also takes x and y.
     */
    public void strokeRect(int w, int h, int anchor);
    public void strokeRect(int x, int y, int w, int h);
    public void fillRect(double w, double h, int anchor);
    public void fillRect(int w, int h, int anchor);
    public void fillRect(int x, int y, int w, int h);
    public void fillPath();
    public void strokeRRect(int x, int y, int w, int h, double rx, double ry);
    public void fillRRect(int x, int y, int w, int h, double rx, double ry);
    public void strokeOval(int w, int h, int anchor);
    public void strokeOval(int x, int y, int w, int h);
    public void fillOval(int w, int h, int anchor);
    public void fillOval(int x, int y, int w, int h);
    public void strokeArc(double xo, double yo, double arcSize);
    public void strokeArc(int w, int h, int anchor, double angle0, double arcSize);
    public void strokeArc(int x, int y, int w, int h, double angle0, double arcSize);
    public void strokeArc(int x, int y, int w, int h, int startX, int startY, double arcSize);
    public void strokePoly(int[] points);
    public void fillPoly(int[] points);
    /**
     * The Rel forms take the same flat int array of points as strokePoly and fillPoly.
     */
    public void strokeRelPoly(int[] points);
    public void fillRelPoly(int[] points);
    public void fillPolys(int[][] polys);
    public void fillRegion(FISTregion region);
    /**
     * The longer overloads add a scaleInterpretation code with a width and height, and the longest
     * one also takes a raster.
     */
    public void fillRegion(FISTregion region, int scaleInterpretation, double width, double height);
    public void fillRegion(FISTregion region, int scaleInterpretation, double width,
			double height, FISTraster raster);
    /**
     * Each single-line text command takes the same updateCP flag, while the boxed overload takes a
     * rectangle and an alignment code instead.
     */
    public void strokeText(String text, boolean updateCP);
    public void strokeText(String text, int rectX, int rectY, int rectW, int rectH, int alignment);
    public void strokeChar(int ch, boolean updateCP);
    public void fillThenOutlineText(String text, boolean updateCP);
    public void fillText(String text, boolean updateCP);
    public void outlineText(String text, boolean updateCP);
    public void pathText(String text, boolean updateCP);
    public void invisibleText(String text, boolean updateCP);
    public void textAF();
    public void textLF();
    /**
     * The target shape is given by its four corners as eight ints, in the order top-left,
     * top-right, bottom-left, bottom-right.
     */
    public void strokeFittedText(String text, int topLeftX, int topLeftY, int topRightX,
			int topRightY, int bottomLeftX, int bottomLeftY, int bottomRightX,
			int bottomRightY);
    public void strokeRaster(FISTraster raster);
    public void strokeRaster(FISTraster raster, int scaleInterpretation, double width,
			double height);
    public void pathDown();
    public void closePath();
    public void strokePath();
    public void fillPathNZW();
    public void strokeAndFillPath();
    public void strokeAndFillPathNZW();
    public void clipPathNZW();
    public void fillClip();
    /**
     * A layer is named by an untyped Object id, so increase and decrease calls are matched by that
     * object.
     */
    public void incLayer(Object layerID);
    public void decLayer(Object layerID);
}
