/*
 * Holds what is gathered while loading one font: its name, character region set, maximum character
 * box size, byte alignment, pattern map, per-rotation metrics, the current index and the character
 * list; beyond setting start values it has no behaviour.
 */
package pririVex.doc.load;

import pririVex.IntFISTvector;
import pririVex.imaging.StdFISTfontCharRegionSet;

import java.util.Vector;

class ModcaFISTdocLoaderFont
	{
	//--- members

	String name;
	StdFISTfontCharRegionSet char_rgn_set;
	int max_box_width;
	int max_box_height;
	int align_bytes;
	IntFISTvector font_patterns_map;
	ModcaFISTdocLoaderFontRot[] rotations;
	int current_fni_index;
	Vector characters;

	//--- constructor

	ModcaFISTdocLoaderFont()
		{
		name = null;
		char_rgn_set = null;
		max_box_width = -1; // not yet found
		max_box_height = -1; // not yet found
		align_bytes = 1;
		font_patterns_map = null;
		rotations = null;
		current_fni_index = 0;
		characters = null;
		}

	} // end of ModcaFISTdocLoaderFont
	
// End ModcaFISTdocLoaderFont.java
