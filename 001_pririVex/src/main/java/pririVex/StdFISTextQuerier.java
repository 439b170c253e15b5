package pririVex;

/**
 * The StdFISTextQuerier class implements the BooleanFISTreader interface
 * for FISText.ExtQuery(command).
 *
 */

public class StdFISTextQuerier
        implements BooleanFISTreader
{
    /**
     * The FISText object.
     */

    private FISText itsExt;
    /**
     * The command passed to ExtQuery().
     */

    private String itsQuery;

    /**
     * Create and return an boolean reader from the given command at
     * the FISText object.
     */

    public StdFISTextQuerier(FISText ext, String command)
    {
        itsExt = ext;
        itsQuery = command;
    }
    // ---------------------------------------------------------------------------
    // BooleanFISTreader interface:
    /**
     * Reads and returns the next boolean.
     */

    public boolean readBoolean()
    {
        FISText ext=itsExt;
        String command=itsQuery;
        if(ext == null || command == null)
            return false;
        // Only an exact "yes" counts as true; null or any other answer gives false.
        return "yes".equals(ext.ExtQuery(command));
    }
    /**
     * Returns whether this boolean reader is at EOF; always false.
     */

    public boolean atEOF()
    {
        // The querier never runs out, so it can be polled any number of times.
        return false;
    }
    // end of BooleanFISTreader interface
    // ---------------------------------------------------------------------------
}
// class StdFISTextQuerier
