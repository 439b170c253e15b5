/*
 * Turns a PDF colour space specification into a numeric pixel format code plus optional extras: a
 * packed lookup table for Indexed spaces, a tint function for Separation and DeviceN, and a
 * pattern flag. The specification is either a name or an array whose first entry names a family. A
 * name other than a device name is looked up in the page's ColorSpace resources, and the result
 * goes through the same dispatch again. Indexed, Separation, DeviceN and ICCBased spaces take
 * their format from a nested colour space built through sNew. Unknown input prints a message and
 * leaves the format at -1.
 */
package pririVex.ps.pdf;

import pririVex.ByteFISTreader;
import pririVex.StdByteFISTreader;
import pririVex.ps.FISTpsArray;
import pririVex.ps.PdfReader;

//----------------------------------------------------------------------------
// FISTpdfColorspace
//----------------------------------------------------------------------------
public class FISTpdfColorspace
  {
  //----------------------------------------------------------------------------
  // Members
  //----------------------------------------------------------------------------
  private int itsFormat = -1;
  /**
   * Bits per component given by the caller; only the gray families look at it, choosing format 100
   * up to 8 bits and 2 above, so 16 bits gives 2. Nested colour spaces are built with the same
   * value.
   */
  private int itsBitsPerComponent;
  /**
   * Packed colour for each palette index of an Indexed space, hival + 1 entries long; null for
   * every other family or when hival is negative.
   */
  private int [ ] itsLUT = null;
  /**
   * Set only for the Pattern family, which leaves the format at -1.
   */
  private boolean itsPattern = false;
  /**
   * Tint function for Separation and DeviceN, kept only when it reports itself valid; otherwise
   * null.
   */
  private FISTpdfFunction itsTintFunc = null;

  //----------------------------------------------------------------------------
  // sNew()
  //----------------------------------------------------------------------------
  public static FISTpdfColorspace sNew ( Object spec, int bitsPerComp, PdfReader gs )
    {
    // An already built colour space is handed back unchanged, so callers can pass either a raw
    // specification or an existing instance.
    if ( spec instanceof FISTpdfColorspace )
      return ( FISTpdfColorspace ) spec;

    return new FISTpdfColorspace ( spec, bitsPerComp, gs );
    }

  //----------------------------------------------------------------------------
  // FISTpdfColorspace()
  //----------------------------------------------------------------------------
  public FISTpdfColorspace ( Object spec, int bitsPerComp, PdfReader gs )
    {
    itsBitsPerComponent = bitsPerComp;

    // A name that resolves through the page resources replaces spec and sets again, so the
    // resolved name or array goes through the whole dispatch once more; every other path ends the
    // loop after one pass.
    boolean again = true;

    while ( again )
      {
      again = false;

      if ( spec instanceof String )
        {
        String name = ( String ) spec;

        if ( name.equals ( "DeviceGray" ) )
          {
          if ( itsBitsPerComponent <= 8 )
            itsFormat = 100;
          else
            itsFormat = 2;
          }

        else if ( name.equals ( "DeviceRGB" ) )
          itsFormat = 1;

        else if ( name.equals ( "DeviceCMYK" ) )
          itsFormat = 4;

        else
          {
          // Any name other than the three device names is treated as a key into the page's
          // ColorSpace resources.
          Object res = gs.getPageSubResource ( "ColorSpace", name );

          if ( res != null )
            {
            spec = res;
            again = true;
            }
          else
            System.out.println ( "UNIMPL Colorspace name " + name );
          }
        }

      else if ( spec instanceof FISTpsArray )
        {
        FISTpsArray array = ( FISTpsArray ) spec;
        // The first array element names the family; when getName gives null nothing is set and no
        // message is printed, so the format stays -1.
        String family = gs.getName ( array, 0 );

        if ( family == null )
          ;
        else if ( family.equals ( "CalGray") )
          {
          if ( itsBitsPerComponent <= 8 )
            itsFormat = 100;
          else
            itsFormat = 2;
          }

        else if ( family.equals ( "CalRGB" ) )
          itsFormat = 1;

        else if ( family.equals ( "CalCMYK" ) )
          itsFormat = 4;

        else if ( family.equals ( "Indexed" ) )
          {
          // Index 1 is the base colour space, and its format decides how many bytes each palette
          // entry takes below: one for 100, three for 1 and four for 4.
          itsFormat = sNew ( gs.getResolved ( array, 1 ), itsBitsPerComponent, gs ).getFormat ( );

          // Index 2 is the highest palette index, so the table has hival + 1 entries; a value of
          // 255 gives 256 entries.
          int hival = gs.getInt ( array, 2 );

          if ( hival >= 0 )
            {
            itsLUT = new int [ hival + 1 ];

            ByteFISTreader r = null;
            // Index 3 holds the palette bytes, either as a stream read through the reader's open
            // or as an inline string held in a StringBuffer.
            Object lookup = gs.getResolved ( array, 3 );

            if ( lookup instanceof FISTpdfStream )
              r = gs.open ( ( FISTpdfStream ) lookup );
            else if ( lookup instanceof StringBuffer )
              r = new StdByteFISTreader ( ( StringBuffer ) lookup );
            else
              System.out.println ( "UNIMPL Colorspace lookup " + lookup );


            if ( r != null )
              {
              // Entries are read in index order straight from the byte source; a base format with
              // no case in the switch reads nothing and leaves every entry at zero.
              for ( int i = 0; i < itsLUT.length; i++ )
                {
                switch ( itsFormat )
                  {

                  case 100:
                    {
                    itsLUT [ i ] = r.readByte ( );
                    }
                  break;

                  case 1:
                    {
                    int red = r.readByte ( );
                    int green = r.readByte ( );
                    int blue = r.readByte ( );

                    // Three bytes pack as 0xRRGGBB, so red 0x12, green 0x34 and blue 0x56 give
                    // 0x123456.
                    itsLUT [ i ] = ( red << 16 ) | ( green << 8 ) | blue;
                    }
                  break;

                  case 4:
                    {
                    int c = r.readByte ( );
                    int m = r.readByte ( );
                    int y = r.readByte ( );
                    int k = r.readByte ( );

                    // Cyan lands in the top byte, so a cyan value of 0x80 or more makes the packed
                    // int negative.
                    itsLUT [ i ] = ( c << 24 ) | ( m << 16 ) | ( y << 8 ) | k;
                    }
                  break;

                  }
                }
              }
            }
          }

        else if ( family.equals ( "Separation" ) )
          {
          // Separation takes its format from the alternate space at index 2 and its tint transform
          // from index 3.
          itsFormat = sNew ( gs.getResolved ( array, 2 ), itsBitsPerComponent, gs ).getFormat ( );

          FISTpdfFunction tint = new FISTpdfFunction ( gs.getResolved ( array, 3 ), gs );

          if ( tint.valid ( ) )
            itsTintFunc = tint;

          }

        else if ( family.equals ( "DeviceN" ) )
          {
          // DeviceN is handled exactly like Separation, with the alternate space at index 2 and
          // the tint transform at index 3.
          itsFormat = sNew ( gs.getResolved ( array, 2 ), itsBitsPerComponent, gs ).getFormat ( );

          FISTpdfFunction tint = new FISTpdfFunction ( gs.getResolved ( array, 3 ), gs );

          if ( tint.valid ( ) )
            itsTintFunc = tint;

          }

        else if ( family.equals ( "ICCBased" ) )
          {
          Object iccStream = gs.getResolved ( array, 1 );

          if ( iccStream instanceof FISTpdfStream )
            {
            FISTpdfStream s = ( FISTpdfStream ) iccStream;

            // An Alternate entry in the ICC stream dictionary wins; only when there is none does
            // the component count N pick the format.
            Object alternate = gs.getResolved ( s.getDict ( ), "Alternate" );

            if ( alternate != null )
              itsFormat = sNew ( alternate, itsBitsPerComponent, gs ).getFormat ( );

            else
              {
              // N of 1, 3 or 4 picks formats 100, 1 and 4, with 1 giving 100 whatever the bits per
              // component; any other count leaves the format at -1.
              switch ( gs.getInt ( s.getDict ( ), "N" ) )
                {
                case 1: itsFormat = 100; break;
                case 3: itsFormat = 1; break;
                case 4: itsFormat = 4; break;
                }
              }
            }
          else
            System.out.println ( "UNIMPL Colorspace icc stream " + iccStream );
          }

        else if ( family.equals ( "Pattern" ) )
          itsPattern = true;

        else if ( family.equals ( "DeviceGray" ) )
          {
          // Device families written as the first element of an array map to the same formats as
          // the bare names.
          if ( itsBitsPerComponent <= 8 )
            itsFormat = 100;
          else
            itsFormat = 2;
          }

        else if ( family.equals ( "DeviceRGB" ) )
          itsFormat = 1;

        else if ( family.equals ( "DeviceCMYK" ) )
          itsFormat = 4;

        else
          System.out.println ( "UNIMPL Colorspace family " + family );
        }
      else
        System.out.println ( "UNIMPL Colorspace " + spec );
      }
    }

  //----------------------------------------------------------------------------
  // getFormat()
  //----------------------------------------------------------------------------
  public int getFormat ( )
    {
    // Gives -1 when no family matched, for Pattern, and when an ICCBased entry is not a stream or
    // has no Alternate and an unhandled N.
    return itsFormat;
    }

  //----------------------------------------------------------------------------
  // getLUT()
  //----------------------------------------------------------------------------
  public int [ ] getLUT ( )
    {
    return itsLUT;
    }

  //----------------------------------------------------------------------------
  // getPattern()
  //----------------------------------------------------------------------------
  public boolean getPattern ( )
    {
    return itsPattern;
    }

  //----------------------------------------------------------------------------
  // getTintFunc()
  //----------------------------------------------------------------------------
  public FISTpdfFunction getTintFunc ( )
    {
    return itsTintFunc;
    }
  }
