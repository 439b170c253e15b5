/*
 * Turns a text list of integer values and ranges into stored entries, tests numbers against them,
 * lists the values that fall inside a window, and writes them back as text. make builds the list
 * through addSingle and addRange; includes scans it directly, while getSize and getIndex drain a
 * FISTrangesR reader from newReader. toText leaves a bound blank when it is min int plus one or
 * max int, matching how make reads '-y' and 'x-'.
 */
package pririVex;

import java.util.Vector;

public class FISTranges extends BaseFIST
{
//
// A list of values and ranges, separated by any non-digit characters:
// '<x>'
// '<x>-'
// '-<y>'
// '<x>-<y>'
//
// * A single value is specified by including only x.
// * If the '-' follows x it means x..{max int}.
// * If no x is included in a range, then x={min int + 1} is assumed.
// * A range may also run downwards, ie. y may be less than x.
//

    private Vector itsRanges;


// Vector<int []>
    public FISTranges()
    {
	super();
	// Each element is an int[1] for a single value or an int[2] of {x, y} for a range, kept in the
	// order added; the vector becomes null only in localDestroy.
	itsRanges = new Vector();
    }


    /**
     * Returns null for null input or when no number is found, and '-' never negates, so "-3" means
     * min int plus one up to 3. Trace of "3,5-7": 3 is held as x, 5 flushes it through
     * addSingle(3) and becomes x, the '-' sets have_range, and 7 completes addRange(5,7).
     */
    public static FISTranges make(String range)
    {
	FISTranges ft = null;

	if (range == null)
	    return null;

	// build ranges from single definitions

	// initialise parsing
	    boolean have_x	= false;
	    boolean have_range	= false;
	    int x=0;

	// loop over values and ranges of values
	for (int i=0; i<range.length(); ++i)
	{
	    int j, v;
	    char c = 0;

	    // parse value
	    for (j=i; j<range.length(); ++j)
	    {
		c = range.charAt(j);
		if ((c < '0') || (c > '9'))
		{
		    // Spaces before a number are skipped by moving i along with j, while a space after
		    // digits ends the number, so spaces around '-' never cancel a pending range.
		    if (c == ' ')
		    {
			if (j == i)
			    ++i;
			else
			    break;
		    }
		    else
			break;
		}
	    }
	    if (j > i)
	    {
		// A number too large for an int is dropped silently, but i still moves past its digits.
		try
		{
		    v = Integer.parseInt(range.substring(i, j));
		    if ((!have_x) && (!have_range))
		    {
			x = v;
			have_x = true;
		    }
		    else
		    {
			if (ft == null)
			    ft = new FISTranges();
			if (have_range)
			{
			    if (!have_x)
				x = Integer.MIN_VALUE + 1;
			    ft.addRange(x, v);
			    have_x = false;
			    have_range = false;
			}
			else	 // had previous x which is single
			{
			    ft.addSingle(x);
			    x = v;
			}
		    }
		}
		catch (NumberFormatException ex)
		    {}

		i = j - 1;
	    }
	    else if (c == '-')
	    {
		have_range = true;
	    }
	    else if (have_x && have_range)
	    {
		// A separator after 'x-' closes an open range, so "5-," gives 5 up to max int; any other
		// separator only cancels a '-' that had no x before it.
		if (ft == null)
		    ft = new FISTranges();
		ft.addRange(x, Integer.MAX_VALUE);
		have_x	   = false;
		have_range = false;
	    }
	    else 
		have_range = false;
	}

	// apply any final values
	if (have_x)
	{
	    // A trailing 'x' or 'x-' is still pending when the text ends.
	    if (ft == null)
		ft = new FISTranges();
	    if (have_range)
		ft.addRange(x, Integer.MAX_VALUE);
	    else
		ft.addSingle(x);
	}

	return ft;
    }


    public void addSingle(int value)
    {
	if (itsRanges == null)
	    return;

	int [] x = new int[1];
	x[0]=value;

	itsRanges.addElement(x);
    }



    public void addRange(int _x, int _y)
    {
	if (itsRanges == null)
	    return;
	int [] x = new int[2];
	x[0]=_x;
	x[1]=_y;
	itsRanges.addElement(x);
    }


    /**
     * Range ends are inclusive and their order does not matter, so {9, 5} includes 5 through 9.
     */
    public boolean includes(int q)
    {
	if (itsRanges != null)
	{
	    for (int i=0; i<itsRanges.size(); ++i)
	    {
		int [] r = (int [])itsRanges.elementAt(i);
		if (r.length == 1)
		{
		    if (q == r[0])
			return true;
		}
		else
		{
		    int x = r[0];
		    int y = r[1];
		    if (x < y)
		    {
			if ((q >= x) && (q <= y))
			    return true;
		    }
		    else
		    {
			if ((q >= y) && (q <= x))
			    return true;
		    }
		}
	    }
	}
	return false;
    }


    public int getSize(int min, int max)
    {

	int entries = 0;
	IntFISTreader r = newReader(min, max);
	if (r != null)
	    while (!r.atEOF())
	    {
		r.readInt();
		++entries;
	    }
	return entries;
    }



    /**
     * Returns the zero-based index-th value inside [min, max], or -1 when there are fewer values;
     * each range yields its values in its own direction.
     */
    public int getIndex(int min, int max, int index)
    {
	IntFISTreader r = newReader(min, max);
	if (r != null)
	    while (!r.atEOF())
	    {
		int v = r.readInt();
		if (index-- <= 0)
		    return v;
	    }
	return -1;
    }


    /**
     * The reader gets its own array of the current entries, so entries added later do not reach
     * it; returns null when the list is empty.
     */
    public IntFISTreader newReader(int min, int max)
    {
	int [][] ranges = null;
	if ((itsRanges != null) && (itsRanges.size() > 0))
	{
	    ranges = new int[itsRanges.size()][];
	    itsRanges.copyInto(ranges);
	}

	if (ranges != null)
	    return new FISTrangesR(ranges, min, max);
	else
	    return null;
    }


    /**
     * Entries are joined with ',', e.g. {3}, {5,7}, {min+1,4}, {8,max} give "3,5-7,-4,8-"; returns
     * null when the list is empty.
     */
    public String toText()
    {
	String txt = null;
	if ((itsRanges != null) && (itsRanges.size() > 0))
	{
	    txt = "";
	    String apps   = ",";
	    String pretxt = "";
	    for (int x=0; x<itsRanges.size(); ++x)
	    {
		int [] r = (int [])itsRanges.elementAt(x);
		if (r != null)
		{
		    if (r.length == 1)
		    {
			int v1 = r[0];
			txt = txt + pretxt + v1;
			pretxt = apps;
		    }
		    else
		    {
			int v1 = r[0];
			int v2 = r[1];

			String v1txt = "";
			if (v1 == Integer.MIN_VALUE+1)
			    v1txt = "";
			else
			    v1txt = "" + v1;
			String v2txt = "";
			if (v2 == Integer.MAX_VALUE)
			    v2txt = "";
			else
			    v2txt = "" + v2;

			txt = txt + pretxt
			          + v1txt + "-"
			          + v2txt;
			pretxt = apps;
		    }
		}
	    }
	}
	return txt;
    }


    public boolean equals(Object o)
    {
	if ((o != null) && (o instanceof FISTranges))
	{
	    FISTranges xx = (FISTranges)o;

	    return false;
	}

	return false;
    }


    public void localDestroy()
    {
	itsRanges = null;
	super.localDestroy();
    }
}
