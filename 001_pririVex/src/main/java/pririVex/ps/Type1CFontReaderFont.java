/*
 * Exposes one font dictionary from a Type1CFontReader through the Type1Font interface, reading
 * entries from the dictionary on each call. Glyph output goes through the reader's
 * processDictCharstring with the Private dictionary chosen per glyph: an entry under the glyph's
 * name in CharsFontDicts supplies its own Private dictionary, otherwise the font's own is used.
 * Widths from that dictionary are passed along with its subroutines and the reader's global
 * subroutines.
 */
package pririVex.ps;

import pririVex.imaging.FISTfontCharacterSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*package*/ class Type1CFontReaderFont implements Type1Font
{
    private Type1CFontReader itsReader;
    private Hashtable itsDict, itsCharsFontDicts;

    /*package*/ Type1CFontReaderFont(Type1CFontReader r, Hashtable d)
    {
        itsReader = r;
        itsDict = d;
        // Looked up once; when it is null every glyph uses the top-level Private dictionary.
        itsCharsFontDicts = itsReader.getDict(itsDict, "CharsFontDicts");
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

        // Only an Encoding already stored as a character set is returned; any other value gives
        // null.
        if (obj instanceof FISTfontCharacterSet)
        {
            cset = (FISTfontCharacterSet)obj;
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
            // CharStrings is missing or empty.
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
            if (itsCharsFontDicts != null)
            {
                Hashtable privd = itsReader.getDict(
                    itsCharsFontDicts, name);
                if (privd != null)
                {
                    Hashtable charPriv = itsReader.getDict(privd, "Private");
                    if (charPriv != null)
                    {
                        priv = charPriv;
                    }
                }
            }

            FISTpsArray subrs = null, otherSubrs = null;
            double numbers[] = null;

            if (priv != null)
            {
                subrs = itsReader.getArray(priv, "Subrs");
                otherSubrs = itsReader.getArray(priv, "OtherSubrs");

                double def = itsReader.getDouble(priv, "defaultWidthX");
                double nom = itsReader.getDouble(priv, "nominalWidthX");

                // Built only when a width is nonzero: defaultWidthX goes in slot 0, nominalWidthX
                // in slot 2, and slots 1 and 3 stay 0; with both zero, null is passed.
                if (def != 0.0 || nom != 0.0)
                {
                    numbers = new double[4];
                    numbers[0] = def;
                    numbers[2] = nom;
                }
            }

            // Passes 2 and -1 where Type1FontReaderFont passes 1 and 4.
            itsReader.processDictCharstring(2, chars, name, -1, itsReader.getGSubs(),
                                            subrs, otherSubrs, numbers, itsDict, dest);
        }
    }
}
