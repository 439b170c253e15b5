/*
 * Origin, position and size of an object's area, all three null until a loader sets them.
 */
package pririVex.doc.load;

import pririVex.FISTdimension;
import pririVex.FISTposition;

class ModcaFISTdocLoaderObjectArea
	{
	//--- members

	FISTposition origin;
	FISTposition pos;
	FISTdimension dim;

	//--- constructor

	ModcaFISTdocLoaderObjectArea()
		{
		origin = null;
		pos = null;
		dim = null;
		}

	} // end of ModcaFISTdocLoaderObjectArea
	
// End ModcaFISTdocLoaderObjectArea.java
