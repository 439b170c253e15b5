package pririVex.engine;

import java.io.OutputStream;

/**
 * Opens the streams an engine writes its output files to.
 */
public interface FISTengineOutputGen
{
    /**
     * @param types the file types (extensions) the output may take, the preferred first.
     * @param pageNo the 0-based page written, or -1 for the whole output.
     * @return null when no stream can be opened.
     */
    public OutputStream newOutputStream(FISTengine e, FISTengineRequest r, String[] types, int pageNo);
}
