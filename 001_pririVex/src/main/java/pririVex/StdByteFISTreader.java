package pririVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * The StdByteFISTreader class implements the ByteFISTreader interface with
 * input from either a byte[], an InputStream or a StringBuffer.
 *
 */

public class StdByteFISTreader implements ByteFISTreader
{
    /**
     * The source from which characters are read. 0 = no source; 1 = byte[];
     * 2 = InputStream; 3 = StringBuffer.
     */

    private int itsSource=0;

    /**
     * The byte[] form which characters are read if itsSource = 1.
     */

    private byte[] itsBuffer=null;
    /**
     * The InputStream from which characters are read if itsSource = 2.
     */
    private InputStream itsInputStream=null;
    /**
     * The StringBuffer from which characters are read if itsSource = 3.
     */
    private StringBuffer itsStringBuffer=null;
    /**
     * The current read offset within itsBuffer or itsStringBuffer if
     * itsSource = 1 or 3.
     */
    private int itsOffset=0;
    /**
     * Creates a byte reader from the given byte array.
     */
    public StdByteFISTreader(byte source[])
    {
        itsBuffer = source;
        if(itsBuffer != null)
            itsSource = 1;
    }
    /**
     * Creates a byte reader from the given InputStream.
     */
    public StdByteFISTreader(InputStream source)
    {
        itsInputStream = source;
        if(itsInputStream != null)
            itsSource = 2;
    }
    /**
     * Creates a byte reader from the given StringBuffer.
     */
    public StdByteFISTreader(StringBuffer source)
    {
        itsStringBuffer = source;
        if(itsStringBuffer != null)
            itsSource = 3;
    }
    // ---------------------------------------------------------------------------
    // ByteFISTreader interface:
    public int readByte()
    {
        int offs;
        // A null source leaves itsSource at 0, so every read returns -1 at once.
        switch(itsSource)
        {
            case 1:
                offs = itsOffset;
                // Once the end of the array is reached, every later call returns -1 and the offset
                // stays put.
                if(itsOffset < itsBuffer.length)
                {
                    itsOffset++;
                    // The mask gives 0..255, so no data byte can come back as the -1 EOF value.
                    return (itsBuffer[offs] & 0xFF);
                }
                break;
            case 2:
                try
                {
                    // The stream's own -1 at end of stream is passed straight through.
                    return itsInputStream.read();
                }
                catch (IOException e)
                {}
                // An IOException is swallowed and reported the same way as EOF.
                break;
            case 3:
                if(itsOffset < itsStringBuffer.length())
                    return (int)itsStringBuffer.charAt(itsOffset++);
                break;
        }
        return -1;
    }
    // end of ByteFISTreader interface
    // ---------------------------------------------------------------------------
}
// class StdByteFISTreader
