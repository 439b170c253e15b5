/*
 * Pops value, key and container, then stores the value at an int index for arrays, through the
 * reader's put for Hashtables, and as a character code for StringBuffers.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

public class put_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object value = reader.pop();
        Object key = reader.pop();
        Object dict = reader.pop();

        // Array and string keys must be Integer, and a StringBuffer value must be an Integer
        // character code, or the casts throw ClassCastException.
        if(dict instanceof FISTpsArray){
            ((FISTpsArray)dict).set(((Integer)key).intValue(), value);
        }else if(dict instanceof Hashtable){
            reader.put((Hashtable)dict, key, value);
        }else if(dict instanceof StringBuffer){
            ((StringBuffer)dict).setCharAt(((Integer)key).intValue(), (char)((Integer)value).intValue());
        }else{
            System.out.println("UNIMPL put " + value + " in " + dict + "[" + key + "]");
        }
    }
}
