package pririVex;

  /////////////////////////////////////////////////////////////////////////////////////////
 ///======================================================================IntFISTbufferReader===
/////////////////////////////////////////////////////////////////////////////////////////

/** Internal class for the IntFISTbuffer class */
class IntFISTbufferReader implements IntFISTreader
{ private IntFISTbuffer itsBuf; private int itsReadBufIndex;
  private int[] itsReadBuffer; private int itsReadBufOffset;
  IntFISTbufferReader(IntFISTbuffer buf) { itsBuf=buf;
    itsReadBufIndex=0; itsReadBuffer=itsBuf.getBuf(itsReadBufIndex);
    itsReadBufOffset=0;
  }
  public int readInt() {
    // Scanning beyond the end?
    if(itsReadBuffer==null) {
      // No buffer was ever available: let the buffer supply the value
      if(itsReadBufOffset==0)return itsBuf.readLast();
      // Otherwise we reached the end of data
      else return -1;
    }
    // Current buffer exhausted: move on to the next one
    if(itsReadBufOffset>=itsBuf.getBufLen(itsReadBuffer)) {
      // Moves on to the next chunk; past the last one the reader reports EOF.
      itsReadBuffer=itsBuf.getBuf(++itsReadBufIndex);
      if(itsReadBuffer==null) return itsBuf.readLast();
      itsReadBufOffset=0;
    }
    return(itsReadBuffer[itsReadBufOffset++]);
  }
  public boolean atEOF() {
    // True once every stored int has been read, or when the buffer was empty at creation.
    return(itsReadBuffer==null || (itsReadBufOffset>=itsBuf.getBufLen(itsReadBuffer) && itsBuf.getBuf(itsReadBufIndex+1)==null));
  }
}
