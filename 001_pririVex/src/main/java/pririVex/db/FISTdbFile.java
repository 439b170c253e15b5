package pririVex.db;

/** Interface for a file of a <code>FISTdb</code>. */
public interface FISTdbFile
{
/** Name within its context. */
public String getName();
}
