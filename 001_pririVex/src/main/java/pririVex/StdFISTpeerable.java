/*
 * Forwards ref, deref, monitor and unmonitor requests from public peer methods to the inherited
 * BaseFIST operations. It reports each revision of a monitored object back to the peer given at
 * construction, and drops such reports once localDestroy has cleared that peer.
 */
package pririVex;

public class StdFISTpeerable extends BaseFIST
{
   //----- ROOT OBJECT

   private FISTpeer itsPeer;

   //--------------------------------------------------------------------------------
   // StdFISTpeerable
   //--------------------------------------------------------------------------------

   public StdFISTpeerable(FISTpeer peer)
   {
      itsPeer = peer;
   }

   //--------------------------------------------------------------------------------
   // BaseFIST
   //--------------------------------------------------------------------------------

   protected void monitoredObjRevised(FISTobj obj)
   {
      // The null check covers a peer passed as null at construction and the state after
      // localDestroy.
      if (itsPeer != null) itsPeer.peerMonitoredObjRevised(obj);
   }

   //--------------------------------------------------------------------------------
   // FISTpeerable
   //--------------------------------------------------------------------------------

   public void peerRef(FISTobj obj)
   {
      ref(obj);
   }

   public void peerDeref(FISTobj obj)
   {
      deref(obj);
   }

   public void peerMonitor(FISTobj obj)
   {
      monitor(obj);
   }

   public void peerUnmonitor(FISTobj obj)
   {
      unmonitor(obj);
   }

   protected void localDestroy()
   {
      // Cleared before the inherited teardown, so any revision reported during it is not
      // forwarded.
      itsPeer = null;
      super.localDestroy();
   }
}
// end-of-file
