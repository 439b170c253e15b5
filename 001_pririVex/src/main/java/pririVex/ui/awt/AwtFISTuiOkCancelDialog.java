/*
 * Builds a dialog with an optional message across the top, a main component in the centre, and a
 * bottom row of extra components, status text, OK and Cancel. Every setter stores its value in a
 * field and updates the matching widget only if that widget already exists. Settings made before
 * customDoContent are therefore applied when the widgets are built, and later ones change them
 * live. OK sends message 1 and Cancel sends CANCEL through doMsg, whether triggered by a button or
 * by ok() and cancel().
 */
package pririVex.ui.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.util.Vector;

public class AwtFISTuiOkCancelDialog
  extends AwtFISTuiDialog
{
  /**
   * These are fixed by the constructor, and each decides whether its part is built in
   * customDoContent.
   */
  private boolean itsShowMsg,itsShowOk,itsShowCancel;
  private String itsMsgText = "MESSAGE:";
  private boolean itsMsgStyled = false;
  private boolean itsMsgTranslated = false;
  /**
   * Returned by makeMain unless a subclass overrides it; null leaves the centre empty.
   */
  private Component itsMain = null;
  private Vector itsBottomLefts = null;
  private Component itsInitialFocus = null;

  private final static String kNoStatus = " ";
  private String itsStatusText = kNoStatus;
  private boolean itsStatusStyled = false;

  private final static String kOkLabel = " OK ";
  private String itsOkText = kOkLabel;
  private boolean itsOkEnabled = true;

  private final static String kCancelLabel = "Cancel";
  private String itsCancelText = kCancelLabel;
  private boolean itsCancelEnabled = true;

  /**
   * These remain null until customDoContent runs, so the setters test them before updating.
   */
  private AwtFISTuiLabel itsMsgLabel;
  private AwtFISTuiLabel itsStatusLabel;
  private AwtFISTuiButton itsOkButton;
  private AwtFISTuiButton itsCancelButton;

  
  public
  AwtFISTuiOkCancelDialog()
  {
    this( true,true,true);
  }
  
  
  public
  AwtFISTuiOkCancelDialog(boolean showMsg,boolean showOk,boolean showCancel)
  {
    itsShowMsg    = showMsg;
    itsShowOk     = showOk;
    itsShowCancel = showCancel;
  }



  /**
   * Subclasses override this to supply the centre component; customDoContent calls it once while
   * building the panel.
   */
  protected Component
  makeMain()
  {
    return itsMain;
  }


  protected void
  customDoContent()
  {
    AwtFISTuiPanel panel = new AwtFISTuiPanel();
    panel.setLayout( new BorderLayout());
    panel.setInsets( 12,12,12,12);





    if (itsShowMsg) {
      AwtFISTuiHorizToolbar tb = new AwtFISTuiHorizToolbar();
      tb.setInsets( 0,0,12,0);
      tb.setAlignment( 11);
      itsMsgLabel = new AwtFISTuiLabel( itsMsgText,
                                        itsMsgStyled,itsMsgTranslated);
      tb.addInfTool( itsMsgLabel);
      itsMsgLabel.setAlignment( 5);
      panel.add( "North", tb);
    }
    



    Component main = makeMain();
    if (main!=null) {
      panel.add( "Center", main);
    }





    AwtFISTuiHorizToolbar bottom = new AwtFISTuiHorizToolbar();
    bottom.setInsets( 12,0,0,0);
    bottom.setSpace( 16);
    bottom.setAlignment( 1);
    
    if (itsBottomLefts != null)
      for (int i=0;i<itsBottomLefts.size();i++) {
        Component b = (Component) itsBottomLefts.elementAt( i);
	
	// The first extra component sits flush at the left, and each later one is added with the
	// toolbar spacing set above.
	if (i==0)
          bottom.addTool( b);
	else
	  bottom.addSpacedTool( b);
      }

    // The status label is built even when no status is set, so setStatus always has a label to
    // update once the content exists.
    itsStatusLabel = new AwtFISTuiLabel( itsStatusText,itsStatusStyled).noWrap();
    bottom.addInfTool( itsStatusLabel);

    if (itsShowOk) {
      // Labels are wrapped in <B> markup, and setOkText and setCancelText rewrap new text the same
      // way.
      itsOkButton = new AwtFISTuiButton("<B>"+itsOkText+"</B>").setKeyboardable();
      bottom.addSpacedTool( itsOkButton);
      itsOkButton.setButtonEnabled( itsOkEnabled);
      // OK becomes the dialog's default Enter button, and Cancel below becomes its default cancel
      // button.
      setDefaultEnterButton( itsOkButton);
    }

    if (itsShowCancel) {
      itsCancelButton = new AwtFISTuiButton("<B>"+itsCancelText+"</B>").setKeyboardable();
      bottom.addSpacedTool( itsCancelButton);
      itsCancelButton.setButtonEnabled( itsCancelEnabled);
      setDefaultCancelButton( itsCancelButton);
    }

    panel.add( "South", bottom);
    
    
    
    
    setContent( panel);
  }



  protected void
  customDoFocus()
  {
    if (itsInitialFocus != null)
      itsInitialFocus.requestFocus();
  }


  protected boolean
  customDoEvent(Event event)
  {
    boolean ret = false;
    int msg = 0;
    
    // Only action events from the OK or Cancel button are consumed; any other event returns false,
    // so subclasses can fall back to this method.
    switch (event.id) {
      case Event.ACTION_EVENT:
        ret = true;
        if (event.target == itsOkButton)
	  doMsg( 1);
	else if (event.target == itsCancelButton)
	  doMsg( CANCEL);
	else
	  ret = false;
	break;
    }
    
    return ret;
  }


  public void
  setMessage(String text)
  {
    // Each message setter records the text together with its style flags, so a label built later
    // uses the same mode.
    itsMsgText = text;
    itsMsgStyled = false;
    itsMsgTranslated = false;
    if (itsMsgLabel!=null)
      itsMsgLabel.setText( itsMsgText);
  }
  
  
  public void
  setStyledMessage(String styledText)
  {
    itsMsgText = styledText;
    itsMsgStyled = true;
    itsMsgTranslated = false;
    if (itsMsgLabel!=null)
      itsMsgLabel.setStyledText( itsMsgText);
  }
  
  
  public void
  setStyledTranslatedMessage(String styledText)
  {
    itsMsgText = styledText;
    itsMsgStyled = true;
    itsMsgTranslated = true;
    if (itsMsgLabel!=null)
      itsMsgLabel.setStyledTranslatedText( itsMsgText);
  }


  public void
  setMain(Component component)
  {
    itsMain = component;
  }
  
  
  public void
  addBottomLeft(Component component)
  {
    if (itsBottomLefts == null)
      itsBottomLefts = new Vector();
    itsBottomLefts.addElement( component);
  }


  public void
  setInitialFocus(Component component)
  {
    itsInitialFocus = component;
  }
  
  
  public void
  setStatus(String text)
  {
    itsStatusText = text;
    itsStatusStyled = false;
    if (itsStatusLabel!=null)
      itsStatusLabel.setText( itsStatusText);
  }
  
  
  public void
  setStyledStatus(String styledText)
  {
    itsStatusText = styledText;
    itsStatusStyled = true;
    if (itsStatusLabel!=null)
      itsStatusLabel.setStyledText( itsStatusText);
  }
  
  
  public void
  clearStatus()
  {
    // Resets the status to its single-space default text.
    setStatus( kNoStatus);
  }
  
  
  public void
  setOkText(String text)
  {
    itsOkText = text;
    if (itsOkButton!=null)
      itsOkButton.changeLabel( "<B>"+itsOkText+"</B>",true);
  }
  
  
  public void
  setOkEnabled(boolean enabled)
  {
    itsOkEnabled = enabled;
    if (itsOkButton!=null)
      itsOkButton.setButtonEnabled( itsOkEnabled);
  }
  
  
  public void
  setCancelText(String text)
  {
    itsCancelText = text;
    if (itsCancelButton!=null)
      itsCancelButton.changeLabel( "<B>"+itsCancelText+"</B>",true);
  }
  
  
  public void
  revertCancelText()
  {
    // Restores the default Cancel label after setCancelText has changed it.
    setCancelText( kCancelLabel);
  }
  
  
  public void
  setCancelEnabled(boolean enabled)
  {
    itsCancelEnabled = enabled;
    if (itsCancelButton!=null)
      itsCancelButton.setButtonEnabled( itsCancelEnabled);
  }
  
  
  
  public void
  ok()
  {
    // Takes the same path as pressing the OK button.
    doMsg( 1);
  }


  public void
  cancel()
  {
    doMsg( CANCEL);
  }

}
