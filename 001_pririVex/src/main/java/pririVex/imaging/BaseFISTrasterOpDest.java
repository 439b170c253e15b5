package pririVex.imaging;

public class BaseFISTrasterOpDest extends BaseFISTimaging
   implements FISTrasterOpDest
{
   /**
    * The destination types are fixed at construction; nothing here changes them afterwards.
    */
   private int itsDestTypes;
   private int itsMinTileQuantum= 1;
   private int itsTileQuantum= 1;

    // Saved work buffers.

   private byte[] itsByteWorkBuffer= null;
   /**
    * Each element type keeps its own cached buffer, so a byte request never releases the int
    * buffer and the reverse.
    */
   private short[] itsShortWorkBuffer= null;
   private int[] itsIntWorkBuffer= null;
   private float[] itsFloatWorkBuffer= null;

    // Where the output goes.

   private FISTrasterDest itsDest= null;

    // The rectangle we're working on.  These coordinates are all
    // relative to our input buffer.  You can reference them directly
    // in subclasses.

   protected int itsX0, itsY0, itsW0= -1, itsH0;

                     
     // Master constructor.

   protected BaseFISTrasterOpDest(int destTypes) {
      itsDestTypes= destTypes;
     }

     // Save a byte work buffer.

   protected synchronized byte[] getByteWorkBuffer(int size) {
      // A buffer at least as large as requested is reused as is, so callers may get a longer array
      // than they asked for and must not rely on its length; contents are left from the previous
      // use.
      if ( itsByteWorkBuffer != null ) {
         if ( itsByteWorkBuffer.length >= size )
            return itsByteWorkBuffer;
         // The old buffer is released before the larger one is allocated, so only one byte buffer
         // is held at a time.
         deleteArray(itsByteWorkBuffer);
         itsByteWorkBuffer= null;
        }
      itsByteWorkBuffer= newByteArray(size);
      return itsByteWorkBuffer;
     }

     // Save a short work buffer.

   protected synchronized short[] getShortWorkBuffer(int size) {
      if ( itsShortWorkBuffer != null ) {
         if ( itsShortWorkBuffer.length >= size )
            return itsShortWorkBuffer;
         deleteArray(itsShortWorkBuffer);
         itsShortWorkBuffer= null;
        }
      itsShortWorkBuffer= newShortArray(size);
      return itsShortWorkBuffer;
     }

     // Save an int work buffer.

   protected synchronized int[] getIntWorkBuffer(int size) {
      if ( itsIntWorkBuffer != null ) {
         if ( itsIntWorkBuffer.length >= size )
            return itsIntWorkBuffer;
         deleteArray(itsIntWorkBuffer);
         itsIntWorkBuffer= null;
        }
      itsIntWorkBuffer= newIntArray(size);
      return itsIntWorkBuffer;
     }

     // Save a float work buffer.

   protected synchronized float[] getFloatWorkBuffer(int size) {
      if ( itsFloatWorkBuffer != null ) {
         if ( itsFloatWorkBuffer.length >= size )
            return itsFloatWorkBuffer;
         deleteArray(itsFloatWorkBuffer);
         itsFloatWorkBuffer= null;
        }
      itsFloatWorkBuffer= newFloatArray(size);
      return itsFloatWorkBuffer;
     }

     // Subclass(es) should override this to check for compatibility.

   protected boolean validDest(FISTrasterDest dest)
      { return false; }

     // Save the destination.

   protected synchronized void setDest(FISTrasterDest dest)
      { itsDest= dest; }

     // Retrieve the destination.

   protected synchronized FISTrasterDest getDest()
      { return itsDest; }

     // Forward the opRect to the destination.

   protected void forwardOpRect(int x, int y, int w, int h) {
      FISTrasterDest dest= getDest();
      // Only destinations that are themselves op destinations receive the rectangle, so the
      // rectangle passes down a whole chain; other destinations are skipped silently.
      if ( dest instanceof FISTrasterOpDest )
         ((FISTrasterOpDest)dest).setOpRect(
          x, y, w, h);
     }

     // Set the minimium tile quantum.

   protected void setMinTileQuantum(int minTileQuantum)
      { itsMinTileQuantum= minTileQuantum; }

     // Suggest the maximum number of bytes to pass
     // in a work buffer.  Subclasses automatically
     // try to keep within this number.

   protected int suggestMaxWorkBytes()
      { return 0x1000; }

     // Suggest the maximum number of shorts to pass
     // in a work buffer.  Subclasses automatically
     // try to keep within this number.

   protected int suggestMaxWorkShorts()
      { return suggestMaxWorkBytes()/2; }

     // Suggest the maximum number of ints to pass
     // in a work buffer.  Subclasses automatically
     // try to keep within this number.

   protected int suggestMaxWorkInts()
      { return suggestMaxWorkBytes()/4; }

     // Suggest a tile width, given the dimensions
     // of the incoming buffer.  The pixels argument
     // suggests a number of pixels that the tile
     // should contain.  Return whatever tile width
     // you think will work.

   protected int suggestTileW(int pixels, int w, int h) {

         // Try a roughly square tile.

      if ( pixels < 1 )
         return -1;
      // Square root of the pixel budget, so 4096 pixels gives a 64-wide tile.
      int tileW= (int)Math.sqrt(pixels);
      // Rounding down to the quantum only applies when the quantum fits at least once; with
      // quantum 16 and tileW 64 the width stays 64, and with tileW 70 it becomes 64.
      if ( itsTileQuantum > 1 &&
           itsTileQuantum < tileW )
         tileW= (tileW/itsTileQuantum)*
          itsTileQuantum;
      return tileW;
     }

     // Given the dimensions of the incoming buffer,
     // the pixels argument, and the tile width
     // returned by suggestTileW, return a suggested
     // tile height.  Return <= zero for full height.
     //
     // The returned value will be made into a multiple
     // of itsTileQuantum, if possible.

   protected int getSuggestedTileH(int pixels, int w, int h, int tileW) {
      // A pixel budget or tile width below one yields -1, which callers read as full height.
      if ( pixels < 1 || tileW < 1 )
         return -1;
      // With 4096 pixels and tileW 64 this gives 64 rows before quantizing.
      int tileH= pixels/tileW;
      if ( itsTileQuantum > 1 &&
           itsTileQuantum < tileH )
         tileH= (tileH/itsTileQuantum)*
          itsTileQuantum;
      return tileH;
     }

     // Retrieve what destinations types
     // we support.

   public int getDestTypes()
      { return itsDestTypes; }

     // Return the destination.

   public FISTrasterDest getOpDest()
      { return getDest(); }

     // Save the destination if we're compatible.

   public boolean setOpDest(FISTrasterDest dest) {
      // The destination is kept only if validDest accepts it; the base validDest rejects
      // everything, so subclasses must override it to be usable.
      if ( validDest(dest) ) {
         setDest(dest);
         return true;
        }
      return false;
     }

     // Return the minimium tile quantum.

   public int getMinTileQuantum()
      { return itsMinTileQuantum; }

     // Set the tile quantum.  A value <= 1 leaves
     // the suggested tile sizes unquantized.

   public void setTileQuantum(int tileQuantum)
      { itsTileQuantum= tileQuantum; }

     // Set the incoming destination rectangle.
     // Forward this rectangle to the destination.

   public void setOpRect(int x0, int y0, int w0, int h0) {
      // The rectangle is stored before forwarding so subclasses converting coordinates see the new
      // values.
      itsX0= x0; itsY0= y0; itsW0= w0; itsH0= h0;
      forwardOpRect(itsX0, itsY0, itsW0, itsH0);
     }

     // Local destructor.

   protected void localDestroy() {
      // Buffers are only dropped here, not passed to deleteArray.
      itsByteWorkBuffer= null;
      itsShortWorkBuffer= null;
      itsIntWorkBuffer= null;
      itsFloatWorkBuffer= null;
      itsDest= null;
      super.localDestroy();
     }
  }
