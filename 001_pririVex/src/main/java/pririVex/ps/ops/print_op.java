/*
 * Writes a popped StringBuffer to standard output as one line; any other value is printed with an
 * UNIMPL prefix instead.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class print_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        if(o instanceof StringBuffer){
            System.out.println(new String((StringBuffer)o));
        }else{
            System.out.println("UNIMPL print: " + o);
        }
    }
}
