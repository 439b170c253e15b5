package pririVex.imaging;

public class BaseFISTrasterRotater extends BaseFISTrasterOpDest
{
   private int itsRotation;

                     
     // Master constructor.

   protected BaseFISTrasterRotater(int destTypes) {
      super(destTypes);
     }

     // Set the rotation.

   protected void setRotation(int rotation) 
      { itsRotation= rotation; }

     // Return the rotation.

   protected int getRotation()
      { return itsRotation; }

     // Forward the op rectangle, possibly
     // transposed.

   protected void forwardOpRect(int x, int y, int w, int h) {
      // Quarter turns swap width and height for the destination; 0, 180 and any other value pass
      // the rectangle unchanged.
      switch ( itsRotation ) {
         case 90: case 270:
            int temp= w; w= h; h= temp;
         break;
         default:
         break;
        }
      super.forwardOpRect(x, y, w, h);
     }

     // Calculate the X offset on the output
     // produced by a given input (x,y).

   protected int calcOutX(int x, int y, int outW, int outH, int x0, int y0, int w0, int h0) {
      int outX= x;
      // Without a rectangle set, coordinates pass through; values other than 90, 180 and 270 also
      // leave them unchanged.
      if ( w0 > 0 ) {
         int dx= x-x0, dy= y-y0;
         switch ( itsRotation ) {
            case 90:
               // For 90 degrees the output column comes from the input row measured from the far
               // edge, minus the output tile width so the tile's left edge is returned.
               outX= x0+h0-dy-outH;
            break;
            case 180:
               outX= x0+w0-dx-outW;
            break;
            case 270:
               outX= x0+dy;
            break;
           }
        }
      return outX;
     }

     // Calculate the Y offset on the output
     // produced by a given input (x,y).

   protected int calcOutY(int x, int y, int outW, int outH, int x0, int y0, int w0, int h0) {
      int outY= y;
      if ( w0 > 0 ) {
         int dx= x-x0, dy= y-y0;
         switch ( itsRotation ) {
            case 90:
               outY= y0+dx;
            break;
            case 180:
               outY= y0+h0-dy-outH;
            break;
            case 270:
               // For 270 degrees the output row counts back from the far input edge, less the
               // output tile height.
               outY= y0+w0-dx-outW;
            break;
           }
        }
      return outY;
     }

     // Calculate the width of the output
     // corresponding to a given input width
     // and height.

   protected int calcOutW(int w, int h) {
      switch ( itsRotation ) {
         case 90: case 270: return h;
         default: return w;
        }
     }

     // Calculate the height of the output
     // corresponding to a given input width
     // and height.

   protected int calcOutH(int w, int h) {
      switch ( itsRotation ) {
         case 90: case 270: return w;
         default: return h;
        }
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
