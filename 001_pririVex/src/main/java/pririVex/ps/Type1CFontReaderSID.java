/*
 * Holds one integer SID value, fixed at construction.
 */
package pririVex.ps;

/*package*/ class Type1CFontReaderSID
{
    private int itsSID;

    /*package*/ Type1CFontReaderSID(int i)
    {
        itsSID = i;
    }

    /*package*/ int getSID()
    {
        return itsSID;
    }
}
