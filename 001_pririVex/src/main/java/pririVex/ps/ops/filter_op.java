package pririVex.ps.ops;

import pririVex.ByteFISTreader;
import pririVex.ps.FISTpsFilter;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * PS Filter Operator.
 * 
 */
public class filter_op implements FISTpsOp 
{

	 /**
	  *
	  * perform(FISTpsReader psi) 
	  * @param psi FISTpsReader which is evaluating and which stack is used.
	  */
    public void perform(FISTpsReader psi)
    {
      // The filter name is on top, with its source beneath it.
      String fnm = psi.popName();
     FISTpsFilter fi = psi.makeFilter(fnm);
      if (fi!=null)
      {
        psi.manage(fi);
        fi.init(psi);
        // The source is popped after init, because init runs first against the stack.
        Object top = psi.pop();
        if (top instanceof ByteFISTreader)
          fi.setSource((ByteFISTreader)top);
        else
          System.out.println("UNIMPL filter file: "+top);

        // The filter's file is pushed even when no source was set.
        psi.push(fi.getFile());

      }
      else
      {
        System.out.println("FILTER NOT FOUND: "+fnm);
      }
    }
	 
}
