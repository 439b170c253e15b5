/*
 * Draws an oval inscribed in the element's box, whose top-left corner is the position, and tests
 * points against it. A filled oval is painted in the main colour and gets an outline, in the
 * second colour, only when bordered. An unfilled oval is outlined in the main colour. hitTo
 * follows the same split, testing the interior when filled and a thickened outline otherwise.
 */
package pririVex.imaging.annot;

import pririVex.FISTdimension;
import pririVex.FISTgeomUtils;
import pririVex.FISTposition;
import pririVex.imaging.FISTgraphicDest;

/**
 * a oval-image (bounding box) Annot element, for draw-based systems
 */
public class OvalFISTannotElem
    extends BaseFISTannotElem
{
    public OvalFISTannotElem() {
        super();
        setTitle("Oval Annot");
    }


    protected BaseFISTannotElem newCopy() {
        return new OvalFISTannotElem();
    }


    public void drawTo( FISTgraphicDest fistGDest,
                        FISTannotResources mre )
    {
        FISTposition at = getPos();
        FISTdimension dim = getDim();

        // Both position and dimension are needed; without either, nothing is drawn.
        if ((at != null) && (dim != null)) {
            int rgbColor = getRGBcolor();

            boolean outlinePath = true;
            if (getFilled()) {
                fistGDest.brushColor( 1, rgbColor );
                fistGDest.fillOval( at.getX(), at.getY(),
                                 dim.getWidth(), dim.getHeight() );

                // For a filled oval, the border flag decides whether an outline follows, and that
                // outline uses the second colour rather than the fill colour.
                outlinePath = getBordered();
                if (outlinePath)
                    fistGDest.penColor( 1, get2ndRGBcolor() );
            }
            else
                fistGDest.penColor( 1, rgbColor );

            if (outlinePath) {
                // Line width is set only when an outline will be stroked.
                fistGDest.penWidth( 0,
                               getLineWidth() );

                fistGDest.strokeOval( at.getX(), at.getY(),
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

            // A filled oval counts a hit anywhere inside it and ignores tol; an outline counts
            // within lineWidth + 2*tol, so width 1 and tol 3 give 7.
            if (getFilled()) {
                return FISTgeomUtils.ptInOval( x, y, width, height,
                                                ptX, ptY );
            }
            else {
                // treat 'tol' as the line's allowed thickness
                int wide = getLineWidth() + 2*tol;

                return FISTgeomUtils.ptOnThickOval
                    ( x, y, width, height,
                      ptX, ptY, wide );
            }
        }
        else
            return false;
    }

}
