package pririVex;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

  /////////////////////////////////////////////////////////////////////////////////////////
 ///==================================================================HashtableFISTloader===
/////////////////////////////////////////////////////////////////////////////////////////

/** Utility class to load a Hashtable from text in one quick method call; uses StdFISTloader
 *  so the loaded values of primitive types are stored into a Hashtable */
public class HashtableFISTloader implements FISTloaderDest
{
 private Hashtable itsHashtable=null;

 /**
  * Loaded values are put straight into h, overwriting existing keys; only string, boolean, int,
  * long and double values are kept.
  */
 public static void loadTo(String cdText,Hashtable h)
 {
  // set the table contents into which we can load
  HashtableFISTloader hfl=new HashtableFISTloader();
  // The loader only holds h during this call and drops it afterwards, so the loader keeps no
  // reference to the table.
  hfl.setHashtable(h);
  // load
  new StdFISTloader(cdText).load(hfl);
  // clear
  hfl.setHashtable(null);
 }

 protected void setHashtable(Hashtable h) { itsHashtable=h; }

 /** FISTloaderDest methods only permit storage of recognized primitive types */
  public void loaderStart() { }
  /**
   * A variable without a value stores nothing.
   */
  public void loaderSet(String varName,String[] altNames) { }
  public void loaderSet(String varName,String[] altNames,String val)
  { if(itsHashtable!=null) itsHashtable.put(varName,val); }
  public void loaderSet(String varName,String[] altNames,boolean val)
  { if(itsHashtable!=null) itsHashtable.put(varName,new Boolean(val)); }
  public void loaderSet(String varName,String[] altNames,int val)
  { if(itsHashtable!=null) itsHashtable.put(varName,new Integer(val)); }
  public void loaderSet(String varName,String[] altNames,long val)
  { if(itsHashtable!=null) itsHashtable.put(varName,new Long(val)); }
  public void loaderSet(String varName,String[] altNames,double val)
  { if(itsHashtable!=null) itsHashtable.put(varName,new Double(val)); }
  /**
   * Array, position, dimension, action, date, URL, file and byte values are dropped.
   */
  public void loaderSet(String varName,String[] altNames,int[] val) { }
  public void loaderSet(String varName,String[] altNames,short[] val) { }
  public void loaderSet(String varName,String[] altNames,FISTposition val) { }
  public void loaderSet(String varName,String[] altNames,FISTdimension val) { }
  public void loaderSet(String varName,String[] altNames,FISTaction val) { }
  public void loaderSet(String varName,String[] altNames,Date val) { }
  public void loaderSet(String varName,String[] altNames,URL val) { }
  public void loaderSet(String varName,String[] altNames,File val) { }
  public void loaderSet(String varName,String[] altNames,byte[] val) { }
  public void loaderEOL() { }
  public void loaderEOF() { }
}
