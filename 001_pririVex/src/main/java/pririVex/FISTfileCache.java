/*
 * Lookup-or-create for nested caches by id and cached files by URL.
 */
package pririVex;

import java.net.URL;
import java.util.Hashtable;

public interface FISTfileCache
{
    FISTfileCache getMakeSubCache(String id);
    FISTcachedFile getMakeFile(URL source, Hashtable legend);
}
