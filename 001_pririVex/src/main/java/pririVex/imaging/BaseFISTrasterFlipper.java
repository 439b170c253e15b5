package pririVex.imaging;

public class BaseFISTrasterFlipper extends BaseFISTrasterOpDest
{
   private boolean itsFlipH, itsFlipV;


     // Master constructor.

   protected BaseFISTrasterFlipper(int destTypes) {
      super(destTypes);
     }

     // Set the flips.

   protected void setFlip(boolean flipH, boolean flipV)
      { itsFlipH= flipH; itsFlipV= flipV; }

   protected boolean getFlipH()
      { return itsFlipH; }

   protected boolean getFlipV()
      { return itsFlipV; }

     // Calculate the X offset on the output
     // produced by a given input (x,y): a
     // horizontal flip mirrors the block
     // inside the rectangle (x0,y0,w0,h0).

   protected int calcOutX(int x, int y, int outW, int outH, int x0, int y0, int w0, int h0) {
      // With x0 0, w0 100, x 10 and outW 20, the block 10..29 lands at 70..89. With w0 of 0 or
      // less there is nothing to mirror across.
      if ( w0 > 0 && itsFlipH )
         return x0+w0-(x-x0)-outW;
      return x;
     }

     // Calculate the Y offset on the output
     // produced by a given input (x,y).

   protected int calcOutY(int x, int y, int outW, int outH, int x0, int y0, int w0, int h0) {
      // The same mirror as calcOutX along y: y0 0, h0 50, y 5 and outH 10 give 35.
      if ( w0 > 0 && itsFlipV )
         return y0+h0-(y-y0)-outH;
      return y;
     }

     // Return an output X offset for a
     // given input (x,y).

   protected int getOutX(int x, int y, int outW, int outH)
      { return calcOutX(x, y, outW, outH,
         itsX0, itsY0, itsW0, itsH0); }

     // Return an output Y offset for a
     // given input (x,y).

   protected int getOutY(int x, int y, int outW, int outH)
      { return calcOutY(x, y, outW, outH,
         itsX0, itsY0, itsW0, itsH0); }
  }
