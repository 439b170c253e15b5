/*
 * Pairs a code page name with its loaded font character set.
 */
package pririVex.doc.load;

import pririVex.imaging.StdFISTfontCharacterSet;

class ModcaFISTdocLoaderCodePage {
	String name = null;
	StdFISTfontCharacterSet char_set = null;
};
