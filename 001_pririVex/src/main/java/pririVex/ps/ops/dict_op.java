package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

/**
 * Create a dictionary 
 * 
 */
public class dict_op implements FISTpsOp 
{	

/**
 * Create a dictionary.
 * perform(FISTpsReader i) 
 * @param i FISTpsReader which is evaluating and which stack is used
 */
    public void perform(FISTpsReader i) 
    {
    // The size is popped only to consume the operand; it is not used.
    int len = i.popInt();
  	// the requested size is only a hint; the table grows as entries are added
  	Hashtable d = new Hashtable();
 	// The new dictionary is pushed but not placed on the dictionary stack.
 	i.push(d);
    }
}
