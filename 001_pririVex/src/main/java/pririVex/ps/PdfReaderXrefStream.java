package pririVex.ps;

/*package*/ class PdfReaderXrefStream
{
    /**
     * Xref stream kept for processing after the main parse.
     */
    PdfReaderStream stream;
    boolean read; // have we parsed this stream yet?
}
