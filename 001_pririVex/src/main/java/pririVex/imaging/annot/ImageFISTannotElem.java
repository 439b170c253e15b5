/*
 * Draws a raster image annotation and tests points against it, using the position, optional
 * dimension, image and rotation that the element holds. With a dimension, the image fills a box
 * whose top-left corner is the position. Without one, it keeps its pixel size, rescaled from the
 * image DPI to the reference DPI, and is centred on the position. drawTo and hitTo each work out
 * this size for themselves, and drawTo wraps any rotation in a transform it saves and then
 * restores on the destination.
 */
package pririVex.imaging.annot;

import pririVex.FISTdimension;
import pririVex.FISTgeomUtils;
import pririVex.FISTmatrixUtils;
import pririVex.FISTposition;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTraster;

/**
 * a boundary-image Annot element, for draw-based systems
 */
public class ImageFISTannotElem
    extends BaseFISTannotElem
{
    public ImageFISTannotElem() {
        super();
        setTitle( "Image Annot" );

        useImage();
    }


    /**
     * Returns a fresh element of this subclass; its constructor sets the title and makes the
     * useImage call, so only that setup is certain on the returned object.
     */
    protected BaseFISTannotElem newCopy() {
        return new ImageFISTannotElem();
    }


    /**
     * Gives width over height of the raster, so 300x200 gives 1.5; it returns 0.0 when there is no
     * image or its height is not positive, which also avoids dividing by zero.
     */
    public double calcConstrainRatio() {
        FISTraster image = getImage();
        if ((image != null) && ( image.getHeight() > 0) )
            return (double)image.getWidth()  /  (double)image.getHeight();
        else
            return 0.0;
    }


    public void drawTo( FISTgraphicDest fistGDest,
                        FISTannotResources mre )
    {
        FISTposition at = getPos();
        FISTdimension dim = getDim();
        FISTraster image = getImage();

        // Nothing is drawn without both a position and a raster.
        if ( (at != null) && (image != null) ) {
            int x = at.getX();
            int y = at.getY();

            int width, height;

            if (dim != null) {
                width = dim.getWidth();
                height = dim.getHeight();
            }
            else {
                width = image.getWidth();
                height = image.getHeight();
                // Without a box, the pixel size is scaled by refDPI/imageDPI: 300x200 at 300 DPI
                // with a reference of 72 gives 72 by 48; the int cast truncates, and a DPI that is
                // not positive on either side leaves the raw pixel size.
                double imageDPI = image.getDPI();
                double refDPI = getRefDPI();

                // todo: handle this elsewhere
                if ((imageDPI > 0.0) && (refDPI > 0.0)) {
                    width = (int)(width * refDPI / imageDPI);
                    height = (int)(height * refDPI / imageDPI);
                }
            }


            double rotateDeg = getInternalRotation();
            if (rotateDeg != 0.0) {
                // The transform is saved before the three transforms below are applied and
                // restored after the raster is stroked, so the rotation does not carry into later
                // drawing on this destination.
                fistGDest.saveTransform( -1 );

                int dispX = 0;
                int dispY = 0;

                // A box image turns about its box centre, so the translation is shifted by half
                // the box, and width and height become the turned footprint that rotateDims gives
                // for the angle; a point image turns about the position itself.
                if (dim != null) {
                    // "box" image; must realize image's footprint when turned :-(
                    dispX = width / 2;
                    dispY = height / 2;

                    int dims[] = new int[2];
                    dims[0] = width;
                    dims[1] = height;

                    FISTgeomUtils.rotateDims( rotateDeg, dims );
                    width = dims[0];
                    height = dims[1];
                }

                // Translating to the pivot, rotating, then shifting back by half the size puts the
                // raster's centre on the pivot; swapping the translation and the rotation would
                // move the pivot.
                fistGDest.applyTransform
                    (
                     FISTmatrixUtils.makeTranslateXform
                     (
                      x+dispX, y+dispY
                      )
                     );

                fistGDest.applyTransform
                    (
                     FISTmatrixUtils.makeRotateXform
                     ( rotateDeg )
                     );

                fistGDest.applyTransform
                    (
                     FISTmatrixUtils.makeTranslateXform
                     (
                      -width/2, -height/2
                      )
                     );

                // The transforms now carry the placement, so the raster is drawn from the
                // transformed origin.
                x = 0;
                y = 0;
            }
            else {
                // Unrotated point images are centred on the position, so a 72x48 image at
                // (100,100) starts at (64,76).
                if (dim == null) {
                    // 'point' pics are centered at their 'at' position
                    x -= width / 2;
                    y -= height / 2;
                }
                // else, have 'box' pic, via a dimen, so left-top corner
                // @ position remains unchanged
            }

            fistGDest.moveTo(x, y);

            fistGDest.strokeRaster
                (
                 image,
                 40,
                 width,
                 height
                 );

            if (rotateDeg != 0.0) {
                // Restores the transform saved before the rotation.
                fistGDest.loadTransform( -2 );
            }
        }
    }


    /**
     * A box image is tested as its unrotated box with the position as top-left corner; a point
     * image is DPI-scaled as in drawTo, widened to its turned footprint by rotateDims and centred
     * on the position.
     */
    public boolean hitTo( int ptX, int ptY, int tol )
    {
        FISTposition at = getPos();
        FISTdimension dim = getDim();
        FISTraster image = getImage();

        if ( (at != null) && (image != null) )
        {
            int x = at.getX();
            int y = at.getY();

            int width, height;

            if (dim != null) {
                width = dim.getWidth();
                height = dim.getHeight();
            }
            else {
                width = image.getWidth();
                height = image.getHeight();
                double imageDPI = image.getDPI();
                double refDPI = getRefDPI();

                if ((imageDPI > 0.0) && (refDPI > 0.0)) {
                    width = (int)(width * refDPI / imageDPI);
                    height = (int)(height * refDPI / imageDPI);
                }

                double rotateDeg = getInternalRotation();
                if (rotateDeg != 0.0) {
                    int dims[] = new int[2];
                    dims[0] = width;
                    dims[1] = height;

                    FISTgeomUtils.rotateDims( rotateDeg, dims );
                    width = dims[0];
                    height = dims[1];
                }

                x -= (width / 2);
                y -= (height / 2);
            }

            // Uses half-open bounds widened by tol on every side: with x=10, width=20 and tol=2, a
            // ptX from 8 to 31 hits.
            return ( ((ptX + tol) >= x) &&
                     ((ptX - tol) < (x+width)) &&
                     ((ptY + tol) >= y) &&
                     ((ptY - tol) < (y+height)) );
        }

        // With no position or no raster, nothing can be hit.
        return false;
    }


}
