package pririVex;

import java.util.Enumeration;
import java.util.Hashtable;

/////////////////////////////////////////////////////////////////////////////////////////
///=====================================================================IntObjFISThashtable===
/////////////////////////////////////////////////////////////////////////////////////////

/** Hash table mapping int keys to objects, the object-valued sibling of IntFISThashtable;
    lookups return null when there is no mapping */
public class IntObjFISThashtable
{ private Hashtable itsTable=new Hashtable();

  public IntObjFISThashtable() {}
  public Object get(int key) { return itsTable.get(new Integer(key)); }
  /** Maps key to value (a null value removes the key); returns the previous value or null */
  public Object put(int key,Object value) {
    Integer k=new Integer(key);
    // A Hashtable cannot hold a null value, so null removes the key instead.
    return value==null?itsTable.remove(k):itsTable.put(k,value);
  }
  public void clear() { itsTable.clear(); }
  public Enumeration elements() { return itsTable.elements(); }
  /** The keys stored, in no particular order; null when the table is empty */
  public int[] getKeys() {
    // Hashtable locks on itself, so holding its lock keeps size and keys in agreement while they
    // are copied.
    synchronized(itsTable) {
      if(itsTable.size()<=0) return null;
      int[] keys=new int[itsTable.size()];
      int i=0;
      for(Enumeration e=itsTable.keys();e.hasMoreElements()&&i<keys.length;)
        keys[i++]=((Integer)e.nextElement()).intValue();
      return keys;
    }
  }
}
