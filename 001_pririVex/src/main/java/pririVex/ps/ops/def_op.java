package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Define a variable 
 * 
 */
public class def_op implements FISTpsOp 
{

/**
 * Def operator. Defines a variable
 * perform(FISTpsReader i) </br>
 * @param i FISTpsReader which is evaluating and which stack is used.
 */
    public void perform(FISTpsReader i) 
    {
      // The value is on top with the key beneath it.
      Object value = i.pop();
      Object key = i.pop();

      // The binding always goes into the current dictionary, replacing any earlier value for key.
      i.put(i.getCurrentDict(),key,value);
    }
}
