package pririVex.db;

/** Interface for a context (such as a folder) of a <code>FISTdb</code>. */
public interface FISTdbContext
{
/** Name within the context above it. */
public String getName();

/** Name that tells the context apart in its whole store (a folder's path). */
public String getFullName();
}
