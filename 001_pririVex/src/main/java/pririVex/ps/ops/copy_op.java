/*
 * Implements copy and picks its form from the type of the top operand: an Integer count, an array,
 * a Hashtable dictionary or a StringBuffer string.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * n copy duplicates the top n operands; with an array, dictionary or string on top, the one
 * beneath is copied into it and the filled part is pushed.
 */
public class copy_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        if(o instanceof Integer){
            int n = ((Integer)o).intValue();
            // peek(n - 1) reaches the lowest of the n each time, because each push moves it one
            // deeper: with a b c and n 2, it gives b, then c, leaving a b c b c; n of zero or less
            // pushes nothing.
            for(int i = 0; i < n; i++){
                reader.push(reader.peek(n - 1));
            }
        }else if(o instanceof FISTpsArray){
            FISTpsArray dst = (FISTpsArray)o;
            FISTpsArray src = reader.popArray();
            for(int i = 0; i < src.length(); i++){
                dst.set(i, src.get(i));
            }
            // Pushes the part of dst that covers only the copied slots, so dst's slots past
            // src.length() are left out.
            reader.push(reader.newArray(dst, 0, src.length()));
        }else if(o instanceof Hashtable){
            Hashtable dst = (Hashtable)o;
            Hashtable src = reader.popDict();
            for(Enumeration e = src.keys(); e.hasMoreElements();){
                Object k = e.nextElement();
                // Keys already in dst are overwritten with src's values; dst itself is pushed.
                dst.put(k, src.get(k));
            }
            reader.push(dst);
        }else if(o instanceof StringBuffer){
            StringBuffer dst = (StringBuffer)o;
            StringBuffer src = reader.popString();
            for(int i = 0; i < src.length(); i++){
                // setCharAt needs dst to be at least as long as src; only the copied prefix is
                // pushed, as a new StringBuffer.
                dst.setCharAt(i, src.charAt(i));
            }
            reader.push(new StringBuffer(dst.substring(0, src.length())));
        }else{
            System.out.println("UNIMPL copy: " + o);
        }
    }
}
