/*
 * Runs a PDF type 4 function body on this reader's operand stack. The caller pushes the inputs
 * first, processFunc parses the program and executes the procedure it produced, and the outputs
 * are left on the stack for the caller to pop.
 */
package pririVex.ps.pdf;

import pririVex.ByteFISTreader;
import pririVex.ps.BaseFISTpsReader;
import pririVex.ps.FISTpsArray;

//----------------------------------------------------------------------------
// FISTpdfFunctionType4R
//----------------------------------------------------------------------------
class FISTpdfFunctionType4R extends BaseFISTpsReader
  {
  //----------------------------------------------------------------------------
  // processFunc()
  //----------------------------------------------------------------------------
  void processFunc ( ByteFISTreader func )
    {
    setInput ( func );

    readPs ( );

    FISTpsArray proc = popArray ( );

    // When popArray gives null, nothing is executed.
    if ( proc != null )
      exec ( proc );

    setInput ( null );
    }
  }
