package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * string seek anchorsearch: post match true when string starts with seek, else string false.
 */
public class anchorsearch_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // seek is on top, with the searched string beneath it.
        StringBuffer seek = reader.popString();
        StringBuffer s = reader.popString();
        String str = new String(s);
        if(seek != null && str.startsWith(new String(seek))){
            // post and match are new buffers, so changing them leaves s as it was.
            reader.push(new StringBuffer(str.substring(seek.length())));
            reader.push(new StringBuffer(seek.toString()));
            reader.push(true);
        }else{
            // With no match, the original buffer s is pushed back, not a copy.
            reader.push(s);
            reader.push(false);
        }
    }
}
