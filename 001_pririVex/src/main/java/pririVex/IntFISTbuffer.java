/*
 * Collects ints in a chain of fixed-size arrays so that growth never copies earlier data: filled
 * arrays move into a Vector, and only the current array is partly filled. getLength adds the sizes
 * of the retired arrays to the fill offset of the current one. Readers made by newIntReader walk
 * the chain through getBuf and getBufLen, and makeSingleArray joins it into one array. lockdown
 * trims the current array to its used length, so the next add retires it and starts a fresh one.
 */
package pririVex;

import java.util.Vector;

  /////////////////////////////////////////////////////////////////////////////////////////
 ///=============================================================================IntFISTbuffer===
/////////////////////////////////////////////////////////////////////////////////////////

/** Growable buffer of ints, stored in a chain of fixed-size arrays */
public class IntFISTbuffer extends BaseFIST
{ private int itsBufSize;
  /**
   * Arrays already filled, in order; the Vector is created on the first retirement.
   */
  private Vector itsBuffers=null;
  /**
   * Total length of the arrays in itsBuffers, kept so getLength need not walk them.
   */
  private int itsBuffersLength=0;
  private int[] itsCurBuf=null;
  private int itsCurBufOffs=0;
  public IntFISTbuffer() { itsBufSize=1024; }
  public IntFISTbuffer(int buf_size) { itsBufSize=buf_size; }
  // Private methods
  private boolean newBuf() {
    // newIntArray may return null; callers then return without storing the value.
    if((itsCurBuf=newIntArray(itsBufSize))==null) return false;
    itsCurBufOffs=0; return true;
  }
  private void addBuf() {
    if(itsBuffers==null) { itsBuffers=new Vector(); itsBuffersLength=0; }
    // The whole array length is added, not itsCurBufOffs, so this is only called once the current
    // array is full.
    itsBuffers.addElement(itsCurBuf); itsBuffersLength+=itsCurBuf.length;
    itsCurBuf=null; itsCurBufOffs=0;
  }
  /**
   * Index 0 to size-1 are retired arrays, index size is the current array (possibly null), and any
   * higher index gives null, which tells readers the data has ended.
   */
  int[] getBuf(int index) {
    int l=0; if(itsBuffers!=null) l=itsBuffers.size();
    if(index<l) return((int[])itsBuffers.elementAt(index));
    if(index==l) return(itsCurBuf); else return(null);
  }
  /**
   * The current array counts only its filled part; retired arrays count in full.
   */
  int getBufLen(int[] a) {
    if(a==itsCurBuf) return(itsCurBufOffs); else return(a.length);
  }
  /**
   * Returned by readers once they step past the last array.
   */
  int readLast() { return -1; /* value returned past the end of data */ }
  // Public methods
  public int getLength() {
    return itsBuffersLength+itsCurBufOffs;
  }
  public void addInt(int i) {
    if(itsCurBuf==null) {
      if(!newBuf()) return;
    }
    else
    if(itsCurBufOffs>=itsCurBuf.length) {
      addBuf(); if(!newBuf()) return;
    }
    itsCurBuf[itsCurBufOffs++]=i;
  }
  public void addInts(int[] a,int offs,int count) {
    int i,l;
    while(count>0) {
      if(itsCurBuf==null) {
        if(!newBuf()) return;
      }
      else
      if(itsCurBufOffs>=itsCurBuf.length) {
        addBuf(); if(!newBuf()) return;
      }
      // Copies as much as fits, then loops; with size 1024, 1000 used and count 100, 24 go here
      // and 76 into a new array.
      i=itsCurBuf.length-itsCurBufOffs;
      if((l=count)>i) l=i;
      System.arraycopy(a,offs,itsCurBuf,itsCurBufOffs,l);
      itsCurBufOffs+=l; offs+=l; count-=l;
    }
  }
  public void addIntsFrom(IntFISTreader fr) {
    while(!fr.atEOF())addInt(fr.readInt());
  }
  /**
   * Overwrites existing values from logical position offs onward; it does not grow the buffer.
   */
  public void setInts(int offs,int[] src,int srcOffs,int count) {
    // Nothing to write?
    if(count<=0) return;
    // Starting in the last buffer?
    if(offs>=itsBuffersLength) {
      System.arraycopy(src,srcOffs,itsCurBuf,offs-itsBuffersLength,count); return;
    }
    // Get the buffer index
    int bo,bi,l,ao;
    // Walks retired arrays until their running end ao passes offs, leaving bo at the start of
    // array b; with two retired arrays of 1024 and offs 1500, b is the second array and writing
    // starts at 476 in it.
    bi=0; ao=0; bo=0; int[] b=null;
    for(;;) {
      bo=ao; b=(int[])(itsBuffers.elementAt(bi++)); ao+=b.length;
      if(ao>offs) break;
    }
    // Write the data
    bo=offs-bo;
    for(;;) {
      // Writes up to the end of b, then continues at index 0 of the next retired array or, after
      // the last one, the current array.
      l=b.length-bo; if(count<l) l=count;
      System.arraycopy(src,srcOffs,b,bo,l);
      count-=l; if(count<=0) break;
      srcOffs+=l;
      if(bi<itsBuffers.size())
        b=(int[])(itsBuffers.elementAt(bi++)); else b=itsCurBuf;
      bo=0;
    }
  }
  public void lockdown() {
    // Nothing to trim when there is no current array or it is already full.
    if(itsCurBuf==null||itsCurBufOffs>=itsCurBuf.length) return;
    // An empty current array is released rather than shrunk.
    if(itsCurBufOffs<=0) {
      deleteArray(itsCurBuf); itsCurBuf=null;
    }
    else {
      int[] b;
      if((b=newIntArray(itsCurBufOffs))!=null) {
        System.arraycopy(itsCurBuf,0,b,0,itsCurBufOffs);
        deleteArray(itsCurBuf); itsCurBuf=b;
      }
    }
  }
  public IntFISTreader newIntReader() {
    return(new IntFISTbufferReader(this));
  }
  /**
   * Returns null for an empty buffer; otherwise copies array after array by getBuf index until p
   * values are placed.
   */
  public int[] makeSingleArray() {
    int i,j,k,p;
    // Nothing to do?
    if((p=itsBuffersLength+itsCurBufOffs)<=0) return null;
    // Create the array
    int[] a=new int[p];
    // Iterate through the buffers
    int[] b;
    for(k=0,j=0;j<p;) {
      if((b=getBuf(k++))==null) break;
      i=getBufLen(b);
      System.arraycopy(b,0,a,j,i);
      j+=i;
    }
    return a;
  }
  //
  // Destructor override
  //
  protected void localDestroy() {
    // Drops every array reference before the base teardown.
    if(itsBuffers!=null){itsBuffers.removeAllElements();itsBuffers=null;}
    itsCurBuf=null;
	super.localDestroy();
  }
}
