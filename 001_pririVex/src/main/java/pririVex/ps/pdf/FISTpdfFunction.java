/*
 * Evaluates PDF functions of types 0, 2, 3 and 4, built from a dictionary or from a stream whose
 * dictionary holds FunctionType, Domain and Range. The constructor reads the parameters for its
 * type and, for types 0 and 4, the stream data; a failure sets the type to -1, which valid
 * reports. To evaluate, a caller either pops the inputs off a reader's stack with input and then
 * calls process and getOutput, or calls fill with a single input. Each evaluation clamps inputs to
 * Domain and outputs to Range, and type 3 evaluates through its sub-functions' fill.
 */
package pririVex.ps.pdf;

import pririVex.BaseFIST;
import pririVex.BitsFISTreader;
import pririVex.ByteFISTbuffer;
import pririVex.ByteFISTreader;
import pririVex.FISTfunc;
import pririVex.ps.FISTpsArray;
import pririVex.ps.PdfReader;

import java.util.Hashtable;

//----------------------------------------------------------------------------
// FISTpdfFunction
//----------------------------------------------------------------------------
public class FISTpdfFunction extends BaseFIST implements FISTfunc
  {
  //----------------------------------------------------------------------------
  // Members
  //----------------------------------------------------------------------------
  private int itsFuncType = -1;
  /**
   * Low and high bounds in pairs, one pair per input; half its length fixes the number of inputs.
   */
  private double [ ] itsDomain = null;
  /**
   * Output bounds in pairs; clamps each output when present and sizes the outputs for types 0 and
   * 4.
   */
  private double [ ] itsRange = null;
  /**
   * Reused by every evaluation and overwritten in place, so values read through getOutput hold
   * only until the next process or fill.
   */
  private double [ ] itsInputs = null;
  private double [ ] itsOutputs = null;
  /**
   * Type 0 grid dimensions, one per input; the first input varies fastest in the sample table.
   */
  private int [ ] itsSizes = null;
  private double [ ] itsEncode = null;
  private double [ ] itsDecode = null;
  private int itsBitsPerSample;
  /**
   * Type 0 samples, all outputs of one grid point side by side, each entry BitsPerSample bits read
   * from the stream.
   */
  private int [ ] itsLUT = null;
  /**
   * Type 2 endpoints: output i runs from C0[i] at input 0 to C1[i] at input 1, bent by the
   * exponent itsN.
   */
  private double [ ] itsC0 = null;
  private double [ ] itsC1 = null;
  private double itsN;
  private FISTpdfFunction [ ] itsSubFunctions = null;
  /**
   * Type 3 split points between neighbouring sub-functions, plus one Encode pair per sub-function
   * mapping its piece of the domain.
   */
  private double [ ] itsSubBounds = null;
  private double [ ] itsSubEncode = null;
  /**
   * Type 4 program bytes, copied once from the stream and read again from the start on each
   * evaluation.
   */
  private ByteFISTbuffer itsType4Ps = null;

  //----------------------------------------------------------------------------
  // FISTpdfFunction()
  //----------------------------------------------------------------------------
  public FISTpdfFunction ( Object spec, PdfReader gs )
    {
    Hashtable dict = null;
    FISTpdfStream stream = null;

    if ( spec instanceof Hashtable )
      dict = ( Hashtable ) spec;
    else if ( spec instanceof FISTpdfStream )
      {
      stream = ( FISTpdfStream )( spec );
      dict = stream.getDict ( );
      }

    // Anything other than a dictionary or stream leaves the type at -1, so valid is false and
    // every array stays null.
    if ( dict == null )
      return;

    itsFuncType = gs.getInt ( dict, "FunctionType" );

    itsDomain = gs.getDoubleArray ( dict, "Domain" );
    itsRange = gs.getDoubleArray ( dict, "Range" );

    // A Domain of four numbers gives two inputs; types 0 and 4 size their outputs from Range, type
    // 2 from C0 and type 3 from its first sub-function.
    itsInputs = new double [ itsDomain.length / 2 ];

    if ( ( itsFuncType == 0 ) || ( itsFuncType == 4 ) )
      itsOutputs = new double [ itsRange.length / 2 ];

    switch ( itsFuncType )
      {
      case 0:
        {
        itsSizes = gs.getIntArray ( dict, "Size" );

        // With fewer sizes than inputs, process would index past the array, so the function is
        // rejected.
        if ( ( itsSizes == null ) || ( itsSizes.length < itsInputs.length ) )
          {
          itsFuncType = -1;
          break;
          }

        itsEncode = gs.getDoubleArray ( dict, "Encode" );

        if ( itsEncode == null )
          {
          // The default Encode maps each input domain onto the full sample index range, 0 to size
          // - 1; a size of 4 gives the pair 0, 3.
          itsEncode = new double [ 2 * itsSizes.length ];

          for ( int i = 0; i < itsSizes.length; i++ )
            {
            itsEncode [ 2 * i ] = 0.0;
            itsEncode [ 2 * i + 1 ] = itsSizes [ i ] - 1;
            }
          }

        itsDecode = gs.getDoubleArray ( dict, "Decode" );

        if ( itsDecode == null )
          itsDecode = itsRange;

        // The table holds outputs times every dimension, worked in long so overflow is caught: 3
        // outputs with sizes 4 and 5 need 60 samples, while a size of zero or less, or a product
        // above Integer.MAX_VALUE, rejects the function.
        long count = itsOutputs.length;
        boolean sizesOk = true;

        for ( int i = 0; i < itsSizes.length; i++ )
          {
          if ( itsSizes [ i ] <= 0 )
            {
            sizesOk = false;
            break;
            }

          count *= itsSizes [ i ];

          if ( count > Integer.MAX_VALUE )
            {
            sizesOk = false;
            break;
            }
          }

        if ( !sizesOk )
          {
          itsFuncType = -1;
          break;
          }

        itsBitsPerSample = gs.getInt ( dict, "BitsPerSample" );

        itsLUT = new int [ ( int ) count ];

        // When no reader comes back, the table keeps its zero entries.
        ByteFISTreader lutReader = gs.open ( stream );

        if ( lutReader != null )
          {
          BitsFISTreader bitsReader = new BitsFISTreader ( lutReader );

          for ( int i = 0; i < itsLUT.length; i++ )
            itsLUT [ i ] = bitsReader.readBits ( itsBitsPerSample );

          }
        }
      break;

      case 2:
        {
        itsC0 = gs.getDoubleArray ( dict, "C0" );

        // Missing C0 or C1 default to 0 and 1, giving one output that ramps from 0 to 1.
        if ( itsC0 == null )
          itsC0 = new double [ ] { 0.0 };

        itsC1 = gs.getDoubleArray ( dict, "C1" );

        if ( itsC1 == null )
          itsC1 = new double [ ] { 1.0 };

        itsN = gs.getDouble ( dict, "N" );

        itsOutputs = new double [ itsC0.length ];
        }
      break;

      case 3:
        {
        FISTpsArray funcs = gs.getArray ( dict, "Functions" );

        // Each entry of Functions is resolved and built as a function of its own; only the first
        // one sets the output count.
        itsSubFunctions = new FISTpdfFunction [ funcs.length ( )];

        for ( int i = 0; i < itsSubFunctions.length; i++ )
          {
          itsSubFunctions [ i ] = new FISTpdfFunction ( gs.getResolved ( funcs, i ), gs );

          if ( itsOutputs == null )
            itsOutputs = new double [ itsSubFunctions [ i ].numOutputs ( ) ];
          }

        itsSubBounds = gs.getDoubleArray ( dict, "Bounds" );

        itsSubEncode = gs.getDoubleArray ( dict, "Encode" );
        }
      break;

      case 4:
        {
        ByteFISTreader psReader = gs.open ( stream );

        if ( psReader != null )
          {
          // The buffer is referenced through the base class and then filled with every byte of the
          // stream.
          ref ( itsType4Ps = new ByteFISTbuffer ( ) );
          itsType4Ps.addBytesFrom ( psReader );
          }
        }
      break;

      default:
        System.out.println ( "todo PDF Func Type " + itsFuncType );
        itsFuncType = -1;
        break;
      }
    }

  //----------------------------------------------------------------------------
  // fInput()
  //----------------------------------------------------------------------------
  private double fInput ( int inIdx )
    {
    // Clamps input inIdx into its Domain pair; with a Domain of 0 to 1, an input of 1.5 becomes 1.
    double val = itsInputs [ inIdx ];

    if ( itsDomain != null )
      {
      int idx = 2 * inIdx;

      if ( val < itsDomain [ idx ] )
        val = itsDomain [ idx ];
      else if ( val > itsDomain [ idx + 1 ] )
        val = itsDomain [ idx + 1 ];
      }

    return val;
    }

  //----------------------------------------------------------------------------
  // fOutput()
  //----------------------------------------------------------------------------
  private double fOutput ( double val, int outIdx )
    {
    // Clamps into the Range pair only when Range exists; type 2 and 3 functions without Range pass
    // values through.
    if ( itsRange != null )
      {
      int idx = 2 * outIdx;

      if ( val < itsRange [ idx ] )
        val = itsRange [ idx ];
      else if ( val > itsRange [ idx + 1 ] )
        val = itsRange [ idx + 1 ];
      }

    return val;
    }

  //----------------------------------------------------------------------------
  // fInterpolate()
  //----------------------------------------------------------------------------
  private double fInterpolate ( double input, double inLow, double inHigh, double outLow, double outHigh )
    {
    // Linear map between intervals: 0.25 on 0 to 1 mapped onto 0 to 4 gives 1. An empty or
    // reversed input interval gives 0 instead of dividing by zero.
    double diff = inHigh - inLow;

    if ( diff <= 0.0 )
      return 0.0;

    return ( input - inLow ) * ( outHigh - outLow ) / diff + outLow;
    }

  //----------------------------------------------------------------------------
  // valid()
  //----------------------------------------------------------------------------
  public boolean valid ( )
    {
    // True only when the constructor finished for a handled type and an output array exists.
    return ( itsFuncType >= 0 ) && ( itsOutputs != null );
    }

  //----------------------------------------------------------------------------
  // numInputs()
  //----------------------------------------------------------------------------
  public int numInputs ( )
    {
    // -1 means the constructor returned before reading Domain.
    if ( itsInputs == null )
      return -1;

    return itsInputs.length;
    }

  //----------------------------------------------------------------------------
  // numOutputs()
  //----------------------------------------------------------------------------
  public int numOutputs ( )
    {
    if ( itsOutputs == null )
      return -1;

    return itsOutputs.length;
    }

  //----------------------------------------------------------------------------
  // input()
  //----------------------------------------------------------------------------
  public void input ( PdfReader gs )
    {
    if ( itsInputs != null )
      for ( int i = itsInputs.length - 1; i >= 0; i-- ) // assuming inputs come from the stack in reverse order
        itsInputs [ i ] = gs.popDouble ( );
    }

  //----------------------------------------------------------------------------
  // process()
  //----------------------------------------------------------------------------
  public void process ( )
    {
    switch ( itsFuncType )
      {
      case 0:
        {
        int m = 0; // index into sample table

        for ( int i = 0; i < itsInputs.length; i++ )
          {
          double ec = fInput ( i );       // domain constrain each input

          int idx = 2 * i;
          // The clamped input goes through its Domain and Encode pairs, is rounded to the nearest
          // index and scaled by the sizes of all earlier inputs and by the output count. For sizes
          // 4 and 5, 3 outputs, default Encode and inputs 0.5 and 1.0, the first gives index 2 and
          // adds 6; the second gives 4, times 4 times 3 adds 48, so m is 54 and samples 54 to 56
          // are read.
          int e = ( int ) ( fInterpolate ( ec, itsDomain [ idx ], itsDomain [ idx + 1 ], itsEncode [ idx ], itsEncode [ idx + 1 ] ) + 0.5 );

          if ( e > 0 )
            {
            if ( e >= itsSizes [ i ] )
              e = itsSizes [ i ] - 1;   // clip indexes if encoded value would be too high

            for ( int j = 0; j < i; j++ )
              e *= itsSizes [ j ];

            m += e * itsOutputs.length;
            }
          }

        for ( int i = 0; i < itsOutputs.length; i++ ) // for each output
          {
          int idx = 2 * i;

          // Each raw sample is scaled from 0 to 2^bits - 1 onto its Decode pair, so with 8 bits a
          // sample of 255 gives the Decode high value; the result is then clamped to Range.
          double val = fInterpolate ( itsLUT [ m + i ], 0, ( 1 << itsBitsPerSample ) - 1, itsDecode [ idx ], itsDecode [ idx + 1 ] );
          itsOutputs [ i ] = fOutput ( val, i );
          }
        }
      break;

      case 2:
        {
        // Only the first input is used; with N of 2, an input of 0.5 becomes 0.25 before the blend
        // between C0 and C1.
        double input = Math.pow ( fInput ( 0 ), itsN );

        for ( int i = 0; i < itsOutputs.length; i++ )
          {
          double val = itsC0 [ i ] + input * ( itsC1 [ i ] - itsC0 [ i ] );
          itsOutputs [ i ] = fOutput ( val, i );
          }
        }
      break;

      case 3:
        {
        double input = fInput ( 0 );

        // The search starts with the whole Domain; each bound at or below the input raises the low
        // edge and moves to the next sub-function. With Domain 0 to 1, bounds 0.3 and 0.7 and
        // input 0.5, sub-function 1 is picked on 0.3 to 0.7, and an Encode pair of 0, 1 turns the
        // input into 0.5.
        int which = 0; double bLo = itsDomain [ 0 ]; double bHi = itsDomain [ 1 ];

        if ( itsSubFunctions.length > 1 ) // optimize
          for ( int i = 0; i < itsSubBounds.length; i++ )
            {
            if ( input < itsSubBounds [ i ] )
              {
              bHi = itsSubBounds [ i ];
              break;
              }
            else
              {
              bLo = itsSubBounds [ i ];
              which++;
              }
            }

        double encInput = fInterpolate ( input, bLo, bHi, itsSubEncode [ 2 * which ], itsSubEncode [ 2 * which + 1 ] );

        // The sub-function clamps and evaluates the encoded value, and its outputs are copied into
        // this function's outputs.
        itsSubFunctions [ which ].fill ( encInput, itsOutputs );
        }
      break;

      case 4:
        {
        // Each evaluation uses a fresh PostScript reader, with the clamped inputs pushed first
        // input first before the program runs.
        FISTpdfFunctionType4R psR = new FISTpdfFunctionType4R ( );

        for ( int i = 0; i < itsInputs.length; i++ )
          psR.push ( fInput ( i ) );

        if ( itsType4Ps != null )
          psR.processFunc ( itsType4Ps.newByteReader ( ) );

        // The program leaves the last output on top of the stack, so outputs are popped from the
        // end backwards.
        for ( int i = itsOutputs.length - 1; i >= 0; i-- )
          {
          double val = psR.popDouble ( );
          itsOutputs [ i ] = fOutput ( val, i );
          }
        }
      break;
      }
    }

  //----------------------------------------------------------------------------
  // getOutput()
  //----------------------------------------------------------------------------
  public double getOutput ( int outIdx )
    {
    // An out-of-range index or a function with no outputs gives 0.
    if ( ( itsOutputs != null ) && ( outIdx >= 0 ) && ( outIdx < itsOutputs.length ) )
      return itsOutputs [ outIdx ];

    return 0.0;
    }

  //----------------------------------------------------------------------------
  // fill()
  //----------------------------------------------------------------------------
  public void fill ( double in0, double [ ] outs )
    {
    // Only the first input is set, which suits single-input functions such as type 3
    // sub-functions; outs.length values are copied out.
    itsInputs [ 0 ] = in0;

    process ( );

    for ( int i = 0; i < outs.length; i++ )
      outs [ i ] = itsOutputs [ i ];
    }

  //----------------------------------------------------------------------------
  // localDestroy()
  //----------------------------------------------------------------------------
  protected void localDestroy ( )
    {
    itsDomain = null;
    itsRange = null;
    itsInputs = null;
    itsOutputs = null;
    itsSizes = null;
    itsEncode = null;
    itsDecode = null;
    itsLUT = null;
    itsC0 = null;
    itsC1 = null;
    itsType4Ps = null;

    super.localDestroy ( );
    }
  }
