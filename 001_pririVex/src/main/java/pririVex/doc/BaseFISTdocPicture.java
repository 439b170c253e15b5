/*
 * Wraps one FISTgraphic as a picture part; setGraphic swaps it under the object lock, calling ref
 * on the new graphic first and deref on the old one after the lock is released.
 */
package pririVex.doc;

import pririVex.imaging.FISTgraphic;

public class BaseFISTdocPicture extends BaseFISTdocPart
				implements FISTdocPicture
{
protected BaseFISTdocPicture()
	{ itsGraphic=null; }

protected void setGraphic( FISTgraphic graphic)
{ ref(graphic);
  FISTgraphic orig=null;
  synchronized (this) { orig=itsGraphic; itsGraphic=graphic; }
  deref(orig);
}

public synchronized FISTgraphic getPictureGraphic()
	{ return(itsGraphic); }

protected void localDestroy()
	{ itsGraphic=null; super.localDestroy(); }

private FISTgraphic	itsGraphic;
}
