package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;
import pririVex.ps.StdFISTpsCmap;

/**
 * PS endbfchar Operator.
 * 
 */
public class endbfchar_op extends BaseBeginEnd implements FISTpsOp
{

  /**
  * Ends the bfchar Operator
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used
  */
  public void perform(FISTpsReader i) 
  {
    FISTpsArray a = end("bfchar",i);
    // The count sits below the collected array and is popped even when there is no array.
    int num = i.popInt();
    if (a==null)
    {
      return;
    }
   
    Object o = i.getCurrent("cmap");
    // Without a cmap under construction the entries are dropped.
    if (!(o instanceof StdFISTpsCmap))
    {
      return;
    }
    StdFISTpsCmap cm = ((StdFISTpsCmap)o);
    int ax = 0;
    // Entries come in source and destination pairs, so a must hold 2 times num items.
    for (int j=0; j<num; j++)
    {
      int ix = toInt(a.get(ax++));
      int out = toInt(a.get(ax++));
      cm.addMap(ix,out);
    }

  }

}
