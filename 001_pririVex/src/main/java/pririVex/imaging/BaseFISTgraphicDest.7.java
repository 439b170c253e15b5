package pririVex.imaging;
import pririVex.FISTfunc;

public class BaseFISTgraphicDest
    extends BaseFISTimaging
    implements QueryFISTgraphicDest
{
    /**
     * Output DPI is used first for fonts; 0 means unknown.
     */
    private double         itsOutputDPI = 0;     // DPI of output device (if known)
    private double         itsSetDPI = 0;        // DPI of "set" (if known)
    private double         itsGlobalOpacity = 1; // opacity of whole image

    /**
     * A 3x3 affine matrix: 0, 1, 3 and 4 are linear, 6 and 7 are translation.
     */
    private double[]       itsTransform;         // active transform, if not
                                                 //   identity (else null)

    private int            itsX = 0;             // X position
    /**
     * In units of 2^-30 of a pixel, kept in [-2^29, 2^29).
     */
    private int            itsXfract = 0;        // X fraction position
    private int            itsY = 0;             // Y position
    private int            itsYfract = 0;        // Y fraction position

    private int            itsCompositeMode = 0; // compositing mode
    private double         itsCompositeOpacity = 1; // compositing opacity

    private double         itsPenDPI = 0;        // DPI of pen (if known) NOTE
                                                 //   -- 0 = unknown
    private int            itsPenColorFormat = 100;  // Default pen color
    private int            itsPenColorValue = 0;     //   format/value
    private FISTgraphic    itsPenImage = null;   // Pen image, if any
    private double         itsPenImageScale;     // scale for image
    private double         itsPenWidth = 1;      // Default pen width
    private int[]          itsPenPatMask = null; // Default pen pattern
                                                 //   NOTE: null = none (solid)
    private double         itsPenOpacity = 1;    // opacity of pen

    private int            itsLineCap= 0;        // style of line-caps
    private int            itsLineJoin = 0;      // style of line-joins
    private double         itsMiterLimit = 10;   // miter-length limit
    private double[]       itsLineDashArray = null;   // line-dash information
    private double         itsLineDashPhase = 0;

    private int            itsBrushColorFormat = 100;  // Default brush color
    private int            itsBrushColorValue = 0;     //   format/value
    private FISTgraphic    itsBrushImage = null; // Brush image, if any
    private double         itsBrushImageScale;   // scale for image
    private FISTpixelFunc  itsBrushPixelFunc = null;    // arbitrary pixelwise
                                                        //   defn.

    private int            itsBrushPixelFuncFormat;   // format for
                                                      //   above

    private int[]          itsBrushPatMask = null;    // Default brush pattern
                                                      //   NOTE: null = none (solid)


    protected boolean      itsPenDown = false;   // true means that pen is down

    private FISTfontFamily        itsFontFamily = null;   // If non-null, current
                                                          //   font family

    private FISTfontFamilyContext itsFontFamilyContext;   // If non-null, context
                                                          //   for using above to
                                                          //   change current font


    public  void move(double dx, double dy)
    {
      // A relative move uses only the linear entries 0, 1, 3 and 4. The translation in entries 6
      // and 7 is left out because a displacement must not be shifted.
      if (itsTransform != null) {
        double newdx = itsTransform[0] * dx + itsTransform[3] * dy;
        dy = itsTransform[1] * dx + itsTransform[4] * dy;
        dx = newdx;
      }

      // Fractions are kept in units of 2^-30, normalised to [-2^29, 2^29):
      int X = itsX;
      int Xfract = itsXfract;
      if (dx < 0) {
        double ndx = -dx;
        int intdx = (int)ndx;
        Xfract -= (int)((ndx - intdx) * (1 << 30));
        if (Xfract < -(1 << 29)) {
          X -= 1;
          Xfract += (1 << 30);
        }
        X -= intdx;
      } else {
        int intdx = (int)dx;
        Xfract += (int)((dx - intdx) * (1 << 30));
        if (Xfract >= (1 << 29)) {
          X += 1;
          Xfract -= (1 << 30);
        }
        X += intdx;
      }

      int Y = itsY;
      int Yfract = itsYfract;
      if (dy < 0) {
        double ndy = -dy;
        int intdy = (int)ndy;
        Yfract -= (int)((ndy - intdy) * (1 << 30));
        if (Yfract < -(1 << 29)) {
          Y -= 1;
          Yfract += (1 << 30);
        }
        Y -= intdy;
      } else {
        int intdy = (int)dy;
        Yfract += (int)((dy - intdy) * (1 << 30));
        if (Yfract >= (1 << 29)) {
          Y += 1;
          Yfract -= (1 << 30);
        }
        Y += intdy;
      }

      // Fractions carry a 2^30 scale, so the sum stays within int. Worked example: itsXfract 0 and
      // dx 2.75 give intdx 2 and a fraction of 805306368, which is at least 2^29, so X gains 1 and
      // Xfract becomes -268435456 (-0.25). Net change 3 - 0.25 = 2.75.
      implMoveTo(X, Xfract, Y, Yfract);
    }  // BaseFISTgraphicDest#move(double, double)

    public  void includePos( )
    {
        implIncludePos( );
    }  // BaseFISTgraphicDest#includePos( )

    public  void arc(double X, double Y, double r)
    {
      double x = getUntransformedX();
      double y = getUntransformedY();
      // The arc's circle passes through the current point. Its radius is the distance from the
      // centre (X, Y), and the bounding box is 2*r2 wide and high around that centre.
      double r2 = Math.sqrt((x - X) * (x - X) + (y - Y) * (y - Y));

      implPolyBezierQ24(makeQ24ArcPoints(true,
                                         X - r2, Y - r2,
                                         2 * r2, 2 * r2, -1,
                                         x, y, r));
    }  // BaseFISTgraphicDest#arc(double, ...)

    public  void bezierTo(int X1, int Y1, int X2, int Y2, int X3, int Y3)
    {
        // Transformed coordinates go through the double version:
        if (itsTransform != null) {
          bezierTo((double)X1, (double)Y1, (double)X2, (double)Y2,
                   (double)X3, (double)Y3);
          return;
        }

        long[] points = new long[8];
        // Q24 point: the integer position shifted left 24, plus the 2^-30 fraction shifted right 6
        // (2^-24 units). The arithmetic shift keeps negative fractions negative.
        points[0] = ((long)itsX << 24) + (itsXfract >> 6);
        points[1] = ((long)itsY << 24) + (itsYfract >> 6);
        points[2] = (long)X1 << 24;
        points[3] = (long)Y1 << 24;
        points[4] = (long)X2 << 24;
        points[5] = (long)Y2 << 24;
        points[6] = (long)X3 << 24;
        points[7] = (long)Y3 << 24;


        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezierTo(int, int, int, int, int, int)

    public  void bezierTo(double X1, double Y1, double X2, double Y2,
                          double X3, double Y3)
    {
        long[] points = new long[8];
        points[0] = ((long)itsX << 24) + (itsXfract >> 6);
        points[1] = ((long)itsY << 24) + (itsYfract >> 6);

        // Absolute points get the full affine map: the linear entries plus the translation in
        // entries 6 and 7.
        if (itsTransform != null) {
          points[2] = q24(itsTransform[0] * X1 + itsTransform[3] * Y1
                          + itsTransform[6]);
          points[3] = q24(itsTransform[1] * X1 + itsTransform[4] * Y1
                          + itsTransform[7]);

          points[4] = q24(itsTransform[0] * X2 + itsTransform[3] * Y2
                          + itsTransform[6]);
          points[5] = q24(itsTransform[1] * X2 + itsTransform[4] * Y2
                          + itsTransform[7]);

          points[6] = q24(itsTransform[0] * X3 + itsTransform[3] * Y3
                           + itsTransform[6]);
          points[7] = q24(itsTransform[1] * X3 + itsTransform[4] * Y3
                          + itsTransform[7]);
        } else {
          points[2] = q24(X1);
          points[3] = q24(Y1);

          points[4] = q24(X2);
          points[5] = q24(Y2);

          points[6] = q24(X3);
          points[7] = q24(Y3);
        }


        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezierTo(double, ...)

    /**
     * Quadratic-style form: the first control point is the current point itself, so points[2..3]
     * repeat points[0..1].
     */
    public  void bezierTo(int X2, int Y2, int X3, int Y3)
    {
        // Transformed coordinates go through the double version:
        if (itsTransform != null) {
          bezierTo((double)X2, (double)Y2, (double)X3, (double)Y3);
          return;
        }

        long[] points = new long[8];
        points[0] = ((long)itsX << 24) + (itsXfract >> 6);
        points[1] = ((long)itsY << 24) + (itsYfract >> 6);
        points[2] = points [0];
        points[3] = points [1];
        points[4] = (long)X2 << 24;
        points[5] = (long)Y2 << 24;
        points[6] = (long)X3 << 24;
        points[7] = (long)Y3 << 24;

        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezierTo(int, int, int, int)

    public  void bezierTo(double X2, double Y2, double X3, double Y3)
    {
        long[] points = new long[8];
        points[0] = ((long)itsX << 24) + (itsXfract >> 6);
        points[1] = ((long)itsY << 24) + (itsYfract >> 6);
        points[2] = points [0];
        points[3] = points [1];

        if (itsTransform != null) {
          points[4] = q24(itsTransform[0] * X2 + itsTransform[3] * Y2
                          + itsTransform[6]);
          points[5] = q24(itsTransform[1] * X2 + itsTransform[4] * Y2
                          + itsTransform[7]);

          points[6] = q24(itsTransform[0] * X3 + itsTransform[3] * Y3
                           + itsTransform[6]);
          points[7] = q24(itsTransform[1] * X3 + itsTransform[4] * Y3
                          + itsTransform[7]);
        } else {
          points[4] = q24(X2);
          points[5] = q24(Y2);

          points[6] = q24(X3);
          points[7] = q24(Y3);
        }


        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezierTo(double, ...)

    public  void bezier(int dX1, int dY1, int dX2, int dY2,
                        int dX3, int dY3)
    {
        // Transformed coordinates go through the double version:
        if (itsTransform != null) {
          bezier((double)dX1, (double)dY1, (double)dX2, (double)dY2,
                 (double)dX3, (double)dY3);
          return;
        }

        // Each relative control point is measured from the one before it. The running sums give
        // offsets from the current point. Example: dX1=2, dX2=3, dX3=1 put the points at +2, +5
        // and +6.
        int dX2plus1 = dX2 + dX1;
        int dY2plus1 = dY2 + dY1;
        int dX3plus2plus1 = dX3 + dX2plus1;
        int dY3plus2plus1 = dY3 + dY2plus1;

        long firstX = ((long)itsX << 24) + (itsXfract >> 6);
        long firstY = ((long)itsY << 24) + (itsYfract >> 6);
        long[] points = new long[8];
        points[0] = firstX;
        points[1] = firstY;
        points[2] = firstX + ((long)dX1 << 24);
        points[3] = firstY + ((long)dY1 << 24);
        points[4] = firstX + ((long)dX2plus1 << 24);
        points[5] = firstY + ((long)dY2plus1 << 24);
        points[6] = firstX + ((long)dX3plus2plus1 << 24);
        points[7] = firstY + ((long)dY3plus2plus1 << 24);

        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezier(int, ...)

    /**
     * Like the int version, but the sums are done before transforming. The linear map then applies
     * to whole offsets, and the translation is never added, since firstX and firstY are already in
     * device space.
     */
    public  void bezier(double dX1, double dY1, double dX2, double dY2,
                        double dX3, double dY3)
    {
        double dX2plus1 = dX2 + dX1;
        double dY2plus1 = dY2 + dY1;
        double dX3plus2plus1 = dX3 + dX2plus1;
        double dY3plus2plus1 = dY3 + dY2plus1;

        long firstX = ((long)itsX << 24) + (itsXfract >> 6);
        long firstY = ((long)itsY << 24) + (itsYfract >> 6);
        long[] points = new long[8];
        points[0] = firstX;
        points[1] = firstY;

        if (itsTransform != null) {
          points[2] = firstX +
            q24(itsTransform[0] * dX1 + itsTransform[3] * dY1);
          points[3] = firstY +
            q24(itsTransform[1] * dX1 + itsTransform[4] * dY1);

          points[4] = firstX +
            q24(itsTransform[0] * dX2plus1 + itsTransform[3] * dY2plus1);
          points[5] = firstY +
            q24(itsTransform[1] * dX2plus1 + itsTransform[4] * dY2plus1);

          points[6] = firstX +
            q24(itsTransform[0] * dX3plus2plus1 + itsTransform[3]*dY3plus2plus1);
          points[7] = firstY +
            q24(itsTransform[1] * dX3plus2plus1 + itsTransform[4]*dY3plus2plus1);
        } else {
          points[2] = firstX + q24(dX1);
          points[3] = firstY + q24(dY1);

          points[4] = firstX + q24(dX2plus1);
          points[5] = firstY + q24(dY2plus1);

          points[6] = firstX + q24(dX3plus2plus1);
          points[7] = firstY + q24(dY3plus2plus1);
        }


        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezier(double, ...)

    /**
     * controls holds (dx, dy) pairs, each relative to the previous control. A trailing odd value
     * is ignored, and fewer than two values draw nothing.
     */
    public  void bspline(double[] controls)
    {
        int Ncontrols = controls.length / 2;
        if (Ncontrols <= 0)
          return;

        long firstX = ((long)itsX << 24) + (itsXfract >> 6);
        long firstY = ((long)itsY << 24) + (itsYfract >> 6);

        long[] points = new long[2 + 2 * Ncontrols];
        points[0] = firstX;
        points[1] = firstY;

        if (itsTransform != null) {
          double X1 = 0.0;
          double Y1 = 0.0;

          for (int j = 0; j < Ncontrols; j++) {
            X1 += controls[2 * j];
            Y1 += controls[2 * j + 1];

            points[2+2*j] = firstX +
              q24(itsTransform[0] * X1 + itsTransform[3] * Y1);
            points[3+2*j] = firstY +
              q24(itsTransform[1] * X1 + itsTransform[4] * Y1);
          }
        } else {
          double X1 = 0.0;
          double Y1 = 0.0;

          for (int j = 0; j < Ncontrols; j++) {
            X1 += controls[2 * j];
            Y1 += controls[2 * j + 1];

            points[2+2*j] = firstX + q24(X1);
            points[3+2*j] = firstY + q24(Y1);
          }
        } // if transform?


        implBsplineQ24(points);
    }  // BaseFISTgraphicDest#bspline(...)

    public  void compositeMode(int mode)
    {
        if (mode != itsCompositeMode) {
            itsCompositeMode = mode;
            outputPropChanged( 6 );
        }
    }  // BaseFISTgraphicDest#compositeMode(int)

    /**
     * Property 7 is reported only when the stored value really changes.
     */
    private void doCompositeOpacity(double opacity)
    {
        if (opacity != itsCompositeOpacity) {
            itsCompositeOpacity = opacity;
            outputPropChanged( 7 );
        }
    }  // BaseFISTgraphicDest#doCompositeOpacity

    /**
     * The requested opacity is scaled by the whole-image opacity. For example, 0.5 with a global
     * opacity of 0.8 is stored as 0.4.
     */
    public  void compositeOpacity(double opacity)
    {
        doCompositeOpacity(opacity * itsGlobalOpacity);
    }  // BaseFISTgraphicDest#compositeOpacity(double)


    public  void penDPI(double dpi)
    {
      itsPenDPI = dpi;
    }  // BaseFISTgraphicDest#penDPI(double)

    /**
     * Choosing a colour drops any pen image first, so the colour takes effect. Property 12 is
     * reported separately from colour property 11.
     */
    public  void penColor(int format, int value)
    {
        if (itsPenImage != null) {
            itsPenImage = null;
            outputPropChanged( 12 );
        }
        if (format != itsPenColorFormat  ||  value != itsPenColorValue) {
            itsPenColorFormat = format;
            itsPenColorValue = value;
            outputPropChanged( 11 );
        }
    }  // BaseFISTgraphicDest#penColor(int, int)

    /**
     * Only units 40 rescale; other units take scale as is. The image is set even when it equals
     * the current one, and listeners are always notified.
     */
    public  void penImage(FISTgraphic grfx, int units, double scale)
    {
        itsPenImage = grfx;
        switch (units)  {
          case 40:
            scale *= this.getUserScale();
        }
        itsPenImageScale = scale;
        outputPropChanged( 12 );
    }  // BaseFISTgraphicDest#penImage(FISTgraphic, int, double)

    /**
     * Unknown units keep the current width. Units 10 are per inch and units 20 per centimetre. Pen
     * DPI is preferred, then the set DPI; if both are 0 the width becomes 0. Example: 1 cm at 254
     * DPI gives 100.
     */
    public  void penWidth(int units, double width)
    {
        double scaledWidth = itsPenWidth;

        switch (units)  {
            case 0:
                scaledWidth = width;
                break;
            case 10:
                if (itsPenDPI > 0)
                    scaledWidth = width * itsPenDPI ;
                else
                    scaledWidth = width * itsSetDPI ;
                break;
            case 20:
                if (itsPenDPI > 0)
                    scaledWidth = width * itsPenDPI / 2.54;
                else
                    scaledWidth = width * itsSetDPI / 2.54;
                break;
            case 40:
                scaledWidth = width * this.getUserScale();
                break;
        }

        // Listeners are told only when the width really changes.
        if (scaledWidth != itsPenWidth) {
            itsPenWidth = scaledWidth;
            outputPropChanged( 13 );
        }
    }  // BaseFISTgraphicDest#penWidth(int, double)

    /**
     * Only a change from patterned to solid is reported.
     */
    public  void penSolid( )
    {
        if (itsPenPatMask != null) {
            itsPenPatMask = null;
            outputPropChanged( 14 );
        }
    }  // BaseFISTgraphicDest#penSolid( )

    /**
     * The mask is kept by reference. Any later change by the caller shows in the pen pattern.
     */
    public  void penPattern(int[] mask)
    {
        itsPenPatMask = mask;
        outputPropChanged( 14 );
    }  // BaseFISTgraphicDest#penPattern(int[])

    public  void penOpacity(double opacity)
    {
        itsPenOpacity = opacity;
        outputPropChanged( 15 );
    }  // BaseFISTgraphicDest#penOpacity(double)

    public  void lineCap(int style)
    {
        itsLineCap = style;
        outputPropChanged( 21 );
    }  // BaseFISTgraphicDest#lineCap(int)

    public  void lineJoin(int style)
    {
        itsLineJoin = style;
        outputPropChanged( 22 );
    }  // BaseFISTgraphicDest#lineJoin(int)

    public  void miterLimit(double limit)
    {
        itsMiterLimit = limit;
        outputPropChanged( 23 );
    }  // BaseFISTgraphicDest#miterLimit(double)

    /**
     * Scaling multiplies the caller's array in place, and that same array is then kept as the dash
     * state. Unknown units leave the values unscaled. Example: units 20 at 254 DPI gives a
     * multiplier of 100.
     */
    public  void lineDash(int units, double[] array, double phase)
    {
        double multiplier = 1.0;
        switch (units)  {
            case 0:
                // no change
                break;
            case 10:
                if (itsPenDPI > 0)
                    multiplier = itsPenDPI;
                else
                    multiplier = itsSetDPI;
                break;
            case 20:
                if (itsPenDPI > 0)
                    multiplier = itsPenDPI / 2.54;
                else
                    multiplier = itsSetDPI / 2.54;
                break;
            case 40:
                multiplier = this.getUserScale();
                break;
        }
        if (multiplier != 1.0) {
            if (array != null) {
                for (int j = 0; j < array.length; j++)
                  array[j] *= multiplier;
            }
            phase *= multiplier;
        }
        itsLineDashArray = array;
        itsLineDashPhase = phase;
        outputPropChanged( 24 );
    }  // BaseFISTgraphicDest#lineDash(int, ...)

    /**
     * Naming a face leaves family mode: the family reference is released and the context is
     * dropped before the implementation picks the face.
     */
    public  void fontFace(String name)
    {
        if (itsFontFamily != null) {
          deref(itsFontFamily);
          itsFontFamily = null;
          itsFontFamilyContext = null;
        }

        implFontFace(name);
    }  // BaseFISTgraphicDest#fontFace(String)

    /**
     * A null family is ignored. The old family is dereferenced before the new one is referenced,
     * and the same family is not reset, so its count is not dropped to zero by mistake.
     */
    public  void fontFamily(FISTfontFamily family)
    {
      if (family == null)
        return;

      if (family != itsFontFamily) {
        deref(itsFontFamily);
        itsFontFamily = family;
        ref(itsFontFamily);

        // Context DPI falls back from the output DPI to the set DPI, then to 96.
        double dpi = itsOutputDPI;
        if (dpi <= 0)
          dpi = itsSetDPI;
        if (dpi <= 0)
          dpi = 96;

        itsFontFamilyContext = itsFontFamily.newContext(dpi);

        implFont(itsFontFamily.getFont(itsFontFamilyContext));
      }
    }  // BaseFISTgraphicDest#fontFamily(FISTfontFamily)

    /**
     * itsFontFamilyContext is non-null whenever itsFontFamily is. Every path sets or clears both
     * together, and this call relies on that.
     */
    public  void fontStyle(int style)
    {
        if (itsFontFamily != null) {
          itsFontFamilyContext.setFontStyle(style);

          implFont(itsFontFamily.getFont(itsFontFamilyContext));
        } else {
          implFontStyle(style);
        }
    }  // BaseFISTgraphicDest#fontStyle(int)

    public  void fontSize(int units, double size)
    {
        if (itsFontFamily != null) {
          // The size is stored before the scale, and the font is then fetched again from the
          // updated context.
          itsFontFamilyContext.setFontSize(units, size);
          itsFontFamilyContext.setScale(getFontSizeScale(units));

          implFont(itsFontFamily.getFont(itsFontFamilyContext));
        } else {
          implFontSize(units, size);
        }

    }  // BaseFISTgraphicDest#fontSize(int, double)

    public  void setFont(FISTfont font)
    {
      if (itsFontFamily != null) {
        deref(itsFontFamily);
        itsFontFamily = null;
        itsFontFamilyContext = null;
      }
      implFont(font);
    }  // BaseFISTgraphicDest#setFont(FISTfont)

    /**
     * The dasher restarts on each pen-down, so a dash pattern starts fresh at the start of every
     * stroke.
     */
    public  void penDown( )
    {
        itsPenDown = true;
        startDasher( );
        implPenDown( );
    }  // BaseFISTgraphicDest#penDown( )

    public  void penUp( )
    {
        itsPenDown = false;
        implPenUp( );
    }  // BaseFISTgraphicDest#penUp( )

    /**
     * A plain colour clears both the brush image and any shading function, reporting each one that
     * was set.
     */
    public  void brushColor(int format, int value)
    {
        if (itsBrushImage != null) {
            itsBrushImage = null;
            outputPropChanged( 32 );
        }
        if (itsBrushPixelFunc != null) {
            itsBrushPixelFunc = null;
            outputPropChanged( 33 );
        }
        if (format != itsBrushColorFormat  ||  value != itsBrushColorValue) {
            itsBrushColorFormat = format;
            itsBrushColorValue = value;
            outputPropChanged( 31 );
        }
    }  // BaseFISTgraphicDest#brushColor(int, int)

    /**
     * An image replaces any shading function, but the colour fields are left as they were.
     */
    public  void brushImage(FISTgraphic grfx, int units, double scale)
    {
        if (itsBrushPixelFunc != null) {
            itsBrushPixelFunc = null;
            outputPropChanged( 33 );
        }

        itsBrushImage = grfx;
        switch (units)  {
          case 40:
            scale *= this.getUserScale();
        }
        itsBrushImageScale = scale;
        outputPropChanged( 32 );
    }  // BaseFISTgraphicDest#brushImage(FISTgraphic, int, double)

    /**
     * Endpoints are mapped to device space and then rounded by d2i before the shading function is
     * built. Any brush image is cleared so the shading applies.
     */
    public  void brushAxialShade(boolean extendStart,
                                 double x0, double y0,
                                 double x1, double y1,
                                 boolean extendEnd,
                                 int format, FISTfunc rampFunc)
    {
      // Clear image if needed:
      if (itsBrushImage != null) {
        itsBrushImage = null;
        outputPropChanged( 32 );
      }

      // Transform parameters:
      if (itsTransform != null) {
        double newx0 = itsTransform[0] * x0 + itsTransform[3] * y0
                       + itsTransform[6];
        y0 = itsTransform[1] * x0 + itsTransform[4] * y0
             + itsTransform[7];
        x0 = newx0;

        double newx1 = itsTransform[0] * x1 + itsTransform[3] * y1
                       + itsTransform[6];
        y1 = itsTransform[1] * x1 + itsTransform[4] * y1
             + itsTransform[7];
        x1 = newx1;
      }

      // Set up:
      itsBrushPixelFunc =
        new AxialShadeFISTpixelFunc(extendStart,
                                    d2i(x0), d2i(y0), d2i(x1), d2i(y1),
                                    extendEnd,
                                    format, rampFunc);
      itsBrushPixelFuncFormat = format;
      outputPropChanged( 33 );
    }  // BaseFISTgraphicDest#brushAxialShade(boolean, ...)

    public  void brushRadialShade(boolean extendStart,
                                  double x0, double y0, double r0,
                                  double x1, double y1, double r1,
                                  boolean extendEnd,
                                  int format, FISTfunc rampFunc)
    {
      // Clear image if needed:
      if (itsBrushImage != null) {
        itsBrushImage = null;
        outputPropChanged( 32 );
      }

      // Transform parameters:
      if (itsTransform != null) {
        double newx0 = itsTransform[0] * x0 + itsTransform[3] * y0
                       + itsTransform[6];
        y0 = itsTransform[1] * x0 + itsTransform[4] * y0
             + itsTransform[7];
        x0 = newx0;

        // The radius is treated as the vector (r, 0). Its transformed length becomes the new
        // radius, so only the transform's first column matters and any shear or unequal scaling in
        // y is ignored.
        double rt = itsTransform[0] * r0 + itsTransform[3] * 0;
        double ru = itsTransform[1] * r0 + itsTransform[4] * 0;
        r0 = Math.sqrt(rt * rt + ru * ru);

        double newx1 = itsTransform[0] * x1 + itsTransform[3] * y1
                       + itsTransform[6];
        y1 = itsTransform[1] * x1 + itsTransform[4] * y1
             + itsTransform[7];
        x1 = newx1;

        rt = itsTransform[0] * r1 + itsTransform[3] * 0;
        ru = itsTransform[1] * r1 + itsTransform[4] * 0;
        r1 = Math.sqrt(rt * rt + ru * ru);
      }

      // Set up:
      itsBrushPixelFunc =
        new RadialShadeFISTpixelFunc(extendStart,
                                     d2i(x0), d2i(y0), d2i(r0),
                                     d2i(x1), d2i(y1), d2i(r1),
                                     extendEnd,
                                     format, rampFunc);
      itsBrushPixelFuncFormat = format;
      outputPropChanged( 33 );
    }  // BaseFISTgraphicDest#brushRadialShade(boolean, ...)

    public  void brushSolid( )
    {
        if (itsBrushPatMask != null) {
            itsBrushPatMask = null;
            outputPropChanged( 34 );
        }
    }  // BaseFISTgraphicDest#brushSolid( )

}  // BaseFISTgraphicDest
