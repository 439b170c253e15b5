package pririVex.db;

import java.io.File;
import java.io.IOException;

/** A <code>FISTdb</code> over a folder of this machine: its contexts are the folder and the
  * folders in it, its files are the files in them, in name order.
  */
public class FileDirFISTdb implements FISTdb
{
public FileDirFISTdb( File rootDir )
	{ itsRoot=(rootDir!=null)?canonical(rootDir):null; }

/** The context of a folder in this store, or <code>null</code> if it is not a folder under the root. */
public FISTdbContext getContext( File dir )
{ if ((dir==null)||(itsRoot==null)) return(null);
  dir=canonical(dir);
  if (!dir.isDirectory()) return(null);
  // A folder belongs to the store only when it is the root or the root is one of its parents.
  for (File f=dir; f!=null; f=f.getParentFile())
    if (f.equals(itsRoot)) return(new Context(dir));
  return(null);
}

public FISTdbContext getRootContext()
	{ return((itsRoot!=null)?new Context(itsRoot):null); }

public FISTdbContext getSuperContext( FISTdbContext context )
{ File dir=dir(context);
  // The root has no context above it; neither has a context not of this store.
  if ((dir==null)||dir.equals(itsRoot)) return(null);
  File parent=dir.getParentFile();
  return((parent!=null)?new Context(parent):null);
}

public FISTdbContextSet getSubContexts( FISTdbContext context )
{ File list[]=list(context);
  // null when the context is not of this store or its folder cannot be listed.
  if (list==null) return(null);
  FISTdbContextSet set=new FISTdbContextSet();
  for (int i=0; i<list.length; i++)
    if (list[i].isDirectory()) set.addContext(new Context(list[i]));
  // The set is finished before it is returned, so waitNextContext never blocks on it.
  set.finish();
  return(set);
}

public boolean hasSubContexts( FISTdbContext context )
{ File list[]=list(context);
  for (int i=0; (list!=null)&&(i<list.length); i++)
    if (list[i].isDirectory()) return(true);
  return(false);
}

public FISTdbFileSet getFiles( FISTdbContext context )
{ File list[]=list(context);
  if (list==null) return(null);
  FISTdbFileSet set=new FISTdbFileSet();
  for (int i=0; i<list.length; i++)
    if (list[i].isFile()) set.addFile(new DbFile(list[i]));
  set.finish();
  return(set);
}

private static File canonical( File f )
{ try { return(f.getCanonicalFile()); }
  catch (IOException e) { return(f.getAbsoluteFile()); }
}

private static File dir( FISTdbContext context )
	{ return((context instanceof Context)?((Context)context).itsDir:null); }

private static File[] list( FISTdbContext context )
{ File dir=dir(context);
  File list[]=(dir!=null)?dir.listFiles():null;
  // Sorted by path, which within one folder is name order.
  if (list!=null) java.util.Arrays.sort(list);
  return(list);
}

/** A folder; two contexts of the same folder are equal. */
private static class Context implements FISTdbContext
{ Context( File dir ) { itsDir=dir; }
  public String getName()
    { String n=itsDir.getName();
      // A file system root has an empty name; its path is used instead.
      return((n.length()>0)?n:itsDir.getPath());
    }
  public String getFullName() { return(itsDir.getPath()); }
  /**
   * Equal by folder, so two contexts of the same folder are equal.
   */
  public boolean equals( Object o ) { return((o instanceof Context)&&((Context)o).itsDir.equals(itsDir)); }
  public int hashCode() { return(itsDir.hashCode()); }
  File itsDir;
}

private static class DbFile implements FISTdbFile
{ DbFile( File file ) { itsFile=file; }
  public String getName() { return(itsFile.getName()); }
  File itsFile;
}

private File	itsRoot;
}
