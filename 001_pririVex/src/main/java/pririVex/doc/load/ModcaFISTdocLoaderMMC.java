/*
 * Settings record holding fixed information values, a cut value, an offset flag, a media source
 * and lists of overlay and suppression values, all null, zero or false at first.
 */
package pririVex.doc.load;

import pririVex.IntFISTvector;

class ModcaFISTdocLoaderMMC
	{
	//--- members 

	IntFISTvector fixed_infos;
	int cut;
	boolean offset;
	int media_source;
	IntFISTvector overlays;
	IntFISTvector suppressions;

	//--- constructor

	ModcaFISTdocLoaderMMC()
		{
		fixed_infos = null;
		cut = 0;
		offset = false;
		media_source = 0;
		overlays = null;
		suppressions = null;
		}

	} // end of ModcaFISTdocLoaderMMC
	
// End ModcaFISTdocLoaderMMC.java
