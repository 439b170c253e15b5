/*
 * Declares a writer of labelled settings: each writeSet takes a label, optional string arguments
 * and a value of one of several types, alongside writeEOL.
 */
package pririVex;

import java.io.File;
import java.net.URL;
import java.util.Date;

public interface FISTsaver 
{
    public void writeSet(String lbl);
    public void writeSet(String lbl, String [] args);

    /**
     * These overloads differ only in the value type, so the choice is made at compile time from
     * the static type, and a bare null value matches several of them and does not compile.
     */
    public void writeSet(String lbl, String [] args,  String val);
    public void writeSet(String lbl, String [] args,  boolean   val);
    public void writeSet(String lbl, String [] args,  int    val);
    public void writeSet(String lbl, String [] args,  double val);
    public void writeSet(String lbl, String [] args,  int [] val);
    public void writeSet(String lbl, String [] args,  short [] val);
    public void writeSet(String lbl, String [] args,  FISTposition  val);
    public void writeSet(String lbl, String [] args,  FISTdimension val);
    public void writeSet(String lbl, String [] args,  FISTaction    val);
    public void writeSet(String lbl, String [] args,  Date    val);
    public void writeSet(String lbl, String [] args,  URL     val);
    public void writeSet(String lbl, String [] args,  File    val);
    public void writeSet(String lbl, String [] args,  byte [] val);


    public void writeEOL();
}
