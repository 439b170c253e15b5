/*
 * Implements begin by popping a dictionary and pushing it onto the reader's dictionary stack.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

/**
 * Makes the dictionary on top the current dictionary.
 */
public class begin_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Hashtable d = reader.popDict();
        // A null from popDict leaves the dictionary stack unchanged; only a message is printed.
        if(d != null){
            reader.pushDictStack(d);
        }else{
            System.out.println("UNIMPL begin: not a dict");
        }
    }
}
