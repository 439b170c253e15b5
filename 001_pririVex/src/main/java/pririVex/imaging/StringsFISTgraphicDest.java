package pririVex.imaging;

import pririVex.FISTstrings;

/**
 * StringsFISTgraphicDest interface : an offline dest of image commands with access to a preset
 *									set of strings (for mobile apps etc.)
 */
public interface StringsFISTgraphicDest {

	
	/**
	 * setStrings method : set the strings set for string references
	 *
	 * @param strings -- new set of strings, or null for none
	 */
	
	public void setStrings (FISTstrings strings);
	
	
	/**
	 * strokeString method : use specified string from current strings set, if any
	 * 
	 * @param stringRef -- id for string reference
	 * @param clearBackground -- clear background first
	 */
	
	public void strokeString (int stringRef, boolean clearBackground);

	}
