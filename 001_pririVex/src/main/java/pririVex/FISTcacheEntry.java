/*
 * Hash-chain node that also sits in the cache's recency list.
 */
package pririVex;

class FISTcacheEntry
{
    int 	   hash;
    Object         key;
    Object         value;
    FISTcacheEntry next;
    FISTcacheEntry mru;
    FISTcacheEntry lru;
}
