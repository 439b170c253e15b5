package pririVex;

/**
 * Standard FISTselection. Holds a rectangle or polygon selection along with the rotation and zoom reported with it.
 * Our revision is incremented whenever the selection changes, is finished, or a copy is requested, so you monitor us
 * and then interrogate as needed. When unselected, the access methods return non-result.
 */

public class StdFISTselection extends BaseFIST implements FISTselection
{
   //----- ROOT OBJECT

   // Selection mode given at construction:

   private int itsSelectMode;

   // Application-defined data carried along with the selection. It isn't processed in any way.

   private Object itsRef = null;

   // Selected color, -1 if none.

   private int itsColor = -1;

   // Selected rectangle; a negative width or height means no rectangle:

   private int itsRectX;
   private int itsRectY;
   private int itsRectWidth = -1;
   private int itsRectHeight = -1;

   // Selected polygons, null if none:

   private int[][] itsPolys = null;

   // When selection is completed, itsFinished is set to true and incRevision() is done. It is set back to false
   // whenever the selection changes.

   private boolean itsFinished = false;

   // Rotation and zoom reported with the selection:

   private int itsRotation = 0;
   private double itsZoom = 100.0;

   // Set by requestCopy(), cleared by takeCopyRequested().

   private boolean itsCopyRequested = false;

   //--------------------------------------------------------------------------------
   // StdFISTselection
   //--------------------------------------------------------------------------------

   public StdFISTselection(int selectMode)
   {
      itsSelectMode = selectMode;
   }

   //--------------------------------------------------------------------------------
   // FISTselection
   //--------------------------------------------------------------------------------

   public int getSelectMode()
   {
      return itsSelectMode;
   }

   public synchronized void setRef(Object ref)
   {
      itsRef = ref;
   }

   public synchronized Object getRef()
   {
      return itsRef;
   }

   public synchronized void selectRect(int x, int y, int width, int height)
   {
      // We only set, present and do work if something meaningful changed:

      if ((x != itsRectX) || (y != itsRectY) || (width != itsRectWidth) || (height != itsRectHeight))
      {
         itsRectX = x;
         itsRectY = y;
         itsRectWidth = width;
         itsRectHeight = height;
         itsFinished = false;

         incRevision();
      }
   }

   public synchronized void selectPolys(int[][] polysEnclosingDrag)
   {
      itsPolys = polysEnclosingDrag;
      itsFinished = false;

      incRevision();
   }

   public synchronized void unselect()
   {
      // Unselecting an already empty selection raises no revision.
      if (((itsRectWidth >= 0) && (itsRectHeight >= 0)) || (itsPolys != null))
      {
         itsRectWidth = -1;
         itsRectHeight = -1;
         itsPolys = null;
         itsFinished = false;

         incRevision();
      }
   }

   public synchronized void finishSelecting()
   {
      if (!itsFinished)
      {
         itsFinished = true;

         incRevision();
      }
   }

   public synchronized boolean hasSelection()
   {
      return ((itsRectWidth >= 0) && (itsRectHeight >= 0)) || (itsPolys != null);
   }

   public synchronized int getSelectedColor()
   {
      return itsColor;
   }

   /**
    * Returns a fresh four-element copy as x, y, width, height, or null when no rectangle is set.
    */
   public synchronized int[] getSelectedRect()
   {
      if ((itsRectWidth >= 0) && (itsRectHeight >= 0))
      {
         int[] rect = new int[4];

         rect[0] = itsRectX;
         rect[1] = itsRectY;
         rect[2] = itsRectWidth;
         rect[3] = itsRectHeight;

         return rect;
      }
      else
         return null;
   }

   public synchronized int[][] getSelectedPolys()
   {
      // The stored array itself is returned, not a copy.
      return itsPolys;
   }

   public synchronized boolean isFinished()
   {
      return itsFinished;
   }

   public synchronized void setRotation(int rotation)
   {
      itsRotation = rotation;
   }

   public synchronized int getRotation()
   {
      return itsRotation;
   }

   public void setZoom(double zoom)
   {
      itsZoom = zoom;
   }

   public double getZoom()
   {
      return itsZoom;
   }

   public synchronized void requestCopy()
   {
      if (!itsCopyRequested)
      {
         itsCopyRequested = true;
         incRevision();
      }
   }

   /**
    * Reads and clears in one locked step so each copy request is handed out once.
    */
   public synchronized boolean takeCopyRequested()
   {
      boolean copyRequested = itsCopyRequested;

      itsCopyRequested = false;

      return copyRequested;
   }

   //--------------------------------------------------------------------------------
   // BaseFIST
   //--------------------------------------------------------------------------------

   protected void localDestroy()
   {
      itsRef = null;
      itsPolys = null;

      super.localDestroy();
   }
}
// end-of-file
