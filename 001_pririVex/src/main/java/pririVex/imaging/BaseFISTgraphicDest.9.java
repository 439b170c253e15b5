package pririVex.imaging;

import pririVex.FISTbounds;
import pririVex.FISTcharEncoding;
import pririVex.FISTmatrixUtils;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Base imaging class for graphic (i.e. vector graphic)
 * output engines.
 * <P>
 *
 * This class provides handling of the output clip region,
 * paths, text placement and raster/region scaling.
 *
 * @see QueryFISTgraphicDest
 */
public class BaseFISTgraphicDest extends BaseFISTimaging
    implements QueryFISTgraphicDest {
//
// State
//

  private FISTregion itsOutputClip = null;
  private boolean itsManagePaths = false;
  private double itsSetDPI = 0.0;

  private double[] itsGlobalTransform;  // Global transform matrix
  private double itsGlobalDPI = 0.0; // DPI of output page.
  private double[] itsTransform;    // Currently active transform matrix
  private int itsX = 0;             // Current X pen position (integer portion)
  private int itsXfract = 0;        // Current X pen position (fraction portion)
  private int itsY = 0;             // Current Y pen position (integer portion)
  private int itsYfract = 0;        // Current Y pen position (fraction portion)
  private FISTbounds itsBounds = null; // Current FISTbounds object for the
                                       // output destination.
  private double itsPenWidth = 1.0; // Currently active pen width
  private int [] itsPenPatMask = null; // Currently active pen pattern (mask)
  private int [] itsBrushPatMask = null; // Currently active brush pattern
                                         // (mask)
  private FISTcharEncoding itsTextEncoding = null; // Text encoding
  protected boolean itsPenDown = false; // Is pen down on page?
  protected boolean itsPathDown = false; // Is inside a path definition?

// Path elements
  private Vector itsPath = null;      // Sub-paths of the current path
  private int []  itsSubPath = null;    // Coordinates of the current sub-path
  private int []  itsSubPathFracts = null; // Same as the above for fractional
                                           // part for X,Y

  private Hashtable itsActiveLayers = null; // Active layers
  private Vector itsActiveLayersV = null;   // Active layers

  private FISTgraphicFilter itsGlobalFilter = null; // Currently active global
                                                    // filter
  private FISTgraphicFilter itsFilter = null;  // Currently active filter.


// Stacks
  private Stack itsTransformStack = new Stack();
  private Vector itsTransformStorage = new Vector();
  private Stack itsClipStack = new Stack();
  private Vector itsClipStorage = new Vector();
  private Stack itsPosStack = new Stack();
  private Vector itsPosStorage = new Vector();
  private Stack itsCompositeStack = new Stack();
  private Vector itsCompositeStorage = new Vector();
  private Stack itsPenStack = new Stack();
  private Vector itsPenStorage = new Vector();
  private Stack itsBrushStack = new Stack();
  private Vector itsBrushStorage = new Vector();
  private Stack itsFontStack = new Stack();
  private Vector itsFontStorage = new Vector();
  private Stack itsTextStack = new Stack();
  private Vector itsTextStorage = new Vector();
  private Stack itsPathStack = new Stack();
  private Vector itsPathStorage = new Vector();

// Font information
  private FISTfont itsImplFont = null;
  private FISTfontFamily itsFontFamily = null;
  private FISTfontFamilyContext itsFontFamilyContext;


//
// Public methods
//

  /**
   * Fills a relative polygon path at the current pen position.
   *  The polygon is treated as a relative path (in essence
   *  using move() for the vertices).
   * <BR>
   * @param points              array of vertices (first move is from the current
   *                            position, the others are relative moves). points
   *                            has length 2N.
   */
  public void fillRelPoly(int[] points) {
    if (points == null) return;
    // The pen-down state is saved and lifted so that the path moves below draw nothing. It is
    // restored at the end.
    boolean penDown = itsPenDown;
    if (penDown) penUp();      // Shut off pen.
    pathUp();                   // Make sure no other path in progress.
    newPath();
    // This first move is relative to the current position. It is not an absolute start point.
    move(points[0], points[1]); // Initial point
    pathDownAdd();
    // The loop stops at length-1, so an odd trailing coordinate is ignored. An array shorter than
    // two entries throws on points[1].
    for (int i = 2 ; i < points.length - 1 ; i += 2)
      move(points[i], points[i + 1]); // Relative point
    pathUp();
    fillPath();
    // The path is cleared after the fill so that the filled polygon does not leak into later path
    // operations.
    newPath();
    if (penDown) penDown();    // Perhaps restore pen-down state.
  } // fillRelPoly()


  /**
   *  Fills one or more polygon paths.
   * <BR>
   * @param polys  An array of polygon vertex arrays. Each vertex
   *               is an absolute path position. Null entries
   *               are skipped.
   */
  public void fillPolys(int polys[][]) {
    if (polys == null) return;
    boolean penDown = itsPenDown;
    if (penDown) penUp();      // Shut off pen.
    pathUp();                   // Make sure no other path in progress.
    newPath();
    for (int j = 0 ; j < polys.length ; j++) {
      // All polygons collect into one path as separate sub-paths, and fillPath fills them in one
      // call, as a multi polygon when there is more than one.
      int[] points = polys[j];
      if (points == null) continue;
      // A non-null entry needs at least two coordinates, or points[1] throws.
      moveTo(points[0], points[1]); // Initial absolute point
      pathDownAdd();
      for (int i = 2 ; i < points.length - 1 ; i += 2)
        moveTo(points[i], points[i + 1]); // Absolute point
      pathUp();
    } // for each poly
    fillPath();
    newPath();
    if (penDown) penDown();    // Restore pen-down state.
  } // fillPolys()



  /**
   * Fills a region using the translation, scale, flip and
   * rotation of the current transform.
   * <P>
   *
   * @param region    The region to fill
   */
  public void fillRegion(FISTregion region) {
    double originX = 0.0;
    double originY = 0.0;
    if (itsTransform != null) {
      // Elements 6 and 7 are the translation part of the transform. Without a transform, the
      // region origin is 0,0.
      originX = itsTransform[6];
      originY = itsTransform[7];
    }
    implFillRegion(region, originX, originY,
                   FISTmatrixUtils.getXformScale(itsTransform),
                   getTransformFlipV(), getTransformRotation());
  } // fillRegion()


  /**
   * Strokes a character using the currently active font.
   * <p>
   * @param ch     character
   * <p>
   * @param updateCP     whether to update the "current point" after drawing
   *                     the text.
   * <p>
   * <i>NOTE: This method defaults to strokeText().</i>
   */
  public void strokeChar(int ch, boolean updateCP) {
    strokeText(""  + (char) ch, updateCP);
  } // strokeChar()


  /**
   * Centralised handling for stroking, filling and hiding text.
   * @param text       the text to draw
   * @param fillM      text drawing mode (0 none, 1 stroke, 2 fill)
   * @param strokeM    outline mode (0 none, 1 outline)
   * @param updateCP   whether to update the current point
   */
  private void doText(String text, int fillM, int strokeM, boolean updateCP) {
    // Use active font information
    checkFont();
    // checkFont runs first so that implText measures with the active font.
    double dx = implText(text, fillM, strokeM,
                         getTransformFlipV(), getTransformRotation(), updateCP);

    if (updateCP) {
      // implText returns the advance in output units. It is mapped back through the transform
      // along the text direction so that the relative move lands at the end of the drawn text.
      if (itsTransform != null)
        dx = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                    dx, getTransformRotation());
      move(dx, 0.0);
    }
  } // doText()


  /**
   * Stroke the text stream at the current pen position
   * using the active font.
   * @param text string of characters.
   * @param updateCP   whether to update the current point
   */
  public void strokeText(String text, boolean updateCP) {
    doText(text, 1, 0, updateCP);
  } // strokeText()


  /**
   * Fill and then outline the text stream at the current pen
   * position using the active font.
   * <p>
   * @param text string of characters.
   * <p>
   * @param updateCP  whether to advance the current point after
   * drawing the string
   */
  public void fillThenOutlineText(String text, boolean updateCP) {
    doText(text, 2, 1, updateCP);
  } // fillThenOutlineText()


  /**
   * Fill the text stream at the current pen position
   * using the active font.
   * <p>
   * @param text string of characters.
   * <p>
   * @param updateCP  whether to advance the current point after
   * drawing the string
   */
  public void fillText(String text, boolean updateCP) {
    doText(text, 2, 0, updateCP);
  } // fillText()


  /**
   * Outline the text without filling it.
   *
   * <p>
   *
   * @param text      the text to outline.
   * @param updateCP  whether to update the current point
   */
  public void outlineText(String text,  boolean updateCP) {
    doText(text, 0, 1, updateCP);
  } // outlineText()


  /**
   * Adds text to the path. Not supported here; does nothing.
   * <p>
   *
   * @param text string of characters.
   */
  public void pathText(String text, boolean updateCP) {
  } // pathText()


  /**
   * Mirrors strokeText(). Make text invisible, but update
   * position as per normal.
   * <p>
   *
   * @param text       the text to (invisibly) draw
   */
  public void invisibleText(String text, boolean updateCP) {
    doText(text, 0, 0, updateCP);
  } // invisibleText()


  /**
   * Moves the current position by the line ascent of the
   * current font.
   */
  public void textAF() {
    checkFont();
    double dy = implGetTextLineAscent();
    // The line advance runs perpendicular to the baseline, hence the extra 90 degrees on the
    // rotation angle.
    if (itsTransform != null)
      dy = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                  dy, getTransformRotation() + 90.0);
    move(0.0, dy);
  } // textAF()


  /**
   * Moves the current position by the line height of the
   * current font.
   */
  public void textLF() {
    checkFont();
    double dy = implGetTextLineHeight();
    if (itsTransform != null)
      dy = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                  dy, getTransformRotation() + 90.0);
    move(0.0, dy);
  } // textLF()


  /**
   * Text output providing alignment of the text
   * within the bounds of a rectangular area.
   * <p>
   * @param text string of characters.
   * @param rectX   rectangle left edge to fill the text into
   * @param rectY   rectangle upper edge to fill the text into
   * @param rectW   rectangle width to fill the text into
   * @param rectH   rectangle height to fill the text into
   * <p>
   * @param alignment  alignment code (1-9, row by row from top left)
   */
  public void strokeText(String text, int rectX, int rectY, int rectW,
                         int rectH, int alignment) {
    // Use current font information.
    checkFont();

    double dimens[] = queryGetTextDimensions(text);
    if (dimens == null) return;
    double dx1 = 0.0;
    double dy1 = 0.0;
    double sRectW = rectW;
    double sRectH = rectH;
    if (itsTransform != null) {
      // Only the linear part of the transform is applied, so the rectangle sides get their
      // transformed lengths without the translation. Example: with T0=2, T1=0 and rectW=50, sRectW
      // becomes 100.
      double tmpX = itsTransform[0] * rectW + itsTransform[3] * 0.0;
      double tmpY = itsTransform[1] * rectW + itsTransform[4] * 0.0;
      sRectW = Math.sqrt(tmpX * tmpX + tmpY * tmpY);
      tmpX = itsTransform[0] * 0.0 + itsTransform[3] * rectH;
      tmpY = itsTransform[1] * 0.0 + itsTransform[4] * rectH;
      sRectH = Math.sqrt(tmpX * tmpX + tmpY * tmpY);
    }
    // Alignment codes run 1-9 row by row from the top left, so column = (alignment-1)%3 and row =
    // (alignment-1)/3. Any other code leaves both offsets at zero, giving top-left placement.
    switch(alignment) {
      case 2:
      case 5:
      case 8:
        // Example: with sRectW=100 and a text width of 40, the text starts 30 units in from the
        // left edge.
        dx1 = (sRectW - dimens[0]) / 2;   // Centred horizontally
        break;
      case 3:
      case 6:
      case 9:
        dx1 = sRectW - dimens[0];         // Right aligned
        break;
    }

    switch(alignment) {
      case 4:
      case 5:
      case 6:
        // A negative offset results when the text is taller than the rectangle, so it overflows
        // both edges equally.
        dy1 = (sRectH - dimens[1]) / 2;   // Centred vertically
        break;
      case 7:
      case 8:
      case 9:
        dy1 = sRectH - dimens[1];         // Bottom aligned
        break;
    }

    // Shift down by the ascent when it is known.
    if (dimens[2] > 0.0)
      dy1 += dimens[2];

    // The text is drawn without moving the current point afterwards, but this moveTo has already
    // changed the position.
    moveTo(rectX + dx1, rectY + dy1);
    implText(text, 1, 0,
             getTransformFlipV(), getTransformRotation(), false);

  } // strokeText()


  /**
   * <p>
   * strokeFittedText()
   * </p>
   *
   * <p>
   * Draws the text fitted within the four given corners, which
   * are transformed by the current transform when one is active.
   * </p>
   *
   * @param text         The content to be drawn
   * @param topLeftX     X element of the top left corner
   * @param topLeftY     Y element of the top left corner
   * @param topRightX    X element of the top right corner
   * @param topRightY    Y element of the top right corner
   * @param bottomLeftX  X element of the bottom left corner
   * @param bottomLeftY  Y element of the bottom left corner
   * @param bottomRightX X element of the bottom right corner
   * @param bottomRightY Y element of the bottom right corner
   */
  public void strokeFittedText(String text,
                               int topLeftX, int topLeftY,
                               int topRightX, int topRightY,
                               int bottomLeftX, int bottomLeftY,
                               int bottomRightX, int bottomRightY) {

    checkFont();
    if (itsTransform != null) {
      // Only the linear part of the transform is applied, with no translation, and each corner is
      // rounded with d2i. implFittedText therefore receives corners relative to the transformed
      // origin.
      double tmpX = itsTransform[0] * topLeftX + itsTransform[3] * topLeftY;
      double tmpY = itsTransform[1] * topLeftX + itsTransform[4] * topLeftY;
      topLeftX = d2i(tmpX);
      topLeftY = d2i(tmpY);

      tmpX = itsTransform[0] * topRightX + itsTransform[3] * topRightY;
      tmpY = itsTransform[1] * topRightX + itsTransform[4] * topRightY;
      topRightX = d2i(tmpX);
      topRightY = d2i(tmpY);

      tmpX = itsTransform[0] * bottomLeftX + itsTransform[3] * bottomLeftY;
      tmpY = itsTransform[1] * bottomLeftX + itsTransform[4] * bottomLeftY;
      bottomLeftX = d2i(tmpX);
      bottomLeftY = d2i(tmpY);

      tmpX = itsTransform[0] * bottomRightX + itsTransform[3] * bottomRightY;
      tmpY = itsTransform[1] * bottomRightX + itsTransform[4] * bottomRightY;
      bottomRightX = d2i(tmpX);
      bottomRightY = d2i(tmpY);
    }
    implFittedText(text, topLeftX, topLeftY, topRightX, topRightY,
                   bottomLeftX, bottomLeftY, bottomRightX, bottomRightY);

  } // strokeFittedText()


  /**
   * <p>
   * strokeRaster()
   * </p>
   *
   * <p>
   * Draws a raster, sized from its dimensions, DPI and pixel
   * aspect ratio and the current transform.
   * </p>
   *
   * @param raster   the raster to draw
   */
  public void strokeRaster(FISTraster raster) {
    double rasterWidth = raster.getWidth();
    double rasterHeight = raster.getHeight();
    double dpi = raster.getDPI();

      // If the DPI of this Raster isn't the same as the DPI set on the graphic
      // destination, then we need to scale it
      // (e.g. if the Raster is at 300DPI, but the graphic destination is set to
      // 600 DPI then we need to interpret the supplied Raster's dimensions as if
      // was at 600DPI. In this case we multiply by a factor of 2 ((600/300))
    if (dpi > 0.0 && itsSetDPI > 0.0) {
      rasterWidth *= itsSetDPI / dpi;
      rasterHeight *= itsSetDPI / dpi;
    }

    double aspect = raster.getPixelAspectRatio();
    // The aspect ratio only ever enlarges a side and never shrinks one. Example: aspect 0.5
    // doubles the height, and aspect 2 doubles the width. A non-positive value is ignored.
    if (aspect <= 0.0) {
      // Do nothing
    } else if (aspect < 1.0) {
      rasterHeight /= aspect;
    } else if (aspect > 1.0) {
      rasterWidth *= aspect;
    }
    int w, h;
    // The transformed edge lengths are rounded up so that the raster never comes out narrower than
    // its scaled size.
    if (itsTransform != null) {
      double tmpX, tmpY;
      tmpX = itsTransform[0] * rasterWidth + itsTransform[3] * 0.0;
      tmpY = itsTransform[1] * rasterWidth + itsTransform[4] * 0.0;
      w = d2i_ceil(Math.sqrt(tmpX * tmpX + tmpY * tmpY));
      tmpX = itsTransform[0] * 0.0 + itsTransform[3] * rasterHeight;
      tmpY = itsTransform[1] * 0.0 + itsTransform[4] * rasterHeight;
      h = d2i_ceil(Math.sqrt(tmpX * tmpX + tmpY * tmpY));
    } else {
      w = d2i_ceil(rasterWidth);
      h = d2i_ceil(rasterHeight);
    }

    implRaster(raster, w, h, false,
               getTransformFlipV(), getTransformRotation());
  } // strokeRaster()


  /**
   * Supports independently controlled interpretation of specified
   * raster width and height within the scale interpretation
   * parameter.
   */
  public void strokeRaster(FISTraster raster,
                           int scaleInterpretation, double width,
                           double height) {

    boolean dpiScale = true;
    // Interpretation 0 takes width and height as device units with no DPI conversion.
    // Interpretation 40 first applies the user scale, then the DPI conversion. Any other value
    // applies only the DPI conversion.
    switch (scaleInterpretation) {
      case 0:
        dpiScale = false;
        break;
      case 40:
        width *= getUserXScale();
        height *= getUserYScale();
        break;
    }

    // Convert from the set DPI to the output page DPI.
    if (dpiScale) {
      // Example: width 100 with a set DPI of 300 and a page DPI of 600 gives 200. This is the
      // reverse direction of the ratio used in strokeRaster(FISTraster).
      if (itsGlobalDPI > 0.0 && itsSetDPI > 0.0) {
        width = width * itsGlobalDPI / itsSetDPI;
        height = height * itsGlobalDPI / itsSetDPI;
      }
    }

    int w = d2i_ceil(width);
    int h = d2i_ceil(height);
    implRaster(raster, w, h, true,
               getTransformFlipV(), getTransformRotation());
  } // strokeRaster()


  /**
   * Supports independently controlled interpretation of specified
   * region width and height within the scale interpretation
   * parameter.
   */
  public void fillRegion(FISTregion region, int scaleInterpretation,
                         double width, double height) {

    boolean dpiScale = true;
    // Same scale interpretation as in strokeRaster(raster, int, double, double): 0 means no DPI
    // scaling, and 40 applies the user scale first.
    switch (scaleInterpretation) {
      case 0:
        dpiScale = false;
        break;
      case 40:
        width *= getUserXScale();
        height *= getUserYScale();
        break;
    }

    // Convert from the set DPI to the output page DPI.
    if (dpiScale) {
      if (itsGlobalDPI > 0.0 && itsSetDPI > 0.0) {
        width = width * itsGlobalDPI / itsSetDPI;
        height = height * itsGlobalDPI / itsSetDPI;
      }
    }

    int w = d2i_ceil(width);
    int h = d2i_ceil(height);
    implRegion(region, w, h, true,
               getTransformFlipV(), getTransformRotation(), null);
  } // fillRegion()


  /**
   * Scaled Region fill which uses the Raster for its fill pattern.
   */
  public void fillRegion(FISTregion region, int scaleInterpretation,
                         double width, double height, FISTraster raster) {

    boolean dpiScale = true;
    // Same scale interpretation as the other scaled fills. The raster is passed to implRegion as
    // the fill pattern.
    switch (scaleInterpretation) {
      case 0:
        dpiScale = false;
        break;
      case 40:
        width *= getUserXScale();
        height *= getUserYScale();
        break;
    }

    // Convert from the set DPI to the output page DPI.
    if (dpiScale) {
      if (itsGlobalDPI > 0.0 && itsSetDPI > 0.0) {
        width = width * itsGlobalDPI / itsSetDPI;
        height = height * itsGlobalDPI / itsSetDPI;
      }
    }

    int w = d2i_ceil(width);
    int h = d2i_ceil(height);
    implRegion(region, w, h, true,
               getTransformFlipV(), getTransformRotation(), raster);
  } // fillRegion()


  /**
   * Start a new path. When paths are managed here, the current
   * path is discarded.
   */
  public void newPath() {
    // When paths are not managed here, this does nothing and path handling is left to the
    // implementation.
    if (itsManagePaths) pathDumpCurrent();
  } // newPath()


  /**
   * Mark that a path definition is in progress.
   */
  public void pathDown() {
    itsPathDown = true;
  } // pathDown()


  /**
   *  Start a path definition and include the current position in the
   *  path.
   */
  public void pathDownAdd() {
    pathDown();

    // In the unmanaged mode the point only grows the bounds, so bounds tracking still sees every
    // path vertex.
    if (itsManagePaths) {
      pathAddXY(itsX, itsXfract, itsY, itsYfract);
    } else if (itsBounds != null) {
      // Don't use the path. Instead update bounds directly.
      doAdd(itsBounds);
    }
  } // pathDownAdd()


  /**
   * Closes the current sub-path when paths are managed here,
   * otherwise does nothing.
   */
  public void closePath() {
    // Override this method if needed.
    if (itsPathDown && itsManagePaths) pathCloseSub();
  } // closePath()


  /**
   * End the path definition in progress, finishing the current
   * sub-path.
   */
  public void pathUp() {
    // The flag is cleared even when paths are unmanaged, so repeated calls are harmless.
    if (itsPathDown) {
      if (itsManagePaths) pathFinishSub();
      itsPathDown = false;
    }
  } // pathUp()


  /**
   * Output the path outline, one line per segment of each
   * sub-path.
   */
  public void strokePath() {
    // Without managed paths there is no stored geometry to draw, so nothing is stroked.
    if (!itsManagePaths) return;
    // The dasher restarts for each path so that a dash pattern does not carry over from an earlier
    // stroke.
    startDasher();              // Start dashing for new path.

    // Iterate over all sub-paths.
    for (int iSub = 0 ; iSub < pathGetNumSubs() ; iSub++) {
      int cp[] = pathGetSub(iSub); // Array of current points.
      int fracts[] = pathGetSubFracts(iSub);

      // cp holds x,y pairs. Each step draws from point i to point i+1, so a sub-path with fewer
      // than two points draws nothing. Closing depends on the stored sub-path, not on this loop.
      for (int iCP = 0 ; iCP < cp.length - 3 ; iCP += 2) {
        implLine(cp[iCP], fracts[iCP],
                 cp[iCP + 1], fracts[iCP + 1],
                 cp[iCP + 2], fracts[iCP + 2],
                 cp[iCP + 3], fracts[iCP + 3]);
      } // for each point in the subpath
    } // for each subpath
  } // strokePath()


  /**
   * Fill the path, as one polygon or as several when it has
   * more than one sub-path.
   */
  public void fillPath() {
    if (!itsManagePaths) return;
    int cp[];
    int numSubs = pathGetNumSubs();
    // With zero sub-paths neither branch runs, so an empty path fills nothing.
    if (numSubs == 1) {
      cp = pathGetSub(0); // Array of current points.
      if (cp != null) implFillPoly(cp);
    } else if (numSubs > 1) {
      // Multi polygon
      int [][]multiCP = new int[numSubs][];
      for (int i = 0 ; i < numSubs ; i++) { 
        multiCP[i] = pathGetSub(i);
      }
      implFillMultiPoly(multiCP);
    }
  } // fillPath()


  /**
   * <p>
   * fillPathNZW()
   * </p>
   *
   * <p>
   * Variant of fillPath() for the NonZeroWinding fill rule.
   * </p>
   */
  public void fillPathNZW() {
    fillPath();  // Same as fillPath() here.
  } // fillPathNZW()


  /**
   * Equivalent to fillPath() followed by strokePath().
   */
  public void strokeAndFillPath() {
    fillPath();
    strokePath();
  } // strokeAndFillPath()


  /**
   * Equivalent to fillPathNZW() followed by strokePath().
   */
  public void strokeAndFillPathNZW() {
    fillPathNZW();
    strokePath();
  } // strokeAndFillPathNZW()


  /**
   * Clip using the path, as one polygon or as several when it
   * has more than one sub-path.
   */
  public void clipPath() {
    if (!itsManagePaths) return;
    int cp[];
    int numSubs = pathGetNumSubs();
    // With zero sub-paths nothing is clipped, and the clip is left unchanged.
    if (numSubs == 1) {
      cp = pathGetSub(0); // Array of current points.
      if (cp != null) implClipPoly(cp);
    } else if (numSubs > 1) {
      // Multi polygon
      int [][]multiCP = new int[numSubs][];
      for (int i = 0 ; i < numSubs ; i++) { 
        multiCP[i] = pathGetSub(i);
      }
      implClipMultiPoly(multiCP);
    }

  } // clipPath()


  /**
   * <p>
   * clipPathNZW()
   * </p>
   *
   * <p>
   * Variant of clipPath() for the NonZeroWinding fill rule.
   * </p>
   */
  public void clipPathNZW() {
    clipPath();  // Same as clipPath() here.
  } // clipPathNZW()


  /**
   * Fill the rectangle covered by the output clip. If no
   * clip is defined, or it is empty, then no fill is made.
   */
  public void fillClip() {
    if (itsOutputClip == null || itsOutputClip.isEmpty()) return;
    int x = itsOutputClip.getX();
    int y = itsOutputClip.getY();
    int poly[] = new int[8];
    poly[0] = x;
    poly[1] = y;
    // Width and height are inclusive counts, so the far edge is at x + width - 1. Example: x=10
    // and width 5 give a right edge at 14.
    poly[2] = poly[0] + itsOutputClip.getWidth() - 1;
    poly[3] = poly[1];
    poly[4] = poly[2];
    poly[5] = poly[3] + itsOutputClip.getHeight() - 1;
    poly[6] = poly[0];
    poly[7] = poly[5];
    implFillPoly(poly);
  } // fillClip()


  /**
   * Activate a layer, reporting a property change when the
   * activation changed anything.
   *
   * @param layerID an object reflecting the layer
   */
  public void incLayer(Object layerID) {

    if (layerID == null) return;
    // Property 99 is reported only when the layer set actually changed, so a repeated activation
    // causes no change event.
    if (layerActivate(layerID))  // Report the layer change
        outputPropChanged(99);
  } // incLayer()


  /**
   * Deactivate a layer, reporting a property change when the
   * deactivation changed anything.
   *
   * @param layerID an object reflecting the layer
   */
  public void decLayer(Object layerID) {

    if (layerID == null) return;
    if (layerDeactivate(layerID)) // Report the layer change
        outputPropChanged(99);
  } // decLayer()


  /**
   * Return the dots per inch resolution set for the output
   * graphic destination.
   *
   * @return the dots per inch setting of the device.
   */
  public double queryGetDPI() {
    return itsSetDPI;
  } // queryGetDPI()


  /**
   *  Return the current position, with the transform taken
   *  into account.
   * <P>
   * @return current position (x, y)
   */
  public double[] queryGetCurrentPosition() {
    double result[] = new double[2];
    // The position is reported in untransformed user coordinates, not in device units.
    result[0] = getUntransformedX();
    result[1] = getUntransformedY();
    return result;
  } // queryGetCurrentPosition()


  /**
   * Return the current pen width.
   *
   * @return current pen width
   */
  public double queryGetCurrentPenWidth() {
    return itsPenWidth;
  } // queryGetCurrentPenWidth()


  /**
   * Return the width, height and ascent of the string in the
   * current font. The returned values take the transform into account.
   * <p>
   *
   * @param text     The text string to query the dimensions for
   * <p>
   * @return An array of double values for the width, height
   * and ascent of the text string, or null if they are not available
   * @see QueryFISTgraphicDest#queryGetTextDimensions
   */
  public double[] queryGetTextDimensions(String text) {
    checkFont();                // Font data must be valid
    double[] dimens = new double[3];
    // Returns null when the implementation cannot measure the text. strokeText then draws nothing.
    if (!implGetTextDimensions(text, dimens))
      return null;

    if (itsTransform != null) {
      // Width is measured along the text direction and height and ascent perpendicular to it. The
      // -90 here differs in sign from the +90 in textAF and textLF.
      dimens[0] = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                         dimens[0], getTransformRotation());
      dimens[1] = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                         dimens[1], getTransformRotation() - 90.0);
      // A non-positive ascent means it is unknown. It is left as it is so that callers like
      // strokeText can skip the ascent shift.
      if (dimens[2] > 0.0)
          dimens[2] = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                             dimens[2], getTransformRotation() - 90.0);
    }
    return dimens;
  } // queryGetTextDimensions()


  /**
   * <p>
   * queryGetTextPositiveY()
   * </p>
   *
   * <p>
   * Tells whether the untransformed X and Y axes keep the same
   * orientation relative to each other.
   * </p>
   *
   * @return <code>true</code> if positiveY. <code>false</code>
   * if negative Y.
   */
  public boolean queryGetTextPositiveY() {
    // Untransform a unit step along X and along Y and compare their signs.
    double left_x = FISTmatrixUtils.getUntransformedX(itsTransform, 0.0, 0.0);

    // The step size 10 is arbitrary, since only the signs of the differences matter. A product of
    // zero counts as positive Y.
    double right_x = FISTmatrixUtils.getUntransformedX(itsTransform, 10.0, 0.0);

    double top_y = FISTmatrixUtils.getUntransformedY(itsTransform, 0.0, 0.0);
    double bottom_y =
      FISTmatrixUtils.getUntransformedY(itsTransform, 0.0, 10.0);

    // A negative product means the transform mirrors one axis relative to the other.
    double dotProd = (right_x - left_x) * (bottom_y - top_y);

    return (dotProd >= 0.0);
  } // queryGetTextPositiveY



// ----- PRIVATE METHODS

  /**
   * Transform the point (x, y) and store the rounded result in
   * array[index] and array[index + 1].
   */
  private void doXformPt(int x, int y, int []array, int index) {
    // x' = xT0 + yT3 + T6
    array[index] = (int) (itsTransform[0] * x + itsTransform[3] * y +
                          itsTransform[6] + 0.5);
    // y' = xT1 + yT4 + T7
    array[index + 1] = (int) (itsTransform[1] * x + itsTransform[4] * y +
                              itsTransform[7] + 0.5);
  } // doXformPt()


  /**
   * Returns true if the rectangle is completely within
   * the outputClip.  If no output clip exists, then this
   * method always returns true.
   *
   * @return true if the rectangle is fully within the outputClip.
   */
  public boolean queryRectInOutputClip(int x, int y, int width, int height) {
    // Both corner sets use inclusive edges at x + width - 1. With a transform, the rotated quad is
    // tested instead of the rectangle.
    if (itsOutputClip != null) {
      if (itsTransform != null) {   // Transform is active
        int []polyPoints = new int[8];
        doXformPt(x, y, polyPoints, 0);
        doXformPt(x + width - 1, y, polyPoints, 2);
        doXformPt(x + width - 1, y + height - 1, polyPoints, 4);
        doXformPt(x, y + height - 1, polyPoints, 6);
        return itsOutputClip.rectContainsPoly(polyPoints);
      } else {
        return itsOutputClip.rectContainsRect(x, y, width, height);
      }
    } else {
      return true;
    }
  } // queryRectInOutputClip()


  /** Release resources in local objects */
  protected void localDestroy() {
    // Each collection is emptied before being dropped so that elements still shared elsewhere are
    // not held through it. The superclass cleanup runs last, after all local state is released.
    itsGlobalTransform = null;
    itsTransform = null;
    itsPenPatMask = null;
    itsBrushPatMask = null;
    itsTextEncoding = null;
    if (itsPath != null) {
      itsPath.removeAllElements();
      itsPath = null;
    }
    itsSubPath = null;
    itsSubPathFracts = null;
    if (itsActiveLayers != null) {
      itsActiveLayers.clear();
      itsActiveLayers = null;
    }
    if (itsActiveLayersV != null) {
      itsActiveLayersV.removeAllElements();
      itsActiveLayersV = null;
    }
    itsGlobalFilter = null;
    itsFilter = null;
    if (itsTransformStack != null) {
      itsTransformStack.removeAllElements();
      itsTransformStack = null;
    }
    if (itsTransformStorage != null) {
      itsTransformStorage.removeAllElements();
      itsTransformStorage = null;
    }
    if (itsClipStack != null) {
      itsClipStack.removeAllElements();
      itsClipStack = null;
    }
    if (itsClipStorage != null) {
      itsClipStorage.removeAllElements();
      itsClipStorage = null;
    }
    if (itsPosStack != null) {
      itsPosStack.removeAllElements();
      itsPosStack = null;
    }
    if (itsPosStorage != null) {
      itsPosStorage.removeAllElements();
      itsPosStorage = null;
    }
    if (itsCompositeStack != null) {
      itsCompositeStack.removeAllElements();
      itsCompositeStack = null;
    }
    if (itsCompositeStorage != null) {
      itsCompositeStorage.removeAllElements();
      itsCompositeStorage = null;
    }
    if (itsPenStack != null) {
      itsPenStack.removeAllElements();
      itsPenStack = null;
    }
    if (itsPenStorage != null) {
      itsPenStorage.removeAllElements();
      itsPenStorage = null;
    }
    if (itsBrushStack != null) {
      itsBrushStack.removeAllElements();
      itsBrushStack = null;
    }
    if (itsBrushStorage != null) {
      itsBrushStorage.removeAllElements();
      itsBrushStorage = null;
    }
    if (itsFontStack != null) {
      itsFontStack.removeAllElements();
      itsFontStack = null;
    }
    if (itsFontStorage != null) {
      itsFontStorage.removeAllElements();
      itsFontStorage = null;
    }
    if (itsTextStack != null) {
      itsTextStack.removeAllElements();
      itsTextStack = null;
    }
    if (itsTextStorage != null) {
      itsTextStorage.removeAllElements();
      itsTextStorage = null;
    }
    if (itsPathStack != null) {
      itsPathStack.removeAllElements();
      itsPathStack = null;
    }
    if (itsPathStorage != null) {
      itsPathStorage.removeAllElements();
      itsPathStorage = null;
    }
    itsImplFont = null;
    itsFontFamily = null;
    itsFontFamilyContext = null;
    super.localDestroy();
  } // localDestroy()

} //  BaseFISTgraphicDest.
