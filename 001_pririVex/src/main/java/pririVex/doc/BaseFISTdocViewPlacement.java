/*
 * Describes where and how a part is drawn in a view: position, size, rotation, compositing mode
 * and opacity, and a layer object. Position and size are swapped with ref on the new object before
 * locking and deref on the old one after; the other values are plain synchronized fields.
 * localDestroy clears the three object fields and leaves the numeric ones.
 */
package pririVex.doc;

import pririVex.BaseFIST;
import pririVex.FISTdimension;
import pririVex.FISTposition;

public class BaseFISTdocViewPlacement extends BaseFIST
				      implements FISTdocViewPlacement
{
/**
 * Defaults are rotation 0, compositing mode 0 and full opacity 1.0, with no position, size or
 * layer set.
 */
protected BaseFISTdocViewPlacement()
{ itsPlacementPos=null;
  itsPlacementDim=null;
  itsPlacementRot=0;
  itsPlacementCompositeMode=0;
  itsPlacementCompositeOpacity=1.0;
  itsPlacementLayer=null;
}

protected void setPos( FISTposition pos )
{ ref(pos);
  FISTposition orig;
  synchronized (this) { orig=itsPlacementPos; itsPlacementPos=pos; }
  deref(orig);
}
protected void setDim( FISTdimension dim)
{ ref(dim);
  FISTdimension orig;
  synchronized (this) { orig=itsPlacementDim; itsPlacementDim=dim; }
  deref(orig);
}
protected synchronized void setRot( int rot )
	{ itsPlacementRot=rot; }
protected synchronized void setCompositeMode( int compositeMode )
	{ itsPlacementCompositeMode=compositeMode; }
protected synchronized void setCompositeOpacity( double compositeOpacity )
	{ itsPlacementCompositeOpacity=compositeOpacity; }
/**
 * The layer is kept as an untyped Object and returned unchanged.
 */
protected synchronized void setLayer( Object layer )
	{ itsPlacementLayer=layer; }
public synchronized FISTposition getPlacementPos()
	{ return(itsPlacementPos); }
public synchronized FISTdimension getPlacementDim()
	{ return(itsPlacementDim); }
public synchronized int getPlacementRot()
	{ return(itsPlacementRot); }
public synchronized int getPlacementCompositeMode()
	{ return(itsPlacementCompositeMode); }
public synchronized double getPlacementCompositeOpacity()
	{ return(itsPlacementCompositeOpacity); }
public synchronized Object getPlacementLayer()
	{ return(itsPlacementLayer); }

protected void localDestroy()
{ itsPlacementPos=null;
  itsPlacementDim=null;
  itsPlacementLayer=null;
  super.localDestroy();
}

private FISTposition	itsPlacementPos;
private FISTdimension	itsPlacementDim;
private int		itsPlacementRot;
private int		itsPlacementCompositeMode;
private double		itsPlacementCompositeOpacity;
private Object		itsPlacementLayer;
}
