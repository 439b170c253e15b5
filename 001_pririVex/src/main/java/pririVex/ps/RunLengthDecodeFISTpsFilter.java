/*
 * Decodes run-length data: a cue byte below 128 starts a literal run of cue+1 bytes copied from
 * the input, and a cue above 128 repeats the following byte 257-cue times. The pending counts
 * persist between readByte calls, so one cue serves many calls.
 */
package pririVex.ps;

import java.util.Hashtable;

/**
 * Decodes an stream that has been encoded with the Adobe Postscript
 * RunLengthDecode filter.
 */
public class RunLengthDecodeFISTpsFilter extends BaseFISTpsFilter
{
    private boolean itsEOF = false;
    private int itsLiteral = 0, itsRepeat = 0, itsRepeatVal;

    private void next()
    {
        int CueByte = readC();

        if (CueByte < 0)
        {
            itsEOF = true;
        }
        else if (CueByte < 128)
        {
            // Example: cue 0 copies one byte, cue 127 copies 128.
            itsLiteral = CueByte + 1;
        }
        else if (CueByte > 128)
        {
            // Example: cue 129 gives 128 copies, cue 255 gives 2. A cue of exactly 128 sets
            // neither count, so readByte returns -1 for it.
            itsRepeat = 257 - CueByte;
            itsRepeatVal = readC();
        }
    }

    public void init(FISTpsReader reader)
    {
        Object obj = reader.peek(0);
        Hashtable table = null;

        if (obj instanceof Hashtable)
        {
            // Only a dictionary on top of the stack is popped; anything else stays in place.
            table = (Hashtable)reader.pop();
        }
    }

    public int readByte()
    {
        if (itsEOF)
        {
            return -1;
        }
        else if (itsLiteral > 0 || itsRepeat > 0)
        {
            // Do Nothing
        }
        else
        {
            next();
        }

        if (itsLiteral > 0)
        {
            itsLiteral--;
            return readC();
        }
        else if (itsRepeat > 0)
        {
            itsRepeat--;
            return itsRepeatVal;
        }
        return -1;
    }
}
