/*
 * Parses a whole Type1 font program in its constructor and keeps each font dictionary registered
 * during parsing, by name. Input that begins with byte 0x80 is treated as segmented: its six-byte
 * header is skipped, and filePivot skips the next such header when called. getFont wraps a stored
 * dictionary in a Type1FontReaderFont once and returns that same wrapper afterwards.
 */
package pririVex.ps;

import pririVex.ByteFISTreader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Type1FontReader extends BaseFISTpsReader
{
    private boolean its0x80 = false;
    private Hashtable itsFontDicts, itsFonts;

    public Type1FontReader(ByteFISTreader reader)
    {
        itsFontDicts = new Hashtable();
        itsFonts = new Hashtable();
        setInput(reader);

        // When this first byte is not 0x80 it is handed to readPs so it is not lost.
        int b = readC();
        if (b == 0x80)
        {
            // gobble 0x80 and the length
            for (int i = 1; i < 6; i++)
            {
                readC();
            }

            its0x80 = true;

            readPs();
        }
        else
        {
            readPs(b);
        }
        // Input is released once parsing ends, so later calls use only the stored dictionaries.
        setInput(null);
    }

    protected void populateDicts(Hashtable dict, Hashtable cmd, Hashtable cond, Hashtable data)
    {
        super.populateDicts(dict, cmd, cond, data);
        // A plain placeholder object, not a character set, so getCharacterSet returns null for a
        // font whose Encoding is this value.
        dict.put("StandardEncoding", new Object());
    }

    public String[] getFontNames()
    {
        String names[] = null;
        Vector v = null;

        for (Enumeration keys = itsFontDicts.keys(); keys.hasMoreElements();)
        {
            if (v == null)
            {
                v = new Vector();
            }
            v.addElement(keys.nextElement());
        }

        // null rather than an empty array when no font was registered.
        if (v != null)
        {
            names = new String[v.size()];
            v.copyInto(names);
            v.removeAllElements();
        }

        return names;
    }

    public Type1Font getFont(String name)
    {
        Type1Font font = (Type1Font)itsFonts.get(name);

        if (font == null)
        {
            // Unknown names return null and are not cached.
            Hashtable dict = (Hashtable)itsFontDicts.get(name);

            if (dict != null)
            {
                font = new Type1FontReaderFont(this, dict);
                itsFonts.put(name, font);
            }
        }

        return font;
    }

    public Hashtable getFontDict(String name)
    {
        return (Hashtable)itsFontDicts.get(name);
    }

    public void filePivot()
    {
        if (its0x80)
        {
            ByteFISTreader file = getCurrentFile();

            if (file != null)
            {
                int b = file.readByte();
                // Only a following 0x80 header is skipped; any other byte has already been
                // consumed by readByte.
                if (b == 0x80)
                {
                    // gobble 0x80 and the length
                    for (int i = 1; i < 6; i++)
                    {
                        readC();
                    }
                }
                else
                {
                    // the byte can't be pushed back
                    System.out.println("NEED UNREAD!!!");
                }
            }
        }
    }

    public void registerFont(Object key, Hashtable dict)
    {
        // Keys are converted with toString so lookups by String in getFont and getFontDict match.
        String name = key.toString();
        itsFontDicts.put(name, dict);
    }

    protected void localDestroy()
    {
        if (itsFonts != null)
        {
            itsFonts.clear();
            itsFonts = null;
        }

        if (itsFontDicts != null)
        {
            itsFontDicts.clear();
            itsFontDicts = null;
        }

        super.localDestroy();
    }
}
