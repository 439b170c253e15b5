/*
 * Decrypts each byte with a 16-bit key that advances on the encrypted byte, so bytes must be read
 * strictly in order.
 */
package pririVex.ps;

import pririVex.ByteFISTreader;

/**
 * Decrypts a Type 1 charstring (key 4330) and drops its first lenIV bytes.
 */
class BaseFISTpsReaderCharstringFile implements ByteFISTreader {
  private ByteFISTreader itsInput;
  private int itsR = 4330;

  BaseFISTpsReaderCharstringFile(ByteFISTreader input, int lenIV) {
    itsInput = input;
    // The skipped bytes still advance the key.
    for (int i = 0; i < lenIV; i++) {
      readByte();
    }
  }

  public int readByte() {
    int c = itsInput.readByte();
    if (c < 0) {
      return -1;
    }
    int plain = (c ^ (itsR >> 8)) & 0xff;
    itsR = ((c + itsR) * 52845 + 22719) & 0xffff;
    return plain;
  }
}
