/*
 * Draws a rectangle annotation whose top-left corner is the position and whose size is the
 * dimension, and tests points against it. A filled rectangle is painted in the main colour and
 * outlined in the second colour only when bordered. An unfilled rectangle is outlined in the main
 * colour. Hit testing checks the area, widened by tol, when filled, and checks the four edges as
 * thick lines otherwise.
 */
package pririVex.imaging.annot;

import pririVex.FISTdimension;
import pririVex.FISTgeomUtils;
import pririVex.FISTposition;
import pririVex.imaging.FISTgraphicDest;

/**
 * a rect-image (bounding box) Annot element, for draw-based systems
 */
public class RectFISTannotElem
    extends BaseFISTannotElem
{
    public RectFISTannotElem() {
        super();
        setTitle("Rect Annot");
    }


    protected BaseFISTannotElem newCopy() {
        return new RectFISTannotElem();
    }


    public void drawTo( FISTgraphicDest fistGDest,
                        FISTannotResources mre )
    {
        FISTposition at = getPos();
        FISTdimension dim = getDim();

        // Without both position and dimension, nothing is drawn.
        if ((at != null) && (dim != null)) {
            int rgbColor = getRGBcolor();

            boolean outlinePath = true;
            if (getFilled()) {
                fistGDest.brushColor( 1, rgbColor );
                fistGDest.fillRect( at.getX(), at.getY(),
                                 dim.getWidth(), dim.getHeight() );

                // A filled rectangle is outlined only when bordered, and then in the second
                // colour.
                outlinePath = getBordered();
                if (outlinePath)
                    fistGDest.penColor( 1, get2ndRGBcolor() );
            }
            else
                fistGDest.penColor( 1, rgbColor );

            if (outlinePath) {
                // Line width is set only when an outline is stroked.
                fistGDest.penWidth( 0,
                               getLineWidth() );

                fistGDest.strokeRect( at.getX(), at.getY(),
                                 dim.getWidth(), dim.getHeight() );
            }
        }
    }


    public boolean hitTo( int ptX, int ptY, int tol )
    {
        FISTposition at = getPos();
        FISTdimension dim = getDim();

        if ((at != null) && (dim != null)) {
            int x = at.getX();
            int y = at.getY();
            int width = dim.getWidth();
            int height = dim.getHeight();

            // The filled test is half-open with tol on every side: with x=0, width=10 and tol=1, a
            // ptX from -1 to 10 is accepted.
            if (getFilled()) {
                return (
                        ((ptX + tol) >= x) &&
                        ((ptX - tol) < (x+width)) &&
                        ((ptY + tol) >= y) &&
                        ((ptY - tol) < (y+height))
                        );
            }
            else {
                // treat 'tol' as the lines' allowed thickness
                int wide = getLineWidth() + 2*tol;

                // Each edge runs between inclusive corner pixels, x to x+width-1 and y to
                // y+height-1, so a box at (0,0) sized 10x5 has corners (9,0), (9,4) and (0,4); a
                // point hits if it lies on any edge within lineWidth + 2*tol.
                return (
                        // top-line
                        FISTgeomUtils.ptOnThickLine( x, y,
                                                      x+width-1, y,
                                                      ptX, ptY, wide )
                        // right-line
                        || FISTgeomUtils.ptOnThickLine( x+width-1, y,
                                                         x+width-1, y+height-1,
                                                         ptX, ptY, wide )
                        // btm-line
                        || FISTgeomUtils.ptOnThickLine( x+width-1, y+height-1,
                                                         x, y+height-1,
                                                         ptX, ptY, wide )
                        // left-line
                        || FISTgeomUtils.ptOnThickLine( x, y+height-1,
                                                         x, y,
                                                         ptX, ptY, wide )
                        );
            }
        }
        else
            return false;
    }

}
