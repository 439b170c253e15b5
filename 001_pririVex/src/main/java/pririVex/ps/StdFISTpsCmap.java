/*
 * Stores a character code map as two flat int vectors: single mappings as (in, out) pairs and
 * ranges as (start, end, startCode) triples. Each vector is created on first use, and the getters
 * read by position, returning sentinel values when nothing of that kind was added.
 */
package pririVex.ps;

import pririVex.BaseFIST;
import pririVex.IntFISTvector;

public class StdFISTpsCmap extends BaseFIST implements Cmap
{
    /**
     * Pair i sits at 2i and 2i+1; range i at 3i, 3i+1 and 3i+2.
     */
    private IntFISTvector itsCharMaps = null, itsRangeMaps = null;

    public void addMap(int in, int out)
    {
        if (itsCharMaps == null)
        {
            ref(itsCharMaps = new IntFISTvector());
        }
        itsCharMaps.addElement(in);
        itsCharMaps.addElement(out);
    }

    public void addMap(int start, int end, int startCode)
    {
        if (itsRangeMaps == null)
        {
            ref(itsRangeMaps = new IntFISTvector());
        }
        itsRangeMaps.addElement(start);
        itsRangeMaps.addElement(end);
        itsRangeMaps.addElement(startCode);
    }

    public int getNumChars()
    {
        // Gives -1 rather than 0 when no single mapping was ever added.
        int num = -1;

        if (itsCharMaps != null)
        {
            num = itsCharMaps.size() / 2;
        }

        return num;
    }

    public int getCharFrom(int index)
    {
        int from = -1;

        if (itsCharMaps != null)
        {
            // Example: after addMap(65, 97) and addMap(66, 98), index 1 reads element 2, giving
            // 66.
            from = itsCharMaps.elementAt(index<<1);
        }

        return from;
    }

    public int getCharTo(int index)
    {
        int to = -1;

        if (itsCharMaps != null)
        {
            to = itsCharMaps.elementAt((index<<1)+1);
        }

        return to;
    }

    public int getNumRanges()
    {
        int num = -1;

        if (itsRangeMaps != null)
        {
            // Example: after a single addMap(32, 126, 32) the vector holds three values, so this
            // gives 1.
            num = itsRangeMaps.size() / 3;
        }

        return num;
    }

    public int getRangeFromStart(int index)
    {
        // Returns 0 here, but -1 from getRangeFromEnd, when there are no ranges.
        int start = 0;

        if (itsRangeMaps != null)
        {
            start = itsRangeMaps.elementAt(index * 3);
        }

        return start;
    }

    public int getRangeFromEnd(int index)
    {
        int end = -1;

        if (itsRangeMaps != null)
        {
            end = itsRangeMaps.elementAt((index*3)+1);
        }

        return end;
    }

    public int getRangeToStart(int index)
    {
        int start = 0;

        if (itsRangeMaps != null)
        {
            start = itsRangeMaps.elementAt((index*3)+2);
        }

        return start;
    }

    protected void localDestroy()
    {
        itsCharMaps = null;
        itsRangeMaps = null;
        super.localDestroy();
    }
}
