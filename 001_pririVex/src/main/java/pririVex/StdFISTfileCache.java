/*
 * Maps URLs to files in one cache directory, makes named sub-caches on demand, and hands out
 * FISTcachedFile objects, either to read a file that exists or to write a new one. The constructor
 * checks the directory once through FISTfileUtils.checkDirectory, and if that fails or throws,
 * both lookups return null. A table of files still being written keeps later callers from getting
 * a file before its writeCompleted() reports true. Both lookups are synchronized, so the two
 * tables are only changed under this object's lock.
 */
package pririVex;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;

public class StdFISTfileCache
        implements FISTfileCache
{
    private File itsDirectory;
    private boolean itsValid=false;
    /**
     * Sub-caches keyed by name, so asking for the same name again returns the same object.
     */
    private Hashtable itsSubs=new Hashtable();
    /**
     * Files handed out for writing, keyed by file name; an entry is removed the first time a
     * lookup finds its write completed.
     */
    private Hashtable itsWritingFiles=new Hashtable();

    public StdFISTfileCache(String subName)
    {
        this(new File(new File(FISTfileUtils.getTempDir()), subName));
    }
    public StdFISTfileCache(File dir)
    {
        itsDirectory = dir;
        try
        {
            if(FISTfileUtils.checkDirectory(itsDirectory, true))
                itsValid = true;
        }
        catch (Exception e)
        {}
    }
    /**
     * Keeps only what follows the last '/' of the URL's file part, e.g. "/img/logo.gif" gives
     * "logo.gif"; a part ending in '/' leaves an empty name and so null.
     */
    private String getFileName(URL url)
    {
        String name;
        int pos;
        if(url != null)
        {
            name = url.getFile();
            if(name != null)
            {
                pos = name.lastIndexOf('/');
                if(pos >= 0)
                    name = name.substring(pos + 1);
                if(name.length() > 0)
                    return name;
            }
        }
        return null;
    }
    //------------------------------------------------------------------------------
    // FISTfileCache interface:
    public synchronized FISTfileCache getMakeSubCache(String subName)
    {
        FISTfileCache cache;
        if(!itsValid)
            return null;
        // A null or empty name gives back this cache itself rather than a sub-cache.
        if(subName != null && subName.length() > 0)
        {
            // check if this cache already known:
            cache = (FISTfileCache)itsSubs.get(subName);
            if(cache == null)
            {
                // new sub-cache:
                cache = new StdFISTfileCache(new File(itsDirectory, subName));
                itsSubs.put(subName, cache);
            }
            return cache;
        }
        return this;
    }
    public synchronized FISTcachedFile getMakeFile(URL url, Hashtable attrs)
    {
        String name;
        File file;
        FISTcachedFile cacheFile;
        if(!itsValid)
            return null;
        name = getFileName(url);
        if(name == null)
            return null;
        // Any attribute table, even an empty one, makes the call return null.
        if(attrs != null)
            return null; // attributes are not supported
        // check if file is being written:
        cacheFile = (FISTcachedFile)itsWritingFiles.get(name);
        if(cacheFile != null)
        {
            if(cacheFile.writeCompleted())
                itsWritingFiles.remove(name); // no more writing overhead now
            else
                return null; // don't query this file since busy writing
        }
        // Only the last path segment is used, so two URLs with the same file name in different
        // paths share one cached file.
        file = new File(itsDirectory, name);
        if(file.exists())
        {
            if(file.isFile() && file.canRead())
            {
                // retrieve existing file:
                return new FISTcachedFile(file, false);
            }
            else
                return null;
        }
        // create a new file:
        cacheFile = new FISTcachedFile(file, true);
        // The new file stays registered here until a later call sees its write completed.
        itsWritingFiles.put(name, cacheFile);
        return cacheFile;
    }
}
// class StdFISTfileCache
