/*
 * Names an overlay and places it, with a position, size and rotation; rotation starts at 0 and the
 * rest start null.
 */
package pririVex.doc.load;

import pririVex.FISTdimension;
import pririVex.FISTposition;

class ModcaFISTdocLoaderOverlay
	{
	//--- members

	String name;
	FISTposition pos;
	FISTdimension dim;
	int rot;

	//--- constructor

	ModcaFISTdocLoaderOverlay()
		{
		name = null;
		pos = null;
		dim = null;
		rot = 0;
		}

	} // end of ModcaFISTdocLoaderOverlay
	
// End ModcaFISTdocLoaderOverlay.java
