package pririVex.imaging;

import pririVex.FISTcharEncoding;
import pririVex.IntObjFISThashtable;

import java.util.Hashtable;

//
// StdFISTfontSpec class
//
/**
	* StdFISTfontSpec class
	*
	*/
public class StdFISTfontSpec
	extends BaseFISTimaging
	implements FISTfontSpec
{

// Public constructor

/**
	* Create a new StdFISTfontSpec.
	*
	* @param theCharacterSet The character set
	*/
public StdFISTfontSpec(FISTfontCharacterSet theCharacterSet)
{
	// Initialize
	super();
	itsCharacterSet = theCharacterSet;
	itsEncoding = null;
	// Minus one marks a value that was never set; the getters pass it through as is.
	itsMaxAscent = -1.0;
	itsMaxDescent = -1.0;
	itsCharacterWidths = null;
	itsNullWidths = null;
}



// Properties

/**
	* An optional encoding.
	*
	*/
private FISTcharEncoding itsEncoding;

/**
	* The character set.
	*
	*/
private FISTfontCharacterSet itsCharacterSet;

/**
	* The maximum ascent.
	*
	*/
private double itsMaxAscent;

/**
	* The maximum descent.
	*
	*/
private double itsMaxDescent;

/**
	* Hashtable of character widths.
	*
	*/
private Hashtable itsCharacterWidths;

/**
	* Hashtable of null widths.
	*
	*/
private IntObjFISThashtable itsNullWidths;



// Initialization

/**
	* Set the optional encoding.
	*
	* @param theEncoding The encoding
	*/
public void setEncoding(FISTcharEncoding theEncoding)
{
	itsEncoding = theEncoding;
	// The encoding is held by reference count while this spec keeps it.
	ref(theEncoding);
}

/**
	* Set the maximum ascent.
	*
	* @param theWidth The maximum ascent
	*/
public void setMaxAscent(double theWidth)
{
	itsMaxAscent = theWidth;
}

/**
	* Set the maximum descent.
	*
	* @param theWidth The maximum descent
	*/
public void setMaxDescent(double theWidth)
{
	itsMaxDescent = theWidth;
}

/**
	* Set a character width.
	*
	* @param theName The character name
	* @param theWidth The width
	*/
public void setCharacterWidth(String theName, double theWidth)
{
	if (itsCharacterWidths == null)
	{
		itsCharacterWidths = new Hashtable();
	}
	// Setting the same name again replaces the earlier width.
	itsCharacterWidths.put(theName, new Double(theWidth));
}

/**
	* Set a null width.
	*
	* @param theCode The character code
	* @param theWidth The width
	*/
public void setNullWidth(int theCode, double theWidth)
{
	if (itsNullWidths == null)
	{
		itsNullWidths = new IntObjFISThashtable();
	}
	itsNullWidths.put(theCode, new Double(theWidth));
}



// Access

public FISTcharEncoding getEncoding()
{
	return itsEncoding;
}

public FISTfontCharacterSet getCharacterSet()
{
	return itsCharacterSet;
}
public double getMaxAscent()
{
	return itsMaxAscent;
}

public double getMaxDescent()
{
	return itsMaxDescent;
}

/**
 * Returns minus one for an unknown name or when no widths were ever set.
 */
public double getCharacterWidth(String theName)
{
	if (itsCharacterWidths != null)
	{
		Object o = itsCharacterWidths.get(theName);
		if (o instanceof Number)
		{
			return ((Number)o).doubleValue();
		}
	}
	return -1.0;
}

/**
 * Returns minus one for a code with no null width or when none were set.
 */
public double getNullWidth(int theCode)
{
	if (itsNullWidths != null)
	{
		Object o = itsNullWidths.get(theCode);
		if (o instanceof Number)
		{
			return ((Number)o).doubleValue();
		}
	}
	return -1.0;
}



// Configuration

public double getFixedCharacterWidth(double theSize)
{
	// Minus one means no fixed width; this spec never reports one.
	return -1.0;
}



// Fonts

public String getFontFile(String theTag)
{
	// No font files are known to this spec.
	return null;
}



// Destroy

protected void localDestroy()
{
	itsCharacterSet = null;
	itsEncoding = null;
	if (itsCharacterWidths != null)
	{
		itsCharacterWidths.clear();
		itsCharacterWidths = null;
	}
	if (itsNullWidths != null)
	{
		itsNullWidths.clear();
		itsNullWidths = null;
	}
	
	super.localDestroy();
}



}
//
// End StdFISTfontSpec class
//
