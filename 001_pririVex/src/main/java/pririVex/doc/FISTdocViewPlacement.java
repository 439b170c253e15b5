package pririVex.doc;

import pririVex.FISTdimension;
import pririVex.FISTobj;
import pririVex.FISTposition;

//placement information to get/set for doc+view+part

/** Interface for describing position, size, rotation, compositing and layer
  * of a part that gets placed into a view.
  * @see FISTdocViewPage
  * @see FISTdocPart
  */
public interface FISTdocViewPlacement extends FISTobj
{
/** Position of the part's frame, or <code>null</code> if the
  * part should be placed at the origin.
  */
public FISTposition getPlacementPos();

/** Dimensions of the part's frame, or <code>null</code>
  * if a natural frame size should be used for the placement.
  */
public FISTdimension getPlacementDim();

/** Type of compositing, or 0 for default. It is passed on to
  * <code>compositeMode</code> in <code>FISTgraphic</code>.
  * @see FISTgraphic
  */
public int getPlacementCompositeMode();

/** Opacity used when compositing the part.
  */
public double getPlacementCompositeOpacity();

/** Rotation in degrees in 90 degree steps
  * (or 0 if no rotation).
  */
public int getPlacementRot();

/** Optional layer that the part should be drawn on.
  * If <code>null</code>, then it should be drawn on
  * the default layer.
  */
public Object getPlacementLayer();
}
