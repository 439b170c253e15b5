/*
 * Wraps one document part with how it sits on a page: position, size, rotation, composite mode and
 * opacity, and an optional layer.
 */
package pririVex.doc.load;

import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.doc.FISTdocPart;

class ModcaFISTdocLoaderPagePart
	{
	//--- members 

	FISTdocPart part;
	FISTposition pos;
	FISTdimension dim;
	int rot;
	int composite_mode;
	double composite_opacity;
	Object layer;

	//--- constructor

	ModcaFISTdocLoaderPagePart(FISTdocPart new_part)
		{
		part = new_part;
		pos = null;
		dim = null;
		rot = 0;
		// Both composite fields start at -1 (the opacity as -1.0), so a part with no composite
		// values of its own can be told apart from one that has them.
		composite_mode = -1;
		composite_opacity = -1;
		layer = null; // no layer
		}

	} // end of ModcaFISTdocLoaderPagePart
	
// End ModcaFISTdocLoaderPagePart.java
