package pririVex.doc;

import pririVex.FISTdimension;
import pririVex.FISTposition;

/** Standard implementation of <code>FISTdocViewPlacement</code>, with public setters.
  */
public class StdFISTdocViewPlacement extends BaseFISTdocViewPlacement
{
/**
 * Each field keeps its base class value until set; the setters here pass their values on without
 * any check.
 */
public StdFISTdocViewPlacement()
	{ super(); }

/** The position is kept as given, so the caller may still move it.
  */
public void setPlacementPos( FISTposition pos )
	{ setPos(pos); }
public void setPlacementDim( FISTdimension dim )
	{ setDim(dim); }
public void setPlacementRot( int rot )
	{ setRot(rot); }
public void setPlacementCompositeMode( int compositeMode )
	{ setCompositeMode(compositeMode); }
public void setPlacementCompositeOpacity( double compositeOpacity )
	{ setCompositeOpacity(compositeOpacity); }
public void setPlacementLayer( Object layer )
	{ setLayer(layer); }
}
