/*
 * Returns the characters of a string one at a time, then -1 once they run out.
 */
package pririVex;

public class StringCharFISTreader implements CharFISTreader
{
    //----- ROOT OBJECT

    private String itsStr;

    /**
     * Stays -1 for a null string, so readChar returns -1 at once.
     */
    private int itsStrLen = -1;

    private int itsIndex = 0;

    public StringCharFISTreader(String str)
    {
        itsStr = str;
        if (itsStr != null) itsStrLen = itsStr.length();
    } // end-of-StringCharFISTreader(String)

    //--------------------------------------------------------------------------------
    // CharFISTreader
    //--------------------------------------------------------------------------------

    public int readChar()
    {
        if (itsIndex < itsStrLen) return itsStr.charAt(itsIndex++);

        // Drops the string at its end; itsIndex equals itsStrLen, so later calls still return -1
        // without touching it.
        if (itsStr != null) itsStr = null;
        return -1;
    } // end-of-readChar()
} // end-of-class
// end-of-file
