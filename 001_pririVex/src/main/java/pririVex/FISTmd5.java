package pririVex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 message digest (RFC 1321) of the input added */
public class FISTmd5
{ private MessageDigest itsDigest;

  public FISTmd5() {
    try { itsDigest=MessageDigest.getInstance("MD5"); }
    catch(NoSuchAlgorithmException e) { throw new IllegalStateException("MD5: "+e); }
  }
  /**
   * A null array is skipped, so it leaves the digest as if nothing had been added.
   */
  public void addInput(byte[] data) { if(data!=null) itsDigest.update(data); }
  /** The 16-byte digest of the input added; the digest then starts afresh */
  public byte[] getDigest() { return itsDigest.digest(); }
}
