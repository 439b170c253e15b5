/*
 * Pops an array, Hashtable or StringBuffer and pushes its element, entry or character count; any
 * other value logs a message and pushes 0.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

public class length_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        int len = 0;
        if(o instanceof FISTpsArray){
            FISTpsArray vo = (FISTpsArray)o;
            len = vo.length();
        }else if(o instanceof Hashtable){
            len = ((Hashtable)o).size();
        }else if(o instanceof StringBuffer){
            len = ((StringBuffer)o).length();
        }else{
            System.out.println("UNKNOWN length o!!!");
        }

        reader.push(len);
    }
}
