package pririVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * The StdCharFISTreader class implements the CharFISTreader interface with
 * input from a byte source (InputStream or ByteFISTreader) and optional
 * UTF-8 decoding. Without UTF-8 decoding, bytes are returned literally.
 * With UTF-8 decoding, bytes &lt; 0x80 are returned literally and sequences
 * of up to four bytes are decoded to their code point. Erroneous UTF-8
 * encodings are returned as -1.
 *
 */
public class StdCharFISTreader implements CharFISTreader
{
    /**
     * The source from which characters are read. 0 = no source;
     * 1 = InputStream; 2 = ByteFISTreader.
     */

    private int itsSource=0;
    /**
     * The InputStream from which characters are read if itsSource = 1.
     */
    private InputStream itsInputStream=null;
    /**
     * The ByteFISTreader from which characters are read if itsSource = 2.
     */
    private ByteFISTreader itsByteReader=null;
    /**
     * bool indicating that UTF8 decoding is being performed.
     */
    private boolean itsUTF8=false;

    /**
     * Creates and returns a character reader from the given InputStream,
     * optionally UTF8-decoded.
     */
    public StdCharFISTreader(InputStream source)
    {
        itsInputStream = source;
        // Unlike StdByteFISTreader, a null source still sets itsSource; baseReadC then checks for
        // null on every read.
        itsSource = 1;
    }
    /**
     * Creates and returns a character reader from the given ByteFISTreader,
     * optionally UTF8-decoded.
     */
    public StdCharFISTreader(ByteFISTreader source)
    {
        itsByteReader = source;
        itsSource = 2;
    }
    /**
     * Selects UTF8 decoding for reads of this character reader.
     */
    public StdCharFISTreader UTF8()
    {
        // This returns this, so it can be chained right after construction.
        itsUTF8 = true;
        return this;
    }
    /**
     * Reads the next byte from the underlying source, returns -1 for EOF or
     * errors.
     */
    private int baseReadC()
    {
        switch(itsSource)
        {
            case 1: if(itsInputStream != null)
            {
                try
                {
                    // A read error is handled the same way as EOF and gives -1.
                    return itsInputStream.read();
                }
                catch (IOException e)
                {}
            }
                break;
            case 2: if(itsByteReader != null)
                return itsByteReader.readByte();
                break;
        }
        return -1;
    }
    // ---------------------------------------------------------------------------
    // CharFISTreader interface:
    /**
     * Reads and returns the next character from the underlying source as
     * described in the class header, returns -1 for EOF.
     */
    public int readChar()
    {
        int b0, b1, b2, b3;
        b0 = baseReadC();
        // A -1 (EOF) is also below 0x80, so EOF passes straight through in both modes.
        if(b0 < 0x80 || !itsUTF8)
            return b0;
        // Bytes 0x80..0xBF are continuation bytes and cannot start a sequence.
        if(b0 < 0xC0)
            return -1; // error -> continuation byte without lead byte
        b1 = baseReadC();
        // A -1 from EOF also fails this test, so a sequence cut short gives -1 too.
        if(b1 < 0x80)
            return -1; // error -> missing continuation byte
        if(b0 < 0xE0)
            return(((b0 & 0x1F) << 6) | (b1 & 0x3F));
        b2 = baseReadC();
        if(b2 < 0x80)
            return -1; // error -> missing continuation byte
        // Three-byte form, e.g. E2 82 AC gives 0x20AC.
        if(b0 < 0xF0)
            return(((b0 & 0x0F) << 12) | ((b1 & 0x3F) << 6) | (b2 & 0x3F));
        // Lead bytes of 0xF0 and above are all taken as four-byte sequences.
        b3 = baseReadC();
        if(b3 < 0x80)
            return -1; // error -> missing continuation byte
        return(((b0 & 0x07) << 18) |
                ((b1 & 0x3F) << 12) |
                ((b2 & 0x3F) << 6) |
                (b3 & 0x3F));
    }
    // end of CharFISTreader interface
    // ---------------------------------------------------------------------------
}
// class StdCharFISTreader
