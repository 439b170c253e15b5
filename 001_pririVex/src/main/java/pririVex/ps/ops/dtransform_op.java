package pririVex.ps.ops;

import pririVex.FISTmatrixUtils;
import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsImaging;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;
import pririVex.ps.FISTpsUtils;

/**
 * Convert a deltaXY
 * 
 */
public class dtransform_op implements FISTpsOp 
{

/**
 * Performs a delta transform using the top stack element
 * perform(FISTpsReader i) 
 * @param i FISTpsReader which is evaluating and which stack is used.
 */
    public void perform(FISTpsReader i) 
    {
      double vals[] = new double[2];
      
      // A number on top means the dx dy form using the current CTM; an array means an explicit
      // matrix.
      Object o = i.pop();
      if (o instanceof Number)
      {
        vals[1] = ((Number)o).doubleValue();
        vals[0] = i.popDouble();
        // With no model the matrix stays null and is passed as is.
        double[] ctm = null;
        FISTpsImaging model = i.getModel();
        if (model!=null)
          ctm = model.getCTM();
        FISTmatrixUtils.xformDelta(ctm,vals);
      }
      else if (o instanceof FISTpsArray)
      {
        // The matrix is on top, so both deltas are popped from beneath it.
        double[] xform = FISTpsUtils.getXform((FISTpsArray)o);
        vals[1] = i.popDouble();
        vals[0] = i.popDouble();
        FISTmatrixUtils.xformDelta(xform,vals);
      }
      else
      {
        System.out.println("UNIMPL dtransform: "+o);
      }
      // Both values are pushed even for an unhandled operand, which then gives 0 0.
      i.push(vals[0]);
      i.push(vals[1]);
    }
}
