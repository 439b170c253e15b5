/*
 * Draws a straight line between the element's first and second positions in its colour and line
 * width, and tests points against that segment, with the tolerance added to the width.
 */
package pririVex.imaging.annot;

import pririVex.FISTgeomUtils;
import pririVex.FISTposition;
import pririVex.imaging.FISTgraphicDest;

/**
 * a line-image Annot element, for draw-based systems
 */
public class LineFISTannotElem
    extends BaseFISTannotElem
{
    public LineFISTannotElem() {
        super();
        setTitle("Line Annot");
    }


    protected BaseFISTannotElem newCopy() {
        return new LineFISTannotElem();
    }


    public void drawTo( FISTgraphicDest fistGDest,
                        FISTannotResources mre )
    {
        FISTposition at1 = getPos();
        FISTposition at2 = get2ndPos();
        // Both endpoints are required; if either is missing, nothing is drawn.
        if ((at1 != null) && (at2 != null)) {
            fistGDest.penColor( 1,
                           getRGBcolor() );
            fistGDest.penWidth( 0,
                           getLineWidth() );

            fistGDest.strokeLine(at1.getX(), at1.getY(),
                            at2.getX(), at2.getY());
        }
    }


    public boolean hitTo( int ptX, int ptY, int tol )
    {
        FISTposition at1 = getPos();
        FISTposition at2 = get2ndPos();

        if ( (at1 != null) && (at2 != null) ) {
            // treat 'tol' as the line's allowed thickness
            int wide = getLineWidth() + 2*tol;

            // The tolerance counts on both sides of the line, so a 3-pixel line with tol 2 is
            // tested as 7 pixels wide.
            return FISTgeomUtils.ptOnThickLine
                (
                 at1.getX(), at1.getY(),
                 at2.getX(), at2.getY(),
                 ptX, ptY,
                 wide
                 );
        }
        else
            return false;
    }

}
