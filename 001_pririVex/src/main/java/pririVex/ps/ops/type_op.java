/*
 * Pops any operand and pushes the name of its type as a String, chosen from the operand's Java
 * class. StringBuffer counts as a string and String as a name, so the result of this operator
 * itself reports as nametype.
 */
package pririVex.ps.ops;

import pririVex.ByteFISTreader;
import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsMark;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

public class type_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object o = reader.pop();
    String s;
    // A null operand is checked first so the instanceof tests below never see it.
    if (o == null)
      s = "nulltype";
    else if (o instanceof Boolean)
      s = "booleantype";
    else if (o instanceof Integer)
      s = "integertype";
    else if (o instanceof Double)
      s = "realtype";
    else if (o instanceof StringBuffer)
      s = "stringtype";
    else if (o instanceof String)
      s = "nametype";
    else if (o instanceof FISTpsArray)
      s = "arraytype";
    else if (o instanceof Hashtable)
      s = "dicttype";
    else if (o instanceof FISTpsMark)
      s = "marktype";
    else if (o instanceof ByteFISTreader)
      s = "filetype";
    else {
      // Anything else is printed and the marker UNKNOWN is pushed, keeping the stack one-for-one.
      System.out.println("UNIMPL type: " + o);
      s = "UNKNOWN";
    }
    reader.push(s);
  }
}
