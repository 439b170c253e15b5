package pririVex.imaging;

import pririVex.FISTstrings;

/**
 * StringsFISTgraphicConverter class : convert StringsFISTgraphicDest commands to FISTgraphicDest commands
 */

public class StringsFISTgraphicConverter implements StringsFISTgraphicDest {

	
	private FISTgraphicDest itsDest;
	private FISTstrings itsStrings=null;
	
	
	/**
	 * Constructor
	 * 
	 * @param dest -- FISTgraphicDest destination
	 */
	
	public StringsFISTgraphicConverter (FISTgraphicDest dest) {
		itsDest=dest;
		}
	
	
	/**
	 * setStrings method : set the strings set for string references
	 *
	 * @param strings -- new set of strings, or null for none
	 */
	
	public void setStrings (FISTstrings strings) {
		itsStrings=strings;
		}
	
	
	/**
	 * strokeString method : use specified string from current strings set, if any
	 * 
	 * @param stringRef -- id for string reference
	 * @param clearBackground -- clear background first
	 */
	
	public void strokeString (int stringRef, boolean clearBackground) {
		// With no strings set, string references are ignored.
		if (itsStrings==null) return;
		String s=itsStrings.getString (stringRef);
		// An id that gives no string is skipped, so nothing is drawn and the background is not
		// cleared.
		if (s!=null) itsDest.strokeText (s, clearBackground);
		}
	
	}
