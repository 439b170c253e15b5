package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * PS forall Operator.  Performs a for-all
 * 
 */
public class forall_op implements FISTpsOp
{

 /**
  * Performs a for-all
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used.
  */
  public void perform(FISTpsReader i)
  {
  Object p = i.pop();
  Object k = i.pop();

  // Every branch brackets the loop with loopBegin and loopEnd and stops as soon as exit is taken.
  if (k instanceof FISTpsArray)
  {
    FISTpsArray a = (FISTpsArray)k;
    i.loopBegin();
    for (int j=0; j<a.length(); j++)
    {
      i.push(a.get(j));
      i.perform(p);
      if (i.takeExit())
      {
      break;
      }
    }
    i.loopEnd();
  }
  else if (k instanceof Hashtable)
  {
    Hashtable h = (Hashtable)k;
    // Hashtable enumeration order is unspecified, so the procedure sees entries in no fixed order.
    Enumeration e = h.keys();
    i.loopBegin();
    while (e.hasMoreElements())
    {
      Object key = e.nextElement();
      Object val = h.get(key);
      // The key is pushed before its value, so the value is on top when the procedure runs.
      i.push(key);
      i.push(val);
      i.perform(p);
      if (i.takeExit())
      {
        break;
      }
    }
    i.loopEnd();
  }
  else if (k instanceof StringBuffer)
  {
    StringBuffer s = (StringBuffer)k;
    i.loopBegin();
    for (int j=0; j<s.length(); j++)
    {
      // Characters are pushed as their integer codes, as get gives them.
      i.push((int)s.charAt(j));
      i.perform(p);
      if (i.takeExit())
      {
        break;
      }
    }
    i.loopEnd();
  }
  else
  {
    // Both operands are consumed and nothing is pushed.
    System.out.println("UNIMPL forall: "+k);
  }
}
}
