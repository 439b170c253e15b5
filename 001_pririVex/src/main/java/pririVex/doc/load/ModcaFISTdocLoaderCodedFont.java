/*
 * Groups coded font ids, typeface, width and font; ids start at -1.
 */
package pririVex.doc.load;

import pririVex.imaging.FISTfont;

class ModcaFISTdocLoaderCodedFont {
	int char_set = -1;
	int code_page = -1;
	int font_typeface = -1;
	int font_width = -1;
	FISTfont font = null;
};
