package pririVex.engine;

import pririVex.FISTobj;
import pririVex.FISTprogress;

/**
 * A request handed to a FISTengine.
 */
public interface FISTengineRequest extends FISTobj
{
    public int getPriority();

    /**
     * May be null; the export engine then reports no progress.
     */
    public FISTprogress getProgress();
}
