/*
 * Draws and tests an annotation made of one or more polygon parts, each stored as x,y offsets from
 * the element's position. makePts turns one part into absolute coordinates and appends the first
 * point again when the outline is to be closed. drawTo and hitTo both loop over every part through
 * makePts. Filled polygons are painted and tested as areas, unfilled ones as outlines of the
 * element's line width.
 */
package pririVex.imaging.annot;

import pririVex.FISTgeomUtils;
import pririVex.FISTposition;
import pririVex.imaging.FISTgraphicDest;

/**
 * a polygon-image Annot element, for draw-based systems
 */
public class PolyFISTannotElem
    extends BaseFISTannotElem
{
    public PolyFISTannotElem() {
        super();
        setTitle("Poly Annot");
    }


    /**
     * Adds the position to each x,y pair of the part: position (100,50) with offsets
     * [0,0,10,0,10,10] and closing gives [100,50,110,50,110,60,100,50]; returns null when the part
     * or the position is missing.
     */
    protected int[] makePts( int partIndex )
    {
        FISTposition at = getPos();

        int[] partPts = getPolyPoints(partIndex);
        if ((at != null) && (partPts != null)) {
            int[] pts;

            boolean closed = getClosed();
            // With this, only unfilled polygons flagged closed gain the extra closing pair.
            if (getFilled())
                closed = false; // poly always closed if filled

            int x = at.getX();
            int y = at.getY();

            pts = new int[partPts.length + (closed ? 2 : 0)];

            for (int i=0; i < partPts.length; i+=2)
            {
                pts[i] = x + partPts[i];
                pts[i+1] = y + partPts[i+1];
            }

            if (closed) {
                pts[ pts.length - 2 ] = x + partPts[0];
                pts[ pts.length - 1 ] = y + partPts[1];
            }
            return pts;
        }
        return null;
    }


    protected BaseFISTannotElem newCopy() {
        return new PolyFISTannotElem();
    }


    public void drawTo( FISTgraphicDest fistGDest,
                        FISTannotResources mre )
    {
        boolean filled = getFilled();
        int rgbColor = getRGBcolor();

        // Colour, and width when unfilled, are set once before the loop, so every part shares
        // them.
        if (filled)
            fistGDest.brushColor( 1, rgbColor );
        else  {
            fistGDest.penColor( 1, rgbColor );
            fistGDest.penWidth( 0,
                           getLineWidth() );
        }


        int parts = getNumPolys();

        for (int p=0; p < parts; p++)
        {
            int[] pts = makePts(p);
            // A part whose points come back null is skipped and does not end the loop.
            if (pts != null) {
                if (filled)
                    fistGDest.fillPoly( pts );
                else
                    fistGDest.strokePoly( pts );
            }
        }
    }


    /**
     * Returns true on the first part hit; a filled part ignores tol, while an unfilled part's
     * outline counts within lineWidth + 2*tol.
     */
    public boolean hitTo( int ptX, int ptY, int tol )
    {
        int parts = getNumPolys();

        for (int p=0; p < parts; p++)
        {
            int[] pts = makePts(p);
            if (pts != null) {
                if ( getFilled() ) {
                    if ( FISTgeomUtils.ptInPoly( pts,
                                                  ptX, ptY ) )
                        return true;
                }
                else {
                    // treat 'tol' as the line's allowed thickness
                    int wide = getLineWidth() + 2*tol;
                    if ( FISTgeomUtils.ptOnThickPoly( pts,
                                                       ptX, ptY, wide ) )
                        return true;
                }
            }
        }

        return false;
    }


}
