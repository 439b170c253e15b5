/*
 * Pops count, start index and source in that order and pushes the interval: arrays go through the
 * reader's newArray, StringBuffers are copied; any other source logs a message and pushes null.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class getinterval_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        int count = reader.popInt();
        int idx = reader.popInt();
        Object o = reader.pop();

        Object nu = null;

        if(o instanceof FISTpsArray){
            nu = reader.newArray((FISTpsArray)o, idx, count);
        }else if(o instanceof StringBuffer){
            StringBuffer nusb = new StringBuffer();
            StringBuffer psb = (StringBuffer)o;
            // With idx 2 and count 3 on "abcdef" this copies "cde"; a count of zero or less yields
            // an empty buffer.
            while(count-- > 0){
                nusb.append(psb.charAt(idx++));
            }
            nu = nusb;
        }else{
            System.out.println("UNKNOWN getinterval o!!!" + o.getClass());
        }

        reader.push(nu);
    }
}
