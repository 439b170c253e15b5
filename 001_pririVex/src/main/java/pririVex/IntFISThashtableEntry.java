/*
 * One link in an IntFISThashtable bucket chain; clone copies key and value and recursively clones
 * the following entries, so a cloned chain shares no entries.
 */
package pririVex;

/////////////////////////////////////////////////////////////////////////////////////////
///===========================================================================IntFISThashtableEntry===
/////////////////////////////////////////////////////////////////////////////////////////

class IntFISThashtableEntry
{ int key;
  int value;
  IntFISThashtableEntry next;
  protected Object clone()
  {
    IntFISThashtableEntry e;
   Object o=e=new IntFISThashtableEntry();e.key=key;e.value=value;
   e.next=(next!=null)?(IntFISThashtableEntry)next.clone():null;
   return o;
  }
}
