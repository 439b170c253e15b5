package pririVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//-------------------------------------------------------------------------------------------------------------

/**
 * This is a standard implementation of the FISTmemoryManager interface. It ties together the FISTenvrnmnt and
 * FISTmemoryClient objects such that when the FISTenvrnmnt destroys itself, all memory allocated on behalf of the
 * various memory client objects is released. See FISTmemoryManager for details.
 */

public class StdFISTmemoryManager implements FISTmemoryManager, LocalFISTenvDestroyable
{
   //----- ROOT OBJECT

   // Association of each memory client with all its allocated arrays:

   private Hashtable itsClientArrays = new Hashtable();

   // List of all 4096-length short arrays. These are cached and used preferentially.

   private Vector its4096shorts = new Vector();

   // Are we destroyed yet? No ops if we are.

   private boolean itsDestroyed = false;

   private void errorMsg(String msg)
   {
      System.out.println("ERR: " + msg);
   }

   private void logMsg(String msg)
   {
      System.out.println("LOG: " + msg);
   }

   //--------------------------------------------------------------------------------
   // Memory index
   //--------------------------------------------------------------------------------

   private void addClientArray(FISTmemoryClient client, Object array, int nbytes)
   {
      // Get the client's list

      Vector v = (Vector) itsClientArrays.get(client);
      // The first array for a client creates its list; the nbytes argument is not stored, so byte
      // counts are always recomputed from array lengths.
      if (v == null)
      {
         v = new Vector();
         itsClientArrays.put(client, v);
      }

      // Add us

      v.addElement(array);
   }

   private void deleteClientArray(FISTmemoryClient client, Object array)
   {
      // Get the client's list

      Vector v = (Vector) itsClientArrays.get(client);
      // Removal is by identity match; an array the client does not own, or an unknown client,
      // leaves everything unchanged and releases no bytes.
      if (v != null) v.removeElement(array);
   }

   /**
    * Only ownership moves; the footprint total is untouched because the array stays allocated.
    */
   private void transferClientArray(FISTmemoryClient fromClient, Object array, FISTmemoryClient toClient)
   {
      int nbytes = 0;

      deleteClientArray(fromClient, array);

      addClientArray(toClient, array, nbytes);
   }

   //--------------------------------------------------------------------------------
   // Deletions
   //--------------------------------------------------------------------------------

   private int itsMaxFootprintBytes = -1;
   private int itsCurFootprintBytes;

   // --
   // Performs all necessary memory management by deleting the specified array. Since the only difference between the
   // two callers is the manner in which they obtained their arrays list, the "do" method is for their common work.
   // 

   private void doDelete(Object array)
   {
      // Any 4096-length short array goes to the reuse cache, even one allocated while no quota was
      // set, and its 8192 bytes stay counted in the footprint.
      if ((array instanceof short[]) && (((short[]) array).length == 4096))
      {
         // Retain all 4096 shorts for reuse; their bytes are not released from the footprint

         its4096shorts.addElement(array);
      }
      else if (itsMaxFootprintBytes >= 0)
      {
         // Release the deleted array's bytes from the footprint

         if (array instanceof byte[])
         {
            // Each branch subtracts length times element size, e.g. an int[100] releases 400
            // bytes. Arrays of other types release nothing here.
            itsCurFootprintBytes -= ((byte[]) array).length;
         }
         else if (array instanceof char[])
         {
            itsCurFootprintBytes -= (2 * ((char[]) array).length);
         }
         else if (array instanceof short[])
         {
            itsCurFootprintBytes -= (2 * ((short[]) array).length);
         }
         else if (array instanceof int[])
         {
            itsCurFootprintBytes -= (4 * ((int[]) array).length);
         }
         else if (array instanceof long[])
         {
            itsCurFootprintBytes -= (8 * ((long[]) array).length);
         }
         else if (array instanceof double[])
         {
            itsCurFootprintBytes -= (8 * ((double[]) array).length);
         }
         else if (array instanceof float[])
         {
            itsCurFootprintBytes -= (4 * ((float[]) array).length);
         }
      }
   }

   /**
    * Returns false when the client has no list, so callers can tell an unknown client apart; the
    * emptied list itself stays in the table.
    */
   private boolean doDeleteAllClientArrays(FISTmemoryClient client)
   {
      // Get the client's list

      Vector v = (Vector) itsClientArrays.get(client);
      if (v != null)
      {
         // Every array passes through doDelete so cached 4096 shorts are kept and the quota
         // shrinks before the list is cleared.
         for (int j = 0; j < v.size(); j++)
         {
            doDelete(v.elementAt(j));
         }

         // Kill the vector

         v.removeAllElements();
         return true;
      }
      else
         return false;
   }

   //--------------------------------------------------------------------------------
   // FISTmemoryManager
   //--------------------------------------------------------------------------------

   private int totalBytes(Vector v)
   {
      // Sums element-size-weighted lengths, e.g. a byte[10] plus a long[3] gives 10 + 24 = 34.
      // A null list gives 0.
      int n = 0;

      if (v != null)
      {
         for (int j = 0; j < v.size(); j++)
         {
            Object array = v.elementAt(j);

            if (array instanceof byte[])
            {
               n += ((byte[]) array).length;
            }
            else if (array instanceof char[])
            {
               n += (2 * ((char[]) array).length);
            }
            else if (array instanceof short[])
            {
               n += (2 * ((short[]) array).length);
            }
            else if (array instanceof int[])
            {
               n += (4 * ((int[]) array).length);
            }
            else if (array instanceof long[])
            {
               n += (8 * ((long[]) array).length);
            }
            else if (array instanceof double[])
            {
               n += (8 * ((double[]) array).length);
            }
            else if (array instanceof float[])
            {
               n += (4 * ((float[]) array).length);
            }
         }
      }

      return n;
   }

   public synchronized byte[] newByteArray(FISTmemoryClient client, int lenBytes, FISTmemoryPolicy policy)
   {
      // After destruction every allocator returns null rather than allocating.
      if (itsDestroyed) return null;

      // If this request would exceed our overall footprint quota and our client says OK to fail, then comply
      // immediately:

      if ((itsMaxFootprintBytes >= 0) && ((itsCurFootprintBytes + lenBytes) > itsMaxFootprintBytes) && (policy != null)
            && (policy.getCanFail())) return null;

      byte[] array = null;

      try
      {
         array = new byte[lenBytes];

         // Potentially count against quota

         if (itsMaxFootprintBytes >= 0) itsCurFootprintBytes += lenBytes;
      }
      catch (OutOfMemoryError e)
      {
         // An OutOfMemoryError leaves array null, so the caller gets null and nothing is recorded
         // or counted.
         errorMsg("BYTE ARRAY ALLOCATE FAILED (OutOfMemoryError) SIZE = " + lenBytes + " BYTES");
      }

      // If we were able to allocate the array, add it to our list

      if (array != null)
      {
         addClientArray(client, array, lenBytes);
      }

      return array;
   }

   public synchronized char[] newCharArray(FISTmemoryClient client, int lenChars, FISTmemoryPolicy policy)
   {
      if (itsDestroyed) return null;

      // If this request would exceed our overall footprint quota and our client says OK to fail, then comply
      // immediately:

      if ((itsMaxFootprintBytes >= 0) && ((itsCurFootprintBytes + (2 * lenChars)) > itsMaxFootprintBytes) && (policy != null)
            && (policy.getCanFail())) return null;

      char[] array = null;

      try
      {
         array = new char[lenChars];

         // Potentially count against quota

         if (itsMaxFootprintBytes >= 0) itsCurFootprintBytes += (2 * lenChars);
      }
      catch (OutOfMemoryError e)
      {
         errorMsg("CHAR ARRAY ALLOCATE FAILED (OutOfMemoryError) SIZE = " + lenChars + " CHARS");
      }

      // If we were able to allocate the array, add it to our list

      if (array != null)
      {
         addClientArray(client, array, lenChars);
      }

      return array;
   }

   public synchronized short[] newShortArray(FISTmemoryClient client, int lenShorts, FISTmemoryPolicy policy)
   {
      if (itsDestroyed) return null;

      // If this request would exceed our overall footprint quota and our client says OK to fail, then comply
      // immediately:

      if ((itsMaxFootprintBytes >= 0) && ((itsCurFootprintBytes + (2 * lenShorts)) > itsMaxFootprintBytes) && (policy != null)
            && (policy.getCanFail())) return null;

      short[] array = null;

      // If 4096 size, try to get a cached one

      if (lenShorts == 4096)
      {
         int nSaved = its4096shorts.size();
         if (nSaved > 0)
         {
            array = (short[]) its4096shorts.elementAt(nSaved - 1);
            its4096shorts.removeElementAt(nSaved - 1);
         }
      }

      // Only a fresh allocation adds to the footprint; the cached path skips this.
      if (array == null)
         try
         {
            array = new short[lenShorts];

            // Potentially count against quota

            if (itsMaxFootprintBytes >= 0) itsCurFootprintBytes += (2 * lenShorts);
         }
         catch (OutOfMemoryError e)
         {
            errorMsg("SHORT ARRAY ALLOCATE FAILED (OutOfMemoryError) SIZE = " + lenShorts + " SHORTS");
         }

      // If we were able to allocate the array, add it to our list

      if (array != null)
      {
         addClientArray(client, array, 2 * lenShorts);
      }

      return array;
   }

   public synchronized int[] newIntArray(FISTmemoryClient client, int lenInts, FISTmemoryPolicy policy)
   {
      if (itsDestroyed) return null;

      // If this request would exceed our overall footprint quota and our client says OK to fail, then comply
      // immediately:

      if ((itsMaxFootprintBytes >= 0) && ((itsCurFootprintBytes + (4 * lenInts)) > itsMaxFootprintBytes) && (policy != null)
            && (policy.getCanFail())) return null;

      int[] array = null;

      try
      {
         array = new int[lenInts];

         // Potentially count against quota

         if (itsMaxFootprintBytes >= 0) itsCurFootprintBytes += (4 * lenInts);
      }
      catch (OutOfMemoryError e)
      {
         errorMsg("INT ARRAY ALLOCATE FAILED (OutOfMemoryError) SIZE = " + lenInts + " INTS");
      }

      // If we were able to allocate the array, add it to our list

      if (array != null)
      {
         addClientArray(client, array, 4 * lenInts);
      }

      return array;
   }

   public synchronized long[] newLongArray(FISTmemoryClient client, int lenLongs, FISTmemoryPolicy policy)
   {
      if (itsDestroyed) return null;

      // If this request would exceed our overall footprint quota and our client says OK to fail, then comply
      // immediately:

      if ((itsMaxFootprintBytes >= 0) && ((itsCurFootprintBytes + (8 * lenLongs)) > itsMaxFootprintBytes) && (policy != null)
            && (policy.getCanFail())) return null;

      long[] array = null;

      try
      {
         array = new long[lenLongs];

         // Potentially count against quota

         if (itsMaxFootprintBytes >= 0) itsCurFootprintBytes += (8 * lenLongs);
      }
      catch (OutOfMemoryError e)
      {
         errorMsg("LONG ARRAY ALLOCATE FAILED (OutOfMemoryError) SIZE = " + lenLongs + " LONGS");
      }

      // If we were able to allocate the array, add it to our list

      if (array != null)
      {
         addClientArray(client, array, 8 * lenLongs);
      }

      return array;
   }

   public synchronized float[] newFloatArray(FISTmemoryClient client, int lenFloats, FISTmemoryPolicy policy)
   {
      if (itsDestroyed) return null;

      // If this request would exceed our overall footprint quota and our client says OK to fail, then comply
      // immediately:

      if ((itsMaxFootprintBytes >= 0) && ((itsCurFootprintBytes + (4 * lenFloats)) > itsMaxFootprintBytes) && (policy != null)
            && (policy.getCanFail())) return null;

      float[] array = null;

      try
      {
         array = new float[lenFloats];

         // Potentially count against quota

         if (itsMaxFootprintBytes >= 0) itsCurFootprintBytes += (4 * lenFloats);
      }
      catch (OutOfMemoryError e)
      {
         errorMsg("FLOAT ARRAY ALLOCATE FAILED (OutOfMemoryError) SIZE = " + lenFloats + " FLOATS");
      }

      // If we were able to allocate the array, add it to our list

      if (array != null)
      {
         addClientArray(client, array, 4 * lenFloats);
      }

      return array;
   }

   public synchronized double[] newDoubleArray(FISTmemoryClient client, int lenDoubles, FISTmemoryPolicy policy)
   {
      if (itsDestroyed) return null;

      // If this request would exceed our overall footprint quota and our client says OK to fail, then comply
      // immediately:

      if ((itsMaxFootprintBytes >= 0) && ((itsCurFootprintBytes + (8 * lenDoubles)) > itsMaxFootprintBytes) && (policy != null)
            && (policy.getCanFail())) return null;

      double[] array = null;

      try
      {
         array = new double[lenDoubles];

         // Potentially count against quota

         if (itsMaxFootprintBytes >= 0) itsCurFootprintBytes += (8 * lenDoubles);
      }
      catch (OutOfMemoryError e)
      {
         errorMsg("DOUBLE ARRAY ALLOCATE FAILED (OutOfMemoryError) SIZE = " + lenDoubles + " DOUBLES");
      }

      // If we were able to allocate the array, add it to our list

      if (array != null)
      {
         addClientArray(client, array, 8 * lenDoubles);
      }

      return array;
   }

   public synchronized void transferArray(FISTmemoryClient fromClient, Object array, FISTmemoryClient toClient)
   {
      if (itsDestroyed) return;

      transferClientArray(fromClient, array, toClient);
   }

   public synchronized void deleteArray(FISTmemoryClient client, Object array)
   {
      if (itsDestroyed) return;

      deleteClientArray(client, array);

      doDelete(array);
   }

   public synchronized void deleteAllArrays(FISTmemoryClient client)
   {
      if (itsDestroyed) return;

      // The client entry is dropped only if it existed; its arrays have already been released
      // through doDelete.
      if (doDeleteAllClientArrays(client)) itsClientArrays.remove(client);
   }

   public synchronized void setMaxFootprint(int maxFootprintBytes)
   {
      itsMaxFootprintBytes = maxFootprintBytes;
      // Resets the running total from live arrays, e.g. a limit of 10000 with a byte[500] and an
      // int[100] owned gives 900. Cached 4096 shorts are not included, and after destruction this
      // yields -1.
      itsCurFootprintBytes = totalBytesUsed(); // sets cur relative to max
   }

   public synchronized int getMaxFootprint()
   {
      return itsMaxFootprintBytes;
   }

   /**
    * Returns -1 after destruction so callers can tell it from zero clients.
    */
   public synchronized int getNumClients()
   {
      if (itsDestroyed) return -1;

      return itsClientArrays.size();
   }

   public synchronized FISTmemoryClient[] getAllClients()
   {
      if (itsDestroyed) return null;

      int size = itsClientArrays.size();
      // No clients gives null, not an empty array.
      if (size <= 0)
      {
         return null;
      }

      FISTmemoryClient[] array = new FISTmemoryClient[size];

      Enumeration enumObj = itsClientArrays.keys();

      if (enumObj != null) for (int j = 0; (j < size) && enumObj.hasMoreElements(); j++)
      {
         array[j] = (FISTmemoryClient) enumObj.nextElement();
      }

      return array;
   }

   public synchronized int totalBytesUsed(FISTmemoryClient client)
   {
      if (itsDestroyed) return -1;

      Vector v = (Vector) itsClientArrays.get(client);

      return totalBytes(v);
   }

   /**
    * Returns -1 after destruction; otherwise sums every client's arrays, excluding cached shorts.
    */
   public synchronized int totalBytesUsed()
   {
      if (itsDestroyed) return -1;

      int n = 0;

      Enumeration e = itsClientArrays.elements();
      if (e != null) while (e.hasMoreElements())
      {
         Vector v = (Vector) e.nextElement();

         n += totalBytes(v);
      }

      return n;
   }

   public synchronized int totalBytesReserved()
   {
      // E.g. three cached arrays give 2 * 4096 * 3 = 24576 bytes.
      if (itsDestroyed) return -1;

      // Each cached array holds 4096 shorts of 2 bytes each

      return (2 * 4096 * its4096shorts.size());
   }

   //--------------------------------------------------------------------------------
   // LocalFISTenvDestroyable
   //--------------------------------------------------------------------------------

   public synchronized void localFISTenvDestroy()
   {
      // Set first so all public calls become no-ops from here on; the collections are nulled
      // afterward, so a second call finds them gone and does nothing more.
      itsDestroyed = true;

      if (itsClientArrays != null)
      {
         Enumeration clientsObj = itsClientArrays.keys();
         if (clientsObj != null)
         {
            while (clientsObj.hasMoreElements())
               doDeleteAllClientArrays((FISTmemoryClient) clientsObj.nextElement());
         }

         itsClientArrays.clear();
         itsClientArrays = null;
      }

      if (its4096shorts != null)
      {
         its4096shorts.removeAllElements();
         its4096shorts = null;
      }
   }

   //--------------------------------------------------------------------------------
   // Object
   //--------------------------------------------------------------------------------

   protected void finalize()
   {
      // Runs the same teardown at garbage collection in case the environment never destroyed us.
      localFISTenvDestroy();
   }
}
// end-of-file
