package pririVex.db;

/** Interface for a store of files arranged in a tree of contexts (such as folders),
  * browsed by <code>DbbrowseFISTclient</code>.
  */
public interface FISTdb
{
/** The context at the top of the tree. */
public FISTdbContext getRootContext();

/** The context that holds <code>context</code>, or <code>null</code> for the root. */
public FISTdbContext getSuperContext(FISTdbContext context);

/** The contexts held by <code>context</code>, or <code>null</code> if it cannot be read. */
public FISTdbContextSet getSubContexts(FISTdbContext context);

/**
 * Whether context holds at least one context; FileDirFISTdb answers false when the folder cannot
 * be listed.
 */
public boolean hasSubContexts(FISTdbContext context);

/** The files held by <code>context</code>, or <code>null</code> if it cannot be read. */
public FISTdbFileSet getFiles(FISTdbContext context);
}
