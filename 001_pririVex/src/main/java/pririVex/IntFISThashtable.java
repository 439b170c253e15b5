package pririVex;

/////////////////////////////////////////////////////////////////////////////////////////
///========================================================================IntFISThashtable===
/////////////////////////////////////////////////////////////////////////////////////////

/** Hash table mapping int keys to int values, modelled on java.util.Hashtable; lookups return
    -1 when there is no mapping */
public class IntFISThashtable extends BaseFIST implements IntFISTmap
{ /** Hash buckets of chained entries */
  private IntFISThashtableEntry table[];
	private int count;
  private int threshold;
  private float loadFactor;

  /** Constructor for an initial capacity and a load factor */
  public IntFISThashtable(int initialCapacity,float loadFactor) {
    // A zero capacity would make every index computation divide by zero.
    if((initialCapacity<=0)||(loadFactor<=0.0))throw new IllegalArgumentException();
    this.loadFactor=loadFactor;table=new IntFISThashtableEntry[initialCapacity];
    // Example: 101 buckets at 0.75 allow 75 entries before growing.
    threshold=(int)(initialCapacity*loadFactor);
	}

  /** Constructor for an initial capacity and the 0.75 load factor */
  public IntFISThashtable(int initialCapacity)
  { this(initialCapacity,0.75f);
 	}

  /** The default constructor uses an initial capacity of 101 and the 0.75 load factor */
  public IntFISThashtable()
  { this(101,0.75f);
 	}

  /** How many entries are stored in this map? */
  public int size()
  {
   return(count);
 	}

  /** True if there are no entries in this map */
  public boolean isEmpty()
  {
   return(count==0);
 	}

  /** Does this map contain the specified value? */
  public synchronized boolean contains(int value)
  {
	 IntFISThashtableEntry tab[]=table;
	 // Value scan is linear over every bucket and chain.
	 for(int i=tab.length;i-->0;)
	   for(IntFISThashtableEntry e=tab[i];e!=null;e=e.next)
       if(e.value==value) return(true);
	 return(false);
	}

  /** Does this map contain an entry for the specified key?  */
  public synchronized boolean containsKey(int key)
  {
   IntFISThashtableEntry tab[]=table;int hash=key;
   // Masking the sign bit keeps the index non-negative for negative keys.
   int index=(hash&0x7FFFFFFF)%tab.length;
   for(IntFISThashtableEntry e=tab[index];e!=null;e=e.next)
     if(e.key==key) return(true);
	 return(false);
	}

  /** Get the value for the specified key; returns -1 if the map has no entry for that key */
  public synchronized int get(int key)
  {
   IntFISThashtableEntry tab[]=table;int hash=key;
   int index=(hash&0x7FFFFFFF)%tab.length;
   for(IntFISThashtableEntry e=tab[index];e!=null;e=e.next)
     if(e.key==key) return(e.value);
	 // -1 is also a storable value, so use containsKey to tell a stored -1 from no entry.
	 return(-1);
 	}

	/** Rehashes the contents of the hash table into a bigger hash table; called internally from
	    the put method when the entry count reaches the threshold */
  protected void rehash()
  {
	 int oldCapacity=table.length;
	 IntFISThashtableEntry oldMap[]=table;
	 // Example: 101 grows to 203; odd sizes spread keys under modulo.
	 int newCapacity=oldCapacity*2+1;
	 IntFISThashtableEntry newMap[]=new IntFISThashtableEntry[newCapacity];
	 threshold=(int)(newCapacity*loadFactor);
	 table=newMap;
	 for(int i=oldCapacity;i-->0;)
	   for(IntFISThashtableEntry old=oldMap[i];old!=null;) {
       IntFISThashtableEntry e;
       // Next is saved before relinking since the entry is pushed onto the new bucket head.
       e=old;old=old.next;
			 int index=(e.key&0x7FFFFFFF)%newCapacity;
			 e.next=newMap[index];
			 newMap[index]=e;
		 }
	}

  /** Add the specified key-value mapping to the hash map; returns the previous value for the
      key, or -1 if there was none */
  public synchronized int put(int key,int value)
  {
   IntFISThashtableEntry tab[]=table;int hash=key;
   int index=(hash&0x7FFFFFFF)%tab.length;
   for(IntFISThashtableEntry e=tab[index];e!=null;e=e.next)
     if(e.key==key) {
       int old=e.value;
       e.value=value;
       return(old);
     }
   // Retries after growth because the bucket index was computed for the old table size.
   if(count>=threshold) { rehash(); return put(key,value); }
   else {
     IntFISThashtableEntry e=new IntFISThashtableEntry();
     {e.key=key;e.value=value;e.next=tab[index];tab[index]=e;}
     count++;
 	 }
   return(-1);
	}

  /** Removes the entry for the specified key, returning the value, or -1 if no such key exists */
  public synchronized int remove(int key)
  {
   IntFISThashtableEntry tab[]=table;int hash=key;
   int index=(hash&0x7FFFFFFF)%tab.length;
   for(IntFISThashtableEntry e=tab[index],prev=null;e!=null;prev=e,e=e.next)
     if(e.key==key) {
       if(prev!=null)prev.next=e.next; else tab[index]=e.next;
       count--;
       return(e.value);
     }
   return(-1);
 	}

  /** Clears the map */
  public synchronized void clear()
  {
   IntFISThashtableEntry tab[]=table;
   for(int index=tab.length;--index>=0;) tab[index]=null;
   count=0;
 	}

  /** Make a copy of this hash map */
  public synchronized Object clone() {
    IntFISThashtable t;
   try { t=(IntFISThashtable)super.clone();t.table=new IntFISThashtableEntry[table.length];
     for(int i=table.length;i-->0;)t.table[i]=(table[i]!=null)?
       (IntFISThashtableEntry)table[i].clone():null;
   }
   catch(CloneNotSupportedException e) {
     throw new InternalError();
 	 }
   return t;
  }

  /** Get an array of the keys which are currently stored in the map */
  public synchronized int[] getKeys() {
    // An empty map gives null, not an empty array.
    if(count<=0) return null;
    int[] keys=new int[count];
    int i=0;
    for(int index=table.length-1;index>=0;index--) {
      for(IntFISThashtableEntry e=table[index];e!=null;e=e.next) {
        keys[i++]=e.key;
      }
    }
    return keys;
  }

  /** The IntFISTmap interface implementation; unmapped keys map to themselves */
  public synchronized int map(int key)
  {
   IntFISThashtableEntry tab[]=table;int hash=key;
   int index=(hash&0x7FFFFFFF)%tab.length;
   for(IntFISThashtableEntry e=tab[index];e!=null;e=e.next)
     if(e.key==key) return(e.value);
	 // Unlike get, a missing key returns the key itself.
	 return(key);
	}

  // Destructor override
  protected void localDestroy() {
	super.localDestroy();
  }
}
