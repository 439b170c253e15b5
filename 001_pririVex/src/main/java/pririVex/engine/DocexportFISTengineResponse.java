package pririVex.engine;

import java.util.Vector;

/**
 * How an export went: the number of files written and the errors met.
 */
public class DocexportFISTengineResponse extends BaseFISTengineResponse
{
    private int itsNumFiles;
    private Vector itsErrors;

    DocexportFISTengineResponse(int numFiles, Vector errors)
    {
        super();
        itsNumFiles = numFiles;
        // The vector is kept as given, not copied.
        itsErrors = errors;
    }

    public int getNumFiles() {return(itsNumFiles);}

    /**
     * The errors, or null for none.
     */
    public String[] getErrors()
    {
        // Returns null rather than an empty array, so callers test for null.
        if (itsErrors == null || itsErrors.isEmpty()) return(null);
        String[] a = new String[itsErrors.size()];
        itsErrors.copyInto(a);
        return(a);
    }
}
