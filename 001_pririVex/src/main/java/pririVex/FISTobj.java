/*
 * Declares operations for objects that carry a reference count, a revision number, monitors, byte
 * usage and explicit destruction.
 */
package pririVex;

public interface FISTobj {

    public abstract void incRef();

    public abstract void decRef(int newRev);

    public abstract void decRefNoDestroy(int newRev);

    public abstract void addMonitor(FISTobjMonitor monitor);

    public abstract void removeMonitor(FISTobjMonitor monitor);

    public abstract int getRevision();

    public abstract int totalBytesUsed(boolean shallow);

    public abstract void destroy();
}
