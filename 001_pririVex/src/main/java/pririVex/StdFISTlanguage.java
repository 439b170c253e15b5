/*
 * Translates English text by matching a CRC of a normalised form of it against a table of codes
 * and returning the translated string at the same index. The constructor decodes the translations
 * through FISTtextUtils.decode, so itsEnglishCodes[i] pairs with itsTranslatedStrings[i].
 * translateEnglish strips leading and trailing punctuation and tags, replaces up to two digit runs
 * with the placeholders "123" and "456", hashes the rest with calcCode, and on a match puts the
 * numbers and the stripped ends back into the translation. It returns null when either table is
 * null, when no code matches, or when the matching entry is null.
 */
package pririVex;

/**
 * Class StdFISTLanguage implements all standard language-independent
 * functionality of a FISTlanguage object.
 *
 */
public class StdFISTlanguage
        implements FISTlanguage
{
    private String itsIconBase;
    private String itsEnglishName;
    private int[] itsEnglishCodes;
    private String[] itsTranslatedStrings;
    public StdFISTlanguage(String iconBase, String englishName, int[] codes, int[] translations)
    {
        itsIconBase = iconBase;
        itsEnglishName = englishName;
        itsEnglishCodes = codes;
        itsTranslatedStrings = FISTtextUtils.decode(translations);
    }
    /**
     * Each char is cut to its low eight bits by the String.getBytes(int,int,byte[],int) copy
     * before the CRC, so chars above 0xFF hash like their low byte; null or empty text gives 0.
     */
    protected int calcCode(String text)
    {
        byte[] source;
        int len;
        CrcFISTbyteProcessor processor;
        if(text != null)
        {
            len = text.length();
            if(len > 0)
            {
                source = new byte[len];
                text.getBytes(0, len, source, 0);
                processor = new CrcFISTbyteProcessor();
                processor.processBytes(source, 0, len);
                return processor.getCrc();
            }
        }
        return 0;
    }
    //----------------------------------------------------------------------------
    // FISTlanguage interface:

    public String getIconBase()
    {
        return itsIconBase;
    }

    public String getEnglishName()
    {
        return itsEnglishName;
    }

    public String translateEnglish(String text)
    {
        StringBuffer prefix=null;
        StringBuffer suffix=null;
        int pos, i, j;
        char c;
        int crc;
        String result;
        String s1=null, s2=null;
        int[] englishCodes;
        String[] translatedStrings;
        boolean inBody;
        // Check for language-specific software/system data:
        englishCodes = itsEnglishCodes;
        translatedStrings = itsTranslatedStrings;
        // Without both tables no translation is tried and the method returns null.
        if(englishCodes != null && translatedStrings != null)
        {
            // Filter off prefix/suffix for variable text:
            if(text != null)
            {
                // Cut off prefix of variable chars:
                prefix = null;
                // Leading spaces and the listed punctuation go into the prefix, as does everything
                // from a '<' up to its '>'; the first other char sets i to -1, which the check
                // after the switch turns into a break. E.g. "  <b>Save</b>" yields the prefix "
                // <b>" and leaves "Save</b>".
                inBody = false;
                for(i = 0;i < text.length();i++)
                {
                    c = text.charAt(i);
                    switch(c)
                    {
                        case ' ':
                        case '.':
                        case ',':
                        case ':':
                        case ';':
                        case '=':
                        case '?':
                        case '\r':
                            if(prefix == null)
                                prefix = new StringBuffer();
                            prefix.append(c);
                            break;
                        case '<':
                            inBody = true;
                            if(prefix == null)
                                prefix = new StringBuffer();
                            prefix.append(c);
                            break;
                        case '>':
                            inBody = false;
                            if(prefix == null)
                                prefix = new StringBuffer();
                            prefix.append(c);
                            break;
                        default:
                            if(inBody)
                            {
                                if(prefix == null)
                                    prefix = new StringBuffer();
                                prefix.append(c);
                            }
                            else
                            {
                                i = -1;
                            }
                            break;
                    }
                    if(i < 0)
                        break; // done with prefix
                }
                if(prefix != null)
                {
                    // Each consumed char was appended exactly once, so the prefix length equals
                    // the number of chars to drop.
                    text = text.substring(prefix.length());
                    prefix = new StringBuffer(new String(prefix)); // shrink...
                }
                // Cut off suffix of variable chars:
                suffix = null;
                // Mirrors the prefix scan from the end: here '>' opens a tag and '<' closes it,
                // and chars are inserted at the front so the suffix keeps its order. Continuing
                // the example, "Save</b>" yields the suffix "</b>" and leaves "Save".
                inBody = false;
                for(i = text.length() - 1;i >= 0;i--)
                {
                    c = text.charAt(i);
                    switch(c)
                    {
                        case ' ':
                        case '.':
                        case ',':
                        case ':':
                        case ';':
                        case '=':
                        case '?':
                        case '\r':
                            if(suffix == null)
                                suffix = new StringBuffer();
                            suffix.insert(0, c);
                            break;
                        case '>':
                            inBody = true;
                            if(suffix == null)
                                suffix = new StringBuffer();
                            suffix.insert(0, c);
                            break;
                        case '<':
                            inBody = false;
                            if(suffix == null)
                                suffix = new StringBuffer();
                            suffix.insert(0, c);
                            break;
                        default:
                            if(inBody)
                            {
                                if(suffix == null)
                                    suffix = new StringBuffer();
                                suffix.insert(0, c);
                            }
                            else
                            {
                                i = -1;
                            }
                            break;
                    }
                    if(i < 0)
                        break; // done with suffix
                }
                if(suffix != null)
                {
                    text = text.substring(0, text.length() - suffix.length());
                    suffix = new StringBuffer(new String(suffix)); // shrink
                }
                // Cut off first & second internal variable numbers:
                i = -1;
                j = -1;
                for(pos = 0;pos < text.length();pos++)
                {
                    c = text.charAt(pos);
                    if(c >= '0' && c <= '9')
                    {
                        if(i < 0)
                            i = pos;
                        j = pos + 1;
                    }
                    else if(i >= 0)
                        break;
                }
                if(i >= 0)
                {
                    s1 = text.substring(i, j);
                    text = text.substring(0, i) + "123" + text.substring(j);
                    // continue searching behind the inserted placeholder:
                    pos = i + 3;
                    i = -1;
                    j = -1;
                    for(;pos < text.length();pos++)
                    {
                        c = text.charAt(pos);
                        if(c >= '0' && c <= '9')
                        {
                            if(i < 0)
                                i = pos;
                            j = pos + 1;
                        }
                        else if(i >= 0)
                            break;
                    }
                    if(i >= 0)
                    {
                        s2 = text.substring(i, j);
                        text = text.substring(0, i) + "456" + text.substring(j);
                    }
                }
            }
            // Calc crc of code and look if there's a translation available:
            crc = calcCode(text);
            // The first index with a matching code decides the result; later entries with the same
            // code are never reached.
            for(i = 0;i < englishCodes.length;i++)
            {
                if(crc != englishCodes[i])
                    continue;
                result = translatedStrings[i];
                if(result != null)
                {
                    // Restore variable values:
                    if(s1 != null)
                    {
                        if((pos = result.indexOf("123")) >= 0)
                            result = result.substring(0, pos) + s1 + result.substring(pos + 3);
                        else
                            result = result + s1;
                    }
                    if(s2 != null)
                    {
                        if((pos = result.indexOf("456")) >= 0)
                            result = result.substring(0, pos) + s2 + result.substring(pos + 3);
                        else
                            result = result + s2;
                    }
                    // Restore prefix/suffix of variable text:
                    if(prefix != null)
                        result = prefix + result;
                    if(suffix != null)
                        result += suffix;
                }
                // A null entry is returned as is, which also ends the search at the first matching
                // code.
                return result;
            }
        }
        return null;
    }
    // end of FISTlanguage interface
    //----------------------------------------------------------------------------
}
// class StdFISTlanguage
