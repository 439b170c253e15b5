/*
 * Implements aload: spreads an array's elements onto the operand stack in index order, so element
 * 0 ends lowest, then puts the array back on top.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pushes every element of the array, then the array itself.
 */
public class aload_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        if(o instanceof FISTpsArray){
            FISTpsArray a = (FISTpsArray)o;
            for(int i = 0; i < a.length(); i++){
                reader.push(a.get(i));
            }
        }else{
            System.out.println("UNIMPL aload: " + o);
        }
        // Pushed whether or not it was an array, so a non-array operand goes back on the stack
        // unchanged.
        reader.push(o);
    }
}
