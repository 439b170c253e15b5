package pririVex;

/** Reads values of any number of bits, most significant bit first, from a byte reader */
public class BitsFISTreader
{ private ByteFISTreader itsReader;
  private int itsBits=0;
  /**
   * Count of unread bits in itsBits, taken from its high end down.
   */
  private int itsPending=0;

  public BitsFISTreader(ByteFISTreader reader) { itsReader=reader; }

  /** Reads the next count bits (up to 31) as an unsigned value; -1 when the bytes run out */
  public int readBits(int count) {
    int v=0;
    while(count>0) {
      if(itsPending<=0) {
        int b=itsReader==null?-1:itsReader.readByte();
        // Bits already taken for this value are lost when the bytes run out.
        if(b<0) return -1;
        itsBits=b&0xFF; itsPending=8;
      }
      int n=Math.min(count,itsPending);
      itsPending-=n; count-=n;
      // With itsBits 0xB4 (10110100), reading 3 bits gives 101, which is 5, and leaves 5 bits
      // pending.
      v=(v<<n)|((itsBits>>itsPending)&((1<<n)-1));
    }
    return v;
  }
  /** Drops the bits left of the current byte, so that the next read starts on a byte */
  public void clearPending() { itsPending=0; }
}
