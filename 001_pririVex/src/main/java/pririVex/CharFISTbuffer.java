package pririVex;

/** Growable buffer of characters, for text that is built up and then read or sent */
public class CharFISTbuffer extends BaseFIST
{ private StringBuffer itsChars=new StringBuffer();

  public CharFISTbuffer() {}
  /**
   * The cast keeps only the low 16 bits, so a code above 0xFFFF becomes a different char.
   */
  public synchronized void addChar(int c) { itsChars.append((char)c); }
  public synchronized void addString(String s) { if(s!=null) itsChars.append(s); }
  /** The characters added so far, as one string */
  public synchronized String makeString() { return itsChars.toString(); }
  /** A reader of the characters added so far */
  public CharFISTreader newCharReader() { return new StringCharFISTreader(makeString()); }
  protected synchronized void localDestroy() { itsChars.setLength(0); super.localDestroy(); }
}
