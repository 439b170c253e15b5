/*
 * Keeps a bounded, blocking key-value store: add puts or replaces an entry, peek reads one, and
 * get or wait removes and returns one. Entries live in a chained hash table. A recency list from
 * itsMRU to itsLRU is kept only when a flush callback is given, and a full cache then asks that
 * callback to evict keys, oldest first. All public methods share one monitor: add blocks while the
 * cache is full, each successful add or removal calls notifyAll, and localDestroy nulls the table
 * so blocked callers return.
 */
package pririVex;

public class FISTcache extends BaseFIST
{
    private int                 itsMax;
    private boolean		itsUsage;
    private FISTcacheFlush	itsFlush;
    private FISTcacheEntry      itsMRU;
    private FISTcacheEntry      itsLRU;
    private FISTcacheEntry[]    itsHashTable;
    private int                 itsHashCount;
    private int                 itsHashThreshold;
    private double              itsHashLoadFactor;

    /**
     * A negative limit means unbounded. Otherwise the table is sized for the limit at load factor
     * 0.75 and capped at 101 buckets: a limit of 30 gives 41 buckets and a rehash threshold of 30,
     * while a limit of 100 gives 101 buckets and a threshold of 75.
     */
    public FISTcache (int thresholdLength, FISTcacheFlush flush)
    {
	itsMax = thresholdLength;
	itsFlush = flush;

	itsHashLoadFactor = 0.75;
	int initialCapacity = 101;

	if (itsMax >= 0) {
	    initialCapacity = (int)((double)itsMax / itsHashLoadFactor) + 1;
	    if (initialCapacity >= 101) initialCapacity = 101;
	}

	itsHashTable = new FISTcacheEntry[initialCapacity];

	itsHashThreshold = (int)((double)initialCapacity * itsHashLoadFactor);
	itsHashCount = 0;

	itsUsage = (itsFlush != null);
        itsMRU = itsLRU = null;
    }

    public FISTcache ()
    {
	this (-1, null);
    }

    private void doFlush (FISTcacheFlush flush)
    {
    }

    private void clear (FISTcacheEntry ece)
    {
        ece.key = null;
	ece.value = null;
	ece.next = null;
	ece.mru = null;
	ece.lru = null;
    }

    /**
     * mru links point toward newer entries and lru links toward older ones, so itsMRU is the head
     * and itsLRU the tail.
     */
    private void linkMostRecent (FISTcacheEntry ece)
    {
        ece.mru = null;
	ece.lru = itsMRU;
	if (itsMRU != null) itsMRU.mru = ece;
	itsMRU = ece;
	if (itsLRU == null) itsLRU = ece;
    }

    private void unlinkUsage (FISTcacheEntry ece)
    {
        if (ece.mru != null) ece.mru.lru = ece.lru;
	else itsMRU = ece.lru;
	if (ece.lru != null) ece.lru.mru = ece.mru;
	else itsLRU = ece.mru;
    }

    private void touch (FISTcacheEntry ece)
    {
        if (ece != itsMRU) {
	    unlinkUsage (ece);
	    linkMostRecent (ece);
	}
    }

    private void reHash ()
    {
        int oldCapacity = itsHashTable.length;
	FISTcacheEntry[] oldTable = itsHashTable;

	// Grows to 2n+1 buckets, e.g. from 101 to 203 with a threshold of 152. Entries are re-indexed
	// by their stored hash, and each chain's order is reversed.
	int newCapacity = oldCapacity * 2 + 1;
	FISTcacheEntry[] newTable = new FISTcacheEntry[newCapacity];

        itsHashThreshold = (int)((double)newCapacity * itsHashLoadFactor);
	itsHashTable = newTable;

	for (int i = oldCapacity; i-- > 0; ) {
	    for (FISTcacheEntry old = oldTable[i]; old != null; ) {
	        FISTcacheEntry e = old;
		old = old.next;
		int index = (e.hash & 0x7FFFFFFF) % newCapacity;
		e.next = newTable[index];
		newTable[index] = e;
	    }
	}
    }

    private boolean doAdd (Object key, Object value)
    {
        FISTcacheEntry[] tab = itsHashTable;
	int hash = key.hashCode ();
	int index = (hash & 0x7FFFFFFF) % tab.length;

        for (FISTcacheEntry e = tab[index]; e != null; e = e.next) {
	    if (e.hash == hash && e.key.equals (key)) {
	        e.value = value;
		if (itsUsage) touch (e);
		return true;
	    }
	}

	// At the limit, keys are offered to the callback from oldest to newest, and the add is retried
	// once the count drops below the limit. The callback runs holding this monitor; because the
	// monitor is reentrant, the same thread can call get here to remove the key.
	if (itsMax >= 0 && itsHashCount >= itsMax) {
	    if (itsFlush != null) {
	        for (FISTcacheEntry e = itsLRU; e != null; e = e.mru) {
		    itsFlush.requestFlush (this, e.key);
		    if (itsHashCount >= itsMax) continue;
		    return doAdd (key, value);
		}
	    }
	    // can't fit
	    return false;

	}

	if (itsHashCount >= itsHashThreshold) {
	    reHash ();
	    tab = itsHashTable;
	    index = (hash & 0x7FFFFFFF) % tab.length;
	}

	FISTcacheEntry e = new FISTcacheEntry ();
	e.hash = hash;
	e.key = key;
	e.value = value;
	e.next = tab[index];
	tab[index] = e;
	if (itsUsage) linkMostRecent (e);
	itsHashCount++;
	return true;
    }

    private Object doPeek(Object key)
    {
        FISTcacheEntry[] tab = itsHashTable;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;

        for (FISTcacheEntry e = tab[index]; e != null; e = e.next) {
	    if (e.hash == hash && e.key.equals (key)) {
		if (itsUsage) touch (e);
		return e.value;
	    }
	}

	return null;
    }

    /**
     * Removes the match from its chain and from the recency list, then clears its fields so the
     * entry holds no references.
     */
    private Object doGet(Object key)
    {
        FISTcacheEntry[] tab = itsHashTable;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	FISTcacheEntry e = tab[index];

	for (FISTcacheEntry prev = null; e != null; prev = e, e = e.next) {
	    if (e.hash == hash && e.key.equals (key)) {
	        if (prev != null)
		    prev.next = e.next;
		else
		    tab[index] = e.next;
		itsHashCount--;
		Object value = e.value;
		if (itsUsage) unlinkUsage (e);
                clear (e);
		return value;
	    }
	}
	return null;
    }
    
    /**
     * Null keys and values are refused, since null means not found to peek and get. While there is
     * no room the thread waits for a removal; an interrupt or a destroyed cache makes it return
     * false.
     */
    public synchronized boolean add (Object key, Object value)
    {
	if (key == null) return false;

        if (value == null) return false;

	while (itsHashTable != null) {
	    if (!doAdd (key, value)) {
		try {
		    wait ();
		}
		catch (InterruptedException ie) {
		    exception (ie, "add",this);
		    return false;
		}
		continue;
	    }
	    notifyAll ();
	    return true;
	}
	return false;
    }

    public synchronized Object peek (Object key)
    {
        if (itsHashTable == null) return null;
	return doPeek (key);
    }

    public synchronized Object get (Object key)
    {
        if (itsHashTable == null) return null;
	Object value = doGet (key);
	if (value != null) notifyAll ();
	return value;
    }

    /**
     * Blocks until another thread adds the key, then removes and returns it. The inner no-argument
     * wait() is the monitor wait, which add's notifyAll ends.
     */
    public synchronized Object wait (Object key)
    {
	while (itsHashTable != null) {
	    Object value = doGet (key);
	    if (value != null) {
		notifyAll ();
		return value;
	    }
	    try {
		wait ();
	    }
	    catch (InterruptedException ie) {
		exception (ie, "wait", this);
		return null;
	    }
	}
	return null;
    }

    protected void localDestroy ()
    {
	itsFlush = null;

	if (itsHashTable != null) {
	    for (int index = 0; index < itsHashTable.length; index++) {
	        FISTcacheEntry e = itsHashTable[index];
		while (e != null) {
		    FISTcacheEntry next = e.next;
		    clear (e);
		    e = next;
		}
		itsHashTable[index] = null;
	    }
	    itsHashTable = null;
	}

        notifyAll ();
	super.localDestroy ();
    }
}
