/*
 * Pushes a fixed 65535 for any Hashtable, whatever its size or contents; other values log a
 * message and push 0.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

public class maxlength_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        int len = 0;
        if(o instanceof Hashtable){
            len = 65535;
        }else{
            System.out.println("UNKNOWN maxlength o!!!");
        }

        reader.push(len);
    }
}
