/*
 * Callback that a full cache asks to evict a key to make room.
 */
package pririVex;

public interface FISTcacheFlush
{
    void requestFlush (FISTcache c, Object key);
}
