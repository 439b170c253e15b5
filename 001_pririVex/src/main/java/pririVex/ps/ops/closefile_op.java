package pririVex.ps.ops;

import pririVex.ByteFISTreader;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Closing the file being read (currentfile closefile, as after eexec) goes back to the file
 * beneath it; other files are simply dropped.
 */
public class closefile_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        // Identity, not equality, picks the current file; the operand is popped in every case.
        if(o instanceof ByteFISTreader && o == reader.getCurrentFile()){
            reader.popFile();
        }
    }
}
