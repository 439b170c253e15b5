package pririVex.ps;

/**
 * Output of the PostScript path operators while a charstring runs (OtherSubrs procedures): each
 * segment goes on to the glyph destination as a relative move from its current point.
 */
class CharstringFISTpsGraphics implements FISTpsGraphics {
  private FISTpsCharstringDest itsDest;

  /**
   * Segments are sent as relative moves, so dest must report a current point that follows each
   * call.
   */
  CharstringFISTpsGraphics(FISTpsCharstringDest dest) {
    itsDest = dest;
  }

  public void line(double x0, double y0, double x1, double y1) {
    // The start point x0, y0 is ignored: the segment starts at the destination's current point.
    itsDest.rlineto(x1 - itsDest.getCpX(), y1 - itsDest.getCpY());
  }

  public void curve(double x0, double y0, double x1, double y1,
                    double x2, double y2, double x3, double y3) {
    // Each control point is relative to the one before it, as rrcurveto takes deltas: dx2 = x2 -
    // x1.
    itsDest.rrcurveto(x1 - itsDest.getCpX(), y1 - itsDest.getCpY(),
                      x2 - x1, y2 - y1, x3 - x2, y3 - y2);
  }
}
