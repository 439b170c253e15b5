package pririVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

  /////////////////////////////////////////////////////////////////////////////////////////
 ///============================================================================ByteFISTbuffer===
/////////////////////////////////////////////////////////////////////////////////////////

/**
 * Growable buffer of bytes, stored in a chain of fixed-size arrays like IntFISTbuffer; it is
 * also a ByteFISTwriter, so that writers can collect their output in it.
 */
public class ByteFISTbuffer extends BaseFIST implements ByteFISTwriter
{ private int itsBufSize;
  /**
   * The full chunks in order. itsCurBuf is the live chunk after them, and itsBuffersLength counts
   * the full chunks' bytes only.
   */
  private Vector itsBuffers=null;
  private int itsBuffersLength=0;
  private byte[] itsCurBuf=null;
  private int itsCurBufOffs=0;

  /** Reads the first itsEnd bytes of the buffer, then -1 */
  private static class Reader implements ByteFISTreader
  { private ByteFISTbuffer itsBuf; private int itsIndex=0; private byte[] itsRead;
    private int itsOffs=0; private int itsLeft;
    /**
     * len caps the bytes read. Chunks are fetched from the buffer on every read, so bytes added
     * after the reader was made are read too.
     */
    Reader(ByteFISTbuffer buf,int len) { itsBuf=buf; itsRead=buf.getBuf(0); itsLeft=len; }
    public int readByte() {
      if(itsRead==null||itsLeft<=0) return -1;
      // Current chunk exhausted: move on to the next one
      while(itsOffs>=itsBuf.getBufLen(itsRead)) {
        if((itsRead=itsBuf.getBuf(++itsIndex))==null) return -1;
        itsOffs=0;
      }
      itsLeft--;
      // Masked so that a byte 0xFF reads as 255 and not as the -1 end mark.
      return itsRead[itsOffs++]&0xFF;
    }
  }

  /** Default chunk holds 1024 bytes */
  public ByteFISTbuffer() { itsBufSize=1024; }
  /**
   * A size of zero or less falls back to 1024.
   */
  public ByteFISTbuffer(int buf_size) { itsBufSize=buf_size>0?buf_size:1024; }
  // Private methods
  private boolean newBuf() {
    // If allocation fails the add is silently dropped.
    if((itsCurBuf=newByteArray(itsBufSize))==null) return false;
    itsCurBufOffs=0; return true;
  }
  /**
   * The live chunk must not be null here; it moves to the full chunks and counts in full.
   */
  private void addBuf() {
    if(itsBuffers==null) { itsBuffers=new Vector(); itsBuffersLength=0; }
    itsBuffers.addElement(itsCurBuf); itsBuffersLength+=itsCurBuf.length;
    itsCurBuf=null; itsCurBufOffs=0;
  }
  /** Makes sure the live chunk has room for one more byte */
  private boolean room() {
    if(itsCurBuf==null) return newBuf();
    // A full live chunk joins the list before a new one is made.
    if(itsCurBufOffs>=itsCurBuf.length) { addBuf(); return newBuf(); }
    return true;
  }
  /**
   * The index equal to the number of full chunks is the live chunk.
   */
  synchronized byte[] getBuf(int index) {
    int l=0; if(itsBuffers!=null) l=itsBuffers.size();
    if(index<0) return null;
    if(index<l) return((byte[])itsBuffers.elementAt(index));
    // Index equal to the number of full chunks is the live chunk; anything past it is null.
    if(index==l) return(itsCurBuf); else return(null);
  }
  synchronized int getBufLen(byte[] a) {
    if(a==null) return 0;
    // Only the live chunk is partly used; every listed chunk counts in full, including one shrunk
    // by lockdown.
    if(a==itsCurBuf) return(itsCurBufOffs); else return(a.length);
  }
  /** Index of the last chunk (the live one) */
  synchronized int getLastBufIndex() { return itsBuffers==null?0:itsBuffers.size(); }
  // Public methods
  public synchronized int getLength() { return itsBuffersLength+itsCurBufOffs; }
  public synchronized void addByte(int b) {
    if(room()) itsCurBuf[itsCurBufOffs++]=(byte)b;
  }
  public synchronized void addBytes(byte[] a,int offs,int count) {
    int i,l;
    while(count>0) {
      if(!room()) return;
      // With 1024-byte chunks and 1000 bytes used, adding 50 copies 24 here and 26 into a new
      // chunk.
      i=itsCurBuf.length-itsCurBufOffs;
      if((l=count)>i) l=i;
      System.arraycopy(a,offs,itsCurBuf,itsCurBufOffs,l);
      itsCurBufOffs+=l; offs+=l; count-=l;
    }
  }
  /** Adds every byte the reader gives until it returns -1 */
  public void addBytesFrom(ByteFISTreader r) {
    int b;
    while((b=r.readByte())>=0) addByte(b);
  }
  /** Adds everything up to the end of the stream */
  public void addBytesFrom(InputStream in) throws IOException {
    // Read in 4096-byte pieces; a read of 0 bytes adds nothing and reads again.
    byte[] b=new byte[4096];
    int n;
    while((n=in.read(b,0,b.length))>=0) addBytes(b,0,n);
  }
  /** Empties the buffer, for reuse */
  public synchronized void reset() {
    if(itsBuffers!=null) {
      // Only the full chunks are released. The live chunk is kept and, with its offset at 0, is
      // reused.
      for(int i=0;i<itsBuffers.size();i++) deleteArray(itsBuffers.elementAt(i));
      itsBuffers.removeAllElements();
    }
    itsBuffersLength=0; itsCurBufOffs=0;
  }
  /**
   * Overwrites existing positions only; offs+count must lie within getLength, since no storage is
   * added.
   */
  public synchronized void setBytes(int offs,byte[] src,int srcOffs,int count) {
    // bo is the buffer offset at which chunk bi starts.
    int bi=0,bo=0,l;
    byte[] b;
    while(count>0&&(b=getBuf(bi++))!=null) {
      l=getBufLen(b);
      // Skips the chunks that end before offs
      if(offs>=bo+l) { bo+=l; continue; }
      int p=offs-bo;
      int n=Math.min(count,l-p);
      // With 4-byte chunks, offs 6 and count 3: chunk 0 is skipped, chunk 1 takes 2 bytes at 2,
      // and chunk 2 takes 1 byte at 0.
      System.arraycopy(src,srcOffs,b,p,n);
      offs+=n; srcOffs+=n; count-=n; bo+=l;
    }
  }
  /** Shrinks the live chunk to its used length; adding after this starts a new chunk */
  public synchronized void lockdown() {
    // Nothing to do without a live chunk, or when it is already full.
    if(itsCurBuf==null||itsCurBufOffs>=itsCurBuf.length) return;
    if(itsCurBufOffs<=0) {
      // An empty live chunk is released; the next add makes a new one.
      deleteArray(itsCurBuf); itsCurBuf=null;
    }
    else {
      byte[] b;
      // When the smaller array cannot be made, the full-size chunk stays.
      if((b=newByteArray(itsCurBufOffs))!=null) {
        System.arraycopy(itsCurBuf,0,b,0,itsCurBufOffs);
        deleteArray(itsCurBuf); itsCurBuf=b;
      }
    }
  }
  /**
   * Reads to the end of the data, however much is added meanwhile.
   */
  public ByteFISTreader newByteReader() { return new Reader(this,Integer.MAX_VALUE); }
  /** A reader of the first len bytes only */
  public ByteFISTreader newByteReader(int len) { return new Reader(this,len); }
  /** A reader that goes from the last byte to the first */
  public ByteFISTreader newReverseByteReader() { return new ReverseByteFISTbufferReader(this); }
  /** The whole content as one array, or null when empty */
  public synchronized byte[] makeSingleArray() {
    int p=getLength();
    if(p<=0) return null;
    byte[] a=new byte[p];
    byte[] b;
    // Each chunk's used length is copied in order until all p bytes are in.
    for(int k=0,j=0;j<p;) {
      if((b=getBuf(k++))==null) break;
      int i=getBufLen(b);
      System.arraycopy(b,0,a,j,i);
      j+=i;
    }
    return a;
  }
  /** Hands the bytes from offs on to the processor, one chunk piece at a time */
  public synchronized void process(FISTbyteProcessor proc,int offs) {
    byte[] b;
    int bo=0;
    // Only chunks that reach past offs are handed on; the first of them starts at offs-bo.
    for(int k=0;(b=getBuf(k))!=null;k++) {
      int l=getBufLen(b);
      if(offs<bo+l) {
        int p=Math.max(0,offs-bo);
        // The count processBytes returns is not used.
        proc.processBytes(b,p,l-p);
      }
      bo+=l;
    }
  }
  public void process(FISTbyteProcessor proc) { process(proc,0); }
  public synchronized void writeTo(ByteFISTwriter w) {
    byte[] b;
    for(int k=0;(b=getBuf(k))!=null;k++) w.writeBytes(b,0,getBufLen(b));
  }
  public synchronized void writeTo(OutputStream out) throws IOException {
    byte[] b;
    for(int k=0;(b=getBuf(k))!=null;k++) out.write(b,0,getBufLen(b));
  }
  // ByteFISTwriter
  public void writeByte(byte b) { addByte(b); }
  public void writeBytes(byte[] b,int offs,int len) { addBytes(b,offs,len); }
  //
  // Destructor override
  //
  protected void localDestroy() {
    if(itsBuffers!=null){itsBuffers.removeAllElements();itsBuffers=null;}
    itsCurBuf=null; itsCurBufOffs=0; itsBuffersLength=0;
    super.localDestroy();
  }
}
