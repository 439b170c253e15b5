package pririVex.ps.ops;

import pririVex.ByteFISTreader;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;
import pririVex.ps.FISTpsUtils;

/**
 * Fills sb from hex digit pairs and pushes the filled part and a flag, true when sb was filled
 * and false at end of input.
 */
public class readhexstring_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        StringBuffer sb = (StringBuffer)reader.pop();
        ByteFISTreader or = (ByteFISTreader)reader.pop();

        int sidx = 0;
        // A value of -1 means no high nybble is pending; otherwise it holds the high digit times
        // 16.
        int b1i = -1; 
        boolean end = false;

        // An empty buffer reads nothing.
        if(sb.length() > 0){
            do{
                int b1o = or.readByte();
                if(b1o < 0){    // end of input
                    end = true;
                    break;
                }
    
                int b1 = FISTpsUtils.hexNybble(b1o);
                // Characters that are not hex digits, such as whitespace, are skipped.
                if(b1 < 0)
                    continue;
    
                if(b1i < 0){
                    b1i = 16 * b1;
                }else{
                    // For example, "4" then "1" gives 64 plus 1, which is 65.
                    sb.setCharAt(sidx++, (char)(b1i + b1));
                    b1i = -1;
                    if(sidx >= sb.length()){
                        break;
                    }
                }
            }while(true);
        }

        // A trailing lone digit is stored as the high nybble with a low nybble of zero.
        if(b1i >= 0)
            sb.setCharAt(sidx++, (char)b1i);

        StringBuffer rem = new StringBuffer();
        // When no characters were filled, rem stays empty.
        if(sidx > 0){
            rem.append((new String(sb)).substring(0, sidx));
        }

        reader.push(rem);
        reader.push(!end);
    }

}
