/*
 * Pops a string buffer and then a file, reads up to the buffer's length in bytes, and pushes the
 * bytes read plus a completion flag.
 */
package pririVex.ps.ops;

import pririVex.ByteFISTreader;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class readstring_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object o1 = reader.pop();
    Object o2 = reader.pop();
    if (o2 instanceof ByteFISTreader && o1 instanceof StringBuffer) {
      ByteFISTreader f = (ByteFISTreader) o2;
      StringBuffer src = (StringBuffer) o1;
      StringBuffer s2 = new StringBuffer(src.length());
      int c;
      boolean b = true;
      c = src.length();
       // A negative byte ends the read early; a 4-character buffer with 2 bytes left pushes a
       // 2-character string and false.
       while (c-- > 0) {
          int ch = f.readByte();
          if (ch < 0) {
            b = false;
            break;
          }
          s2.append((char) ch);
       }
      reader.push(s2);
      reader.push(b);
    } else {
      System.out.println("UNIMPL readstring o1=" + o2 + " o2=" + o1);
    }
  }
}
