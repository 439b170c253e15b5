/*
 * Overwrites part of an array or StringBuffer with every element of a second container of the same
 * kind, starting at the popped index; mismatched kinds log a message and change nothing.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class putinterval_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // The operand order is target, index, source, so the source comes off the stack first.
        Object o2 = reader.pop();
        int idx = reader.popInt();
        Object o1 = reader.pop();

        if(o1 instanceof FISTpsArray){
            FISTpsArray pv = (FISTpsArray)o1;
            if(o2 instanceof FISTpsArray){
                FISTpsArray vo = (FISTpsArray)o2;
                // The whole source is copied, so idx 3 with a two-element source sets slots 3 and
                // 4 of the target.
                for(int vi = 0; vi < vo.length(); vi++){
                    pv.set(idx++, vo.get(vi));
                }
            }else{
                System.out.println("UNKNOWN putinterval o2 not vec!!!" + o2.getClass());
            }
        }else if(o1 instanceof StringBuffer){
            StringBuffer psb = (StringBuffer)o1;
            if(o2 instanceof StringBuffer){
                StringBuffer vsb = (StringBuffer)o2;
                for(int vi = 0; vi < vsb.length(); vi++){
                    // setCharAt cannot grow the buffer, so a source that runs past the target's
                    // end throws StringIndexOutOfBoundsException.
                    psb.setCharAt(idx++, vsb.charAt(vi));
                }
            }else{
                System.out.println("UNKNOWN putinterval o2 not sb!!!" + o2.getClass());
            }
        }else{
            System.out.println("UNKNOWN putinterval o1!!!" + o1.getClass());
        }
    }
}
