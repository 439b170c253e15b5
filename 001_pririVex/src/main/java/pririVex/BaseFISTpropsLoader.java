package pririVex;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

/**
 * Loads name/value text (read by StdFISTloader) into the props of a FISTpropsObj, as its saveTo
 * writes them: each value sets the prop of that name (and sub names), converted to the prop's
 * type; a name alone turns a boolean prop on; CAT="name" ... ENDCAT load into that category.
 * Only props that exist are set.
 */
public class BaseFISTpropsLoader implements FISTloaderDest
{ private FISTpropsObj itsProps;
  /**
   * Stack of the enclosing props objects, one per open CAT; ENDCAT goes back to the last one.
   */
  private Vector itsOuter=new Vector();

  protected BaseFISTpropsLoader(FISTpropsObj props) { itsProps=props; }

  public static void loadTo(String text,FISTpropsObj props)
  {
    if(text==null||props==null) return;
    new StdFISTloader(text).load(new BaseFISTpropsLoader(props));
  }

  /** Sets a value that the text gave as a number or boolean; a string prop takes it as text */
  private boolean asString(String name,String[] subs,String text)
  {
    // Only a prop that already holds a String takes the text; otherwise the typed setter is used.
    if(!(itsProps.getProp(name,subs) instanceof String)) return false;
    itsProps.setStringProp(name,subs,text);
    return true;
  }

  public void loaderStart() {}
  public void loaderSet(String name,String[] subs)
  {
    // ENDCAT is seen only as a bare name. Any other bare name turns on a prop that exists as a
    // Boolean and is ignored otherwise.
    if(name.equals("ENDCAT"))
    {
      // An ENDCAT without an open CAT is ignored.
      if(itsOuter.size()>0) { itsProps=(FISTpropsObj)itsOuter.lastElement(); itsOuter.removeElementAt(itsOuter.size()-1); }
    }
    else if(itsProps.getProp(name,subs) instanceof Boolean) itsProps.setBooleanProp(name,subs,true);
  }
  public void loaderSet(String name,String[] subs,String val)
  {
    // CAT with sub names is an ordinary string prop.
    if(name.equals("CAT")&&subs==null)
    {
      FISTpropsObj cat=itsProps.addSubCategory(val);
      // When addSubCategory gives null, nothing is pushed: the values that follow go to the
      // current props, and the matching ENDCAT closes the enclosing category instead.
      if(cat!=null) { itsOuter.addElement(itsProps); itsProps=cat; }
    }
    else itsProps.setStringProp(name,subs,val);
  }
  public void loaderSet(String name,String[] subs,boolean val)
  { if(!asString(name,subs,String.valueOf(val))) itsProps.setBooleanProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,int val)
  { if(!asString(name,subs,String.valueOf(val))) itsProps.setIntegerProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,long val)
  { if(!asString(name,subs,String.valueOf(val))) itsProps.setLongProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,double val)
  { if(!asString(name,subs,String.valueOf(val))) itsProps.setDoubleProp(name,subs,val); }
  /**
   * Arrays and the other typed values go straight to their setters, with no string fallback.
   */
  public void loaderSet(String name,String[] subs,int[] val) { itsProps.setIntArrayProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,short[] val) { itsProps.setShortArrayProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,FISTposition val) { itsProps.setPositionProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,FISTdimension val) { itsProps.setDimensionProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,FISTaction val) { itsProps.setActionProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,Date val) { itsProps.setDateProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,URL val) { itsProps.setURLProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,File val) { itsProps.setFileProp(name,subs,val); }
  public void loaderSet(String name,String[] subs,byte[] val) { itsProps.setDataProp(name,subs,val); }
  public void loaderEOL() {}
  public void loaderEOF() {}
}
