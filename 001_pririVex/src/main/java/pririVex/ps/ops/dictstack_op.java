package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Get an array of all dictionaries on the dictionary stack
 * 
 */
public class dictstack_op implements FISTpsOp 
{

/**
 * Get an array of all dictionaries on the dictionary stack
 * perform(FISTpsReader i) 
 * @param i FISTpsReader which is evaluating and which stack is used
 */
    public void perform(FISTpsReader i) 
    {
    FISTpsArray a = (FISTpsArray)i.pop();
    int ds = i.getDictStackDepth();
    for (int j=0; j<ds; j++)
      {
      // Slots fill in reverse of peek order: with three dictionaries, slots 0, 1, 2 get peek
      // indexes 2, 1, 0.
      a.set(j,i.peekDictStack(ds-1-j));
      }
    // Array a must hold at least ds entries; only its first ds are returned.
    i.push(i.newArray(a,0,ds));
    }
}
