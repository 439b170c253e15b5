package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsReader;

/**
 * Base of the CMap section operators: begin notes the operand stack depth under a section name,
 * the matching end collects every operand pushed since into one array.
 */
public class BaseBeginEnd
{
    public static void begin(String name, FISTpsReader i)
    {
        // The depth is stored rather than the operands, so end can tell how many operands were
        // pushed since begin.
        i.setCurrent("begin" + name, new Integer(i.getDepth()));
    }

    /**
     * Returns null when no begin of that name is open.
     */
    protected FISTpsArray end(String name, FISTpsReader i)
    {
        Object o = i.takeCurrent("begin" + name);
        if (!(o instanceof Integer))
        {
            return null;
        }
        // n is negative when operands beneath the mark were popped inside the section; no array is
        // made then.
        int n = i.getDepth() - ((Integer)o).intValue();
        if (n < 0)
        {
            return null;
        }
        FISTpsArray a = i.newArray(n);
        // Pops from the top into the last slot, so the array keeps push order: begin 1 2 3 end
        // gives [1 2 3].
        for (int j = n - 1; j >= 0; j--)
        {
            a.set(j, i.pop());
        }
        return a;
    }

    /**
     * A number as it is; a string as its bytes read big-endian, so <0041> gives 65.
     */
    protected int toInt(Object o)
    {
        if (o instanceof Number)
        {
            return ((Number)o).intValue();
        }
        int v = 0;
        if (o instanceof StringBuffer)
        {
            StringBuffer s = (StringBuffer)o;
            for (int j = 0; j < s.length(); j++)
            {
                // Each char counts as one byte. Past four bytes the high ones shift out, so only
                // the last four count.
                v = (v << 8) | (s.charAt(j) & 0xff);
            }
        }
        return v;
    }
}
