/*
 * Yields, one at a time, the values of a list of single values and ranges that fall inside [min,
 * max], walking each range in its own direction. index selects the entry and range_i the step
 * within it; peek skips ahead to the next value in the window without consuming it, inc steps past
 * it, and ranges turns null at the end, which atEOF reports.
 */
package pririVex;

class FISTrangesR implements IntFISTreader
{
    int [][] ranges;
    int min;
    int max;
    int index;
    int range_i;


    FISTrangesR(int [][] ranges, int min, int max)
    {
	this.ranges  = ranges;
	this.min     = min;
	this.max     = max;
	index        = 0;
	range_i      = 0;
    }


    private int peek()
    {
	while (ranges != null)
	{
	    if (index < ranges.length)
	    {
		int [] r = ranges[index];
		if (r == null)
		    ++index;
		else
		{
		    int v;
		    int dir;
		    if (r.length == 1)
		    {
			v = r[0];
			if ((v >= min) && (v <= max))
			    return v;
			++index;
		    }
		    else
		    {
			int x = r[0];
			int y = r[1];
			if (x <= y)
			{
			    dir = 1;
			    v=x+range_i;
			}
			else
			{
			    dir = -1;
			    v=x-range_i;
			}
			if ((v >= min) && (v <= max))
			    return v;

			// A range whose start lies outside the window jumps straight to the window edge: for
			// {9,5} with max 7, range_i becomes (7-9)/-1 = 2, so 7, 6 and 5 are read.
			if (dir < 0)
			{
			    if ((v >= min) && (y <= max))
			    {
				range_i=(max - x)/dir;
			    }
			    else
			    {
				++index;
				range_i=0;
			    }
			}
			else
			{
			    if ((v <= max) && (y >= min))
			    {
				range_i=(min - x)/dir;
			    }
			    else
			    {
				++index;
				range_i=0;
			    }
			}
		    }
		}
	    }
	    else	// end of list
	    {
		ranges = null;
		break;
	    }
	}

	return -1;
    }


    private void inc()
    {
	if (ranges != null)
	{
	    int [] r = ranges[index];
	    if ((r == null) || (r.length == 1))
		++index;
	    else
	    {
		int x = r[0];
		int y = r[1];
		int dir = 1;
		if (x > y)
		    dir = -1;

		++range_i;
		int v = x+dir*range_i;
		if (dir < 0)
		{
		    if ((v < y) || (v<min))
		    {
			++index;
			range_i = 0;
		    }
		}
		else			// dir > 0
		{
		    if ((v > y) || (v>max))
		    {
			++index;
			range_i = 0;
		    }
		}
	    }
	}
    }


    public int readInt()
    {
	int v = peek();
	inc();
	return v;
    }


    public boolean atEOF()
    {
	peek();
	return (ranges == null);
    }
}
