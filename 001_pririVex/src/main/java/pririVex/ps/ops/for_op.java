package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * PS for operator.
 * 
 */
public class for_op implements FISTpsOp 
{

	 /**
	  * PS for operator.  Pops the procedure, limit, increment and initial value, then pushes each control value from the initial value by the increment while it has not reached the limit and runs the procedure. May break from the loop when the ps exit operator has been done
	  * @param i FISTpsReader which is evaluating and which stack is used
	  */
    public void perform(FISTpsReader i)
     {
       Object cmd = i.pop();
      double lim = i.popDouble();
      double step = i.popDouble();
       double start = i.popDouble();
       // The integer path is used only when start, step and limit are all integral, so control
       // values are pushed as Integer.
       boolean have_int = ((start == (int) start) &&
  	        (step == (int) step) &&
  	        (lim == (int) lim));
      if (have_int) 
      {

         int s = (int) start;
         int inc = (int) step;
         int liim = (int) lim;
         // A zero increment takes the descending branch.
         if (inc>0) 
	{
            // Each loop is bracketed by loopBegin and loopEnd so exit state is scoped to this
            // loop.
            i.loopBegin();
            // The limit is inclusive: 0 1 3 yields 0, 1, 2, 3.
            for (int j = s; j<=liim; j += inc) 
	    {
               i.push(j);
               i.perform(cmd);
               if (i.takeExit())
               {
	               break;
			}
	    }
            i.loopEnd();
	   }
         else 
	{
            i.loopBegin();
            for (int j = s; j>=liim; j += inc)
	    {
               i.push(j);
               i.perform(cmd);
              if (i.takeExit()) break;
	    }
            i.loopEnd();
	  }
        }
      else if (step>0) 
      {
         i.loopBegin();
         // Repeated addition of a double step can drift, so the number of passes may differ by one
         // near the limit.
         for (double d = start; d<=lim; d += step) 
{
            i.push(d);
            i.perform(cmd);
            if (i.takeExit()) break;
	  }
         i.loopEnd();
}
        else
       {
         i.loopBegin();
         for (double d = start; d>=lim; d += step)
	  {
            i.push(d);
            i.perform(cmd);
            if (i.takeExit()) break;
	  }
         i.loopEnd();
        }
   }
}
