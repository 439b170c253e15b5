/*
 * Pops a key and a dictionary and pushes whether the Hashtable contains that key; a non-Hashtable
 * logs a message and pushes false.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

public class known_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object key = reader.pop();
        Object o = reader.pop();

        boolean known = false;

        if(o instanceof Hashtable){
            known = ((Hashtable)o).containsKey(key);
        }else{
            System.out.println("UNIMPL known " + key + " in " + o);
        }

        reader.push(known);
    }
}
