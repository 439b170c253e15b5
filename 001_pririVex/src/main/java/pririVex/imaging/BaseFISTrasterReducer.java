package pririVex.imaging;

public class BaseFISTrasterReducer extends BaseFISTrasterOpDest
{
   private int itsReduction;

                     
     // Master constructor.

   protected BaseFISTrasterReducer(int destTypes) {
      super(destTypes);
     }

     // Set the reduction value.

   protected void setReduction(int reduction) {
      itsReduction= reduction;
      // The reduction also becomes the minimum tile quantum, so tiles can be aligned to whole
      // reduction blocks.
      setMinTileQuantum(itsReduction);
     }

     // Retrieve the reduction value.

   protected int getReduction()
      { return itsReduction; }

     // Forward the op rectangle.

   protected void forwardOpRect(int x, int y, int w, int h)
      { super.forwardOpRect(x, y,
         (w+itsReduction-1)/itsReduction,
         (h+itsReduction-1)/itsReduction); }

     // Calculate the X coordinate on the output
     // produced by a given input X coordinate.

   protected int calcOutX(int pos, int origin) {
      // Offsets round up too: with origin 0 and reduction 4, input 5 maps to output 2; positions
      // at or left of the origin stay unchanged.
      int delta= pos-origin;
      if ( delta > 0 )
         return origin +
          (delta+itsReduction-1)/
           itsReduction;
      return pos;
     }

     // Calculate the Y coordinate on the output
     // produced by a given input Y coordinate.

   protected int calcOutY(int pos, int origin) {
      int delta= pos-origin;
      if ( delta > 0 )
         return origin +
          (delta+itsReduction-1)/
           itsReduction;
      return pos;
     }

     // Calculate the width of the output
     // corresponding to a given input width.

   protected int calcOutW(int w)
      { return (w+itsReduction-1)/itsReduction; }

     // Calculate the height of the output
     // corresponding to a given input height.

   protected int calcOutH(int h)
      { return (h+itsReduction-1)/itsReduction; }

     // Return an output X coordinate for a
     // given input X coordinate.

   protected int getOutX(int pos) {
      // Until setOpRect has given a positive width, coordinates pass through unchanged.
      if ( itsW0 > 0 )
         return calcOutX(pos, itsX0);
      return pos;
     }

     // Return an output Y coordinate for a
     // given input Y coordinate.

   protected int getOutY(int pos) {
      if ( itsW0 > 0 )
         return calcOutY(pos, itsY0);
      return pos;
     }

     // Suggest a tile width, given the dimensions of the 
     // INPUT buffer, which are reduced to the OUTPUT
     // dimensions first.

   protected int suggestReducedTileW(int pixels, int w, int h)
      { return suggestTileW(pixels,
         (w+itsReduction-1)/itsReduction,               
         (h+itsReduction-1)/itsReduction); }
   
     // Suggest the height of a tile of the given
     // width and number of pixels, given the
     // dimensions of the INPUT buffer.

   protected int getSuggestedReducedTileH(int pixels, int w, int h, int tileW)
      { return getSuggestedTileH(pixels,
         (w+itsReduction-1)/itsReduction,               
         (h+itsReduction-1)/itsReduction,
         tileW); }
  }
