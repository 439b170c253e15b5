/*
 * Keeps ints in one array whose first count slots are in use, growing it through ensureCapacity
 * before each insertion.
 */
package pririVex;

  /////////////////////////////////////////////////////////////////////////////////////////
 ///========================================================================IntFISTvector===
/////////////////////////////////////////////////////////////////////////////////////////

/** Growable vector of ints; a version of java.util.Vector using an int array for storage */
public class IntFISTvector extends BaseFIST
{ private int[] array;
  private int count;
  private int capacity,capacityIncrement;
  public IntFISTvector() { array=null; count=0; capacity=0; capacityIncrement=0; }

  public synchronized void ensureCapacity(int minCapacity) {
    if(minCapacity>capacity) { int[] oldArray=array;
      // With no increment set the capacity becomes (capacity+2)*2, so 0 grows to 4, then 12, then
      // 28, but never below minCapacity.
      capacity=(capacityIncrement>0)?(capacity+capacityIncrement)
        :(capacity+2)*2;
      if(capacity<minCapacity)capacity=minCapacity;
      // Only the first count values are copied into the new array before the old one is released.
      array=newIntArray(capacity);if(oldArray!=null){if(count>0)System.arraycopy
      (oldArray,0,array,0,count); deleteArray(oldArray);
    }}}

  /**
   * Shrinking zeroes the dropped slots before count is cut.
   */
  public synchronized void setSize(int newSize) {
    if(newSize>count)ensureCapacity(newSize);else
    {for(int i=newSize;i<count;i++)array[i]=0;}
    count=newSize;
  }

  public synchronized int size() { return(count); }
  public synchronized boolean isEmpty() { return(count==0); }

  public boolean contains(int elem) { return(indexOf(elem,0)>=0); }
  public int      indexOf(int elem) { return(indexOf(elem,0)); }

  public synchronized int indexOf(int elem,int index) {
    for(int i=index;i<count;i++)if(elem==array[i])return(i);
    return(-1);
  }
  public int lastIndexOf(int elem) {
    return(lastIndexOf(elem,count));
  }
  /**
   * Searches backward from index-1, so passing count covers the whole vector.
   */
  public synchronized int lastIndexOf(int elem,int index) {
    for(int i=index;--i>=0;)if(elem==array[i])return(i);
    return(-1);
  }

  public synchronized int     elementAt(int index) { return(array[index]); }
  public synchronized int lastElement() { return(array[count-1]); }
  public synchronized void setElementAt(int elem,int i) { array[i]=elem; }
  public synchronized void removeElementAt(int i) {
    // Shifts the l elements after i one slot left; the last old slot falls outside count.
    int l; if((l=count-i-1)>0)System.arraycopy(array,i+1,array,i,l); count--; }

  public synchronized void insertElementAt(int el,int ind) {
    // Shifts count-ind elements right by one to open slot ind, after ensureCapacity has made room.
    ensureCapacity(count+1);int l=count-ind;
    System.arraycopy(array,ind,array,ind+1,l);array[ind]=el;++count; }
  public synchronized void addElement(int elem) { ensureCapacity(count+1);
    array[count++]=elem; }
  /**
   * Keeps the array and capacity; the used slots are zeroed and the count resets.
   */
  public synchronized void removeAllElements() { for(int i=0;i<count;i++)array[i]=0; count=0; }
  /**
   * Copies only the count used values; the target must hold at least that many.
   */
  public synchronized void copyInto(int[] ints)
  { System.arraycopy(array,0,ints,0,count); }

  protected void localDestroy() {
    array=null;
    super.localDestroy();
  }
}
