package pririVex.imaging;
import pririVex.FISTcharEncoding;
import pririVex.FISTgeomUtils;

/** A base implementation of FISTgraphicDest.
 */
public class BaseFISTgraphicDest extends BaseFISTimaging
         implements QueryFISTgraphicDest
{
   // Current transformation
   private double[] itsTransform;
   
   /** The current brush pattern. */
   private int[] itsBrushPatMask = null;
   /** The current brush opacity. */
   private double itsBrushOpacity = 1.0;
   
   /** The current text horizontal scaling. */
   private double itsTextHorizScale = 1.0;
   /** The current text font encoding. */
   private FISTcharEncoding itsTextEncoding = null;
   
   /** The current image opacity. */
   private double itsRasterOpacity = 1.0;
   /** Indicates whether the current brush uses raster space positions. */
   private boolean itsBrushRaster = false;
   
   /** Pen current status. */
   protected boolean itsPenDown = false;
   
   // Graphics casting
   
   /** Set the brush pattern.
    *
    * @param pattern the new pattern mask
    */
   public void brushPattern(int[] pattern)
   {
      itsBrushPatMask = pattern;
      // Each property has its own id in outputPropChanged. Brush pattern is 34, opacity 35,
      // horizontal scale 43, raster opacity 54 and brush raster 55.
      outputPropChanged(34);
   }
   
   /** Set the brush opacity.
    *
    * @param alpha the new alpha compositing to apply with nearly-transparent
    * being smaller values of alpha
    */
   public void brushOpacity(double alpha)
   {
      itsBrushOpacity = alpha;
      outputPropChanged(35);
   }
   
   /** Set the additional spacing between each pair of characters.
    *
    * @param units defines how the character spacing should be interpreted
    *
    * @param spacing the additional spacing between each pair of characters
    */
   public void textCharSpace(int units, double spacing)
   {  implTextCharSpace(units, spacing); }
   
   /** Set the additional spacing applied to each space character.
    *
    * @param units defines how the word spacing should be interpreted
    *
    * @param spacing the new spacing applied to each space character
    */
   public void textWordSpace(int units, double spacing)
   {  implTextWordSpace(units, spacing); }
   
   /** Set the horizontal scaling factor.  Nothing is reported when the
    *  value does not change.
    *
    * @param scale the horizontal scale factor
    */
   public void textHorizScale(double scale)
   {
      // The change is reported only when the value actually differs, which avoids redundant
      // outputPropChanged notifications.
      if (scale != itsTextHorizScale)
      {
         itsTextHorizScale = scale;
         outputPropChanged(43);
      }
   }
   
   /** Specify the amount by which successive text glyphs rise above or fall below the
    *  baseline of the text line.
    *
    * @param units defines how the text rise value should be interpreted
    *
    * @param rise the total rise above (positive values) or below (negative values) the
    * text baseline
    */
   public void textRise(int units, double rise)
   {  implTextRise(units, rise); }
   
   /**
    * Set the encoding to be used when drawing text.  The new encoding is
    * referenced before the previous one is released.
    *
    * @param encoding the new encoding object
    */
   public void textEncoding(FISTcharEncoding encoding)
   {
      // The new encoding is referenced before the old one is released, so assigning the same
      // object again does not drop it to zero references in between.
      ref(encoding);
      FISTcharEncoding discard = itsTextEncoding;
      itsTextEncoding = encoding;
      deref(discard);
   }
   
   /** Set the opacity applied to image data.
    *
    * @param alpha the opacity, 1.0 by default
    */
   public void rasterOpacity(double alpha)
   {
      itsRasterOpacity = alpha;
      outputPropChanged(54);
   }
   
   /** Attribute indicates whether coordinates for the brush pattern are specified using the
    *  raster coordinate system (true) or the world coordinate system (false).
    *
    * @param enable true to make raster space current, and false to reset to world space
    */
   public void brushRaster(boolean enable)
   {
      if (enable != itsBrushRaster)
      {
         itsBrushRaster = enable;
         outputPropChanged(55);
      }
   }
   
   /** Stroke a line from (x1,y1) to (x2,y2).  The pen is put back into its
    *  previous state afterwards.
    *
    * @param x1 the horizontal position of the first vertex
    * @param y1 the vertical position of the first vertex
    * @param x2 the horizontal position of the second vertex
    * @param y2 the vertical position of the second vertex
    */
   public void strokeLine(int x1, int y1, int x2, int y2)
   {
      // The pen state is saved so the caller's pen-down state survives the penUp that ends the
      // stroke.
      boolean wasDown = itsPenDown;
      moveTo(x1, y1);
      penDown();
      moveTo(x2, y2);
      penUp();
      if (wasDown)
         penDown();
   }
   
   /** Stroke the perimeter of a rectangle through the corners (x,y),
    *  (x+w-1,y), (x+w-1,y+h-1) and (x,y+h-1).  The pen is put back into its
    *  previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner
    * @param y the vertical position of the top-left corner
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    */
   public void strokeRect(int x, int y, int w, int h)
   {
      boolean wasDown = itsPenDown;
      
      moveTo(x, y);
      penDown();
      // These are relative moves around the corners (x,y), (x+w-1,y), (x+w-1,y+h-1) and (x,y+h-1),
      // ending back at (x,y).
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      
      penUp();
      if (wasDown)
         penDown();
   }
   
   /** Stroke the perimeter of a rectangle whose position is given by the
    *  current cursor location and the anchor.  The cursor is returned to its
    *  location and the pen to its previous state afterwards.
    *
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param anchor the location anchor
    */
   public void strokeRect(int w, int h, int anchor)
   {
      boolean wasDown = itsPenDown;
      
      // Shift to the left edge according to the anchor's horizontal position
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(-w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(-w, 0);
         break;
            
      default:
         break;
      }
      
      // Shift to the top edge according to the anchor's vertical position
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, -h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, -h);
         break;
            
      default:
         break;
      }
      
      penDown();
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      penUp();
      
      // This undoes the anchor shift so the cursor returns to where it was before the call.
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, h);
         break;
            
      default:
         break;
      }
      
      if (wasDown)
         penDown();
   }
   
   /** Fill a rectangle through the corners (x,y), (x+w-1,y), (x+w-1,y+h-1)
    *  and (x,y+h-1) by building a new path and filling it.  The pen is put
    *  back into its previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner
    * @param y the vertical position of the top-left corner
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    */
   public void fillRect(int x, int y, int w, int h)
   {
      boolean wasDown = itsPenDown;
      
      // The pen is raised first so that moves used to build the fill path do not also stroke
      // lines.
      if (wasDown)
         penUp();
      // pathUp is called before newPath so that the earlier path is closed off before it is
      // discarded.
      pathUp();
      newPath();
      moveTo(x, y);
      pathDownAdd();
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      pathUp();
      fillPath();
      // The filled path is discarded afterwards so that later path building starts empty.
      newPath();
      
      if (wasDown)
         penDown();
   }
   
   /** Fill a rectangle whose position is given by the current cursor
    *  location and the anchor.  The cursor is returned to its location and
    *  the pen to its previous state afterwards.
    *
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param anchor the location anchor
    */
   public void fillRect(int w, int h, int anchor)
   {
      boolean wasDown = itsPenDown;
      
      if (wasDown)
         penUp();
      
      pathUp();
                           
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(-w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(-w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, -h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, -h);
         break;
            
      default:
         break;
      }
      
      // The path is started only after the anchor shift, so the positioning moves do not become
      // part of it.
      newPath();
      
      pathDownAdd();
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      pathUp();
      
      fillPath();
      
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, h);
         break;
            
      default:
         break;
      }
      
      newPath();
      
      if (wasDown)
         penDown();
   }
   
   /** Fill a rectangle whose position is given by the current cursor
    *  location and the anchor.  The cursor is returned to its location and
    *  the pen to its previous state afterwards.
    *
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param anchor the location anchor
    */
   public void fillRect(double w, double h, int anchor)
   {
      boolean wasDown = itsPenDown;
      
      if (wasDown)
         penUp();
      
      pathUp();
      
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(-w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(-w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, -h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, -h);
         break;
            
      default:
         break;
      }
      
      newPath();
      
      pathDownAdd();
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      pathUp();
      
      fillPath();
      
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, h);
         break;
            
      default:
         break;
      }
      
      newPath();
      
      if (wasDown)
         penDown();
   }
   
   /** Stroke a rounded rectangle.  The outline starts on the left edge, and
    *  each corner is drawn as a quarter elliptical arc with straight edges in
    *  between.  The pen is put back into its previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner
    * @param y the vertical position of the top-left corner
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param rx the x-radius of the rounded corners
    * @param ry the y-radius of the rounded corners
    */
   public void strokeRRect(int x, int y, int w, int h, double rx, double ry)
   {
      boolean wasDown = itsPenDown;
      
      moveTo(x, y+ry);
      penDown();
      
      // Each corner is a -90° arc of the 2rx-by-2ry box in that corner. Its start is passed as an
      // explicit point, so the start angle comes from the centre. The arc's end point becomes the
      // cursor for the straight edge that follows.
      implPolyBezierQ24(makeQ24ArcPoints(true, x, y, 2*rx, 2*ry, -1,
                                        x, y + ry, -90));
      // The straight edge length excludes both corner radii. For example, w 20 and rx 3 give a
      // move of 20-1-6 = 13.
      move(w - 1 - 2*rx, 0);
      implPolyBezierQ24(makeQ24ArcPoints(true, x + w - 1 - 2*rx, y, 2*rx, 2*ry, -1,
                                        x + w - 1 - rx, y, -90));
      move(0, h - 1 - 2*ry);
      implPolyBezierQ24(makeQ24ArcPoints(true, x + w - 1 - 2*rx, y + h - 1 - 2*ry, 2*rx, 2*ry, -1,
                                        x + w - 1, y + h - 1 - ry, -90));
      move(-w + 1 + 2*rx, 0);
      implPolyBezierQ24(makeQ24ArcPoints(true, x, y + h - 1 - 2*ry, 2*rx, 2*ry, -1,
                                        x + rx, y + h - 1, -90));
      move(0, -h + 1 + 2*ry);
      
      penUp();
      if (wasDown)
         penDown();
   }
   
   /** Fill a rounded rectangle.  The outline is built as in strokeRRect into
    *  a new path, which is then filled.  The pen is put back into its
    *  previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner
    * @param y the vertical position of the top-left corner
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param rx the x-radius of the rounded corners
    * @param ry the y-radius of the rounded corners
    */
   public void fillRRect(int x, int y, int w, int h, double rx, double ry)
   {
      boolean wasDown = itsPenDown;
      
      if (wasDown)
         penUp();
      pathUp();
      newPath();
      // The path begins on the left edge at y+ry, where the top-left corner arc starts, so the
      // outline closes back on this point.
      moveTo(x, y+ry);
      pathDownAdd();
      
      implPolyBezierQ24(makeQ24ArcPoints(true, x, y, 2*rx, 2*ry, -1,
                                        x, y + ry, -90));
      move(w - 1 - 2*rx, 0);
      implPolyBezierQ24(makeQ24ArcPoints(true, x + w - 1 - 2*rx, y, 2*rx, 2*ry, -1,
                                        x + w - 1 - rx, y, -90));
      move(0, h - 1 - 2*ry);
      implPolyBezierQ24(makeQ24ArcPoints(true, x + w - 1 - 2*rx, y + h - 1 - 2*ry, 2*rx, 2*ry, -1,
                                        x + w - 1, y + h - 1 - ry, -90));
      move(-w + 1 + 2*rx, 0);
      implPolyBezierQ24(makeQ24ArcPoints(true, x, y + h - 1 - 2*ry, 2*rx, 2*ry, -1,
                                        x + rx, y + h - 1, -90));
      move(0, -h + 1 + 2*ry);
      
      pathUp();
      fillPath();
      newPath();
      
      if (wasDown)
         penDown();
   }
   
   //
   // Stroke a set of Q24 Bezier points, optionally moving to the first point
   // before drawing.
   //
   private void strokePolyBezierQ24(long[] points, boolean moveFirst)
   {
      // A null array is ignored. An empty or odd-length array is not checked, and points[0] and
      // points[1] are read directly.
      if (points == null)
         return;
      
      boolean wasDown = itsPenDown;
      // moveFirst is false when the arc already starts at the current cursor, so no separate move
      // is needed.
      if (moveFirst)
         implMoveToQ24(points[0], points[1]);
      penDown();
      implPolyBezierQ24(points);
      penUp();
      if (wasDown)
         penDown();
   }
   
   //
   // Fill the area enclosed by a set of Q24 Bezier points.
   //
   private void fillPolyBezierQ24(long[] points)
   {
      if (points == null)
         return;
      
      boolean wasDown = itsPenDown;
      if (wasDown)
         penUp();
      pathUp();
      newPath();
      implMoveToQ24(points[0], points[1]);
      pathDownAdd();
      implPolyBezierQ24(points);
      pathUp();
      fillPath();
      newPath();
      if (wasDown)
         penDown();
   }
   
   //
   // Generate the Q24 points of an oval made of four Bezier segments, scaling
   // the unit control points in ctrlpts to the bounding box.
   //
   private long[] makeQ24OvalPoints(int x, int y, int w, int h)
   {
      // The box spans w and h pixels, but the far edge lies at x+w-1, so the scaling uses w-1 and
      // h-1, as the rectangle corners do.
      w--;
      h--;
      long[] points = new long[26];
      
      // The oval starts at the end point of the last segment in ctrlpts. The closed four-segment
      // loop therefore begins and ends at the same place.
      double startx = x + ctrlpts[3][4]*w;
      double starty = y + ctrlpts[3][5]*h;
      if (itsTransform != null)
      {
         // This is an affine transform stored column-major as a 3x3 matrix: x' = m0*x + m3*y + m6
         // and y' = m1*x + m4*y + m7. Elements 2, 5 and 8 are not read.
         points[0] = q24(itsTransform[0]*startx+itsTransform[3]*starty+itsTransform[6]);
         points[1] = q24(itsTransform[1]*startx+itsTransform[4]*starty+itsTransform[7]);
      }
      else
      {
         points[0] = q24(startx);
         points[1] = q24(starty);
      }
      
      // Each of the four segments holds three x,y pairs (two controls and an end point). With the
      // start pair that fills all 26 slots.
      int ptn = 2;
      for (int seg = 0; seg < 4; seg++)
      {
         double[] ctrl = ctrlpts[seg];
         for (int j = 0; j < 6; j += 2)
         {
            double px = x + ctrl[j]*w;
            double py = y + ctrl[j+1]*h;
            if (itsTransform != null)
            {
               points[ptn++] = q24(itsTransform[0]*px+itsTransform[3]*py+itsTransform[6]);
               points[ptn++] = q24(itsTransform[1]*px+itsTransform[4]*py+itsTransform[7]);
            }
            else
            {
               points[ptn++] = q24(px);
               points[ptn++] = q24(py);
            }
         }
      }
      return points;
   }
   
   // Shape casting
   
   /** Stroke an oval inside the given bounding box.  The pen is put back
    *  into its previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner of the bounding box
    * @param y the vertical position of the top-left corner of the bounding box
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    */
   public void strokeOval(int x, int y, int w, int h)
   {
      strokePolyBezierQ24(makeQ24OvalPoints(x, y, w, h), true);
   }
   
   /** Stroke an oval whose bounding box is positioned by the current cursor
    *  location and the anchor.
    *
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param anchor the location anchor
    */
   public void strokeOval(int w, int h, int anchor)
   {
      // Untransformed cursor coordinates are used because makeQ24OvalPoints applies itsTransform
      // itself.
      double x = getUntransformedX();
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         x -= w/2.;
         break;
             
      case 3:
      case 6:
      case 9:
         x -= w;
         break;
             
      default:
         break;
      }
      
      double y = getUntransformedY();
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         y -= h/2.;
         break;
             
      case 7:
      case 8:
      case 9:
         y -= h;
         break;
             
      default:
         break;
      }
      // The (int) casts truncate, so a half-width shift from an odd size can be off by one pixel.
      strokePolyBezierQ24(makeQ24OvalPoints((int)x, (int)y, w, h), true);
   }

   /** Fill an oval inside the given bounding box.  The oval is built from
    *  four Bezier segments into a new path, which is then filled.
    *
    * @param x the horizontal position of the top-left corner of the bounding box
    * @param y the vertical position of the top-left corner of the bounding box
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    */
   public void fillOval(int x, int y, int w, int h)
   {
      fillPolyBezierQ24(makeQ24OvalPoints(x, y, w, h));
   }
   
   /** Fill an oval whose bounding box is positioned by the current cursor
    *  location and the anchor.
    *
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param anchor the location anchor
    */
   public void fillOval(int w, int h, int anchor)
   {
      double x = getUntransformedX();
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         x -= w/2.;
         break;
            
      case 3:
      case 6:
      case 9:
         x -= w;
         break;
            
      default:
         break;
      }
      
      double y = getUntransformedY();
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         y -= h/2.;
         break;
            
      case 7:
      case 8:
      case 9:
         y -= h;
         break;
            
      default:
         break;
      }
      fillPolyBezierQ24(makeQ24OvalPoints((int)x, (int)y, w, h));
   }
   
   //
   // Control point distance factor for a cubic Bezier segment approximating
   // a unit circular arc spanning the given angle (in radians).
   //
   private static double btan(double angle)
   {
      // Control-point distance factor, scaled by the radius, for a cubic Bezier that approximates
      // a circular arc of the given angle in radians. For a quarter circle (angle π/2) it gives
      // about 0.5523, the usual value for that span.
      return 4./3.*(1-Math.cos(angle/2)) * Math.tan(angle/2) / (Math.sqrt(1+Math.tan(angle/2)*Math.tan(angle/2)) - 1+(1-Math.cos(angle/2)));
   }
   
   //
   // Generate Q24 Bezier points for an elliptical arc of the box
   // (left,top,arcWidth,arcHeight), split into at most four segments.
   private long[] makeQ24ArcPoints(boolean eocw, double left, double top,
                                  double arcWidth, double arcHeight,
                                  double angle_, double startx, double starty,
                                  double arcSize)
   {
      // A negative angle_ is the signal to derive the start angle from (startx,starty). The
      // callers that pass a real angle first bring it into [0..360).
      double angle = angle_; // Negative ==> take the angle from startx,starty.
      double cx = left + arcWidth/2.;
      double cy = top + arcHeight/2.;
      
      // Either compute the start angle from the centre to startx,starty, or
      // convert the given angle (degrees) to radians with y pointing down.
      if (angle < 0.)
         angle = Math.atan2((starty-cy), (startx-cx));
      else
      {
         // The degrees are negated as well as converted, because y grows downward and a
         // counter-clockwise angle must become a negative screen angle.
         angle = -(angle*Math.PI/180.);
         // If eocw==true, the start point follows from the centre;
         // otherwise the centre follows from the start point.
         if (eocw == true)
         {
            startx = cx + Math.cos(angle)*arcWidth/2.;
            starty = cy + Math.sin(angle)*arcHeight/2.;
         }
         else
         {
            cx = startx - Math.cos(angle)*arcWidth/2.;
            cy = starty - Math.sin(angle)*arcHeight/2.;
         }
      }
      
      // Evaluate number of segments (up to 4) needed.  The number is ceil(|arcSize|/90).
      int nsegs;
      double uarcSize = Math.abs(arcSize);
      // A zero arcSize gives nsegs 0, so the array holds only the start point and the loop adds
      // nothing.
      if (uarcSize >= 360.)
         nsegs = 4;
      else
         nsegs = (int)Math.ceil(uarcSize/90.);
      
      // The layout is one start point followed by three points (two controls and an end) for each
      // segment, as x,y pairs. Four segments give 2*(1+12) = 26 longs, which matches
      // makeQ24OvalPoints.
      long[] points = new long[2*(1+3*nsegs)];

      if (itsTransform != null)
      {
         points[0] = q24(itsTransform[0]*startx+itsTransform[3]*starty+itsTransform[6]);
         points[1] = q24(itsTransform[1]*startx+itsTransform[4]*starty+itsTransform[7]);
      }
      else
      {
         points[0] = q24(startx);
         points[1] = q24(starty);
      }
      int ptn = 2;
      
      // This clamp runs after nsegs has been computed. An arc beyond ±360 is therefore drawn as
      // exactly one full turn in four segments.
      if (arcSize > 360)
         arcSize = 360;
      else
      if (arcSize < -360)
         arcSize = -360;
      // Each segment spans an equal share of the clamped arc. The sign is flipped because y points
      // down, so a positive (counter-clockwise) arcSize has to step the angle negatively. For
      // example, arcSize 180 with nsegs 2 gives deltaAngle = -90° = -π/2 per segment.
      double deltaAngle = (-arcSize)/nsegs*Math.PI/180.;
      
      // Each segment adds two control points and an end point.
      for (int i = 0; i < nsegs; i++)
      {
         double cosOfft1 = Math.cos(angle);
         double sinOfft1 = Math.sin(angle);
          
         double k = btan(deltaAngle);
               
         // The first control point lies along the tangent at the segment start, offset by k times
         // the radius. Each axis is scaled by its own half-size, which turns the unit circle into
         // the ellipse.
         double p1_x = cx + (cosOfft1 - k*sinOfft1)*arcWidth/2.;
         double p1_y = cy + (sinOfft1 + k*cosOfft1)*arcHeight/2.;
         if (itsTransform != null)
         {
            points[ptn++] = q24(itsTransform[0]*p1_x+itsTransform[3]*p1_y+itsTransform[6]);
            points[ptn++] = q24(itsTransform[1]*p1_x+itsTransform[4]*p1_y+itsTransform[7]);
         }
         else
         {
            points[ptn++] = q24(p1_x);
            points[ptn++] = q24(p1_y);
         }

         // angle carries over between iterations, so each segment starts where the previous one
         // ended.
         angle += deltaAngle;
         double cosOfft2 = Math.cos(angle);
         double sinOfft2 = Math.sin(angle);
               
         // The second control point lies along the tangent at the segment end, with the opposite
         // sign, so the curve arrives at the end point tangentially.
         double p2_x = cx + (cosOfft2 + k*sinOfft2)*arcWidth/2.;
         double p2_y = cy + (sinOfft2 - k*cosOfft2)*arcHeight/2.;
         if (itsTransform != null)
         {
            points[ptn++] = q24(itsTransform[0]*p2_x+itsTransform[3]*p2_y+itsTransform[6]);
            points[ptn++] = q24(itsTransform[1]*p2_x+itsTransform[4]*p2_y+itsTransform[7]);
         }
         else
         {
            points[ptn++] = q24(p2_x);
            points[ptn++] = q24(p2_y);
         }

         double p3_x = cx + cosOfft2*arcWidth/2.;
         double p3_y = cy + sinOfft2*arcHeight/2.;
         if (itsTransform != null)
         {
            points[ptn++] = q24(itsTransform[0]*p3_x+itsTransform[3]*p3_y+itsTransform[6]);
            points[ptn++] = q24(itsTransform[1]*p3_x+itsTransform[4]*p3_y+itsTransform[7]);
         }
         else
         {
            points[ptn++] = q24(p3_x);
            points[ptn++] = q24(p3_y);
         }
      }      
      return points;
   }
   
   /** Stroke an arc of the ellipse inside the given bounding box, starting
    *  at the angle from the ellipse centre towards (startX,startY).
    *
    * @param x the horizontal position of the top-left corner of the bounding box
    * @param y the vertical position of the top-left corner of the bounding box
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param startX x position of first arc point
    * @param startY y position of first arc point
    * @param arcSize degrees of arc, where positive degrees is counter-clockwise arc
    */
   public void strokeArc(int x, int y, int w, int h, int startX, int startY,
                         double arcSize)
   {
      strokePolyBezierQ24(makeQ24ArcPoints(true, x, y, w, h, -1, startX, startY,
                           arcSize), true);
   }
   
   /** Stroke an arc of the ellipse inside the given bounding box, starting
    *  at the given angle.
    *
    * @param x the horizontal position of the top-left corner of the bounding box
    * @param y the vertical position of the top-left corner of the bounding box
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param angle0 the start angle in degrees
    * @param arcSize degrees of arc, where positive degrees is counter-clockwise arc
    */
   public void strokeArc(int x, int y, int w, int h, double angle0, double arcSize)
   {
      strokePolyBezierQ24(makeQ24ArcPoints(true, x, y, w, h,
                                          FISTgeomUtils.stdDegrees(angle0), 0., 0., arcSize),
                         true);
   }
   
   /** Stroke a circular arc around (xo,yo) starting at the current cursor
    *  location.
    *
    * @param xo the horizontal position of the center of the arc
    * @param yo the vertical position of the center of the arc
    * @param arcSize degrees of arc from last position, where positive degrees is counter-clockwise arc
    */
   public void strokeArc(double xo, double yo, double arcSize)
   {
      double lastX = getUntransformedX();
      double lastY = getUntransformedY();
      
      // The radius is the distance from the centre to the current cursor, so the arc passes
      // through the cursor and continues from it.
      double r = Math.sqrt((lastX-xo)*(lastX-xo)+(lastY-yo)*(lastY-yo));
      strokePolyBezierQ24(makeQ24ArcPoints(true, xo - r, yo - r, 2*r, 2*r,
                                          -1, lastX, lastY, arcSize),
                         false);
   }
   
   /** Stroke an arc of the ellipse whose bounding box is positioned by the
    *  current cursor location and the anchor.
    *
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param anchor the location anchor
    * @param angle0 the start angle in degrees; negative values are brought into [0..360)
    * @param arcSize degrees of arc from start angle position, where positive degrees is counter-clockwise arc
    */
   public void strokeArc(int w, int h, int anchor, double angle0, double arcSize)
   {
      double x = getUntransformedX();
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         x -= w/2.;
         break;
            
      case 3:
      case 6:
      case 9:
         x -= w;
         break;
            
      default:
         break;
      }
      
      double y = getUntransformedY();
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         y -= h/2.;
         break;
            
      case 7:
      case 8:
      case 9:
         y -= h;
         break;
            
      default:
         break;
      }
      
      // Negative start angles are brought into [0..360) because makeQ24ArcPoints treats a negative
      // angle as a request to use the start point.
      while (angle0 < 0.)
         angle0 += 360.;
      strokePolyBezierQ24(makeQ24ArcPoints(true, x, y, w, h,
                                          angle0, 0., 0., arcSize),
                         true);
   }
   
   /** Stroke a polyline through the given x,y point pairs.  The pen is put
    *  back into its previous state afterwards.
    *
    * @param points the set of x,y coordinate pairs
    */
   public void strokePoly(int[] points)
   {
      if (points == null)
         return;

      boolean wasDown = itsPenDown;
      // The first pair is placed with the pen up, so no segment is drawn from the previous cursor
      // position.
      moveTo(points[0], points[1]);
      penDown();
      // The bound length-1 skips a trailing unpaired value in an odd-length array.
      for (int i = 2; i < points.length-1; i+=2)
         moveTo(points[i], points[i+1]);
      penUp();
      if (wasDown)
         penDown();
   }
   
   /** Fill a polygon through the given x,y point pairs by building a new
    *  path and filling it.  The pen is put back into its previous state
    *  afterwards.
    *
    * @param points the set of x,y polygon coordinate pairs
    */
   public void fillPoly(int[] points)
   {
      if (points == null)
         return;

      boolean wasDown = itsPenDown;
      if (wasDown)
         penUp();
      pathUp();
      newPath();
      moveTo(points[0], points[1]);
      pathDownAdd();
      for (int i = 2; i < points.length-1; i+=2)
         moveTo(points[i], points[i+1]);
      pathUp();
      fillPath();
      newPath();
      if (wasDown)
         penDown();
   }
   
   /**
    * Stroke a polyline given as relative x,y moves.  The first pair moves
    * the cursor before the pen goes down.  The pen is put back into its
    * previous state afterwards.
    *
    * @param points the set of relative x,y coordinate pairs
    */
   public void strokeRelPoly(int[] points)
   {
      if (points == null)
         return;

      boolean wasDown = itsPenDown;
      // The first relative pair moves with the pen up, so it offsets the start rather than drawing
      // a segment.
      move(points[0], points[1]);
      penDown();
      for (int i = 2; i < points.length-1; i+=2)
         move(points[i], points[i+1]);
      penUp();
      if (wasDown)
         penDown();
   }
}
