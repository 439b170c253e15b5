package pririVex;

import java.io.File;
import java.net.URL;
import java.util.Date;

/**
 * Receives what a FISTloader reads: loaderStart first, then one loaderSet per name (with its sub
 * names, or null, and its value in the type the text gives), loaderEOL at each line end and
 * loaderEOF at the end.
 */
public interface FISTloaderDest
{
  public void loaderStart();
  /** A name without a value */
  public void loaderSet(String name,String[] subNames);
  /**
   * subNames is null when the name has none. Each value comes only in the type the text gives, so
   * a destination converts when its store differs.
   */
  public void loaderSet(String name,String[] subNames,String val);
  public void loaderSet(String name,String[] subNames,boolean val);
  public void loaderSet(String name,String[] subNames,int val);
  public void loaderSet(String name,String[] subNames,long val);
  public void loaderSet(String name,String[] subNames,double val);
  public void loaderSet(String name,String[] subNames,int[] val);
  public void loaderSet(String name,String[] subNames,short[] val);
  public void loaderSet(String name,String[] subNames,FISTposition val);
  public void loaderSet(String name,String[] subNames,FISTdimension val);
  public void loaderSet(String name,String[] subNames,FISTaction val);
  public void loaderSet(String name,String[] subNames,Date val);
  public void loaderSet(String name,String[] subNames,URL val);
  public void loaderSet(String name,String[] subNames,File val);
  public void loaderSet(String name,String[] subNames,byte[] val);
  /**
   * Comes at each line end, between the loaderSet calls of successive lines.
   */
  public void loaderEOL();
  public void loaderEOF();
}
