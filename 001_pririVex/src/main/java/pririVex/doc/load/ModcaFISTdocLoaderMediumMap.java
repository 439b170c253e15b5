/*
 * Collects a medium map's overlay names, medium width, height and resolution, its MMC records and
 * copy entries; vectors start null and sizes at 0.0.
 */
package pririVex.doc.load;

import java.util.Vector;

class ModcaFISTdocLoaderMediumMap
	{
	//--- members 

	Vector ovl_names;
	double medium_width;
	double medium_height;
	double medium_dpi;
	Vector mmcs;
	Vector copies;

	//--- constructor

	ModcaFISTdocLoaderMediumMap()
		{
		ovl_names = null;

		medium_width = 0.0d;
		medium_height = 0.0d;
		medium_dpi = 0.0d;

		mmcs = null;
		copies = null;
		}

	} // end of ModcaFISTdocLoaderMediumMap
	
// End ModcaFISTdocLoaderMediumMap.java
