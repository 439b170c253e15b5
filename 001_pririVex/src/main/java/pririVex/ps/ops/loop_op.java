/*
 * Runs the popped procedure at least once and repeats until the reader's takeExit reports true,
 * bracketing the runs with loopBegin and loopEnd.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class loop_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object proc = reader.pop();

        reader.loopBegin();

        do{
            reader.perform(proc);
        }while(!reader.takeExit());

        reader.loopEnd();
    }
}
