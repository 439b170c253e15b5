/*
 * Callback that takes a byte array slice given by offset and length and returns an int.
 */
package pririVex;

public abstract interface FISTbyteProcessor {
  public abstract int processBytes(byte[] pData, int pOffs, int pLen);
}
