/*
 * A record of one font character's metrics: increment, ascender and descender extents, A, B and C
 * spaces and baseline offset, all starting at zero, with no name.
 */
package pririVex.doc.load;

class ModcaFISTdocLoaderFontChar
	{
	//--- members

	String name;
	int char_incr;
	int ascend_height;
	int descend_depth;
	int a_space;
	int b_space;
	int c_space;
	int baseline_offset;

	//--- constructor

	ModcaFISTdocLoaderFontChar()
		{
		name = null;
		char_incr = 0;
		ascend_height = 0;
		descend_depth = 0;
		a_space = 0;
		b_space = 0;
		c_space = 0;
		baseline_offset = 0;
		}

	} // end of ModcaFISTdocLoaderFontChar
	
// End ModcaFISTdocLoaderFontChar.java
