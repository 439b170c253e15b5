/*
 * Asks the user for one integer through an int field placed in the centre of the OK/Cancel dialog.
 * Pressing Enter in the field finishes the dialog just as OK does, and the field takes focus
 * first.
 */
package pririVex.ui.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;

public class AwtFISTuiNumberDialog
  extends AwtFISTuiOkCancelDialog
{
  private AwtFISTuiIntField itsField;


  public AwtFISTuiNumberDialog()
  {
    itsField = new AwtFISTuiIntField();

    setMessage( "Enter Number:");
  }



  protected Component
  makeMain()
  {
    AwtFISTuiPanel p = new AwtFISTuiPanel();

    p.setLayout( new BorderLayout());
    p.add( "Center", itsField);
    return p;
  }


  protected boolean
  customDoEvent(Event event)
  {
    switch (event.id) {
      case Event.ACTION_EVENT:
        if (event.target == itsField) {
          // Message 1 is the same one the base dialog sends for its OK button.
          doMsg( 1);
	  return true;
	}
    }
    
    return super.customDoEvent( event);
  }
  
  
  protected void
  customDoFocus()
  {
    itsField.requestFocus();
  }


  public void
  setNumber(int n)
  {
    itsField.setInt( n);
  }


  public int
  getNumber()
  {
    return itsField.getInt();
  }
}
