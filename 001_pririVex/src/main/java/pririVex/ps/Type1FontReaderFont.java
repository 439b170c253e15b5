/*
 * Exposes one Type1 font dictionary through the Type1Font interface, reading entries from the
 * dictionary on every call. getCharacterSet accepts either a stored character set or an array of
 * glyph names, and getChar hands the font's CharStrings and Private subroutines to the reader's
 * charstring processor.
 */
package pririVex.ps;

import pririVex.imaging.FISTfontCharacterSet;
import pririVex.imaging.StdFISTfontCharacterSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*package*/ class Type1FontReaderFont implements Type1Font
{
    private Type1FontReader itsReader;
    private Hashtable itsDict;

    /*package*/ Type1FontReaderFont(Type1FontReader r, Hashtable d)
    {
        itsReader = r;
        itsDict = d;
    }

    public int getUniqueID()
    {
        return itsReader.getInt(itsDict, "UniqueID");
    }

    public double[] getMatrix()
    {
        return itsReader.getDoubleArray(itsDict, "FontMatrix");
    }

    public int[] getBBox()
    {
        return itsReader.getIntArray(itsDict, "FontBBox");
    }

    public FISTfontCharacterSet getCharacterSet()
    {
        Object obj = itsReader.get(itsDict, "Encoding");
        FISTfontCharacterSet cset = null;

        if (obj instanceof FISTfontCharacterSet)
        {
            cset = (FISTfontCharacterSet)obj;
        }
        else if (obj instanceof FISTpsArray)
        {
            // Example: an array with "A" at index 65 yields a set mapping code 65 to A; non-string
            // entries leave their codes unmapped. A new set is built on each call.
            FISTpsArray arr = (FISTpsArray)obj;
            StdFISTfontCharacterSet mine = new StdFISTfontCharacterSet();

            for (int i = 0; i < arr.length(); i++)
            {
                obj = arr.get(i);
                if (obj instanceof String)
                {
                    mine.addCharacter(i, (String)obj);
                }
            }
            cset = mine;
        }

        return cset;
    }

    public String[] getCharNames()
    {
        Hashtable chars = itsReader.getDict(itsDict, "CharStrings");
        String names[] = null;

        if (chars != null)
        {
            Vector v = null;

            // Names come out in Hashtable order, which is unspecified; the result is null when
            // CharStrings is absent or empty.
            for (Enumeration keys = chars.keys(); keys.hasMoreElements();)
            {
                if (v == null)
                {
                    v = new Vector();
                }
                v.addElement(keys.nextElement().toString());
            }

            if (v != null)
            {
                names = new String[v.size()];
                v.copyInto(names);
                v.removeAllElements();
            }
        }

        return names;
    }

    public void getChar(String name, Type1FontCharDest dest)
    {
        Hashtable chars = itsReader.getDict(itsDict, "CharStrings");
        Hashtable priv = itsReader.getDict(itsDict, "Private");
        // Nothing is written to dest when the font has no CharStrings.
        if (chars != null)
        {
            FISTpsArray subrs = null, otherSubrs = null;

            // Without a Private dictionary both subroutine arrays stay null.
            if (priv != null)
            {
                subrs = itsReader.getArray(priv, "Subrs");
                otherSubrs = itsReader.getArray(priv, "OtherSubrs");
            }

            // Passes 1 and 4 with no global subroutines and no width numbers, where the Type1C
            // path passes 2 and -1.
            itsReader.processDictCharstring(
                1, chars, name, 4, null, subrs, otherSubrs, null, itsDict, dest);
        }
    }
}
