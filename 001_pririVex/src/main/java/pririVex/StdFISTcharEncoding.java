package pririVex;

/**
 * The StdFISTcharEncoding class provides implementations for the
 * getUnicode() and getCharacter() callbacks.
 *
 */

public class StdFISTcharEncoding
        extends BaseFIST
        implements FISTcharEncoding
{
    /**
     * bool indicating that the native charset is already Unicode.
     */

    private boolean itsIsUnicode=false;
    /**
     * Hashtable of non-Unicode exceptions for native chars which deviate
     * from Unicode, or null if there are none.
     */

    private IntFISThashtable itsExceptions=null;
    /**
     * Lookup table mapping native chars to Unicode, or null for pure
     * Unicode encoding.
     */

    private int[] itsUnicodeLUT=null;
    /**
     * bool indicating whether this is a double-byte encoding.
     */

    private boolean itsDoubleByte=false;

    /**
     * Constructs a FISTcharEncoding object which is either native Unicode
     * or not.
     */

    public StdFISTcharEncoding(boolean unicode)
    {
        itsIsUnicode = unicode;
    }
    /**
     * Constructs a FISTcharEncoding object with the specified Unicode
     * LookupTable for the given character encoding.
     */

    public StdFISTcharEncoding(int[] UnicodeLUT)
    {
        itsUnicodeLUT = UnicodeLUT;
    }
    /**
     * Add an exception (character code which differs from the underlying
     * LookupTable).
     */

    public void addException(int code, int unicode)
    {
        if(itsExceptions == null)
            itsExceptions = new IntFISThashtable();
        itsExceptions.put(code, unicode);
    }
    /**
     * Sets whether this is a double-byte encoding.
     */

    public void setDoubleByte(boolean doublebyte)
    {
        itsDoubleByte = doublebyte;
    }
    /**
     * Returns bool indicating whether this is a double-byte encoding.
     */

    public boolean doubleByte()
    {
        return itsDoubleByte;
    }
    /**
     * Returns Unicode character of the given native character code
     * or -1 for an invalid code.
     */

    public int getUnicode(int code)
    {
        if(itsIsUnicode)
        {
            // native representation is Unicode:
            if(itsExceptions != null)
            {
                // Exception lookups give a negative value when the code is not found, so those
                // codes fall through unchanged.
                int temp = itsExceptions.get(code);
                if(temp >= 0)
                    return temp;
            }
            return code;
        }
        // The exception table is consulted first; codes not found there fall back to the
        // LUT.
        if(itsExceptions != null)
        {
            int temp = itsExceptions.get(code);
            if(temp >= 0)
                return temp;
        }
        if(itsUnicodeLUT != null && code >= 0 && code < itsUnicodeLUT.length)
            return itsUnicodeLUT[code];
        else
            return -1;
    }
    /**
     * Returns native character code of the given Unicode character
     * or -1 for an invalid character.
     */

    public int getCharacter(int unicode)
    {
        if(itsIsUnicode)
            return unicode;
        if(itsUnicodeLUT != null)
        {
            // A linear search returns the lowest native code that maps to the character, and
            // exceptions are not searched.
            for(int i = 0;i < itsUnicodeLUT.length;i++)
            {
                if(itsUnicodeLUT[i] == unicode)
                    return i;
            }
        }
        return -1;
    }
    /**
     * Destroys this FISTcharEncoding object and releases all its resources.
     */
    protected void localDestroy()
    {
        // Clearing first drops the entries even if another holder still refers to the table.
        if(itsExceptions != null)
        {
            itsExceptions.clear();
            itsExceptions = null;
        }
        itsUnicodeLUT = null;
        super.localDestroy();
    }
}
// class StdFISTcharEncoding
