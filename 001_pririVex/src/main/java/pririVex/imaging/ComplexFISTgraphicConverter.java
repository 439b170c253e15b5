/*
 * Wraps one destination: each basic command goes to it unchanged, and the composite text commands
 * are built here from those basic commands. Text is first split into lines of styled segments by
 * parsePlain, parseStyled or parseLines, after %%NAME%% substitution from the values given to
 * cSetTextVar for the Var forms. When the destination can be queried, measure asks it for text
 * sizes, from which blockSize and lineLeft place the block and each line, and strokeBlock draws
 * every segment at its baseline; any other destination gets strokePlainLines instead. The box of
 * the last block laid out is kept in itsLastBox, so cStrokeBorder and cFontSizeStyledText only act
 * after a box or point command has run on a queryable destination.
 */
package pririVex.imaging;

import pririVex.FISTcharEncoding;
import pririVex.FISTfunc;
import pririVex.FISTtextUtils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Carries out the composite commands on a destination that does not take them, passing every
 * other command on. Text is laid out in lines (split at new lines), plain or styled (the tags B,
 * I and U switch bold, italic and underline, BR breaks the line, entities are decoded), with
 * %%NAME%% replaced by the text variables in the Var forms. Alignment codes 1-9 run row by row
 * from the top left: in a box they place the text block in it, at the current point they say
 * which point of the block lies there (after which the current point moves below the block).
 * Measuring needs a QueryFISTgraphicDest; other destinations get the lines one under the other.
 */
public class ComplexFISTgraphicConverter implements ComplexFISTgraphicDest {

    /**
     * Every forwarded command and every drawing step goes here; text can be measured and laid out
     * only when it is also a QueryFISTgraphicDest.
     */
    private FISTgraphicDest itsDest;
    /**
     * Names mapped to values for substVars; setting a name again replaces its value, and as a
     * Hashtable it rejects a null name or value with a NullPointerException.
     */
    private Hashtable itsTextVars = new Hashtable();
    /**
     * Set by cTextPadding and 0 until then; strokeInBox shrinks the box by it on every side and
     * cStrokeBorder widens the border by it.
     */
    private double itsPadding = 0.0;
    /**
     * Stays null until strokeInBox or strokeAtPoint lays out a block on a queryable destination;
     * it holds the block itself, not the box it was placed in.
     */
    private double[] itsLastBox = null;		// x, y, w, h of the last text block

    /**
     * The destination is stored as given and receives every later command.
     */
    public ComplexFISTgraphicConverter(FISTgraphicDest dest) {
	itsDest = dest;
    }

    //
    // FISTgraphicDest: passed on
    //

    public void fontFace(String name) {
	// From here down to decLayer each method hands its arguments to the destination untouched;
	// only the c-prefixed methods further down do work here.
	itsDest.fontFace(name);
    }

    public void fontStyle(int style) {
	itsDest.fontStyle(style);
    }

    public void fontSize(int units, double size) {
	// cFontSizeStyledText also sets the size on the destination directly, in units 1, so a later
	// call here overrides that size.
	itsDest.fontSize(units, size);
    }

    public void setDPI(double DPI) {
	itsDest.setDPI(DPI);
    }

    public void setVerticalFlip(boolean verticalFlip) {
	itsDest.setVerticalFlip(verticalFlip);
    }

    public void globalTransform(double[] xform) {
	itsDest.globalTransform(xform);
    }

    public void setTransform(double[] xform) {
	itsDest.setTransform(xform);
    }

    public void globalOpacity(double op) {
	itsDest.globalOpacity(op);
    }

    public void compositeOpacity(double opacity) {
	itsDest.compositeOpacity(opacity);
    }

    public void globalFilter(FISTgraphicFilter filter) {
	itsDest.globalFilter(filter);
    }

    public void saveGlobal(int slot) {
	itsDest.saveGlobal(slot);
    }

    public void loadGlobal(int slot) {
	itsDest.loadGlobal(slot);
    }

    public void saveTransform(int slot) {
	itsDest.saveTransform(slot);
    }

    public void loadTransform(int slot) {
	itsDest.loadTransform(slot);
    }

    public void saveClip(int slot) {
	itsDest.saveClip(slot);
    }

    public void loadClip(int slot) {
	itsDest.loadClip(slot);
    }

    public void savePos(int slot) {
	itsDest.savePos(slot);
    }

    public void loadPos(int n) {
	itsDest.loadPos(n);
    }

    public void saveComposite(int n) {
	itsDest.saveComposite(n);
    }

    public void loadComposite(int n) {
	itsDest.loadComposite(n);
    }

    public void compositeMode(int mode) {
	itsDest.compositeMode(mode);
    }

    public void savePen(int n) {
	itsDest.savePen(n);
    }

    public void loadPen(int n) {
	itsDest.loadPen(n);
    }

    public void penColor(int format, int value) {
	itsDest.penColor(format, value);
    }

    public void penImage(FISTgraphic grfx, int units, double scale) {
	itsDest.penImage(grfx, units, scale);
    }

    public void penWidth(int units, double width) {
	itsDest.penWidth(units, width);
    }

    public void penPattern(int[] mask) {
	itsDest.penPattern(mask);
    }

    public void penOpacity(double opacity) {
	itsDest.penOpacity(opacity);
    }

    public void penDown() {
	itsDest.penDown();
    }

    public void penUp() {
	itsDest.penUp();
    }

    public void saveLine(int n) {
	itsDest.saveLine(n);
    }

    public void loadLine(int n) {
	itsDest.loadLine(n);
    }

    public void lineCap(int style) {
	itsDest.lineCap(style);
    }

    public void lineJoin(int style) {
	itsDest.lineJoin(style);
    }

    public void miterLimit(double limit) {
	itsDest.miterLimit(limit);
    }

    public void lineDash(int units, double[] array, double phase) {
	itsDest.lineDash(units, array, phase);
    }

    public void saveBrush(int n) {
	itsDest.saveBrush(n);
    }

    public void loadBrush(int n) {
	itsDest.loadBrush(n);
    }

    public void brushColor(int format, int value) {
	itsDest.brushColor(format, value);
    }

    public void brushImage(FISTgraphic grfx, int units, double scale) {
	itsDest.brushImage(grfx, units, scale);
    }

    public void brushPattern(int[] pattern) {
	itsDest.brushPattern(pattern);
    }

    public void brushOpacity(double alpha) {
	itsDest.brushOpacity(alpha);
    }

    public void saveFont(int n) {
	itsDest.saveFont(n);
    }

    public void loadFont(int n) {
	itsDest.loadFont(n);
    }

    public void saveText(int n) {
	itsDest.saveText(n);
    }

    public void loadText(int n) {
	itsDest.loadText(n);
    }

    public void textHorizScale(double scale) {
	itsDest.textHorizScale(scale);
    }

    public void saveRaster(int n) {
	itsDest.saveRaster(n);
    }

    public void loadRaster(int n) {
	itsDest.loadRaster(n);
    }

    public void rasterOpacity(double alpha) {
	itsDest.rasterOpacity(alpha);
    }

    public void brushRaster(boolean enable) {
	itsDest.brushRaster(enable);
    }

    public void savePath(int n) {
	itsDest.savePath(n);
    }

    public void loadPath(int n) {
	itsDest.loadPath(n);
    }

    public void saveAll(int n) {
	itsDest.saveAll(n);
    }

    public void loadAll(int n) {
	itsDest.loadAll(n);
    }

    public void applyTransform(double[] xform) {
	itsDest.applyTransform(xform);
    }

    public void applyTranslateFromSavedPos(int n) {
	itsDest.applyTranslateFromSavedPos(n);
    }

    public void makePosTransformOrigin() {
	itsDest.makePosTransformOrigin();
    }

    public void overrideTransform(double[] xform) {
	itsDest.overrideTransform(xform);
    }

    public void clip(int _left, int _top, int _width, int _height) {
	itsDest.clip(_left, _top, _width, _height);
    }

    public void pathUp() {
	itsDest.pathUp();
    }

    public void newPath() {
	itsDest.newPath();
    }

    public void moveTo(double x, double y) {
	// strokeBlock and strokeAtPoint move the destination's current point with this same call, so
	// the point after a composite text command is the one they leave.
	itsDest.moveTo(x, y);
    }

    public void moveTo(int x, int y) {
	itsDest.moveTo(x, y);
    }

    public void pathDownAdd() {
	itsDest.pathDownAdd();
    }

    public void move(double dx, double dy) {
	itsDest.move(dx, dy);
    }

    public void move(int dx, int dy) {
	itsDest.move(dx, dy);
    }

    public void clipPath() {
	itsDest.clipPath();
    }

    public void moveToX(double x) {
	itsDest.moveToX(x);
    }

    public void moveToX(int x) {
	itsDest.moveToX(x);
    }

    public void moveToY(double y) {
	itsDest.moveToY(y);
    }

    public void moveToY(int y) {
	itsDest.moveToY(y);
    }

    public void includePos() {
	itsDest.includePos();
    }

    public void arc(double X, double Y, double r) {
	itsDest.arc(X, Y, r);
    }

    public void bezierTo(double X1, double Y1, double X2, double Y2, double X3, double Y3) {
	itsDest.bezierTo(X1, Y1, X2, Y2, X3, Y3);
    }

    public void bezierTo(double X2, double Y2, double X3, double Y3) {
	itsDest.bezierTo(X2, Y2, X3, Y3);
    }

    public void bezierTo(int X1, int Y1, int X2, int Y2, int X3, int Y3) {
	itsDest.bezierTo(X1, Y1, X2, Y2, X3, Y3);
    }

    public void bezierTo(int X2, int Y2, int X3, int Y3) {
	itsDest.bezierTo(X2, Y2, X3, Y3);
    }

    public void bezier(double dX1, double dY1, double dX2, double dY2, double dX3, double dY3) {
	itsDest.bezier(dX1, dY1, dX2, dY2, dX3, dY3);
    }

    public void bezier(int dX1, int dY1, int dX2, int dY2, int dX3, int dY3) {
	itsDest.bezier(dX1, dY1, dX2, dY2, dX3, dY3);
    }

    public void bspline(double[] controls) {
	itsDest.bspline(controls);
    }

    public void penDPI(double dpi) {
	itsDest.penDPI(dpi);
    }

    public void penSolid() {
	itsDest.penSolid();
    }

    public void fontFamily(FISTfontFamily family) {
	itsDest.fontFamily(family);
    }

    public void setFont(FISTfont font) {
	itsDest.setFont(font);
    }

    public void brushAxialShade(boolean extendStart, double x0, double y0, double x1, double y1,
			boolean extendEnd, int format, FISTfunc rampFunc) {
	itsDest.brushAxialShade(extendStart, x0, y0, x1, y1, extendEnd, format, rampFunc);
    }

    public void brushRadialShade(boolean extendStart, double x0, double y0, double r0, double x1,
			double y1, double r1, boolean extendEnd, int format, FISTfunc rampFunc) {
	itsDest.brushRadialShade(extendStart, x0, y0, r0, x1, y1, r1, extendEnd, format, rampFunc);
    }

    public void brushSolid() {
	itsDest.brushSolid();
    }

    public void textCharSpace(int units, double spacing) {
	itsDest.textCharSpace(units, spacing);
    }

    public void textWordSpace(int units, double spacing) {
	itsDest.textWordSpace(units, spacing);
    }

    public void textRise(int units, double rise) {
	itsDest.textRise(units, rise);
    }

    public void textEncoding(FISTcharEncoding encoding) {
	itsDest.textEncoding(encoding);
    }

    public void strokeLine(int x1, int y1, int x2, int y2) {
	itsDest.strokeLine(x1, y1, x2, y2);
    }

    public void strokeRect(int w, int h, int anchor) {
	itsDest.strokeRect(w, h, anchor);
    }

    public void strokeRect(int x, int y, int w, int h) {
	itsDest.strokeRect(x, y, w, h);
    }

    public void fillRect(double w, double h, int anchor) {
	itsDest.fillRect(w, h, anchor);
    }

    public void fillRect(int w, int h, int anchor) {
	itsDest.fillRect(w, h, anchor);
    }

    public void fillRect(int x, int y, int w, int h) {
	itsDest.fillRect(x, y, w, h);
    }

    public void fillPath() {
	itsDest.fillPath();
    }

    public void strokeRRect(int x, int y, int w, int h, double rx, double ry) {
	itsDest.strokeRRect(x, y, w, h, rx, ry);
    }

    public void fillRRect(int x, int y, int w, int h, double rx, double ry) {
	itsDest.fillRRect(x, y, w, h, rx, ry);
    }

    public void strokeOval(int w, int h, int anchor) {
	itsDest.strokeOval(w, h, anchor);
    }

    public void strokeOval(int x, int y, int w, int h) {
	itsDest.strokeOval(x, y, w, h);
    }

    public void fillOval(int w, int h, int anchor) {
	itsDest.fillOval(w, h, anchor);
    }

    public void fillOval(int x, int y, int w, int h) {
	itsDest.fillOval(x, y, w, h);
    }

    public void strokeArc(double xo, double yo, double arcSize) {
	itsDest.strokeArc(xo, yo, arcSize);
    }

    public void strokeArc(int w, int h, int anchor, double angle0, double arcSize) {
	itsDest.strokeArc(w, h, anchor, angle0, arcSize);
    }

    public void strokeArc(int x, int y, int w, int h, double angle0, double arcSize) {
	itsDest.strokeArc(x, y, w, h, angle0, arcSize);
    }

    public void strokeArc(int x, int y, int w, int h, int startX, int startY, double arcSize) {
	itsDest.strokeArc(x, y, w, h, startX, startY, arcSize);
    }

    public void strokePoly(int[] points) {
	itsDest.strokePoly(points);
    }

    public void fillPoly(int[] points) {
	itsDest.fillPoly(points);
    }

    public void strokeRelPoly(int[] points) {
	itsDest.strokeRelPoly(points);
    }

    public void fillRelPoly(int[] points) {
	itsDest.fillRelPoly(points);
    }

    public void fillPolys(int[][] polys) {
	itsDest.fillPolys(polys);
    }

    public void fillRegion(FISTregion region) {
	itsDest.fillRegion(region);
    }

    public void fillRegion(FISTregion region, int scaleInterpretation, double width,
			   double height) {
	itsDest.fillRegion(region, scaleInterpretation, width, height);
    }

    public void fillRegion(FISTregion region, int scaleInterpretation, double width,
			double height, FISTraster raster) {
	itsDest.fillRegion(region, scaleInterpretation, width, height, raster);
    }

    public void strokeText(String text, boolean updateCP) {
	// Unlike cStrokeText, this passes the whole string on with no line splitting, tags or layout.
	itsDest.strokeText(text, updateCP);
    }

    public void strokeText(String text, int rectX, int rectY, int rectW, int rectH, int alignment) {
	itsDest.strokeText(text, rectX, rectY, rectW, rectH, alignment);
    }

    public void strokeChar(int ch, boolean updateCP) {
	itsDest.strokeChar(ch, updateCP);
    }

    public void fillThenOutlineText(String text, boolean updateCP) {
	itsDest.fillThenOutlineText(text, updateCP);
    }

    public void fillText(String text, boolean updateCP) {
	itsDest.fillText(text, updateCP);
    }

    public void outlineText(String text, boolean updateCP) {
	itsDest.outlineText(text, updateCP);
    }

    public void pathText(String text, boolean updateCP) {
	itsDest.pathText(text, updateCP);
    }

    public void invisibleText(String text, boolean updateCP) {
	itsDest.invisibleText(text, updateCP);
    }

    public void textAF() {
	itsDest.textAF();
    }

    public void textLF() {
	// strokePlainLines issues this after every line it strokes, the last one included.
	itsDest.textLF();
    }

    public void strokeFittedText(String text, int topLeftX, int topLeftY, int topRightX,
			int topRightY, int bottomLeftX, int bottomLeftY, int bottomRightX,
			int bottomRightY) {
	itsDest.strokeFittedText(text, topLeftX, topLeftY, topRightX, topRightY, bottomLeftX,
				 bottomLeftY, bottomRightX, bottomRightY);
    }

    public void strokeRaster(FISTraster raster) {
	itsDest.strokeRaster(raster);
    }

    public void strokeRaster(FISTraster raster, int scaleInterpretation, double width,
			double height) {
	itsDest.strokeRaster(raster, scaleInterpretation, width, height);
    }

    public void pathDown() {
	itsDest.pathDown();
    }

    public void closePath() {
	itsDest.closePath();
    }

    public void strokePath() {
	itsDest.strokePath();
    }

    public void fillPathNZW() {
	itsDest.fillPathNZW();
    }

    public void strokeAndFillPath() {
	itsDest.strokeAndFillPath();
    }

    public void strokeAndFillPathNZW() {
	itsDest.strokeAndFillPathNZW();
    }

    public void clipPathNZW() {
	itsDest.clipPathNZW();
    }

    public void fillClip() {
	itsDest.fillClip();
    }

    public void incLayer(Object layerID) {
	itsDest.incLayer(layerID);
    }

    public void decLayer(Object layerID) {
	itsDest.decLayer(layerID);
    }

    //
    // ComplexFISTgraphicDest
    //

    /**
     * Space kept around text blocks in boxes, in pixels at overflowDPI (whatBox of them), scaled to
     * the DPI of the destination.
     */
    public void cTextPadding(int whatBox, double overflowDPI) {
	// A destination that cannot be queried gives 0 here, which leaves the padding unscaled.
	double dpi = (itsDest instanceof QueryFISTgraphicDest)
	    ? ((QueryFISTgraphicDest) itsDest).queryGetDPI() : 0.0;
	// Example: whatBox 4 at overflowDPI 72 on a 144 DPI destination gives 4*144/72 = 8 pixels; if
	// either DPI is not positive the padding is simply 4.
	itsPadding = (overflowDPI > 0.0 && dpi > 0.0) ? whatBox * dpi / overflowDPI : whatBox;
    }

    /**
     * Sets the font size at which the styled text fills percWidth percent of the width and its
     * lines percHeight percent of the height of the last text block (percSpace percent of that
     * taken by the space between lines); the smaller of the two sizes wins.
     */
    public void cFontSizeStyledText(String text, int percWidth, int percHeight, int percSpace) {
	// Without a queryable destination and an earlier block there is nothing to fit, so the font
	// size is left as it was.
	if (!(itsDest instanceof QueryFISTgraphicDest) || itsLastBox == null)
	    return;
	Vector lines = parseStyled(text);
	// Measuring at size 100 lets the result be scaled, taking text size as proportional to font
	// size; if the block then measures zero the method returns with the size left at 100.
	itsDest.fontSize(1, 100.0);
	double[] wh = blockSize(lines);
	if (wh[0] <= 0.0 || wh[1] <= 0.0)
	    return;
	// Example: a block box 200 wide, percWidth 50 and text 400 wide at size 100 give
	// 100*200*50/100/400 = 25.
	double byW = 100.0 * itsLastBox[2] * percWidth / 100.0 / wh[0];
	double byH = 100.0 * itsLastBox[3] * percHeight / 100.0 * (100 - percSpace) / 100.0 / wh[1];
	itsDest.fontSize(1, Math.min(byW, byH));
    }

    public void cSetTextVar(String name, String value) {
	itsTextVars.put(name, value);
    }

    /**
     * Plain text splits only at new lines; tags and entities stay as written.
     */
    public void cStrokeText(String text, int align, boolean rotate) {
	strokeAtPoint(parsePlain(text), align);
    }

    public void cStrokeStyledText(String text, int align, boolean rotate) {
	strokeAtPoint(parseStyled(text), align);
    }

    /**
     * Variables are replaced before parsing, so a value may itself hold tags or new lines.
     */
    public void cStrokeStyledVarText(String text, int align, boolean rotate) {
	strokeAtPoint(parseStyled(substVars(text)), align);
    }

    public void cStrokeText(String text, int x, int y, int w, int h, int align,
			    boolean rotate, boolean dynamic) {
	// The box forms place the block inside x, y, w, h less the padding rather than around the
	// current point.
	strokeInBox(parsePlain(text), x, y, w, h, align);
    }

    public void cStrokeStyledText(String text, int x, int y, int w, int h, int align,
				  boolean rotate, boolean dynamic) {
	strokeInBox(parseStyled(text), x, y, w, h, align);
    }

    public void cStrokeStyledVarText(String text, int x, int y, int w, int h, int align,
				     boolean rotate, boolean dynamic) {
	strokeInBox(parseStyled(substVars(text)), x, y, w, h, align);
    }

    /** A rectangle around the last text block, at the padding. */
    public void cStrokeBorder() {
	// Example: a block at (10, 20), 100 by 30, with padding 4 gives strokeRect(6, 16, 108, 38);
	// the casts cut fractions toward zero.
	if (itsLastBox != null)
	    itsDest.strokeRect((int) (itsLastBox[0] - itsPadding), (int) (itsLastBox[1] - itsPadding),
			       (int) (itsLastBox[2] + 2 * itsPadding),
			       (int) (itsLastBox[3] + 2 * itsPadding));
    }

    //
    // Measures for text editing
    //

    /** The height of a line in the current font, or -1 when it cannot be measured. */
    public int getLineHeight() {
	// Measured on "X" in the plain style and rounded up, so 12.2 becomes 13; -1 only when the
	// destination cannot be queried, while a query that returns nothing gives 0.
	double[] d = measure("X", 0);
	return (d != null) ? (int) Math.ceil(d[1]) : -1;
    }

    /**
     * The x, y (top left of the character, from the top left of the block) of character pos of
     * line linePos of the styled lines, laid out with the alignment; null when it cannot be
     * measured.
     */
    public int[] getStyledVectorXY(Vector stringVec, int align, int pos, int linePos) {
	// Every string in stringVec starts its own line, so linePos counts lines across all of them.
	Vector lines = parseLines(stringVec);
	if (!(itsDest instanceof QueryFISTgraphicDest) || linePos < 0 || linePos >= lines.size())
	    return null;
	double[] wh = blockSize(lines);
	Vector line = (Vector) lines.elementAt(linePos);
	// Lines start at the offset their alignment column gives within the widest line of the block.
	double x = lineLeft(line, wh[0], align);
	int n = 0;
	// Whole segments before pos add their full width and the segment holding pos adds only its
	// prefix; a pos past the line's end stops at the end. Example: segments "ab" bold and "cd"
	// plain with pos 3 sum the bold "ab" and the plain "c".
	for (int i = 0; i < line.size() && n < pos; i++) {
	    Segment s = (Segment) line.elementAt(i);
	    int take = Math.min(s.text.length(), pos - n);
	    x += measure(s.text.substring(0, take), s.style)[0];
	    n += take;
	}
	// Every line has the same height, the one of "X", so y is just linePos times it.
	return new int[] { (int) Math.round(x), (int) Math.round(linePos * lineHeight()) };
    }

    /**
     * The character position { pos, linePos } at x, y of the styled lines laid out with the
     * alignment (the nearest character boundary); null when it cannot be measured.
     */
    public int[] getStyledVectorPos(Vector stringVec, int align, int x, int y) {
	Vector lines = parseLines(stringVec);
	if (!(itsDest instanceof QueryFISTgraphicDest) || lines.size() == 0)
	    return null;
	double lh = lineHeight();
	int linePos = (lh > 0.0) ? (int) (y / lh) : 0;
	linePos = Math.max(0, Math.min(lines.size() - 1, linePos));
	double[] wh = blockSize(lines);
	Vector line = (Vector) lines.elementAt(linePos);
	double cx = lineLeft(line, wh[0], align);
	int pos = 0;
	for (int i = 0; i < line.size(); i++) {
	    Segment s = (Segment) line.elementAt(i);
	    for (int j = 0; j < s.text.length(); j++) {
		double cw = measure(s.text.substring(j, j + 1), s.style)[0];
		// A point left of a character's middle lands before it: a character at 10 with width 8
		// gives position before it for x 13 and after it for x 14.
		if (x < cx + cw / 2)
		    return new int[] { pos, linePos };
		cx += cw;
		pos++;
	    }
	}
	// An x past the last character gives the line's length, the position after its end.
	return new int[] { pos, linePos };
    }

    //
    // Layout
    //

    /** A run of text in one style: 1 bold, 2 italic, 4 underline. */
    private static class Segment {
	/**
	 * The text as it comes out of FISTtextUtils.deStyle, with no tags left in it.
	 */
	String text;
	int style;

	Segment(String text, int style) {
	    this.text = text;
	    this.style = style;
	}
    }

    /**
     * Example with B unknown and D set to "1": "a%%B%%c%%D%%" becomes "a%%B%%c1", because an
     * unknown name keeps its opening %% and the scan resumes at its closing one.
     */
    private String substVars(String text) {
	StringBuffer sb = new StringBuffer();
	int i = 0;
	while (i < text.length()) {
	    int a = text.indexOf("%%", i);
	    // b is the %% that closes the name opened at a; a is searched from i, so markers already
	    // copied are not reused.
	    int b = (a >= 0) ? text.indexOf("%%", a + 2) : -1;
	    // With no pair of markers left, the rest of the text is copied as it stands.
	    if (b < 0) {
		sb.append(text.substring(i));
		break;
	    }
	    String value = (String) itsTextVars.get(text.substring(a + 2, b));
	    sb.append(text.substring(i, a));
	    if (value != null) {
		sb.append(value);
		i = b + 2;
	    } else {
		sb.append("%%");
		i = a + 2;
	    }
	}
	return sb.toString();
    }

    // lines (Vectors of Segments) of plain text
    private static Vector parsePlain(String text) {
	// Each new line character ends a line, and each line becomes one plain segment; text ending in
	// a new line gives a last empty line, and an empty string gives one line with one empty
	// segment.
	Vector lines = new Vector();
	int i = 0;
	while (true) {
	    int j = text.indexOf('\n', i);
	    Vector line = new Vector();
	    line.addElement(new Segment((j < 0) ? text.substring(i) : text.substring(i, j), 0));
	    lines.addElement(line);
	    if (j < 0)
		return lines;
	    i = j + 1;
	}
    }

    // lines (Vectors of Segments) of styled text
    private static Vector parseStyled(String text) {
	Vector lines = new Vector();
	Vector line = new Vector();
	lines.addElement(line);
	int style = 0;
	int i = 0, n = text.length();
	StringBuffer raw = new StringBuffer();
	// i runs up to n itself so a last pass flushes any text left in raw.
	while (i <= n) {
	    char c = (i < n) ? text.charAt(i) : 0;
	    // j is the closing bracket of a tag; a "<" with no ">" after it gives -1 and is kept as
	    // text.
	    int j = (c == '<') ? text.indexOf('>', i) : -1;
	    if (i == n || j > 0 || c == '\n') {
		if (raw.length() > 0) {
		    // Text is flushed before each tag or break, so a segment never mixes two styles.
		    String plain = FISTtextUtils.deStyle(raw.toString());
		    line.addElement(new Segment(plain, style));
		    raw.setLength(0);
		}
		if (i == n)
		    break;
		// A new line character counts as BR; tag names are trimmed and upper-cased, so "<b>" and
		// "< B >" both give "B".
		String tag = (c == '\n') ? "BR" : text.substring(i + 1, j).trim().toUpperCase();
		// BR, BR/ and P start a new line, which stays empty if another break follows at once; any
		// other tag is dropped with nothing drawn for it.
		if (tag.equals("BR") || tag.equals("BR/") || tag.equals("P")) {
		    line = new Vector();
		    lines.addElement(line);
		} else if (tag.equals("B")) {
		    style |= FISTtextUtils.BOLD;
		} else if (tag.equals("/B")) {
		    style &= ~FISTtextUtils.BOLD;
		} else if (tag.equals("I")) {
		    style |= FISTtextUtils.ITALIC;
		} else if (tag.equals("/I")) {
		    style &= ~FISTtextUtils.ITALIC;
		} else if (tag.equals("U")) {
		    style |= FISTtextUtils.UNDERLINE;
		} else if (tag.equals("/U")) {
		    style &= ~FISTtextUtils.UNDERLINE;
		}
		// Resumes after the new line or after the closing bracket.
		i = (c == '\n') ? i + 1 : j + 1;
	    } else {
		raw.append(c);
		i++;
	    }
	}
	return lines;
    }

    // the lines of several styled strings, each starting a new line
    private static Vector parseLines(Vector stringVec) {
	// Each string's lines are appended in order; an empty vector gives no lines at all.
	Vector lines = new Vector();
	for (int i = 0; i < stringVec.size(); i++) {
	    Vector more = parseStyled((String) stringVec.elementAt(i));
	    for (int j = 0; j < more.size(); j++)
		lines.addElement(more.elementAt(j));
	}
	return lines;
    }

    // width, height and ascent of text in a style, or null
    private double[] measure(String text, int style) {
	// null only for a destination that cannot be queried; callers that have already checked for
	// one index the result without testing it.
	if (!(itsDest instanceof QueryFISTgraphicDest))
	    return null;
	// Only bold and italic change the font for the query, as underline is drawn later as a line;
	// the change is bracketed by saveFont(-1) and loadFont(-2), the same pair strokeBlock uses.
	if ((style & (FISTtextUtils.BOLD | FISTtextUtils.ITALIC)) != 0) {
	    itsDest.saveFont(-1);
	    itsDest.fontStyle(style & (FISTtextUtils.BOLD | FISTtextUtils.ITALIC));
	}
	double[] d = ((QueryFISTgraphicDest) itsDest).queryGetTextDimensions(text);
	if ((style & (FISTtextUtils.BOLD | FISTtextUtils.ITALIC)) != 0)
	    itsDest.loadFont(-2);
	// A query that returns nothing gives zeros for width, height and ascent, so that text adds no
	// width.
	return (d != null) ? d : new double[3];
    }

    /**
     * Every line shares the height of "X" in the plain style; 0 when nothing can be measured.
     */
    private double lineHeight() {
	double[] d = measure("X", 0);
	return (d != null) ? d[1] : 0.0;
    }

    private double lineWidth(Vector line) {
	double w = 0.0;
	for (int i = 0; i < line.size(); i++) {
	    Segment s = (Segment) line.elementAt(i);
	    w += measure(s.text, s.style)[0];
	}
	return w;
    }

    // { width, height } of the block of lines
    private double[] blockSize(Vector lines) {
	// The width is the widest line; the height counts every line, empty ones too, so 3 lines at 14
	// give 42.
	double w = 0.0;
	for (int i = 0; i < lines.size(); i++)
	    w = Math.max(w, lineWidth((Vector) lines.elementAt(i)));
	return new double[] { w, lines.size() * lineHeight() };
    }

    private double lineLeft(Vector line, double blockW, int align) {
	int col = (align >= 1 && align <= 9) ? (align - 1) % 3 : 0;
	double lw = lineWidth(line);
	return (col == 1) ? (blockW - lw) / 2 : (col == 2) ? blockW - lw : 0.0;
    }

    // draws the lines as a block with its top left at x, y, each line aligned in the block
    private void strokeBlock(Vector lines, double x, double y, double blockW, int align) {
	// The baseline of line i is y + i * lh + ascent; with top 10, lh 15 and ascent 12 the second
	// line sits at 37.
	double lh = lineHeight();
	// The third measured value is the ascent; when it is not positive the full line height is used
	// instead.
	double ascent = measure("X", 0)[2];
	if (ascent <= 0.0)
	    ascent = lh;
	for (int i = 0; i < lines.size(); i++) {
	    Vector line = (Vector) lines.elementAt(i);
	    double lx = x + lineLeft(line, blockW, align);
	    double base = y + i * lh + ascent;
	    for (int k = 0; k < line.size(); k++) {
		Segment s = (Segment) line.elementAt(k);
		// The width is taken in the segment's own style before that style is set for drawing, and
		// it advances lx to the next segment.
		double sw = measure(s.text, s.style)[0];
		if ((s.style & (FISTtextUtils.BOLD | FISTtextUtils.ITALIC)) != 0) {
		    itsDest.saveFont(-1);
		    itsDest.fontStyle(s.style & (FISTtextUtils.BOLD | FISTtextUtils.ITALIC));
		}
		// Each segment is placed explicitly, so the current point strokeText would leave is not
		// needed.
		itsDest.moveTo(lx, base);
		itsDest.strokeText(s.text, false);
		if ((s.style & (FISTtextUtils.BOLD | FISTtextUtils.ITALIC)) != 0)
		    itsDest.loadFont(-2);
		// The underline runs one pixel below the baseline across the measured width, its ends cut
		// to whole pixels.
		if ((s.style & FISTtextUtils.UNDERLINE) != 0)
		    itsDest.strokeLine((int) lx, (int) base + 1, (int) (lx + sw), (int) base + 1);
		lx += sw;
	    }
	}
    }

    private void strokeInBox(Vector lines, int x, int y, int w, int h, int align) {
	// Without measures the box and alignment are dropped and itsLastBox keeps the last block.
	if (!(itsDest instanceof QueryFISTgraphicDest)) {
	    strokePlainLines(lines);
	    return;
	}
	double[] wh = blockSize(lines);
	// The padding comes off every side of the box before the block is placed.
	double bx = x + itsPadding, by = y + itsPadding;
	double bw = w - 2 * itsPadding, bh = h - 2 * itsPadding;
	// Codes 1 to 3 give the top row, 4 to 6 the middle and 7 to 9 the bottom; out of range means
	// top left.
	int row = (align >= 1 && align <= 9) ? (align - 1) / 3 : 0;
	int col = (align >= 1 && align <= 9) ? (align - 1) % 3 : 0;
	// Example: box x 0, w 200 and padding 5 with a block 100 wide in the centre column give bx 5,
	// bw 190 and left 5 + 45 = 50; a block wider than the box gets a negative offset and is not
	// clipped.
	double left = bx + ((col == 1) ? (bw - wh[0]) / 2 : (col == 2) ? bw - wh[0] : 0.0);
	double top = by + ((row == 1) ? (bh - wh[1]) / 2 : (row == 2) ? bh - wh[1] : 0.0);
	itsLastBox = new double[] { left, top, wh[0], wh[1] };
	strokeBlock(lines, left, top, wh[0], align);
    }

    private void strokeAtPoint(Vector lines, int align) {
	if (!(itsDest instanceof QueryFISTgraphicDest)) {
	    strokePlainLines(lines);
	    return;
	}
	// The alignment picks the point of the block that lies on the current point: align 9 at (300,
	// 200) with an 80 by 30 block puts its top left at (220, 170).
	double[] pos = ((QueryFISTgraphicDest) itsDest).queryGetCurrentPosition();
	double[] wh = blockSize(lines);
	int row = (align >= 1 && align <= 9) ? (align - 1) / 3 : 0;
	int col = (align >= 1 && align <= 9) ? (align - 1) % 3 : 0;
	double left = pos[0] - ((col == 1) ? wh[0] / 2 : (col == 2) ? wh[0] : 0.0);
	double top = pos[1] - ((row == 1) ? wh[1] / 2 : (row == 2) ? wh[1] : 0.0);
	itsLastBox = new double[] { left, top, wh[0], wh[1] };
	strokeBlock(lines, left, top, wh[0], align);
	// The current point goes back to its x at the block's bottom, 170 + 30 = 200 in the example,
	// so the next block follows below.
	itsDest.moveTo(pos[0], top + wh[1]);
    }

    // without measures: each line at the current point, then a line feed
    private void strokePlainLines(Vector lines) {
	// Segments are stroked with the current point moving on, so they follow one another on the
	// line; styles are not applied here.
	for (int i = 0; i < lines.size(); i++) {
	    Vector line = (Vector) lines.elementAt(i);
	    for (int k = 0; k < line.size(); k++)
		itsDest.strokeText(((Segment) line.elementAt(k)).text, true);
	    itsDest.textLF();
	}
    }
}
