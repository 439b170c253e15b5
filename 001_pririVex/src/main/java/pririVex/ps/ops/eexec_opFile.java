package pririVex.ps.ops;

import pririVex.ByteFISTreader;
import pririVex.ps.FISTpsUtils;

/**
 * EExec Operator
 * 
 */
class eexec_opFile implements ByteFISTreader 
{
  private ByteFISTreader itsInput;
  private int itsEexecR;
  private boolean itsEexecAsc;
  
/**
 * EExec File Operator
 * @param i - The bytereader to eexecute
 */
  eexec_opFile(ByteFISTreader i) 
  {
    itsInput = i;
    itsEexecR = 55665;
    int[] b = new int[8];
    // Leading whitespace before the first encrypted byte is skipped.
    do 
    {
      b[0] = itsInput.readByte();
    }
    while (FISTpsUtils.isWhitespace(b[0]));
    for (int j=1;j<4;j++) 
    {
      b[j] = itsInput.readByte();
    }
    itsEexecAsc = true;
   
    // If any of the first four bytes is not a hex digit, the input is treated as binary.
    for (int j=0;j<4;j++) 
    {
      if (FISTpsUtils.hexNybble(b[j])<0) 
      {
        itsEexecAsc = false;
        break;
      }
    }
    
    if (itsEexecAsc) 
    {
      for (int j=4;j<8;j++) 
      {
        b[j] = itsInput.readByte();
      }
      // In hex mode eight digits are packed into four bytes, e.g. "A0" becomes 160.
      for (int j=0;j<4;j++)
      {
        b[j] = (FISTpsUtils.hexNybble(b[2*j])<<4)|FISTpsUtils.hexNybble(b[2*j+1]);
      }
    }
    
    // These four bytes only advance the key; they are never returned to the reader.
    for (int j=0;j<4;j++) 
    {
      // Int overflow here is harmless because only bits 8 to 15 of the key are used.
      itsEexecR = ((b[j]+itsEexecR)*52845)+22719;
    }
  }
  
  /**
   * Reads the next encrypted byte (hex pairs in ASCII mode) and decrypts it.
   * @return - The next decrypted byte of data.
   */
  public int readByte() 
  {
    int r;
    if (itsEexecAsc) 
    {
      // In hex mode whitespace is skipped before each of the two digits of a byte.
      int b;
      do 
      {
        b = itsInput.readByte();
      }
      while (FISTpsUtils.isWhitespace(b));
      int tl;
      do 
      {
        tl = itsInput.readByte();
      }
      while (FISTpsUtils.isWhitespace(tl));
      b = (b=FISTpsUtils.hexNybble(b))<<4;
      b|=FISTpsUtils.hexNybble(tl);
      r = b;
    }
    else 
    {
      r = itsInput.readByte();
    }
    int plain = r^((itsEexecR>>8)&0xff);
    // the key advances with the encrypted byte, not the decrypted one
    itsEexecR = ((r+itsEexecR)*52845)+22719;
    return plain;
  }

}
