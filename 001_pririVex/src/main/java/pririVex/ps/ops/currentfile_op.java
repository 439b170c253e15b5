/*
 * Implements currentfile by pushing the reader's current file, which closefile compares by
 * identity.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pushes the file being read.
 */
public class currentfile_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        reader.push(reader.getCurrentFile());
    }
}
