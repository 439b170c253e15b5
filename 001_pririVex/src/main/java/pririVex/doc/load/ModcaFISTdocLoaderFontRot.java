package pririVex.doc.load;

/**
 * Fields keep Java's default of zero until the caller fills them in.
 */
class ModcaFISTdocLoaderFontRot
	{
	//--- members

	int char_rot;
	int max_ascent;
	int max_descent;

	//--- constructors

	ModcaFISTdocLoaderFontRot()
		{
		}

	} // end of ModcaFISTdocLoaderFontRot
	
// End ModcaFISTdocLoaderFontRot.java
