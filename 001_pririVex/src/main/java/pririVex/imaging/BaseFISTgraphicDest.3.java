package pririVex.imaging;

import pririVex.FISTbounds;

public class BaseFISTgraphicDest extends BaseFISTimaging implements QueryFISTgraphicDest
{
    private FISTregion itsOutputClip = null;
    private boolean itsManagePens = false;
    private boolean itsManagePaths = false;
    private boolean itsOutputMoveTos = false;
    private boolean itsDrawThickLines = false;
    private boolean itsDoOutput = true;
    private int itsX = 0;
    private int itsXfract = 0;
    private int itsY = 0;
    private int itsYfract = 0;
    private FISTbounds itsBounds = null;
    private int itsLineCap = 0;
    protected boolean itsPenDown = false;
    protected boolean itsPathDown = false;

    private double itsLineJoinX;
    private double itsLineJoinY;
    private double itsLineJoinDX;
    private double itsLineJoinDY;
    private double itsLineJoinAngle = -1.0D;

    /**
     * Draws a line of width penWidth as a filled polygon on a sub-destination. The offset
     * (tmpDouble1, tmpDouble2) is perpendicular to the line and half the pen width long. The end
     * point and offset are saved afterwards so the next segment can square its join.
     */
    private void drawThickLine(double x, double y, double tx, double ty, double penWidth)
    {
        // The bounding box is widened by the full pen width instead of half, so the skip test is
        // conservative and never drops a line that could touch the clip.
        if (itsOutputClip != null)
        {

            int x0;
            int x1;
            if (x < tx)
            {
                x0 = d2i(x - penWidth);
                x1 = d2i(tx + penWidth);
            }
            else
            {
                x0 = d2i(tx - penWidth);
                x1 = d2i(x + penWidth);
            }
            int width = x1 - x0 + 1;
            int y0;
            int y1;
            if (y < ty)
            {
                y0 = d2i(y - penWidth);
                y1 = d2i(ty + penWidth);
            }
            else
            {
                y0 = d2i(ty - penWidth);
                y1 = d2i(y + penWidth);
            }
            if (!itsOutputClip.rectContainsRect(x0, y0, width, y1 - y0 + 1))
            {
                return;
            }
        }
        SubFISTgraphicDest dest = newSub(1);
        ref(dest);
        double tmpDouble1;
        double tmpDouble2;
        double tDx = tx - x;
        double tDy = ty - y;
        double angle;
        if (tDx == 0.0D)
        {
            if (tDy == 0.0D)
            {
                angle = -1.0D;
                tmpDouble1 = 0.0D;
            }
            else if (tDy > 0.0D)
            {
                angle = 270.0D;
                tmpDouble1 = -(penWidth / 2.0D);
            }
            else
            {
                angle = 90.0D;
                tmpDouble1 = penWidth / 2.0D;
            }
            tmpDouble2 = 0.0D;
        }
        else if (tDy == 0.0D)
        {
            if (tDx > 0.0D)
            {
                angle = 0.0D;
                tmpDouble2 = -(penWidth / 2.0D);
            }
            else
            {
                angle = 180.0D;
                tmpDouble2 = penWidth / 2.0D;
            }
            tmpDouble1 = 0.0D;
        }
        else
        {
            // The y axis points down, so -tDy gives the angle counter-clockwise from +x in
            // degrees, normalised to the range [0, 360). A value of -1 marks a zero-length line,
            // which has no direction.
            angle = Math.atan2(-tDy, tDx) * 180.0D / 3.141592653589793D;
            if (angle < 0.0D)
            {
                angle += 360.0D;
            }
            int xSign;
            if (tDx >= 0.0D)
            {
                xSign = 1;
            }
            else
            {
                xSign = -1;
            }
            int ySign;
            if (tDy >= 0.0D)
            {
                ySign = 1;
            }
            else
            {
                ySign = -1;
            }
            double slope = tDy / tDx;
            if (slope < 0.0D)
            {
                slope = -slope;
            }
            // The perpendicular offset has length w/2 split as xDiff = (w/2)/sqrt(1+m^2) and yDiff
            // = m*xDiff. With w = 4 and m = 1, both come out near 1.414.
            double xDiff = penWidth / 2.0D;
            xDiff *= xDiff;
            xDiff /= 1.0D + slope * slope;
            xDiff = Math.sqrt(xDiff);
            double yDiff = slope * xDiff;
            if (xSign == ySign)
            {
                tmpDouble1 = yDiff * -xSign;
                tmpDouble2 = xDiff * ySign;
            }
            else
            {
                tmpDouble1 = yDiff * xSign;
                tmpDouble2 = xDiff * -ySign;
            }
        }
        dest.pathUp();

        dest.newPath();
        dest.moveTo(x - tmpDouble1, y - tmpDouble2);
        dest.pathDownAdd();


        if (itsLineCap == 2)
        {
            // A join is filled only when this segment starts exactly where the previous one ended,
            // with both directions known. A straight continuation (0 degrees) or a reversal (180
            // degrees) needs no extra corner point.
            if ((x == this.itsLineJoinX) && (y == this.itsLineJoinY) && (angle >= 0.0D) && (itsLineJoinAngle >= 0.0D))
            {
                double angleDiff = angle - itsLineJoinAngle;
                if (angleDiff < 0.0D)
                {
                    angleDiff += 360.0D;
                }
                if ((angleDiff != 0.0D) && (angleDiff != 180.0D))
                {
                    int sign;
                    if (angleDiff < 180.0D)
                    {
                        sign = 1;
                    }
                    else
                    {
                        sign = -1;
                    }
                    // The offsets for horizontal previous lines are signed opposite to the general
                    // case, so the side is flipped to reach the outer corner.
                    if ((itsLineJoinAngle == 0.0D) || (itsLineJoinAngle == 180.0D))
                    {
                        sign = -sign;
                    }
                    dest.moveTo(x + sign * this.itsLineJoinDX, y + sign * this.itsLineJoinDY);
                }
            }
            dest.moveTo(x + tmpDouble1, y + tmpDouble2);
        }
        else
        {
            // A non-square cap is made with half-circle arcs at both ends, giving rounded caps.
            dest.arc(x, y, 180.0D);
        }
        boolean fill = true;
        // Each full dash length becomes its own rectangle, filled only while the dasher is on. The
        // remaining part shorter than one dash carries its on/off state through fill and advances
        // the dasher by its length.
        if (inDasher())
        {
            double dist = Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y));
            double len = dasherLength();
            if (dist > len)
                for (;;)
                {
                    double tx3 = x + (tx - x) * (len / dist);
                    double ty3 = y + (ty - y) * (len / dist);
                    dest.moveTo(tx3 + tmpDouble1, ty3 + tmpDouble2);
                    dest.moveTo(tx3 - tmpDouble1, ty3 - tmpDouble2);
                    dest.moveTo(x - tmpDouble1, y - tmpDouble2);
                    dest.pathUp();
                    if (dasherOn())
                    {
                        dest.fillPath();
                    }
                    dest.newPath();
                    nextDasher();
                    x = tx3;
                    y = ty3;
                    dist = Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y));
                    len = dasherLength();

                    dest.pathUp();
                    dest.newPath();
                    dest.moveTo(x - tmpDouble1, y - tmpDouble2);
                    dest.pathDownAdd();

                    dest.moveTo(x + tmpDouble1, y + tmpDouble2);
                    if (dist <= len)
                    {
                        fill = dasherOn();
                        incDasher(dist);
                        break;
                    }
                }
        }

        dest.moveTo(tx + tmpDouble1, ty + tmpDouble2);
        if (itsLineCap == 2)
        {
            dest.moveTo(tx - tmpDouble1, ty - tmpDouble2);
        }
        else
        {
            dest.arc(tx, ty, 180.0D);
        }
        dest.moveTo(x - tmpDouble1, y - tmpDouble2);

        dest.pathUp();
        if (fill)
        {
            dest.fillPath();
        }
        dest.newPath();

        // These values must be recorded after drawing, because the join code above reads the
        // previous segment's values.
        deref(dest);
        this.itsLineJoinX = tx;
        this.itsLineJoinY = ty;
        this.itsLineJoinDX = tmpDouble1;
        this.itsLineJoinDY = tmpDouble2;
        this.itsLineJoinAngle = angle;
    }

    private void doAdd(int x, int y, FISTbounds bounds)
    {
        // An empty clip leaves the bounds unchanged. Otherwise points are clamped to the clip
        // rectangle before they widen the bounds.
        if (itsOutputClip != null)
        {
            if (itsOutputClip.isEmpty())
            {
                return;
            }
            x = itsOutputClip.rectConstrainX(x);
            y = itsOutputClip.rectConstrainY(y);
        }
        bounds.add(x, y);
    }

    private void doAdd(FISTbounds bounds)
    {
        doAdd(this.itsX, this.itsY, bounds);
    }

    /**
     * Lines are drawn only when the integer position changes. A change in the fraction alone
     * updates the fractions and the path but produces no output and no bounds.
     */
    protected void implMoveTo(int x, int xFract, int y, int yFract)
    {
        if ((x != this.itsX) || (y != this.itsY))
        {
            if ((this.itsManagePens) && (this.itsPenDown) && (this.itsDoOutput))
            {
                boolean doExpensiveOutput = true;
                if (this.itsDrawThickLines)
                {
                    double penWidth = getOutputPenWidth();
                    if (penWidth > 1.0D)
                    {
                        // Fractions are stored over 2^30 (1073741824), so itsXfract 536870912 adds
                        // 0.5 to itsX.
                        drawThickLine(this.itsX + this.itsXfract / 1073741824.0D,
                                this.itsY + this.itsYfract / 1073741824.0D,
                                x + xFract / 1073741824.0D,
                                y + yFract / 1073741824.0D, penWidth);
                        doExpensiveOutput = false;
                    }
                }
                // A line with no part inside the clip is dropped. A line that is only partly
                // inside, or a clip that is not a rectangle, goes through drawLine or
                // drawDashedLine instead of the direct outputLine.
                if ((doExpensiveOutput) && (this.itsOutputClip != null))
                {
                    if (!this.itsOutputClip.rectContainsLine(this.itsX, this.itsY, x, y))
                    {
                        doExpensiveOutput = false;
                    }
                    else if ((!this.itsOutputClip.isRect()) ||
                            (!this.itsOutputClip.rectContainsPoint(this.itsX, this.itsY)) ||
                            (!this.itsOutputClip.rectContainsPoint(x, y)))
                    {
                        if (inDasher())
                        {
                            drawDashedLine(this.itsX + this.itsXfract / 1073741824.0D,
                                    this.itsY + this.itsYfract / 1073741824.0D,
                                    x + xFract / 1073741824.0D,
                                    y + yFract / 1073741824.0D);
                        }
                        else
                        {
                            drawLine(this.itsX, this.itsY, x, y);
                        }
                        doExpensiveOutput = false;
                    }
                }
                if ((doExpensiveOutput) && (inDasher()))
                {
                    drawDashedLine(this.itsX + this.itsXfract / 1073741824.0D,
                            this.itsY + this.itsYfract / 1073741824.0D,
                            x + xFract / 1073741824.0D,
                            y + yFract / 1073741824.0D);

                    doExpensiveOutput = false;
                }
                if (doExpensiveOutput)
                {
                    outputLine(this.itsX, this.itsY, x, y);
                }
            }
            // The position is updated after drawing, because the draw calls above read the old
            // position as the line start.
            this.itsX = x;
            this.itsXfract = xFract;
            this.itsY = y;
            this.itsYfract = yFract;
            if ((this.itsManagePaths) && (this.itsPathDown))
            {
                pathAddXY(this.itsX, this.itsXfract, this.itsY, this.itsYfract);
            }
            if ((this.itsOutputMoveTos) && (this.itsDoOutput))
            {
                outputMoveTo(this.itsX, this.itsY);
            }
            // Bounds are added only when the pen is down, or a path is being recorded that this
            // class does not manage itself.
            if ((this.itsBounds == null) || ((!this.itsPenDown) && ((!this.itsPathDown) || (this.itsManagePaths))))
            {
                return;
            }
            doAdd(this.itsBounds);
            return;
        }
        this.itsXfract = xFract;
        this.itsYfract = yFract;
        if ((this.itsManagePaths) && (this.itsPathDown))
        {
            pathAddXY(this.itsX, this.itsXfract, this.itsY, this.itsYfract);
        }
    }

    protected void implIncludePos()
    {
        if (this.itsBounds != null)
        {
            doAdd(this.itsBounds);
        }
    }

    protected void implPenDown()
    {
        if (this.itsBounds != null)
        {
            doAdd(this.itsBounds);
        }
    }

    protected void implPenUp()
    {
        // Lifting the pen resets the join angle to -1, so the next thick line after a pen-up gets
        // no join corner.
        this.itsLineJoinAngle = -1.0D;
    }

    protected void implLine(int x1, int xFract1, int y1, int yFract1, int x2, int xFract2, int y2, int yFract2)
    {
        if (this.itsBounds != null)
        {
            doAdd(x1, y1, this.itsBounds);
            doAdd(x2, y2, this.itsBounds);
        }
        if (this.itsDoOutput)
        {
            boolean doExpensiveOutput = true;
            if (this.itsDrawThickLines)
            {
                double penWidth = getOutputPenWidth();
                if (penWidth > 1.0D)
                {
                    drawThickLine(x1 + xFract1 / 1073741824.0D, y1 + yFract1 / 1073741824.0D,
                            x2 + xFract2 / 1073741824.0D, y2 + yFract2 / 1073741824.0D, penWidth);


                    doExpensiveOutput = false;
                }
            }
            if ((doExpensiveOutput) && (this.itsOutputClip != null))
            {
                if (!this.itsOutputClip.rectContainsLine(x1, y1, x2, y2))
                {
                    doExpensiveOutput = false;
                }
                else if ((!this.itsOutputClip.isRect()) ||
                        (!this.itsOutputClip.rectContainsPoint(x1, y1)) ||
                        (!this.itsOutputClip.rectContainsPoint(x2, y2)))
                {
                    if (inDasher())
                    {
                        drawDashedLine(x1 + xFract1 / 1073741824.0D, y1 + yFract1 / 1073741824.0D,
                                x2 + xFract2 / 1073741824.0D, y2 + yFract2 / 1073741824.0D);

                    }
                    else
                    {
                        drawLine(x1, y1, x2, y2);
                    }
                    doExpensiveOutput = false;
                }
            }
            if ((doExpensiveOutput) && (inDasher()))
            {
                drawDashedLine(x1 + xFract1 / 1073741824.0D, y1 + yFract1 / 1073741824.0D,
                        x2 + xFract2 / 1073741824.0D, y2 + yFract2 / 1073741824.0D);

                doExpensiveOutput = false;
            }
            if (doExpensiveOutput)
            {
                outputLine(x1, y1, x2, y2);
            }
        }
    }


    /**
     * Converts a Q24 fixed-point coordinate (24 fraction bits) to an integer part rounded to
     * nearest plus a 30-bit fraction. Negative values add 0x7FFFFF instead of 0x800000, so an
     * exact half rounds toward zero on both sides; for example 1.5 (25165824) gives 2, while -1.5
     * gives -1.
     */
    private void implMoveToQ24(long x, long y)
    {
        int ix;
        if (x < 0L)
        {
            ix = (int) (x + 8388607L >> 24);
        }
        else
        {
            ix = (int) (x + 8388608L >> 24);
        }
        // The remainder keeps 24 fraction bits and is signed, in the range -2^23 to 2^23. Shifting
        // it left by 6 scales it to the 2^30 denominator that implMoveTo uses, so 0.5 becomes
        // 536870912.
        int xf = (int) (x - ((long) ix << 24)) << 6;
        int iy;
        if (y < 0L)
        {
            iy = (int) (y + 8388607L >> 24);
        }
        else
        {
            iy = (int) (y + 8388608L >> 24);
        }
        int yf = (int) (y - ((long) iy << 24)) << 6;
        implMoveTo(ix, xf, iy, yf);
    }

    /**
     * Flattens one cubic segment into implMoveToQ24 calls, ending exactly on (tx3, ty3). The first
     * point is assumed to be the current position already, so it is never emitted.
     */
    private void implPBSplitCurveQ24(long tx0, long ty0, long tx1, long ty1, long tx2, long ty2, long tx3, long ty3)
    {
        if (this.itsOutputClip != null)
        {
            boolean doCheaperOutput = false;
            int tmpX = q24i(tx0);
            int xMin = tmpX;
            int xMax = tmpX;
            int tmpY = q24i(ty0);
            int yMin = tmpY;
            int yMax = tmpY;
            // The bounding-box test only runs when every control point lies outside the clip. Once
            // that is certain and the hull box misses the clip, the curve is replaced by its
            // control polygon, which is cheaper and still moves the current point to the same end.
            if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
            {
                tmpX = q24i(tx1);
                tmpY = q24i(ty1);
                if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                {
                    if (tmpX < xMin)
                    {
                        xMin = tmpX;
                    }
                    else if (tmpX > xMax)
                    {
                        xMax = tmpX;
                    }
                    if (tmpY < yMin)
                    {
                        yMin = tmpY;
                    }
                    else if (tmpY > yMax)
                    {
                        yMax = tmpY;
                    }
                    tmpX = q24i(tx2);
                    tmpY = q24i(ty2);
                    if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                    {
                        if (tmpX < xMin)
                        {
                            xMin = tmpX;
                        }
                        else if (tmpX > xMax)
                        {
                            xMax = tmpX;
                        }
                        if (tmpY < yMin)
                        {
                            yMin = tmpY;
                        }
                        else if (tmpY > yMax)
                        {
                            yMax = tmpY;
                        }
                        tmpX = q24i(tx3);
                        tmpY = q24i(ty3);
                        if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                        {
                            if (tmpX < xMin)
                            {
                                xMin = tmpX;
                            }
                            else if (tmpX > xMax)
                            {
                                xMax = tmpX;
                            }
                            if (tmpY < yMin)
                            {
                                yMin = tmpY;
                            }
                            else if (tmpY > yMax)
                            {
                                yMax = tmpY;
                            }
                            doCheaperOutput = !this.itsOutputClip.rectContainsRect(xMin,
                                    yMin, xMax - xMin + 1, yMax - yMin + 1);
                        }
                    }
                }
            }
            if (doCheaperOutput)
            {
                implMoveToQ24(tx1, ty1);

                implMoveToQ24(tx2, ty2);

                implMoveToQ24(tx3, ty3);
                return;
            }
        }
        // This is the cubic Bezier midpoint at t = 0.5: (P0 + 3P1 + 3P2 + P3) / 8, rounded by
        // adding 4 before the shift. For x values 0, 8, 16 and 24 it gives 12.
        long xm = (tx0 + (tx1 + tx2) * 3L + tx3 + 4L) >> 3;
        long ym = (ty0 + (ty1 + ty2) * 3L + ty3 + 4L) >> 3;
        long dx;
        if (xm > tx0)
        {
            dx = xm - tx0;
        }
        else
        {
            dx = tx0 - xm;
        }
        long dy;
        if (ym > ty0)
        {
            dy = ym - ty0;
        }
        else
        {
            dy = ty0 - ym;
        }
        // A half is kept as a single step only when it moves less than half a pixel (2^23 in Q24)
        // on both axes. Larger halves are split again, so recursion depth grows with the size of
        // the curve.
        if ((dx < 8388608L) && (dy < 8388608L))
        {
            implMoveToQ24(xm, ym);
        }
        else
        {
            // These are the de Casteljau control points of the first half: P0, (P0+P1)/2,
            // (P0+2P1+P2)/4 and the midpoint, each rounded to nearest.
            implPBSplitCurveQ24(tx0, ty0, tx0 + tx1 + 1L >> 1, ty0 + ty1 + 1L >> 1,
                    tx0 + (tx1 << 1) + tx2 + 2L >> 2, ty0 + (ty1 << 1) + ty2 + 2L >> 2, xm, ym);
        }
        if (tx3 > xm)
        {
            dx = tx3 - xm;
        }
        else
        {
            dx = xm - tx3;
        }
        if (ty3 > ym)
        {
            dy = ty3 - ym;
        }
        else
        {
            dy = ym - ty3;
        }
        if ((dx < 8388608L) && (dy < 8388608L))
        {
            implMoveToQ24(tx3, ty3);
        }
        else
        {
            // These are the control points of the second half: the midpoint, (P1+2P2+P3)/4,
            // (P2+P3)/2 and P3.
            implPBSplitCurveQ24(xm, ym, tx1 + (tx2 << 1) + tx3 + 2L >> 2,
                    ty1 + (ty2 << 1) + ty3 + 2L >> 2, tx2 + tx3 + 1L >> 1,
                    ty2 + ty3 + 1L >> 1, tx3, ty3);
        }
    }

    protected void implPolyBezierQ24(long[] xy)
    {
        // Consecutive segments share an endpoint, so the stride is 6 and each segment reads 8
        // values. Trailing values that do not form a full segment are ignored, and arrays shorter
        // than 8 emit nothing.
        for (int i = 0; i + 8 <= xy.length; i += 6)
        {
            implPBSplitCurveQ24(xy[i], xy[(i + 1)], xy[(i + 2)], xy[(i + 3)], xy[(i + 4)], xy[(i + 5)], xy[(i + 6)], xy[(i + 7)]);
        }
    }

    private void implBsSplitCurveQ24(long tx0, long ty0, long tx1, long ty1, long tx2, long ty2)
    {
        if (this.itsOutputClip != null)
        {
            boolean doMoveTo = false;
            int tmpX = q24i(tx0);
            int xMin = tmpX;
            int xMax = tmpX;
            int tmpY = q24i(ty0);
            int yMin = tmpY;
            int yMax = tmpY;
            if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
            {
                tmpX = q24i(tx1);
                tmpY = q24i(ty1);
                if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                {
                    if (tmpX < xMin)
                    {
                        xMin = tmpX;
                    }
                    else if (tmpX > xMax)
                    {
                        xMax = tmpX;
                    }
                    if (tmpY < yMin)
                    {
                        yMin = tmpY;
                    }
                    else if (tmpY > yMax)
                    {
                        yMax = tmpY;
                    }
                    tmpX = q24i(tx2);
                    tmpY = q24i(ty2);
                    if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                    {
                        if (tmpX < xMin)
                        {
                            xMin = tmpX;
                        }
                        else if (tmpX > xMax)
                        {
                            xMax = tmpX;
                        }
                        if (tmpY < yMin)
                        {
                            yMin = tmpY;
                        }
                        else if (tmpY > yMax)
                        {
                            yMax = tmpY;
                        }
                        doMoveTo = !this.itsOutputClip.rectContainsRect(xMin,
                                yMin, xMax - xMin + 1, yMax - yMin + 1);
                    }
                }
            }
            if (doMoveTo)
            {
                implMoveToQ24(tx1, ty1);

                implMoveToQ24(tx2, ty2);
                return;
            }
        }
        // This is the quadratic midpoint at t = 0.5: (P0 + 2P1 + P2) / 4, rounded. For x values 0,
        // 4 and 8 it gives 4.
        long xm = (tx0 + (tx1 << 1) + tx2 + 2L) >> 2;
        long ym = (ty0 + (ty1 << 1) + ty2 + 2L) >> 2;
        long dx;
        if (xm > tx0)
        {
            dx = xm - tx0;
        }
        else
        {
            dx = tx0 - xm;
        }
        long dy;
        if (ym > ty0)
        {
            dy = ym - ty0;
        }
        else
        {
            dy = ty0 - ym;
        }
        if ((dx < 8388608L) && (dy < 8388608L))
        {
            implMoveToQ24(xm, ym);
        }
        else
        {
            implBsSplitCurveQ24(tx0, ty0, tx0 + tx1 + 1L >> 1, ty0 + ty1 + 1L >> 1, xm, ym);
        }
        if (tx2 > xm)
        {
            dx = tx2 - xm;
        }
        else
        {
            dx = xm - tx2;
        }
        if (ty2 > ym)
        {
            dy = ty2 - ym;
        }
        else
        {
            dy = ym - ty2;
        }
        if ((dx < 8388608L) && (dy < 8388608L))
        {
            implMoveToQ24(tx2, ty2);
        }
        else
        {
            implBsSplitCurveQ24(xm, ym, tx1 + tx2 + 1L >> 1,
                    ty1 + ty2 + 1L >> 1, tx2, ty2);
        }
    }

    /**
     * Each interior control point pair becomes a quadratic segment. Its end is the midpoint to the
     * next control point, except for the last segment, which ends on the final point. For example,
     * points A B C D give the segments A-B-(B+C)/2 and (B+C)/2-C-D.
     */
    protected void implBsplineQ24(long[] xy)
    {
        long px = xy[0];
        long py = xy[1];
        for (int i = 2; i < xy.length - 2; i += 2)
        {
            long x1 = xy[i];
            long y1 = xy[(i + 1)];
            long x2 = xy[(i + 2)];
            long y2 = xy[(i + 3)];
            if (i < xy.length - 4)
            {
                // Integer division truncates toward zero here, unlike the rounding shifts used
                // when splitting.
                x2 = (x1 + x2) / 2L;
                y2 = (y1 + y2) / 2L;
            }
            implBsSplitCurveQ24(px, py, x1, y1, x2, y2);
            px = x2;
            py = y2;
        }
    }

    private void monitorPoints(int[] pts)
    {
        // A trailing odd value has no partner coordinate and is ignored.
        for (int i = 0; i < pts.length - 1; i += 2)
        {
            doAdd(pts[i], pts[(i + 1)], this.itsBounds);
        }
    }

    protected void implFillPoly(int[] pts)
    {
        // An empty array draws nothing and adds no bounds.
        if (pts.length <= 0)
        {
            return;
        }
        if (this.itsDoOutput)
        {
            boolean doOutput = true;
            if ((this.itsOutputClip != null) && (!this.itsOutputClip.rectContainsPoly(pts)))
            {
                doOutput = false;
            }
            if (doOutput)
            {
                outputFillPoly(pts);
            }
        }
        if (this.itsBounds != null)
        {
            monitorPoints(pts);
        }
    }

    protected void implFillMultiPoly(int[][] pts)
    {
        if (this.itsDoOutput)
        {
            boolean doOutput = true;
            // With a clip set, the whole multi-polygon is output if any single polygon reaches the
            // clip, and dropped only when none does.
            if (this.itsOutputClip != null)
            {
                doOutput = false;
                for (int i = 0; i < pts.length; i++)
                {
                    if (this.itsOutputClip.rectContainsPoly(pts[i]))
                    {
                        doOutput = true;
                        break;
                    }
                }
            }
            if (doOutput)
            {
                outputFillMultiPoly(pts);
            }
        }
        if (this.itsBounds != null)
        {
            for (int i = 0; i < pts.length; i++)
            {
                monitorPoints(pts[i]);
            }
        }
    }

}
