package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;
import pririVex.ps.StdFISTpsCmap;

/**
 * bfrange END operator
 * 
 */
public class endbfrange_op extends BaseBeginEnd implements FISTpsOp
{

  /**
  * Ends the beginbfrange operator
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used
  */
  public void perform(FISTpsReader i) 
  {
    FISTpsArray a = end("bfrange",i);
    // The count is popped even when there is no array to process.
    int num = i.popInt();
    if (a==null)
    {
      return;
    }
    Object o = i.getCurrent("cmap");
    
    if (!(o instanceof StdFISTpsCmap)) 
    {
      return;
    }
    StdFISTpsCmap cm = ((StdFISTpsCmap)o);
    int ax = 0;
    // Each entry is a triple of low code, high code and destination.
    for (int j=0; j<num; j++)
    {
      int min = toInt(a.get(ax++));
      int max = toInt(a.get(ax++));
      Object v = a.get(ax++);
      // Only string destinations are mapped; other destinations are skipped but still advance ax,
      // keeping the triples aligned.
      if (v instanceof StringBuffer)
      {
        int out = toInt(v);
        cm.addMap(min,max,out);

      }


    }

  }

}
