package pririVex;

/**
 * Allocates arrays on behalf of FISTmemoryClient objects and keeps account of them, so that the
 * arrays of a client (or of the whole environment) can be released together and an overall
 * footprint can be kept. An allocation may give null when the policy allows it to fail.
 */
public interface FISTmemoryManager
{
  /**
   * Each array is counted for client, so deleteAllArrays(client) can release it; under a policy
   * that can fail the result may be null.
   */
  public byte[] newByteArray(FISTmemoryClient client,int lenBytes,FISTmemoryPolicy policy);
  public char[] newCharArray(FISTmemoryClient client,int lenChars,FISTmemoryPolicy policy);
  public short[] newShortArray(FISTmemoryClient client,int lenShorts,FISTmemoryPolicy policy);
  public int[] newIntArray(FISTmemoryClient client,int lenInts,FISTmemoryPolicy policy);
  public long[] newLongArray(FISTmemoryClient client,int lenLongs,FISTmemoryPolicy policy);
  public float[] newFloatArray(FISTmemoryClient client,int lenFloats,FISTmemoryPolicy policy);
  public double[] newDoubleArray(FISTmemoryClient client,int lenDoubles,FISTmemoryPolicy policy);
  /** Moves the accounting of array from one client to another */
  public void transferArray(FISTmemoryClient fromClient,Object array,FISTmemoryClient toClient);
  /**
   * Only arrays allocated for, or transferred to, client are meant here.
   */
  public void deleteArray(FISTmemoryClient client,Object array);
  public void deleteAllArrays(FISTmemoryClient client);
  /** A negative footprint means no limit */
  public void setMaxFootprint(int maxFootprintBytes);
  /**
   * A negative value, as for setMaxFootprint, means no limit.
   */
  public int getMaxFootprint();
  public int getNumClients();
  public FISTmemoryClient[] getAllClients();
  /**
   * The bytes of one client's arrays; the form without a client counts all clients.
   */
  public int totalBytesUsed(FISTmemoryClient client);
  public int totalBytesUsed();
  public int totalBytesReserved();
}
