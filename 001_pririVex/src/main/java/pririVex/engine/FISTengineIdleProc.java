package pririVex.engine;

/**
 * Work run by an engine when it has no requests.
 */
public interface FISTengineIdleProc
{
    /**
     * @return true to be run again on a later idle pass.
     */
    public boolean engineIdleProc(FISTengine engine, Object assoc);
}
